/*
 * Draws bitmap text and glyphs from named sprite sheets and manages those sheets' images.
 * loadSheets reads glyph rectangles from a resource and registers each sheet under the file name
 * as its group. acquireSheet and releaseSheet reference-count each sheet's image, loading it on
 * first use and dropping it on last release. After setFont picks the current sheet, glyphIndex
 * maps characters to glyph slots for six fonts, and the width, wrapping and drawing methods build
 * on it. Drawing ends in drawImageClipped, which limits each glyph to a given rectangle and to the
 * optional software clip held in static fields.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    /**
     * Reference counts are keyed by sheet name alone, so equal names in different groups share one
     * count.
     */
    static Hashtable refCounts = new Hashtable(20);
    /**
     * Maps a group name (the resource file given to loadSheets) to a Hashtable of sheet name to
     * FontSet.
     */
    static Hashtable groups = new Hashtable(10);
    /**
     * Software clip rectangle; it only narrows drawing while clipActive is true.
     */
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;
    static boolean clipActive = false;
    static FontSet font = null;
    /**
     * Per-font line height, indexed like spacing and defaultChars by the font number 0 to 5.
     */
    static byte[] lineHeights;
    /**
     * Extra pixels after each glyph: font 0 overlaps neighbours by one pixel, and the others place
     * them edge to edge.
     */
    final static byte[] spacing = { -1, 0, 0, 0, 0, 0 };
    /**
     * Per-font reference character, used for line height, scroll padding and the width of unmapped
     * characters.
     */
    final static char[] defaultChars = { '4', '4', '4', '4', '4', '4' };

    /**
     * Must run before any text is measured or drawn, since those methods read font and
     * lineHeights. Each height is the reference glyph's height minus 2, so a 12 pixel high glyph
     * gives 10.
     */
    static final void setFont(FontSet fontSet) {
        font = fontSet;
        lineHeights = new byte[6];
        for (int pos = 0; pos < 6; pos++) {
            lineHeights[pos] = (byte) (font.rects[glyphIndex(defaultChars[pos], pos)].height - 2);
        }
    }

    /**
     * Returns the glyph slot in the current sheet, or -1 when the font has no mapping. Font 0
     * covers Cyrillic, digits and punctuation. Fonts 1, 2 and 5 cover only digits, and fonts 3 and
     * 4 cover digits, '/' and ':'.
     */
    static final int glyphIndex(char ch, int fontIdx) {
        int n = -1;
        switch (fontIdx) {
            case 0:
                // Cyrillic uppercase
                if (ch == '\u0401')
                    ch = '\u0415';
                else if (ch == '\u0451')
                    ch = '\u0435';
                // Uppercase starts at slot 1, and letters after U+0415 shift by one. So U+0416
                // maps to 6 + 1 + 1 = 8, and slot 7 is left unused. U+0401 and U+0451 were already
                // mapped onto U+0415 and U+0435 above.
                if (ch >= '\u0410' && ch <= '\u042F') {
                    n = (ch - '\u0410') + 1;
                    if (ch > '\u0415')
                        n++;
                } else if (ch >= '0' && ch <= '9') {
                    n = (ch - '0') + 281;
                } else if (ch >= '\u0430' && ch <= '\u044F') {
                    // Lowercase uses the same skip from slot 41: U+0430 gives 41, and U+0436 gives
                    // 6 + 41 + 1 = 48.
                    n = (ch - '\u0430') + 41;
                    if (ch > '\u0435')
                        n++;
                }
                // Punctuation & symbols
                else if (ch == ':') n = 258;
                else if (ch == ';') n = 259;
                else if (ch == ',') n = 260;
                else if (ch == '.') n = 263;
                else if (ch == '@') n = 256;
                else if (ch == '-' || ch == '\u0880') n = 264;
                else if (ch == '!') n = 265;
                else if (ch == '?') n = 269;
                else if (ch == '*') n = 266;
                else if (ch == '#') n = 73;
                else if (ch == '<') n = 249;
                else if (ch == '\u2116') n = 72;
                else if (ch == '$') n = 74;
                else if (ch == '(') n = 97;
                else if (ch == ')') n = 98;
                else if (ch == '/') n = 94;
                else if (ch == '\'') n = 99;
                else if (ch == '"' || ch == '\u00AB' || ch == '\u00BB') n = 39;
                break;
            case 1:
                // Digits font 2
                if (ch >= '0' && ch <= '9') {
                    n = 331 + (ch - '0');
                }
                break;
            case 2:
                // Digits font 3
                if (ch >= '0' && ch <= '9') {
                    n = 341 + (ch - '0');
                }
                break;
            case 3:
                // Digits, '/' and ':' font 4
                if (ch >= '0' && ch <= '9') {
                    // Digit d maps to 301 + d, so '7' becomes slot 308. The other digit fonts use
                    // the same scheme from their own bases.
                    n = 301 + (ch - '0');
                } else if (ch == '/') n = 121;
                else if (ch == ':') n = 400;
                break;
            case 4:
                // Digits, '/' and ':' font 5
                if (ch >= '0' && ch <= '9') {
                    n = 311 + (ch - '0');
                } else if (ch == '/') n = 121;
                else if (ch == ':') n = 401;
                break;
            case 5:
                // Digits font 6
                if (ch >= '0' && ch <= '9') {
                    n = 321 + (ch - '0');
                }
                break;
        }
        return n;
    }

    /**
     * Draws left to right from x without wrapping; a null string draws nothing. Each glyph is
     * centred against the font's line height. Characters without a glyph leave a gap as wide as
     * the reference glyph, with no spacing added.
     */
    static final void drawText(Graphics g, int x, int y, String s, int fontIdx) {
        if (s == null) {
            return;
        }
        Rect[] r = font.rects;
        int off = lineHeights[fontIdx];
        int x1 = x;
        int fallbackWidth = r[glyphIndex(defaultChars[fontIdx], fontIdx)].width; // width of the fallback glyph
        int length = s.length();
        for (int pos = 0; pos != length; pos++) {
            int chIdx;
            char ch = s.charAt(pos);
            // A sheet's rects array can have null gaps, so both a missing mapping and an empty
            // slot take the fallback path.
            if ((chIdx = glyphIndex(ch, fontIdx)) >= 0 && r[chIdx] != null) {
                Rect grect = r[chIdx];
                // With a line height of 10 and a 12 pixel glyph, y1 is -1, so the glyph sits one
                // pixel above y.
                int y1 = (off - grect.height) / 2;
                drawGlyph(g, font, chIdx, false, x1, y + y1);
                x1 += spacing[fontIdx];
                x1 += grect.width;
            } else {
                x1 += fallbackWidth;
            }
        }
    }

    /**
     * w is the text width already measured by the caller. Text that fits is left-aligned or
     * centred, while wider text scrolls across the rectangle over time. Drawing is limited to r
     * through the software clip, and the previous clip is restored afterwards.
     */
    static final void drawAlignedText(Graphics g, String s, int fontIdx, int w, Rect r, int time, int speed, boolean centerVertically, boolean centerHorizontally) {
        int textY = r.top;
        if (centerVertically) {
            int rectHeight = r.height;
            int freeHeight = rectHeight - lineHeights[fontIdx];
            int halfFree = freeHeight >> 1;
            textY = halfFree + r.top;
        }
        int textX = r.left;
        int padding = textWidth(new StringBuffer().append("").append(defaultChars[fontIdx]).toString(), fontIdx);
        int rectWidth = r.width;
        int overflow = rectWidth - w;
        if (overflow < 0) {
            // text wider than the rect scrolls back and forth over time
            overflow -= padding << 1;
            int startX = textX + padding;
            // speed is used as a divisor here, so it must be nonzero whenever text can overflow.
            int period = -(1000 * overflow + 500) / Math.abs(speed);
            int cycle = time / period;
            boolean reverse = (cycle & 1) == 1;
            int phase = time % period;
            int progress = Interpolator.progress(phase, period);
            int range = (1000 * overflow + 500) / 1000;
            if (reverse) {
                int offset = range - Interpolator.interpolate(range, progress);
                textX = startX + offset;
            } else {
                int offset = Interpolator.interpolate(range, progress);
                textX = startX + offset;
            }
        } else if (centerHorizontally) {
            // Centring splits the spare width, so 10 spare pixels move the text 5 to the right.
            overflow >>= 1;
            textX = textX + overflow;
        }
        // The caller's software clip is kept and handed back afterwards. A null previous clip
        // makes restoreClip switch clipping off again.
        Rect previous = saveClip();
        restoreClip(r);
        drawText(g, textX, textY, s, fontIdx);
        restoreClip(previous);
    }

    /**
     * Measures s with textWidth and passes the box as a Rect to drawAlignedText.
     */
    static final void drawTextInRect(Graphics g, String s, int fontIdx, int time, int speed, boolean centerVertically, boolean centerHorizontally, int x, int y, int width, int height) {

        int textW = textWidth(s, fontIdx);
        Rect r = new Rect(x, y, width, height);
        drawAlignedText(g, s, fontIdx, textW, r, time, speed, centerVertically, centerHorizontally);
    }

    /**
     * Unmapped characters and empty sheet slots both measure as the reference glyph, which matches
     * the advance drawText uses for them.
     */
    static final int glyphWidth(int fontIdx, char ch) {
        int chIdx = glyphIndex(ch, fontIdx);
        if (chIdx < 0) {
            chIdx = glyphIndex(defaultChars[fontIdx], fontIdx);
        }
        // missing glyph in the font set: use the fallback glyph's width
        if (font.rects[chIdx] == null) {
            return font.rects[glyphIndex(defaultChars[fontIdx], fontIdx)].width;
        }
        return font.rects[chIdx].width;
    }

    /**
     * Adds the font's spacing between glyphs but not after the last one. With font 0, glyph widths
     * 5 and 6 give 5 - 1 + 6 = 10. An empty string measures 0.
     */
    static final int textWidth(String s, int fontIdx) {
        int width = 0;
        for (int pos = 0; pos < s.length(); pos++) {
            width += glyphWidth(fontIdx, s.charAt(pos));
            width += spacing[fontIdx];
        }

        if (width != 0) {
            width -= spacing[fontIdx];
        }
        return width;
    }

    /**
     * Greedy line breaking: characters are measured until the running width passes maxWidth. The
     * line then ends at the last space or newline, which is dropped. Otherwise it ends just after
     * the last '.', '-', '\\' or '/', and failing that where measuring stopped. A null string
     * returns null, and an empty one returns a one-element array holding it.
     */
    static final String[] wrapText(String s, int fontIdx, int maxWidth) {
        if (s == null) {
            return null;
        }
        String result[] = new String[1];
        result[0] = s;
        int count = 0;
        int pos = 0;
        Vector lines = new Vector();
        int maxLineWidth = 0;
        char[] chars = s.toCharArray();
        while (pos < chars.length) {
            int lineStart = pos;
            int len = 0;
            int prevLen = 0;
            int spacePos = -1;
            int dashPos = -1;
            while (true) {
                // The check runs before a glyph is added, so the glyph that crosses maxWidth is
                // still counted, and the loop stops on the next pass.
                if (len <= maxWidth) {
                    prevLen = len;
                    len += glyphWidth(fontIdx, chars[pos]);
                    // No spacing is added after the final character of the string.
                    if (pos != chars.length - 1) {
                        len += spacing[fontIdx];
                    }
                } else {
                    break;
                }
                if (chars[pos] == ' ') {
                    spacePos = pos;
                } else if (".-\\/".indexOf(chars[pos]) >= 0) {
                    dashPos = pos;
                } else if (chars[pos] == '\n') {
                    spacePos = pos;
                    break;
                }
                pos++;
                // Reaching the end acts like a space after the last character, so the rest of the
                // text becomes the last line.
                if (pos >= chars.length) {
                    prevLen = len;
                    spacePos = pos;
                    break;
                }
            }

            int lineLen;
            if (spacePos >= 0) {
                lineLen = spacePos;
            } else if (dashPos >= 0) {
                lineLen = dashPos + 1;
            } else {
                lineLen = pos;
            }

            // Example with 6 pixel glyphs, no spacing and maxWidth 15: "ab cd" measures a, b and
            // the space to 18, then stops and cuts "ab" at the space. The second pass then forms
            // "cd".
            lineLen -= lineStart;
            String txt;
            if (lineLen != 0) {
                txt = String.valueOf(chars, lineStart, lineLen);
            } else {
                txt = "";
            }
            lines.addElement(txt);
            maxLineWidth = Math.max(maxLineWidth, prevLen);
            pos = lineStart + lineLen;
            count++;
            // Skipping one character drops the space or newline the line broke on. A dash-like
            // break character stays at the end of its line instead.
            if (spacePos >= 0) {
                pos++;
            }
        }

        if (count > 0) {
            result = new String[count];
            for (int idx = 0; idx < count; idx++) {
                result[idx] = (String) lines.elementAt(idx);
            }
        }
        return result;
    }

    /**
     * Undoes one acquireSheet call: counts above 1 are decremented, and a count of 1 or no count
     * drops the image and stores 0. A count already at 0 changes nothing, and unknown groups or
     * sheets are ignored.
     */
    static final void releaseSheet(String group, String sheetName) {
        Hashtable sheets;
        if ((sheets = (Hashtable) TextRenderer.groups.get(group)) != null) {
            FontSet sheet;
            if ((sheet = (FontSet) sheets.get(sheetName)) != null) {
                Integer count;
                if ((count = (Integer) TextRenderer.refCounts.get(sheetName)) != null && count.intValue() != 1) {
                    if (count.intValue() != 0) {
                        TextRenderer.refCounts.put(sheetName, new Integer(count.intValue() - 1));
                        return;
                    }
                    return;
                }
                sheet.image = null;
                TextRenderer.refCounts.put(sheetName, new Integer(0));
            }
        }
    }

    /**
     * Only registered sheets are counted. When the count is missing or 0, the image is loaded from
     * a resource named after the sheet, and each call adds one.
     */
    static final void acquireSheet(String group, String sheetName) {
        FontSet sheet;
        if ((sheet = findSheet(group, sheetName)) != null) {
            Integer count;
            if ((count = (Integer) TextRenderer.refCounts.get(sheetName)) == null || count.intValue() == 0) {
                count = new Integer(0);
                sheet.image = loadImage(sheetName);
            }
            TextRenderer.refCounts.put(sheetName, new Integer(count.intValue() + 1));
        }
    }

    static final FontSet findSheet(String group, String sheetName) {
        FontSet sheet = null;
        Hashtable sheets;
        if ((sheets = (Hashtable) TextRenderer.groups.get(group)) != null) {
            sheet = (FontSet) sheets.get(sheetName);
        }
        return sheet;
    }

    /**
     * Creates the group table on demand. A sheet that already exists keeps its rects and count, so
     * registering it again does nothing.
     */
    static final void registerSheet(String group, String sheetName, Rect[] rects) {
        Hashtable sheets;
        if ((sheets = (Hashtable) groups.get(group)) == null) {
            sheets = new Hashtable(20);
            groups.put(group, sheets);
        }
        FontSet sheet;
        if ((sheet = findSheet(group, sheetName)) == null) {
            sheet = new FontSet(null, rects, group, sheetName);
            refCounts.put(sheetName, new Integer(0));
            sheets.put(sheetName, sheet);
        }
    }

    /**
     * Resource layout: a leading string that is skipped, then an entry count. Each entry holds a
     * sheet name, a frame count and five ints per frame (glyph slot, x, y, width, height), all
     * ints read with readSwappedInt. An IOException becomes an IllegalArgumentException, and the
     * stream is closed in every case.
     */
    static final void loadSheets(String file) {
        DataInputStream stream = null;
        try {
            DataStore.readString(stream = DataStore.openResource(file));
            int count = DataStore.readSwappedInt(stream);
            Vector glyphRects = new Vector(500);
            Vector glyphIndices = new Vector(500);
            int maxIndex = -1;
            for (int entry = 0; entry != count; entry++) {
                String name = DataStore.readString(stream);
                int frameCount = DataStore.readSwappedInt(stream);
                for (int frame = 0; frame != frameCount; frame++) {
                    int index = DataStore.readSwappedInt(stream);
                    int rx = DataStore.readSwappedInt(stream);
                    int ry = DataStore.readSwappedInt(stream);
                    int rw = DataStore.readSwappedInt(stream);
                    int rh = DataStore.readSwappedInt(stream);
                    if (index > maxIndex) {
                        maxIndex = index;
                    }
                    glyphRects.addElement(new Rect(rx, ry, rw, rh));
                    glyphIndices.addElement(new Integer(index));
                }

                // Rects are placed by slot number, so slots that never appear stay null. maxIndex
                // is reset so each sheet gets its own array size.
                Rect rects[] = new Rect[maxIndex + 1];
                maxIndex = -1;
                for (int pos = 0; pos < glyphRects.size(); pos++) {
                    Rect rect = (Rect) glyphRects.elementAt(pos);
                    int idx = ((Integer) glyphIndices.elementAt(pos)).intValue();
                    rects[idx] = rect;
                }

                // The buffers are emptied for the next sheet; without this, one sheet's glyphs
                // would carry into the next sheet's array.
                glyphRects.removeAllElements();
                glyphRects.ensureCapacity(500);
                glyphIndices.removeAllElements();
                glyphIndices.ensureCapacity(500);
                registerSheet(file, name, rects);
            }

        } catch (IOException ioexception) {
            throw new IllegalArgumentException();
        } finally {
            DataStore.closeStream(stream);
        }
    }

    /**
     * Draws a whole glyph, limited to a fixed 176 by 208 rectangle at the origin.
     */
    static final void drawGlyph(Graphics g, FontSet fontSet, int glyphIndex, boolean mirror, int x, int y) {
        Rect r = fontSet.rects[glyphIndex];
        drawImageClipped(g, fontSet.image, mirror, x, y, r, 0, 0, 176, 208);
    }

    static final void drawGlyphRegion(Graphics g, FontSet fontSet, boolean flip, int x,
                                      int y, int srcX, int srcY, int srcW, int srcH,
                                      int clipX, int clipY, int clipW, int clipH) {
        Rect r = new Rect(srcX, srcY, srcW, srcH);
        drawImageClipped(g, fontSet.image, flip, x, y, r, clipX, clipY, clipW, clipH);
    }

    /**
     * The destination box first shrinks to the rectangle passed in, then to the software clip when
     * clipActive is set. The Graphics clip is set to what remains, and the full image is drawn
     * shifted by the source corner so only srcRect shows. Afterwards the passed rectangle becomes
     * the Graphics clip again.
     */
    static final void drawImageClipped(Graphics g, Image image, boolean mirror, int dstX, int dstY,
                                       Rect srcRect, int clipX0, int clipY0, int clipW0, int clipH0) {
        int originY = dstY;
        int originX = dstX;
        int width = srcRect.width;
        int height = srcRect.height;
        int x = dstX;
        int y = dstY;
        // Example: a 10 pixel wide glyph at x = -4 with clipX0 = 0 keeps 6 pixels starting at x =
        // 0. At x = -10 it lies fully outside, and nothing is drawn.
        if (x < clipX0) {
            if (width + x <= clipX0)
                return;
            width = (width + x) - clipX0;
            x = clipX0;
        }
        if (y < clipY0) {
            if (height + y <= clipY0)
                return;
            height = (height + y) - clipY0;
            y = clipY0;
        }
        if (y + height >= clipY0 + clipH0)
            height = (clipY0 + clipH0) - y;
        if (x + width >= clipX0 + clipW0)
            width = (clipX0 + clipW0) - x;
        if (x >= clipX0 + clipW0)
            return;
        if (y >= clipY0 + clipH0)
            return;
        if (x < clipX0) {
            width = (width - clipX0) - x;
            x = clipX0;
        }
        if (x + width > clipX0 + clipW0)
            width = clipX0 - clipW0;
        if (width <= 0)
            return;
        if (y < clipY0) {
            height = (height - clipY0) + y;
            y = clipY0;
        }
        if (y + height > clipY0 + clipH0)
            height = clipY0 - clipH0;
        if (height <= 0)
            return;
        if (clipActive) {
            if (x < clipX) {
                width = (width - clipX) + x;
                x = clipX;
            }
            if (y < clipY) {
                height = (height - clipY) + y;
                y = clipY;
            }
            if (x + width > clipX + clipWidth)
                width = (clipX + clipWidth) - x;
            if (y + height > clipY + clipHeight)
                height = (clipY + clipHeight) - y;
        }
        if (width > 0 && height > 0) {
            // Transform 2 is Sprite.TRANS_MIRROR, and anchor 20 is TOP | LEFT. drawRegion is
            // needed for the mirror transform, while the plain path draws the whole image and
            // relies on the clip.
            if (mirror) {
                g.setClip(x, y, width, height);
                g.drawRegion(image, srcRect.left, srcRect.top, srcRect.width, srcRect.height, 2, originX, originY, 20);
            } else {
                g.setClip(x, y, width, height);
                g.drawImage(image, originX - srcRect.left, originY - srcRect.top, 20);
            }
            g.setClip(clipX0, clipY0, clipW0, clipH0);
        }
    }

    /**
     * Returns a copy of the active software clip, or null when none is active.
     */
    static final Rect saveClip() {
        Rect r = null;
        if (clipActive) {
            r = new Rect(clipX, clipY, clipWidth, clipHeight);
        }
        return r;
    }

    /**
     * Sets the software clip to r and returns the previous one. With null it also switches
     * clipping off, leaving zeroed values that are ignored while inactive.
     */
    static final Rect restoreClip(Rect r) {
        if (r == null) {
            Rect previous = setClip(0, 0, 0, 0);
            clearClip();
            return previous;
        }
        return setClip(r.left, r.top, r.width, r.height);
    }

    /**
     * Always activates the clip and returns the old rectangle, or null if there was none, so
     * callers can later pass it to restoreClip.
     */
    static final Rect setClip(int x, int y, int width, int height) {
        Rect r = null;
        if (clipActive) {
            r = new Rect(clipX, clipY, clipWidth, clipHeight);
        }
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        clipActive = true;
        return r;
    }

    static final void clearClip() {
        clipActive = false;
    }

    /**
     * Adds a leading '/', splits off the text after the last '.' and lowercases only that
     * extension, so "Font.PNG" is tried as "/Font.png". A failing .png is retried as .jpg, and a
     * failing .jpg as .png.
     */
    static final Image loadImage(String uri) {
        int idx;
        if (uri.charAt(0) != '/') {
            StringBuffer sb = new StringBuffer();
            sb.append('/');
            sb.append(uri);
            uri = sb.toString();
        }

        Image image = null;
        String ext = "";
        idx = uri.length() - 1;
        for (; idx >= 0; idx--) {
            char ch = uri.charAt(idx);
            ext += ch;
            if (ch == '.') {
                uri = uri.substring(0, idx);
                break;
            }
        }

        StringBuffer sb = new StringBuffer();
        for (int pos = ext.length() - 1; pos >= 0; pos--)
            sb.append(ext.charAt(pos));

        ext = sb.toString().toLowerCase();
        // retry until the image (or its .png/.jpg alternative) loads
        do {
            if (image == null)
                try {
                    image = Image.createImage(new StringBuffer().append(uri).append(ext).toString());
                } catch (Exception exception) {
                    image = null;
                    try {
                        if (ext.equals(".png"))
                            image = Image.createImage(new StringBuffer().append(uri).append(".jpg").toString());
                        if ((image == null || image.getWidth() == 0 || image.getHeight() == 0) && ext.equals(".jpg"))
                            image = Image.createImage(new StringBuffer().append(uri).append(".png").toString());
                    } catch (Exception exception2) {
                    }
                }
            // Null or zero-sized results count as failures and are followed by a 200 ms pause. The
            // loop only exits once an image with positive size exists, so the caller waits until
            // then.
            if (image == null || image.getWidth() == 0 || image.getHeight() == 0) {
                image = null;
                try {
                    Thread.sleep(200);
                } catch (Exception exception1) {
                }
            }
        }
        while (image == null);
        return image;
    }
}

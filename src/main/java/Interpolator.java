final class Interpolator {

    // share of the period that has passed, from 0 to 10000
    static final int progress(int phase, int period) {
        return (int) ((long) phase * 10000L / period);
    }

    static final int interpolate(int range, int progress) {
        return DataStore.interpolate(0, range, 10000L, progress);
    }
}

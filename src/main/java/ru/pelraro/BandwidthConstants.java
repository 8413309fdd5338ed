/*
 * An immutable set of three bandwidth bounds, made through Builder. getDefault returns the
 * builder's defaults of 150, 550 and 2000. equals and hashCode use all three fields, so two builds
 * with the same values are equal and hash alike. Builder does not check that the bounds rise in
 * order.
 */
package ru.pelraro;

import java.io.Serializable;

/**
 * The bandwidth bounds (kbit/s) between the poor, moderate and good connection qualities.
 */
public class BandwidthConstants implements Serializable {
    private final int poorBandwidth;
    private final int moderateBandwidth;
    private final int goodBandwidth;

    private BandwidthConstants(int poorBandwidth, int moderateBandwidth, int goodBandwidth) {
        this.poorBandwidth = poorBandwidth;
        this.moderateBandwidth = moderateBandwidth;
        this.goodBandwidth = goodBandwidth;
    }

    public static BandwidthConstants getDefault() {
        return new Builder().build();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof BandwidthConstants)) return false;
        BandwidthConstants that = (BandwidthConstants) o;
        return poorBandwidth == that.poorBandwidth && moderateBandwidth == that.moderateBandwidth
                && goodBandwidth == that.goodBandwidth;
    }

    @Override
    public int hashCode() {
        // For the defaults: 31*150+550 = 5200, then 31*5200 = 161200, and adding 2000 gives
        // 163200.
        return 31 * (31 * poorBandwidth + moderateBandwidth) + goodBandwidth;
    }

    @Override
    public String toString() {
        return "BandwidthConstants{poor=" + poorBandwidth + ", moderate=" + moderateBandwidth + ", good=" + goodBandwidth + "}";
    }

    /**
     * Starts from the connection class library's own bounds.
     */
    public static class Builder {
        private int poorBandwidth = 150;
        private int moderateBandwidth = 550;
        private int goodBandwidth = 2000;

        public Builder setPoorBandwidth(int poorBandwidth) {
            this.poorBandwidth = poorBandwidth;
            return this;
        }

        public Builder setModerateBandwidth(int moderateBandwidth) {
            this.moderateBandwidth = moderateBandwidth;
            return this;
        }

        public Builder setGoodBandwidth(int goodBandwidth) {
            this.goodBandwidth = goodBandwidth;
            return this;
        }

        public BandwidthConstants build() {
            return new BandwidthConstants(poorBandwidth, moderateBandwidth, goodBandwidth);
        }
    }
}

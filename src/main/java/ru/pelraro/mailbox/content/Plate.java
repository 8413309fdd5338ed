/*
 * Holds one promo plate's settings, filled through setters, and is Serializable so the plate can
 * be stored or passed along as a whole. Equality and hashing both use the same private values
 * array, so two plates that share those values are equal and hash alike. Only the type and the
 * counter can be read back through getters.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A promo plate (an in-app promo card) of the configuration.
 */
public class Plate implements Serializable {
    private String mId;
    private int mShowTimesLimit;
    private PlateType mType;
    private boolean mAppendGet;
    private CustomPlateInfo mCustomPlateInfo;
    /**
     * Compared in equals, so plates that differ only by counter, for example -1 and 0, are not
     * equal.
     */
    private int mCounter;
    private ShowDaysSequence mShowDaysSequence;
    private String mSummary;
    private String mBtnText;
    private String mImgUrl;
    private String mSocialShareType;
    private String mTrackingUrl;
    /**
     * Compared as plain text, so the same domains with different spacing in the JSON make two
     * plates unequal.
     */
    private String mDomains;
    private List<AdsStatistic> mStatistics;

    public void setId(String id) {
        mId = id;
    }

    public void setShowTimesLimit(int showTimesLimit) {
        mShowTimesLimit = showTimesLimit;
    }

    public void setType(PlateType type) {
        mType = type;
    }

    public PlateType getType() {
        return mType;
    }

    public void setAppendGet(boolean appendGet) {
        mAppendGet = appendGet;
    }

    public void setCustomPlateInfo(CustomPlateInfo customPlateInfo) {
        mCustomPlateInfo = customPlateInfo;
    }

    /** -1 when the plate has no start counter. */
    public void setCounter(int counter) {
        mCounter = counter;
    }

    public int getCounter() {
        return mCounter;
    }

    public void setShowDaysSequence(ShowDaysSequence showDaysSequence) {
        mShowDaysSequence = showDaysSequence;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setBtnText(String btnText) {
        mBtnText = btnText;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setSocialShareType(String socialShareType) {
        mSocialShareType = socialShareType;
    }

    public void setTrackingUrl(String trackingUrl) {
        mTrackingUrl = trackingUrl;
    }

    /** The domains as the text of a JSON array. */
    public void setDomains(String domains) {
        mDomains = domains;
    }

    public void setStatistics(List<AdsStatistic> statistics) {
        mStatistics = statistics;
    }

    /**
     * Compares the plate's own values; its custom layout, day sequence and statistics are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals a Plate, even when its
        // values match.
        if (o == null || getClass() != o.getClass()) return false;
        Plate that = (Plate) o;
        // Compares the arrays element by element with equals, after the int and boolean fields are
        // boxed.
        return Arrays.equals(values(), that.values());
    }

    @Override
    public int hashCode() {
        // Hashes the same array that equals compares, so equal plates always share a hash code.
        return Arrays.hashCode(values());
    }

    /**
     * Adding a field here changes both equals and hashCode; fields left out of the array are
     * ignored by both.
     */
    private Object[] values() {
        return new Object[]{mId, mShowTimesLimit, mType, mAppendGet, mCounter, mSummary, mBtnText,
                mImgUrl, mSocialShareType, mTrackingUrl, mDomains};
    }
}

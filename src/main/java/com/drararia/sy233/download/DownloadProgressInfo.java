package com.drararia.sy233.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress snapshot that travels in Messenger bundles between the download service and its client.
 */
public class DownloadProgressInfo implements Parcelable {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;
    public int mStatus;
    /**
     * The constructor does not set this, so it stays null until assigned separately, but it is
     * still parcelled.
     */
    public String apkId;

    @Override
    public String toString() {
        return "DownloadProgressInfo{" +
                "mOverallTotal=" + mOverallTotal +
                ", mOverallProgress=" + mOverallProgress +
                ", mTimeRemaining=" + mTimeRemaining +
                ", mCurrentSpeed=" + mCurrentSpeed +
                ", mStatus=" + mStatus +
                ", apkId='" + apkId + '\'' +
                '}';
    }

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining,
                                float currentSpeed, int status) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
        mStatus = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly; reordering
        // either side shifts and corrupts every later field.
        dest.writeLong(mOverallTotal);
        dest.writeLong(mOverallProgress);
        dest.writeLong(mTimeRemaining);
        dest.writeFloat(mCurrentSpeed);
        dest.writeInt(mStatus);
        // writeString accepts null, so an unset apkId comes back as null after the round trip.
        dest.writeString(apkId);
    }

    public DownloadProgressInfo(Parcel in) {
        mOverallTotal = in.readLong();
        mOverallProgress = in.readLong();
        mTimeRemaining = in.readLong();
        mCurrentSpeed = in.readFloat();
        mStatus = in.readInt();
        apkId = in.readString();
    }

    public static final Creator<DownloadProgressInfo> CREATOR = new Creator<DownloadProgressInfo>() {
        public DownloadProgressInfo createFromParcel(Parcel source) {
            return new DownloadProgressInfo(source);
        }

        public DownloadProgressInfo[] newArray(int size) {
            return new DownloadProgressInfo[size];
        }
    };
}

/*
 * Parcelable snapshot of one download's progress, so it can travel inside a Bundle between the
 * service and client Messengers. Its fields are public and mutable, and apkId is not a constructor
 * parameter, so it is assigned directly on the object.
 */
package com.drararia.sy233.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadProgressInfo implements Parcelable {
    public long overallTotal;
    public long overallProgress;
    public long timeRemaining;
    public float currentSpeed;
    public int status;
    public String apkId;

    @Override
    public String toString() {
        return "DownloadProgressInfo{" +
                "overallTotal=" + overallTotal +
                ", overallProgress=" + overallProgress +
                ", timeRemaining=" + timeRemaining +
                ", currentSpeed=" + currentSpeed +
                ", status=" + status +
                ", apkId='" + apkId + '\'' +
                '}';
    }

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining,
                                float currentSpeed, int status) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
        this.timeRemaining = timeRemaining;
        this.currentSpeed = currentSpeed;
        this.status = status;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(overallTotal);
        dest.writeLong(overallProgress);
        dest.writeLong(timeRemaining);
        dest.writeFloat(currentSpeed);
        dest.writeInt(status);
        dest.writeString(apkId);
    }

    /**
     * Mirror of writeToParcel: long, long, long, float, int, String. A new field must be appended
     * at the same position in both methods.
     */
    public DownloadProgressInfo(Parcel in) {
        overallTotal = in.readLong();
        overallProgress = in.readLong();
        timeRemaining = in.readLong();
        currentSpeed = in.readFloat();
        status = in.readInt();
        apkId = in.readString();
    }

    /**
     * Static CREATOR that Bundle.getParcelable uses to rebuild instances on the receiving side.
     */
    public static final Creator<DownloadProgressInfo> CREATOR = new Creator<DownloadProgressInfo>() {
        public DownloadProgressInfo createFromParcel(Parcel source) {
            return new DownloadProgressInfo(source);
        }

        public DownloadProgressInfo[] newArray(int size) {
            return new DownloadProgressInfo[size];
        }
    };
}

/*
 * Carries one download task as a database row and as a Parcel. The Parcel constructor reads fields
 * in exactly the order that writeToParcel writes them. The progress snapshot travels only in the
 * Parcel.
 */
package com.drararia.sy233.download.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.drararia.sy233.download.DownloadProgressInfo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一个下载任务：地址、保存文件、已下载/总字节数；保存在应用数据库中，在客户端与下载服务之间以 Parcel 传递
 */
@Table(name = "downloadinfo")
public class DownloadInfo implements Parcelable {
    /**
     * The row key is supplied, not generated, so each task needs its apkId set before it is saved.
     */
    @Column(name = "apkId", isId = true, autoGen = false)
    public String apkId = "";
    @Column(name = "name")
    public String name = "";
    @Column(name = "packageName")
    public String packageName = "";
    @Column(name = "md5")
    public String md5 = "";
    @Column(name = "uri")
    public String mUri = "";
    @Column(name = "fileName")
    public String mFileName = "";
    @Column(name = "totalBytes")
    public long mTotalBytes;
    @Column(name = "currentBytes")
    public long mCurrentBytes;
    @Column(name = "control")
    public int mControl;
    /**
     * 1: install as soon as the download completes (the service sets it on every task).
     */
    @Column(name = "autoInstall")
    public int isAutoInstall;
    /**
     * The last progress reported for this task (not stored).
     */
    public DownloadProgressInfo mProgressInfo;

    /**
     * Keeps the field defaults: empty strings and zero counts.
     */
    public DownloadInfo() {
    }

    /**
     * E.g. name "Chess" with apkId "42" gives mFileName "Chess42.apk".
     */
    public DownloadInfo(String apkId, String name, String packageName, String md5) {
        this.apkId = apkId;
        this.name = name;
        this.packageName = packageName;
        this.md5 = md5;
        // The package is saved as name + id + ".apk"; the install and file checks look for it there.
        this.mFileName = name + apkId + ".apk";
    }

    /**
     * Reads each field in the same order and type as writeToParcel; a mismatch shifts every later
     * field.
     */
    protected DownloadInfo(Parcel in) {
        apkId = in.readString();
        name = in.readString();
        packageName = in.readString();
        md5 = in.readString();
        mUri = in.readString();
        mFileName = in.readString();
        mTotalBytes = in.readLong();
        mCurrentBytes = in.readLong();
        mControl = in.readInt();
        isAutoInstall = in.readInt();
        // May be null, since writeParcelable also writes a null progress.
        mProgressInfo = in.readParcelable(DownloadProgressInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkId);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(md5);
        dest.writeString(mUri);
        dest.writeString(mFileName);
        dest.writeLong(mTotalBytes);
        dest.writeLong(mCurrentBytes);
        dest.writeInt(mControl);
        dest.writeInt(isAutoInstall);
        dest.writeParcelable(mProgressInfo, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held.
        return 0;
    }

    /**
     * Parcelable needs this static field named CREATOR to rebuild tasks on the receiving side.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}

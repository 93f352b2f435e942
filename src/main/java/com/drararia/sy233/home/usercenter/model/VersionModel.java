package com.drararia.sy233.home.usercenter.model;

import java.io.Serializable;

/**
 * A newer version of the app, as the version check answers it: its name, what changed, where the
 * package is and whether the update must be taken. Passed to the upgrade page as an extra.
 */
public class VersionModel implements Serializable {
    static final long serialVersionUID = 1L;

    private String versionNo;
    private String versionDesc;
    private boolean forceUpdate;
    private String downloadUrl;

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}

/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the client update the gateway offers
 * (version code and name, package and file name).
 */
package com.torbezo.trustaccess.sdks.data.profile;

public class UpdateVersionInfo {
    private String versionCode;
    private String versionName;
    private String packageName;
    private String fileName;

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the client update the gateway offers
 * (version code and name, package and file name), as AuthService fills it in. Nothing reads it
 * back, so the values are not kept.
 */
package com.torbezo.trustaccess.sdks.data.profile;

public class UpdateVersionInfo {
    public void setVersionCode(String versionCode) {
    }

    public void setVersionName(String versionName) {
    }

    public void setPackageName(String packageName) {
    }

    public void setFileName(String fileName) {
    }
}

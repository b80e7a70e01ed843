/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the signed-in user's profile (name,
 * login time, gateway host id, the gateway's version and supported auth / password-change types).
 */
package com.torbezo.trustaccess.sdks.data.profile;

import java.util.HashMap;

public class UserProfile {
    private static final UserProfile sUserProfile = new UserProfile();

    private String mUserName;
    private long mLoginTime;
    private String mHostId;
    private int mVersionMajor;
    private int mVersionMinor;
    private int mSupportPwdAuthType;
    private int mSupportPwdChangeType;
    private final HashMap<String, String> mVersionInfo = new HashMap<>();

    public static UserProfile getUserProfile() {
        return sUserProfile;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setLoginTime(long loginTime) {
        mLoginTime = loginTime;
    }

    public String getHostId() {
        return mHostId;
    }

    public void setHostId(String hostId) {
        mHostId = hostId;
    }

    public void setVersionMajor(int versionMajor) {
        mVersionMajor = versionMajor;
    }

    public void setVersionMinor(int versionMinor) {
        mVersionMinor = versionMinor;
    }

    public void setSupportPwdAuthType(int type) {
        mSupportPwdAuthType = type;
    }

    public void setSupportPwdChangeType(int type) {
        mSupportPwdChangeType = type;
    }

    public HashMap<String, String> getVersionInfo() {
        return mVersionInfo;
    }
}

/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the signed-in user's profile. It keeps
 * what is read back (the user name, the gateway host id); the login time and the gateway's version
 * and auth / password-change types that AuthService hands over are not needed here.
 */
package com.torbezo.trustaccess.sdks.data.profile;

public class UserProfile {
    private static final UserProfile sUserProfile = new UserProfile();

    private String mUserName;
    private String mHostId;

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
    }

    public String getHostId() {
        return mHostId;
    }

    public void setHostId(String hostId) {
        mHostId = hostId;
    }

    public void setVersionMajor(int versionMajor) {
    }

    public void setVersionMinor(int versionMinor) {
    }

    public void setSupportPwdAuthType(int type) {
    }

    public void setSupportPwdChangeType(int type) {
    }
}

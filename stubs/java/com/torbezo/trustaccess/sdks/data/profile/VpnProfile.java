/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): what the gateway told the client
 * (gateway, integration info, terminal register info, update info, portal and global config).
 */
package com.torbezo.trustaccess.sdks.data.profile;

import java.util.HashMap;

public class VpnProfile {
    private static final VpnProfile sVpnProfile = new VpnProfile();

    private String mGateway;
    private String mIntergrationXml;
    private final HashMap<String, String> mIntergrationInfo = new HashMap<>();
    private final HashMap<String, String> mTerminalRegisterInfo = new HashMap<>();
    private UpdateVersionInfo mUpdateVersionInfo;
    private byte[] mUpdateApkStream;
    private final PortalConfig mPortalConfig = new PortalConfig();
    private final GlobalConfig mGlobalConfig = new GlobalConfig();

    public static VpnProfile getVpnProfile() {
        return sVpnProfile;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public void setIntergrationXml(String xml) {
        mIntergrationXml = xml;
    }

    public HashMap<String, String> getIntergrationInfo() {
        return mIntergrationInfo;
    }

    public void clearData() {
        mIntergrationXml = null;
        mIntergrationInfo.clear();
    }

    public HashMap<String, String> getTerminalRegisterInfo() {
        return mTerminalRegisterInfo;
    }

    public void clearTerminalRegisterInfo() {
        mTerminalRegisterInfo.clear();
    }

    public void setUpdateVersionXml(UpdateVersionInfo info) {
        mUpdateVersionInfo = info;
    }

    public void setUpdateApkStream(byte[] apk) {
        mUpdateApkStream = apk;
    }

    public PortalConfig getPortalConfig() {
        return mPortalConfig;
    }

    public GlobalConfig getGlobalconfig() {
        return mGlobalConfig;
    }

    /** Login methods the portal offers (1 on, 0 off) and its copyright line. */
    public static class PortalConfig {
        private int mPasswordState;
        private int mCertState;
        private String mCopyRightInfo;

        public void setDefaultLoginMethod() {
            mPasswordState = 1;
            mCertState = 0;
        }

        public void setPasswordState(int on) {
            mPasswordState = on;
        }

        public void setCertState(int on) {
            mCertState = on;
        }

        public void clearLoginMethod() {
            mPasswordState = 0;
            mCertState = 0;
        }

        public void setPortalcustomCopyRightInfo(String copyright) {
            mCopyRightInfo = copyright;
        }
    }

    public static class GlobalConfig {
        private boolean mUsePwdResetBySms;

        public void setUsePwdResetBySms(boolean on) {
            mUsePwdResetBySms = on;
        }
    }
}

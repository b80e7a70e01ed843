/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): what the gateway told the client
 * (gateway, integration info, terminal register info, update info, portal and global config).
 * AuthService hands these over; nothing in the project reads them back, so none is kept.
 */
package com.torbezo.trustaccess.sdks.data.profile;

public class VpnProfile {
    private static final VpnProfile sVpnProfile = new VpnProfile();
    private final PortalConfig mPortalConfig = new PortalConfig();
    private final GlobalConfig mGlobalConfig = new GlobalConfig();

    public static VpnProfile getVpnProfile() {
        return sVpnProfile;
    }

    public void setGateway(String gateway) {
    }

    public void setIntergrationXml(String xml) {
    }

    public void clearData() {
    }

    public void clearTerminalRegisterInfo() {
    }

    public void setUpdateVersionXml(UpdateVersionInfo info) {
    }

    public void setUpdateApkStream(byte[] apk) {
    }

    public PortalConfig getPortalConfig() {
        return mPortalConfig;
    }

    public GlobalConfig getGlobalconfig() {
        return mGlobalConfig;
    }

    /** Login methods the portal offers (1 on, 0 off) and its copyright line. */
    public static class PortalConfig {
        public void setDefaultLoginMethod() {
        }

        public void setPasswordState(int on) {
        }

        public void setCertState(int on) {
        }

        public void clearLoginMethod() {
        }

        public void setPortalcustomCopyRightInfo(String copyright) {
        }
    }

    public static class GlobalConfig {
        public void setUsePwdResetBySms(boolean on) {
        }
    }
}

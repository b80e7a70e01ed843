/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the sign-in service. It keeps the
 * settings that are read back (context, notification icon, access mode, gateway); the common
 * parameters are taken and not needed. setGatewayInfo reports SETGATEWAYINFO_SUCCESS to the
 * registered listeners. authStart with the user name and password of the one accepted account
 * reports AUTH_SUCCESS through AuthStateManager and puts the user ON_LINE, which is when there is
 * an access resource; anything else reports an auth error. logout reports BEGIN_TO_LOGOUT and puts
 * the user OFF_LINE. Results come later on the main thread, never inside the call. AuthService is
 * not started: the gateway is not contacted.
 */
package com.torbezo.trustaccess.sdks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.UserState;
import com.torbezo.trustaccess.sdks.data.profile.UserProfile;
import com.torbezo.trustaccess.sdks.tools.LogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VSGService {

    public enum SetGatewayInfoRetCode {
        SETGATEWAYINFO_SUCCESS,
        SETGATEWAYINFO_RESOLVE_FAILED,
        SETGATEWAYINFO_UNREACHABLE,
        SETGATEWAYINFO_MIDDLE_ATTACK
    }

    public interface SetGatewayInfoListener {
        void setGatewayInfoCallback(SetGatewayInfoRetCode setGatewayInfoRetCode);
    }

    /** The one account the stand-in's gateway accepts. */
    private static final String ACCEPTED_USER_NAME = "vpnuser";
    private static final String ACCEPTED_PASSWORD = "vpnpass";

    /** Error code reported for a refused sign-in (wrong account or an auth type not served). */
    private static final int AUTH_ERR_REFUSED = 0x80000003;

    private static final int AUTH_NOTIFICATE_ID = 1;

    private static final VSGService sInstance = new VSGService();
    private static Context sContext = null;

    private final List<SetGatewayInfoListener> mSetGatewayInfoListeners = new CopyOnWriteArrayList<>();
    private boolean mUseNotificate = false;
    private int mNotificateIcon = 0;
    private boolean mUseNc = false;
    private int mLanguageType = 1;
    private String mGateway = null;
    private int mPort = 0;

    public static VSGService getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    public void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public void commonParamInit(Bundle infos) {
    }

    public void setShowDebugInfo(boolean show) {
        LogManager.setShowDebug(show);
    }

    public void setNotificationInfo(int icon, int requestCode, int homeRequestCode) {
        mUseNotificate = true;
        mNotificateIcon = icon;
    }

    public boolean isUseNotificate() {
        return mUseNotificate;
    }

    public int getNotificateIcon() {
        return mNotificateIcon;
    }

    public int getAuthNotificateID() {
        return AUTH_NOTIFICATE_ID;
    }

    public int getLanguageType() {
        return mLanguageType;
    }

    public void setAccessModeUseNc(boolean useNc) {
        mUseNc = useNc;
    }

    public boolean getAccessModeUseNc() {
        return mUseNc;
    }

    public String getGateway() {
        return mGateway;
    }

    public int getPort() {
        return mPort;
    }

    public void registerSetGatewayInfoListener(SetGatewayInfoListener listener) {
        mSetGatewayInfoListeners.add(listener);
    }

    public void unregisterSetGatewayInfoListener(SetGatewayInfoListener listener) {
        mSetGatewayInfoListeners.remove(listener);
    }

    public void setGatewayInfo(String address, int port) {
        mGateway = address;
        mPort = port;
        notifySetGatewayInfoListeners(SetGatewayInfoRetCode.SETGATEWAYINFO_SUCCESS);
    }

    public void notifySetGatewayInfoListeners(final SetGatewayInfoRetCode code) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SetGatewayInfoListener listener : mSetGatewayInfoListeners) {
                    listener.setGatewayInfoCallback(code);
                }
            }
        });
    }

    public void notifyGatewayAccessibilityListeners(boolean isAccess) {
        LogManager.writeDebugLog("gateway accessible: " + isAccess);
    }

    /**
     * Only the user name + password auth is served; its account must be the accepted one.
     */
    public void authStart(Bundle bundle) {
        final String authType = bundle.getString("key_authtype");
        final String userName = bundle.getString("key_username");
        final String password = bundle.getString("key_password");
        post(new Runnable() {
            @Override
            public void run() {
                AuthStateManager stateManager = AuthStateManager.getStateManager();
                stateManager.clearAuthError();
                if (!"authenticatetype_usernamepassword".equals(authType)) {
                    stateManager.setAuthError(AUTH_ERR_REFUSED, "不支持的认证方式");
                } else if (!ACCEPTED_USER_NAME.equals(userName) || !ACCEPTED_PASSWORD.equals(password)) {
                    stateManager.setAuthError(AUTH_ERR_REFUSED, "用户名或密码错误");
                } else {
                    UserProfile.getUserProfile().setUserName(userName);
                    stateManager.setAuthState(AuthState.AUTH_SUCCESS);
                    stateManager.setUserState(UserState.ON_LINE, sContext, false);
                }
            }
        });
    }

    /**
     * The access resource is there while the user is signed in.
     */
    public boolean isHaveAccessResource() {
        return AuthStateManager.getStateManager().getUserState() == UserState.ON_LINE;
    }

    public void logout(Context context, Bundle bundle) {
        post(new Runnable() {
            @Override
            public void run() {
                AuthStateManager stateManager = AuthStateManager.getStateManager();
                stateManager.setAuthState(AuthState.BEGIN_TO_LOGOUT);
                stateManager.setUserState(UserState.OFF_LINE, sContext, false);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

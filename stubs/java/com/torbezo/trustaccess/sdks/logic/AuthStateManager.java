/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the auth-state hub. It keeps the
 * current auth state and the user state (ON_LINE while signed in), and tells the registered
 * listeners of each change and of each auth error later, on the main thread, never inside the
 * call. Errors are only reported (nothing reads them back), so clearAuthError has nothing to clear.
 */
package com.torbezo.trustaccess.sdks.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuthStateManager {

    public enum AuthState {
        NO_START,
        CONNECTING_SEVER,
        CONNECTING_SERVER_SUCCESS,
        BEGIN_TO_AUTH,
        BEGIN_TO_PASSWORD_AUTH,
        BEGIN_TO_CERT_AUTH,
        BEGIN_TO_SMS_AUTH,
        BEGIN_TO_SEND_SMS_REQUEST,
        BEGIN_TO_SMS_COUNT_DOWN,
        BEGIN_TO_DYNAMICTOKEN_AUTH,
        BEGIN_TO_USERNAMEPASSWORD_CHALLENGE_AUTH,
        BEGIN_TO_FIRSTLOGIN_MODIFYPASSWD,
        BEGIN_TO_VERIFICATION_CODE_AUTH,
        VERIFICATION_CODE_AUTH_SUCCESS,
        GET_VERIFICATION_CODE_STATE,
        NEED_GET_VERIFICATION_CODE_STATE,
        NEED_VERIFICATION_CODE,
        DONT_NEED_VERIFICATION_CODE,
        BEGIN_GET_VERIFICATION_CODE_IMAGE,
        GET_VERIFICATION_CODE_IMAGE_SUCCESS,
        BEGIN_TO_GET_REGISTERINFO_AUTH,
        GET_REGISTERINFO_AUTH_SUCCESS,
        BEGIN_TO_LOGGINALREADY_TERMINAL_COLLECTINFO,
        LOGGINALREADY_TERMINAL_COLLECTINFO_SUCCESS,
        NEED_PASSWORD_AUTH,
        NEED_CERT_AUTH,
        NEED_TERMINAL_AUTH,
        NEED_COMMIT_TERMINAL_INFO,
        NEED_MODIFY_PASSWORD,
        NEED_SMS_AUTH,
        NEED_DYNAMIC_TOKEN,
        NEED_USERNAMEPASSWORD_CHALLENGE_AUTH,
        AUTH_SUCCESS,
        GET_INTERGRATION_XML,
        GET_INTERGRATION_XML_SUCCESS,
        GET_DATE_GMT,
        GET_DATE_GMT_SUCCESS,
        MODIFY_PASSWD,
        MODIFY_PASSWD_SUCCESS,
        CHECK_SESSION,
        MODIFY_SSO,
        MODIFY_SSO_SUCCESS,
        DELETE_SSO,
        DELETE_SSO_SUCCESS,
        VENUSTECH_BEGIN_PWDFORGET_SENDSMC,
        VENUSTECH_BEGIN_PWDFORGET_VERIFYSMC,
        VENUSTECH_PWDFORGET_VERIFYSMC_SUCCESS,
        VENUSTECH_BEGIN_PWDFORGET_RESET,
        VENUSTECH_PWDFORGET_RESET_SUCCESS,
        BEGIN_TO_UPDATE_GETVERSIONXML,
        UPDATE_GETVERSIONXML_SUCCESS,
        BEGIN_TO_UPDATE_GETAPK,
        UPDATE_GETAPK_SUCCESS,
        START_CSPROXY_SUCCESS,
        NEED_SWITCH_SERVER,
        NEED_LOGIN_AGAIN,
        BEGIN_TO_CANCEL,
        BEGIN_TO_LOGOUT
    }

    public enum UserState {
        ON_LINE,
        OFF_LINE
    }

    public interface AuthStateListener {
        void authSuccessCallback(AuthState state, String msg);

        void authFailedCallback(int errCode, String errMsg);
    }

    public interface UserStateListener {
        void userStateChanged();
    }

    private static final AuthStateManager sStateManager = new AuthStateManager();

    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<UserStateListener> mUserStateListeners = new CopyOnWriteArrayList<>();

    private AuthState mAuthState = AuthState.NO_START;
    private UserState mUserState = UserState.OFF_LINE;

    public static AuthStateManager getStateManager() {
        return sStateManager;
    }

    public void registerListener(AuthStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    public void registerUserStateListener(UserStateListener listener) {
        mUserStateListeners.add(listener);
    }

    public void unregisterUserStateListener(UserStateListener listener) {
        mUserStateListeners.remove(listener);
    }

    public AuthState getAuthState() {
        return mAuthState;
    }

    public UserState getUserState() {
        return mUserState;
    }

    public void setAuthState(AuthState state) {
        setAuthState(state, null);
    }

    public void setAuthState(final AuthState state, final String msg) {
        mAuthState = state;
        post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : mListeners) {
                    listener.authSuccessCallback(state, msg);
                }
            }
        });
    }

    public void setAuthError(final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : mListeners) {
                    listener.authFailedCallback(code, msg);
                }
            }
        });
    }

    public void clearAuthError() {
    }

    /**
     * byGateway: the gateway ended the session (e.g. session timeout) rather than the user.
     */
    public void setUserState(UserState state, Context context, boolean byGateway) {
        mUserState = state;
        post(new Runnable() {
            @Override
            public void run() {
                for (UserStateListener listener : mUserStateListeners) {
                    listener.userStateChanged();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

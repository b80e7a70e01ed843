/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the auth-info interface that
 * AuthService hands out from onBind (session cookie, gateway, port, access mode, signed in or
 * not); `a` is its Binder base class (the obfuscated name is kept).
 */
package com.torbezo.trustaccess.sdks;

import android.os.Binder;

public interface IAuthInfo {
    String getAppCookie();

    String getAppSessionIDName();

    int getAppPort();

    String getAppGateway();

    boolean getAppUseNc();

    boolean isAppAuthSucceed();

    abstract class a extends Binder implements IAuthInfo {
    }
}

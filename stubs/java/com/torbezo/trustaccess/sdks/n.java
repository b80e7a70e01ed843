/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the request AuthService sends after
 * AUTH_SUCCESS, fetching the integration info (the user's resources). Obfuscated name kept.
 */
package com.torbezo.trustaccess.sdks;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class n extends o1 {
    public n() {
        a = AuthState.GET_INTERGRATION_XML;
        d = new Object[0];
    }
}

/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): turns a key_authtype value into the
 * login type number of the auth call: its place in the list below, -1 when unknown.
 * Obfuscated name kept.
 */
package com.torbezo.trustaccess.sdks;

import java.util.Arrays;
import java.util.List;

public class n1 {
    private static final List<String> AUTH_TYPES = Arrays.asList(
            "authenticatetype_usernamepassword",
            "authenticatetype_certificate",
            "authenticatetype_dynamictoken",
            "authenticatetype_sendsms",
            "authenticatetype_sms",
            "authenticatetype_terminal",
            "authenticatetype_terminalcollectinfo",
            "authenticatetype_pwdchange",
            "authenticatetype_firstloginpwdchange");

    public static int a(String authType) {
        return AUTH_TYPES.indexOf(authType);
    }
}

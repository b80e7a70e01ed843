/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): one auth request as AuthService
 * receives it (obfuscated name kept). a: the auth step, b: the key_authtype value,
 * c: whether other devices' sessions are cancelled, d: the step's arguments.
 */
package com.torbezo.trustaccess.sdks;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

import java.io.Serializable;

public class o1 implements Serializable {
    public AuthState a;
    public String b;
    public boolean c;
    public Object[] d;
}

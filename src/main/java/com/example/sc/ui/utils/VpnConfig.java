/*
 * The VPN gateway port VpnLoginActivity hands to the gateway service: 1443 (the first choice of
 * its hidden port selector, and the default) or 2443.
 */
package com.example.sc.ui.utils;

public class VpnConfig {
    public static int port = 1443;
}

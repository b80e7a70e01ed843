/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): the NC tunnel service. No tunnel is
 * built here (the app reaches its servers directly); start and stop only log.
 */
package com.torbezo.trustaccess.sdks.logic;

import android.content.Context;
import android.os.Bundle;

import com.torbezo.trustaccess.sdks.tools.LogManager;

public class VenustechTunnelService {

    public static void start(Context context, Bundle bundle) {
        LogManager.writeDebugLog("VenustechTunnelService start");
    }

    public static void stop(Context context, Bundle bundle) {
        LogManager.writeDebugLog("VenustechTunnelService stop");
    }
}

package com.example.sc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.aioxpda.App;
import com.example.aioxpda.StandIns;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.AuthTypeUtil;
import com.example.sc.ui.utils.VpnConfig;
import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the warehouse sign-in tests: each starts at SplashActivity as the launcher does, on the
 * default (VPN) address as a fresh start leaves it, or on the http test address, with the VPN SDK
 * stand-in's singletons back at their start (signed out, no listeners left from an earlier test,
 * the default port).
 */
public abstract class SplashStart extends StandIns {
    protected Context ctx;

    @Before
    public void testAddressAndSignedOutVpn() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        VpnConfig.port = 1443;
        AuthStateManager states = AuthStateManager.getStateManager();
        states.setUserState(AuthStateManager.UserState.OFF_LINE, ctx, false);
        clear(states, "mListeners");
        clear(VSGService.getInstance(), "mSetGatewayInfoListeners");
    }

    private static void clear(Object singleton, String listeners) throws Exception {
        Field f = singleton.getClass().getDeclaredField(listeners);
        f.setAccessible(true);
        ((List<?>) f.get(singleton)).clear();
    }

    /**
     * Starts the splash and sets up the screen it opens: on the default address, which App's
     * start found to use the VPN, or on the test address, as if chosen before this start.
     */
    protected static <T extends Activity> T splash(boolean useVpn, Class<T> screen) throws Exception {
        assertTrue(App.useVpn);
        if (!useVpn) {
            SPUtil.put(RuntimeEnvironment.getApplication(), "baseUrl", 1);
            App.useVpn = false;
        }
        return follow(Robolectric.setupActivity(SplashActivity.class), screen);
    }

    /** Waits for the activity to start the screen, and sets that screen up. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent next = started(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static void tap(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** What a passed login leaves behind (LoginActivity stores it from the server's reply). */
    protected void storeLogin() {
        SPUtil.setLoginInfo(ctx, "1001", "示例区疾病预防控制中心", "tk1001a7c3");
    }

    /** Signs in to the VPN SDK the way VpnLoginActivity does. */
    protected static void signInVpn() throws Exception {
        AuthTypeUtil.userPasswordAuth(true, "vpnuser", "vpnpass");
        waitFor(() -> VSGService.getInstance().isHaveAccessResource());
    }
}

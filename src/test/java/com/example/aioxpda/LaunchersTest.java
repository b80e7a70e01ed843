package com.example.aioxpda;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.sc.ui.SplashActivity;
import com.example.sc.ui.VpnLoginActivity;

import org.junit.Test;
import com.torbezo.trustaccess.sdks.VSGService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both launchers open on an allowed model; the README's start command runs this. */
public class LaunchersTest extends StandIns {

    @Test
    public void mainActivityShowsTheDeviceCheckFirst() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.shxx).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.dlxx).getVisibility());
        String sn = ((TextView) main.findViewById(R.id.sncode)).getText().toString();
        assertTrue(sn, sn.startsWith("sn号："));
        System.out.println("MainActivity: " + sn + ", " + ((TextView) main.findViewById(R.id.bbgx)).getText());
    }

    @Test
    public void splashOpensTheVpnLoginWhileUnsignedIn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        String next = shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName();
        assertEquals(VpnLoginActivity.class.getName(), next);
        assertTrue(splash.get().isFinishing());
        System.out.println("SplashActivity opened " + next);
    }

    /** App start on an allowed model: the VPN SDK is set up for the default (VPN) address, and a crash restarts MainActivity. */
    @Test
    public void appStartSetsUpTheVpnAndRestartsOnACrash() {
        assertTrue(App.useVpn);
        assertTrue(VSGService.getInstance().isUseNotificate());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}

package com.example.sc.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.cache.SPUtil;
import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the app update, home, and the VPN events on any screen. */
public class HomeSettingsTest extends SplashStart {

    /**
     * Polls until the latest alert dialog differs from the one given and returns the new one.
     * Passing null waits for the first dialog; passing the update offer lets the next dialog be
     * recognised as a new one.
     */
    private static AlertDialog dialogAfter(AlertDialog earlier) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsChooseTheAddressAndTellOfANewerVersion() throws Exception {
        // A login is stored first, so the nulls asserted at the end show that choosing another
        // address cleared it, and not that it was never there.
        storeLogin();
        VpnLoginActivity vpn = splash(true, VpnLoginActivity.class);
        // A dialog appears by itself once the VPN login screen is up. It is kept so the dialog
        // from the update button can be recognised as a different one.
        AlertDialog offer = dialogAfter(null);
        // Seven taps on the version label open settings; SignInTest shows that six taps start
        // nothing.
        tap(vpn, R.id.tv_version, 7);
        SettingActivity settings = follow(vpn, SettingActivity.class);
        TextView address = settings.findViewById(R.id.tv_set_net_address);
        assertEquals("正式地址", address.getText().toString());

        settings.findViewById(R.id.tv_update_app).performClick();
        // The update button runs the check again and opens a second dialog that offers the same
        // newer version.
        assertTrue(text(dialogAfter(offer), R.id.tv_code_msg).startsWith("发现新版本V1.0.4"));

        address.performClick();
        // The label stays disabled while the address choice is open and is enabled again once an
        // item is picked.
        assertFalse(address.isEnabled());
        // Item 1 is the test address. Picking it stores baseUrl 1, relabels the setting, and
        // clears both the stored login and the organ name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, SPUtil.getInt(ctx, "baseUrl"));
        assertEquals("测试地址", address.getText().toString());
        assertTrue(address.isEnabled());
        assertNull(SPUtil.getLoginInfo(ctx));
        assertNull(SPUtil.get(ctx, "organName"));
    }

    @Test
    public void updateCheckSaysLatestWhenTheServerHasNothingNewer() throws Exception {
        // With the installed version code raised to 2, the server's version no longer counts as
        // newer. The check then shows only a toast, and no offer dialog appears.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).setLongVersionCode(2);
        LoginActivity login = splash(false, LoginActivity.class);
        tap(login, R.id.tv_version, 7);
        follow(login, SettingActivity.class).findViewById(R.id.tv_update_app).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndAsksToInstall() throws Exception {
        LoginActivity login = splash(false, LoginActivity.class);
        // Splash on the test address opens the login screen, and that screen's own update check
        // offers V1.0.4 without any tap.
        AlertDialog offer = dialogAfter(null);
        assertTrue(text(offer, R.id.tv_code_msg).startsWith("发现新版本V1.0.4"));
        offer.findViewById(R.id.bt_sure).performClick();
        Intent install = started(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed to the installer as a content URI from the app's FileProvider under
        // the "apk" path, not as a file path.
        assertEquals("content://com.example.aioxpda.fileprovider/apk/sc-app-1.0.4.apk", install.getData().toString());
        // By the time the install starts, the dialog's text and bar both show the download as
        // complete.
        assertEquals("100%", text(offer, R.id.tv_progress));
        assertEquals(100, ((ProgressBar) offer.findViewById(R.id.pb_bar)).getProgress());
        assertEquals(39514, new File(ctx.getExternalFilesDir("apk"), "sc-app-1.0.4.apk").length());
    }

    @Test
    public void homeTilesOpenTheirScreensAndLogoutClearsTheLogin() throws Exception {
        storeLogin();
        HomeActivity home = splash(false, HomeActivity.class);
        // Home shows the organ name from the stored login.
        assertEquals("示例区疾病预防控制中心", text(home, R.id.tv_organ_name));
        // Tiles and the screens they start are paired by index; both the third and fourth tiles
        // start GodownEntryActivity.
        int[] tiles = {R.id.layout_ruku, R.id.layout_chuku, R.id.layout_lingqu, R.id.layout_baogao};
        Class<?>[] screens = {GodownEntryListActivity.class, OutboundOrderListActivity.class,
                GodownEntryActivity.class, GodownEntryActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // started removes each intent from the queue, so each pass of the loop sees only the
            // start made by its own click.
            assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
        }
        // Logout removes userId, organName and token, starts the login screen, and finishes home.
        home.findViewById(R.id.bt_login_out).performClick();
        assertNull(SPUtil.get(ctx, "userId"));
        assertNull(SPUtil.get(ctx, "organName"));
        assertNull(SPUtil.get(ctx, "token"));
        follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void vpnSignInOpensHomeAndItsLogoutEndsTheVpnSession() throws Exception {
        storeLogin();
        VpnLoginActivity vpn = splash(true, VpnLoginActivity.class);
        // The VPN button becomes visible only after the screen's gateway setup is done, so the
        // credentials are typed after that.
        waitFor(() -> vpn.findViewById(R.id.bt_login).getVisibility() == View.VISIBLE);
        type(vpn, R.id.tv_name, "vpnuser");
        type(vpn, R.id.tv_pwd, "vpnpass");
        vpn.findViewById(R.id.bt_login).performClick();
        HomeActivity home = follow(vpn, HomeActivity.class);
        // On the VPN start, logging out of home leads to the VPN login rather than the login
        // screen, and it also begins the SDK logout, which takes away the access resources.
        home.findViewById(R.id.bt_login_out).performClick();
        assertEquals(VpnLoginActivity.class.getName(), started(home).getComponent().getClassName());
        assertNull(SPUtil.get(ctx, "userId"));
        assertEquals(AuthStateManager.AuthState.BEGIN_TO_LOGOUT, AuthStateManager.getStateManager().getAuthState());
        assertFalse(VSGService.getInstance().isHaveAccessResource());
    }

    @Test
    public void vpnLogoutAndSessionTimeoutLeadToTheVpnLogin() throws Exception {
        storeLogin();
        // Signing in to the VPN before the splash lets it skip the VPN login; with the stored
        // login, it opens home.
        signInVpn();
        HomeActivity home = splash(true, HomeActivity.class);
        // A logout raised on the SDK side reaches home through its listener: home starts the VPN
        // login, shows a toast and finishes.
        VSGService.getInstance().logout(ctx, null);
        assertEquals(VpnLoginActivity.class.getName(), started(home).getComponent().getClassName());
        assertEquals("用户退出登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());

        // Clearing userId makes the next splash open the login screen. The VPN is signed in again
        // because the logout above ended the session.
        SPUtil.put(ctx, "userId", null);
        signInVpn();
        LoginActivity login = splash(true, LoginActivity.class);
        AuthStateManager states = AuthStateManager.getStateManager();
        // An auth error on its own only shows its message as a toast and starts no screen.
        states.setAuthError(0x8fffffef, "认证失败");
        waitFor(() -> "认证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Once the user state is offline, the session-timeout error sends the login screen to the
        // VPN login with its own toast, and the login screen finishes.
        states.setUserState(AuthStateManager.UserState.OFF_LINE, ctx, true);
        states.setAuthError(0x80000014, "session timeout");
        assertEquals(VpnLoginActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("用户会话超时，请重新登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }
}

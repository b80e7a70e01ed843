package com.example.sc.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.aioxpda.R;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.VpnConfig;
import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash routing, the VPN login and the login, and the rules they rest on. */
public class SignInTest extends SplashStart {

    /**
     * Reads the next started activity without waiting. Setting up the splash must therefore
     * already have made its routing decision, which holds once the VPN is signed in.
     */
    private static String splashOpens() {
        return shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity()
                .getComponent().getClassName();
    }

    /** Past the VPN (LaunchersTest shows the VPN login while it is not signed in): login or home. */
    @Test
    public void splashOpensLoginOrHomeOnceTheVpnIsSignedIn() throws Exception {
        // With the VPN signed in, only the stored login decides between login and home.
        signInVpn();
        assertEquals(LoginActivity.class.getName(), splashOpens());
        storeLogin();
        assertEquals(HomeActivity.class.getName(), splashOpens());
    }

    @Test
    public void aStoredLoginCountsForOneHour() {
        storeLogin();
        // storeLogin stamps the current time. Moving loginTime back 59 minutes keeps the login and
        // getLoginInfo returns userId "1001"; moving it back 61 minutes makes it return null.
        SPUtil.put(ctx, "loginTime", System.currentTimeMillis() - 59 * 60 * 1000L);
        assertEquals("1001", SPUtil.getLoginInfo(ctx));
        SPUtil.put(ctx, "loginTime", System.currentTimeMillis() - 61 * 60 * 1000L);
        assertNull(SPUtil.getLoginInfo(ctx));
    }

    /** From a fresh start on the default (https) address, through the VPN login and the login to the inbound orders. */
    @Test
    public void vpnLoginSetsTheGatewaySwitchesThePortAndSignsIn() throws Exception {
        // No baseUrl is stored, so the splash uses the default address and routes to the VPN
        // login.
        VpnLoginActivity vpn = splash(true, VpnLoginActivity.class);
        View login = vpn.findViewById(R.id.bt_login);
        waitFor(() -> login.getVisibility() == View.VISIBLE);
        // These are the gateway and port the SDK received during the screen's start; 1443 is the
        // value SplashStart resets VpnConfig.port to.
        assertEquals("203.0.113.10", VSGService.getInstance().getGateway());
        assertEquals(1443, VSGService.getInstance().getPort());

        // Seven taps on the app name reveal the connection type choice.
        tap(vpn, R.id.tv_app_name, 7);
        assertEquals(View.VISIBLE, vpn.findViewById(R.id.rg_type).getVisibility());
        // The second type sets the port to 2443 and hides the login button. The button shows again
        // only after the gateway has been set with the new port.
        vpn.findViewById(R.id.rg_type_2).performClick();
        assertEquals(2443, VpnConfig.port);
        assertEquals(View.INVISIBLE, login.getVisibility());
        waitFor(() -> login.getVisibility() == View.VISIBLE);
        assertEquals(2443, VSGService.getInstance().getPort());

        type(vpn, R.id.tv_name, "vpnuser");
        type(vpn, R.id.tv_pwd, "vpnpass");
        login.performClick();
        // A passed VPN sign-in shows a toast, grants the access resources, opens the login screen
        // and finishes the VPN screen.
        LoginActivity signIn = follow(vpn, LoginActivity.class);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(VSGService.getInstance().isHaveAccessResource());
        assertTrue(vpn.isFinishing());

        // The login screen opens its update offer by itself, and the test signs in while the offer
        // is still open.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_code_msg).startsWith("发现新版本V1.0.4"));
        type(signIn, R.id.tv_name, "zhangsan");
        type(signIn, R.id.tv_pwd, "zs2024");
        signIn.findViewById(R.id.bt_login).performClick();
        HomeActivity home = follow(signIn, HomeActivity.class);
        // This organ name comes from the server's reply for zhangsan. It differs from the one that
        // storeLogin seeds.
        assertEquals("示例县疾病预防控制中心", text(home, R.id.tv_organ_name));
        home.findViewById(R.id.layout_ruku).performClick();
        RecyclerView orders = follow(home, GodownEntryListActivity.class).findViewById(R.id.rv_order_list);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 3);
        assertEquals(0, SPUtil.getInt(ctx, "baseUrl"));
    }

    @Test
    public void vpnLoginRefusesEmptyFieldsAndShowsAuthFailures() throws Exception {
        VpnLoginActivity vpn = splash(true, VpnLoginActivity.class);
        View login = vpn.findViewById(R.id.bt_login);
        waitFor(() -> login.getVisibility() == View.VISIBLE);
        // A name of only spaces counts as empty.
        type(vpn, R.id.tv_name, "  ");
        login.performClick();
        assertEquals("请输入VPN账号", ShadowToast.getTextOfLatestToast());
        type(vpn, R.id.tv_name, "vpnuser");
        login.performClick();
        assertEquals("请输入VPN密码", ShadowToast.getTextOfLatestToast());
        // A wrong password disables the button while the request is out. The failure toast comes
        // back with the button enabled again, no screen started and no access granted.
        type(vpn, R.id.tv_pwd, "wrong");
        login.performClick();
        assertFalse(login.isEnabled());
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isEnabled());
        assertNull(shadowOf(vpn).getNextStartedActivity());
        assertFalse(VSGService.getInstance().isHaveAccessResource());
        // A further password challenge from the SDK answers with what the user typed.
        type(vpn, R.id.tv_pwd, "vpnpass");
        // The password challenge is raised by calling the screen's callback directly. Once the
        // retyped password passes, the screen moves on to the login screen.
        vpn.authSuccessCallback(AuthStateManager.AuthState.NEED_PASSWORD_AUTH, "");
        assertEquals(LoginActivity.class.getName(), started(vpn).getComponent().getClassName());
    }

    @Test
    public void loginStoresTheUserAndOpensHome() throws Exception {
        LoginActivity login = splash(false, LoginActivity.class);
        type(login, R.id.tv_name, "admin");
        type(login, R.id.tv_pwd, "123456");
        // This time is taken before the click, so the stored loginTime must be at or after it.
        long before = System.currentTimeMillis();
        login.findViewById(R.id.bt_login).performClick();
        HomeActivity home = follow(login, HomeActivity.class);
        // userId and token are stored from the server's reply for admin.
        assertEquals("1001", SPUtil.get(ctx, "userId"));
        assertEquals("tk1001a7c3", SPUtil.get(ctx, "token"));
        assertTrue(SPUtil.getLong(ctx, "loginTime") >= before);
        assertEquals("示例区疾病预防控制中心", text(home, R.id.tv_organ_name));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = splash(false, LoginActivity.class);
        View button = login.findViewById(R.id.bt_login);
        // Clicking with an empty field shows a toast at once and sends nothing. The user name is
        // checked before the password.
        button.performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.tv_name, "admin");
        button.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.tv_pwd, "654321");
        button.performClick();
        // The server's refusal is shown as a toast; the button is usable again, nothing is stored
        // and nothing starts.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
        assertNull(SPUtil.get(ctx, "userId"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void sevenQuickTapsShowTheSnPanelAndOpenSettings() throws Exception {
        LoginActivity login = splash(false, LoginActivity.class);
        View sn = login.findViewById(R.id.layout_sn);
        // Six taps, a 350 ms pause and six more do not show the panel, so the pause resets the
        // count. A seventh tap in a row shows it.
        tap(login, R.id.tv_app_name, 6);
        Thread.sleep(350);
        tap(login, R.id.tv_app_name, 6);
        assertEquals(View.GONE, sn.getVisibility());
        tap(login, R.id.tv_app_name, 1);
        assertEquals(View.VISIBLE, sn.getVisibility());
        // The serial text ends with the device model, which TestApp sets to P50.
        assertTrue(text(login, R.id.tv_sn).endsWith(":P50"));
        // The version label follows the same rule: six taps start nothing and the seventh opens
        // settings.
        tap(login, R.id.tv_version, 6);
        assertNull(shadowOf(login).getNextStartedActivity());
        tap(login, R.id.tv_version, 1);
        follow(login, SettingActivity.class);
    }
}

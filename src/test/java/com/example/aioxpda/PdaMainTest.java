/*
 * Robolectric tests that drive MainActivity through view clicks and list dialogs, and check what
 * it shows, stores in shared preferences or starts next. Preferences are written before each
 * activity is set up, because the start reacts to them; for example, a stored userid makes it ask
 * for updates. Results that arrive off the main thread are awaited by polling with waitFor or
 * waitForToast, not asserted at once. Choices that restart the app are followed by restart(),
 * which checks the relaunch intent and builds the new MainActivity that later assertions must use.
 */
package com.example.aioxpda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.view.CommonProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Region, enterprise type, device check, login and update on MainActivity. */
public class PdaMainTest extends StandIns {

    /**
     * Two region pickers are covered, qiehuan and setintent, each choosing item 1. After each
     * restart, the label and the update toast both show the region just chosen.
     */
    @Test
    public void regionChoicesRestartIntoTheRegionAndItsServer() throws Exception {
        pref("USER", "userid", "M001"); // a user logged in before: the start asks its region's server for updates
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.qiehuan).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The old reference is replaced, because only the restarted activity shows the new region.
        main = restart(main);
        assertEquals("当前：郑州", text(main, R.id.dagnqian));
        // Awaited rather than asserted, because the update answer comes back after setup returns.
        waitForToast("2#http://203.0.113.2:10022/nipis/download/aioxpda-2.apk");
        main.findViewById(R.id.setintent).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        main = restart(main);
        assertEquals("当前：广东（政务网）", text(main, R.id.dagnqian));
        waitForToast("2#http://203.0.113.7/nipisgd/download/aioxpda-2.apk");
    }

    @Test
    public void enterpriseTypeSurvivesTheRestartAndPicksTheLogin() throws Exception {
        // Item 1 of the enterprise type list is chosen here. The restart must keep it and show it
        // in qylx.
        pref("role", "bjid", "1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.settypeqy).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        main = restart(main);
        assertEquals("配送企业", text(main, R.id.qylx));
        login(main, "admin", "123456"); // a 配送企业 user: only loginDialogAjax knows it
        MainActivity m = main;
        // m is an effectively final copy for the lambda, since main was reassigned by restart.
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        // The userid the login stored under USER proves which login path answered.
        assertEquals("U001", prefs("USER").getString("userid", null));
    }

    @Test
    public void deviceCheckIsRefusedAndTheLoginStaysHidden() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first check goes to the server and is refused; the toast names the device.
        main.findViewById(R.id.h5fhe).performClick();
        waitForToast("设备未授权：unknown");
        main.findViewById(R.id.h5fhe).performClick();
        // Checked at once, not awaited: the second click is turned away on the spot as too fast.
        assertEquals("点的过快了", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.yz).performClick(); // armed only by a check the server answers
        waitFor(() -> true);
        // With the check refused, the login panel stays hidden and the review panel stays visible.
        assertEquals(View.GONE, main.findViewById(R.id.dlxx).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shxx).getVisibility());
        assertEquals("设备未审核", text(main, R.id.isoktext));
    }

    @Test
    public void loginStoresTheUserAndOpensHome() throws Exception {
        pref("role", "bjid", "1");
        // The panel is opened by hand, because no device check passes here.
        MainActivity main = loginPanel();
        login(main, "manu", "123456");
        assertEquals(ZhuyeActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals("M001", prefs("USER").getString("userid", null));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        pref("role", "bjid", "1");
        MainActivity main = loginPanel();
        login(main, "", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login(main, "manu", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Each wrong password is tried on its own. Because of the reset, waitForToast cannot match
        // the toast left by the previous attempt.
        for (String wrong : new String[]{"654321", "123456#1"}) { // a # is part of the password, as typed
            ShadowToast.reset();
            login(main, "manu", wrong);
            waitForToast("用户名或密码输入错误");
        }
        // After every refusal, no screen has been started and no user has been stored.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(prefs("USER").getString("userid", null));
    }

    @Test
    public void newerVersionDownloadsWithProgressIntoTheInstallCheck() throws Exception {
        storedUser();
        // Storage is reported as mounted so the download has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With storedUser, the start itself offers the update. It is declined here so that bbgx
        // can offer it again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.bbgx).performClick();
        // Waits for a new offer, not the declined one still held in offer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonProgressDialog);
        CommonProgressDialog bar = (CommonProgressDialog) ShadowDialog.getLatestDialog();
        waitForToast("安装包校验失败"); // the stand-in's file is no apk of this app
        // The bar reached 100 before the check failed. The dialog is gone and the downloaded file
        // was removed.
        assertEquals(100, bar.getProgress());
        assertFalse(bar.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "channelWe").exists());

        // A download cancelled on its dialog (Back) lets the CPU sleep again.
        main.findViewById(R.id.bbgx).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Holding the lock on server.vaccine() keeps the second download from finishing before its
        // dialog is cancelled.
        synchronized (server.vaccine()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The new progress dialog is told apart from the first one by identity.
            waitFor(() -> ShadowDialog.getLatestDialog() != bar && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().cancel();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // Cancelling must release the wake lock the download held.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void versionCheckNeedsAUserAndAnEqualVersionLogsInWithTheStoredName() throws Exception {
        pref("role", "bjid", "1");
        pref("QDX", "name", "manu");
        pref("QDX", "password", "123456");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.example.aioxpda").setLongVersionCode(2);
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        first.findViewById(R.id.bbgx).performClick();
        // Without a stored userid, the version check is refused.
        waitForToast("当前未登录！");
        pref("USER", "userid", "M001");
        // A fresh start with a userid checks the version. Because it is equal, the start logs in
        // with the stored QDX name and password and opens ZhuyeActivity, with no update offer.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(ZhuyeActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("当前已是最新版本"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A start after the first (the app's first-run mark is set), with a region and a logged-in user. */
    private static void storedUser() {
        pref("role", "bjid", "1");
        pref("USER", "userid", "M001");
        // isFirstRun is set to false in its preferences file, so the start is not treated as the
        // first run.
        prefs("baasq1saa2a").edit().putBoolean("isFirstRun", false).commit();
    }

    /** The login panel as a passed device check leaves it (the check itself never passes here). */
    private static MainActivity loginPanel() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.dlxx).setVisibility(View.VISIBLE);
        main.findViewById(R.id.shxx).setVisibility(View.GONE);
        return main;
    }

    private static void login(MainActivity main, String name, String password) {
        ((EditText) main.findViewById(R.id.pname)).setText(name);
        ((EditText) main.findViewById(R.id.passwrod)).setText(password);
        main.findViewById(R.id.button).performClick();
    }

    /** restartApplication: the launch intent it starts opens MainActivity again. */
    private static MainActivity restart(MainActivity main) {
        // getNextStartedActivity consumes the intent, so each restart takes its own relaunch.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP must be set on the relaunch intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pref(String name, String key, String value) {
        // commit writes synchronously, so the value is in place before the next activity reads it.
        prefs(name).edit().putString(key, value).commit();
    }
}

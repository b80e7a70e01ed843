package com.example.aioxpda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan service. ScanActivity starts scans (SaoActivity) and opens the lists of
 * unconfirmed (WeiActivity) and confirmed (YiActivity) scans. A saved scan stays unconfirmed until
 * WarehousingActivity confirms it (SaveScanConfirmAPPAction).
 */
public class ScanServiceTest extends StandIns {
    private static final String B001 = "8100012024010010000", B002 = "8100022024020150000";

    private static ScanActivity scanScreen(String role, String user) {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("role", Context.MODE_PRIVATE).edit().putString("bjid", "1").putString("roleid", role).commit();
        c.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("userid", user).commit();
        return Robolectric.setupActivity(ScanActivity.class);
    }

    /** Opens the list a ScanActivity button opens, once its first page has arrived. */
    private static <T extends Activity> ActivityController<T> list(ScanActivity scan, int button, Class<T> type, int id, int rows) throws Exception {
        scan.findViewById(button).performClick();
        ActivityController<T> c = Robolectric.buildActivity(type, started(scan)).setup();
        ListView list = c.get().findViewById(id);
        waitFor(() -> rows(list).size() == rows);
        return c;
    }

    /** Drags the list up to its end slowly (no fling), as a thumb does; the list rests there. */
    private static void toEnd(ListView list) {
        do {
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f, y = list.getHeight() - 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int k = 1; k <= 20; k++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, x, y - k * y / 20, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, 0, 0));
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
    }

    private static void click(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    /** Back on a list's row screen returns 4 / "ab" to the list, which then resumes without a reload. */
    private static void backTo(ActivityController<?> c, ListView list, Activity row, Intent started) {
        int n = rows(list).size();
        c.pause().stop();
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(row.isFinishing());
        assertEquals(4, shadowOf(row).getResultCode());
        assertEquals("ab", shadowOf(row).getResultIntent().getStringExtra("bian"));
        shadowOf(c.get()).receiveResult(started, 4, shadowOf(row).getResultIntent());
        c.restart().resume();
        // A reload would have emptied the list's shared adapter right in onResume.
        assertEquals(n, rows(list).size());
    }

    private static void scanCode(SaoActivity sao, String code) throws Exception {
        ListView detail = sao.findViewById(R.id.saolistview);
        int n = rows(detail).size();
        ((EditText) sao.findViewById(R.id.saoedit)).setText(code);
        waitFor(() -> rows(detail).size() == n + 1);
    }

    /** 扫码 asks the unit name (empty refused); SaoActivity scans, deletes and saves codes. */
    @Test
    public void scanServiceSavesScansThatTheUnconfirmedListShows() throws Exception {
        ScanActivity scan = scanScreen("2", "U001");
        scan.findViewById(R.id.saobutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入单位名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).peekNextStartedActivity());

        scan.findViewById(R.id.saobutton).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(1)).setText("朝阳区接种门诊");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent i = started(scan);
        assertEquals("1", i.getStringExtra("optype"));
        String id = i.getStringExtra("scanid");
        SaoActivity sao = Robolectric.buildActivity(SaoActivity.class, i).setup().get();
        assertEquals("扫描编号：" + id, text(sao, R.id.saobianhao));
        assertEquals("单位名称：朝阳区接种门诊", text(sao, R.id.saoname));
        ListView detail = sao.findViewById(R.id.saolistview), total = sao.findViewById(R.id.saolistview2);
        sao.findViewById(R.id.saobaocun).performClick();
        assertEquals("请先扫描疫苗", ShadowToast.getTextOfLatestToast());
        for (String c : new String[] {B001 + "1", B001 + "2", B002 + "1", B002 + "2"}) scanCode(sao, c);
        type(sao.findViewById(R.id.saoedit), B002 + "3"); // key by key: it goes with Enter
        waitFor(() -> rows(detail).size() == 5);
        assertEquals(Arrays.asList("乙肝疫苗|数量：|2", "麻腮风联合减毒活疫苗|数量：|3"), rows(total));
        // The first code's delete icon, then the second batch's.
        detail.getAdapter().getView(0, null, detail).findViewById(R.id.mx_del).performClick();
        waitFor(() -> rows(detail).size() == 4 && rows(total).get(0).endsWith("|1"));
        total.getAdapter().getView(1, null, total).findViewById(R.id.delzong).performClick();
        waitFor(() -> rows(detail).size() == 1 && rows(total).size() == 1);
        assertEquals(Arrays.asList("乙肝疫苗|" + B001 + "2"), rows(detail));
        sao.findViewById(R.id.saobaocun).performClick();
        assertEquals(ZhuyeActivity.class.getName(), started(sao).getComponent().getClassName());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The saved scan waits, under its unit name, for WarehousingActivity to confirm it.
        String wei = rows(list(scan, R.id.weibutton, WeiActivity.class, R.id.listwei, 3).get().findViewById(R.id.listwei)).get(0);
        assertTrue(wei, wei.startsWith(id + "|") && wei.endsWith("|朝阳区接种门诊"));
        List<String> yi = rows(list(scan, R.id.yibutton, YiActivity.class, R.id.yilistview, 1).get().findViewById(R.id.yilistview));
        assertTrue(yi.get(0), yi.get(0).startsWith("100013|"));
    }

    /**
     * Paging: pages of 5 while a page is full; the short page ends paging. A page that
     * fails (no network) is shown as failed and asked for again; a resume reloads from page 1.
     */
    @Test
    public void unconfirmedListPagesByFiveUntilAShortPage() throws Exception {
        ActivityController<WeiActivity> wei = list(scanScreen("1", "M001"), R.id.weibutton, WeiActivity.class, R.id.listwei, 5);
        ListView list = wei.get().findViewById(R.id.listwei);
        View footer = shadowOf(list).getFooterViews().get(0);
        assertEquals(View.GONE, footer.getVisibility());
        try {
            System.setProperty("http.proxyPort", "1");
            toEnd(list);
            assertEquals(View.VISIBLE, footer.getVisibility());
            waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.useAsProxy();
        }
        toEnd(list);
        waitFor(() -> rows(list).size() == 7);
        for (int i = 0; i < 7; i++) assertTrue(rows(list).get(i), rows(list).get(i).startsWith((100007 - i) + "|"));
        assertTrue(rows(list).get(6), rows(list).get(6).endsWith("|朝阳区疾控中心"));

        toEnd(list);
        assertEquals("已没有更多信息了", ShadowToast.getTextOfLatestToast());
        assertEquals(7, rows(list).size());

        wei.pause().resume();
        waitFor(() -> rows(list).size() == 5);
        // A tap on the loading row while page 2 is on its way is not taken for a row's.
        synchronized (server.vaccine()) {
            toEnd(list);
            shadowOf(Looper.getMainLooper()).idle();
            long t = SystemClock.uptimeMillis();
            float y = footer.getTop() + footer.getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        waitFor(() -> rows(list).size() == 7);
    }

    /** A page without rows (the server leaves the list out) adds none; a resume reloads from page 1. */
    @Test
    public void pagesWithoutRowsAddNoneAndAResumeReloadsThePagesFromTheFirst() throws Exception {
        ScanActivity scan = scanScreen("1", "M002");
        scan.findViewById(R.id.weibutton).performClick();
        ListView wei = Robolectric.buildActivity(WeiActivity.class, started(scan)).setup().get().findViewById(R.id.listwei);
        waitFor(() -> wei.getAdapter() != null);
        assertEquals(0, rows(wei).size());

        ActivityController<YiActivity> yi = list(scan, R.id.yibutton, YiActivity.class, R.id.yilistview, 5);
        ListView list = yi.get().findViewById(R.id.yilistview);
        Object page1 = list.getAdapter();
        toEnd(list);
        waitFor(() -> list.getAdapter() != page1);
        assertEquals(5, rows(list).size());
        yi.pause().resume();
        waitFor(() -> rows(list).size() == 5);
    }

    /** A row: the scan continues in SaoActivity with its rows and unit name; Back keeps the list. */
    @Test
    public void anUnconfirmedScanContinuesAndBackKeepsTheList() throws Exception {
        ActivityController<WeiActivity> wei = list(scanScreen("1", "M001"), R.id.weibutton, WeiActivity.class, R.id.listwei, 5);
        ListView list = wei.get().findViewById(R.id.listwei);
        click(list, 0);
        ShadowActivity.IntentForResult started = shadowOf(wei.get()).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("2", started.intent.getStringExtra("optype"));
        assertEquals("BB", started.intent.getStringExtra("AAtype"));
        SaoActivity sao = Robolectric.buildActivity(SaoActivity.class, started.intent).setup().get();
        assertEquals("扫描编号：100007", text(sao, R.id.saobianhao));
        assertEquals("单位名称：通州区疾控中心", text(sao, R.id.saoname));
        ListView detail = sao.findViewById(R.id.saolistview);
        waitFor(() -> rows(detail).size() == 1);
        assertEquals("百白破疫苗|81000420231202000002", rows(detail).get(0));
        scanCode(sao, B001 + "1");
        assertEquals(Arrays.asList("百白破疫苗|数量：|1", "乙肝疫苗|数量：|1"), rows((ListView) sao.findViewById(R.id.saolistview2)));
        backTo(wei, list, sao, started.intent);
    }

    /** A list opened again, after the first is closed, makes its rows on the new screen. */
    @Test
    public void listsOpenedAgainMakeTheirRowsOnTheNewScreen() throws Exception {
        ScanActivity scan = scanScreen("1", "M001");
        for (int i = 0; i < 2; i++) {
            onItsScreen(list(scan, R.id.weibutton, WeiActivity.class, R.id.listwei, 5), R.id.listwei);
            onItsScreen(list(scan, R.id.yibutton, YiActivity.class, R.id.yilistview, 3), R.id.yilistview);
        }
    }

    /** The list's first row is made on the list's own screen; then the screen is closed. */
    private static void onItsScreen(ActivityController<?> c, int id) {
        ListView list = c.get().findViewById(id);
        assertSame(c.get(), list.getAdapter().getView(0, null, list).getContext());
        c.pause().stop().destroy();
    }

    /** Confirmed scans page the same way; a row opens YokActivity with its detail and totals. */
    @Test
    public void aConfirmedScanOpensWithItsDetailAndTotals() throws Exception {
        ActivityController<YiActivity> yi = list(scanScreen("1", "M001"), R.id.yibutton, YiActivity.class, R.id.yilistview, 3);
        ListView list = yi.get().findViewById(R.id.yilistview);
        assertEquals(Arrays.asList("100010|2024-04-03 10:00:00|大兴区疾控中心", "100009|2024-04-02 10:00:00|昌平区疾控中心",
                "100008|2024-04-01 10:00:00|顺义区疾控中心"), rows(list));
        // The first page was short: reaching the end asks for no more.
        toEnd(list);
        assertEquals("已没有更多信息了", ShadowToast.getTextOfLatestToast());

        click(list, 2);
        ShadowActivity.IntentForResult started = shadowOf(yi.get()).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        YokActivity yok = Robolectric.buildActivity(YokActivity.class, started.intent).setup().get();
        assertEquals("订单编号:100008", text(yok, R.id.dingdanbiao));
        ListView detail = yok.findViewById(R.id.listview), total = yok.findViewById(R.id.listview2);
        waitFor(() -> rows(total).size() == 2);
        assertEquals(Arrays.asList("脊髓灰质炎灭活疫苗|81000320240300800004", "百白破疫苗|81000420231202000003",
                "百白破疫苗|81000420231202000004"), rows(detail));
        assertEquals(Arrays.asList("脊髓灰质炎灭活疫苗|1", "百白破疫苗|2"), rows(total));
        backTo(yi, list, yok, started.intent);
    }
}

package com.example.aioxpda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen (ZhuyeActivity) as a login leaves it, and from it the order, scrap,
 * return and warehousing screens against the stand-in vaccine server.
 */
public class PdaHomeOrdersTest extends StandIns {
    /** Codes of batch B001 (乙肝疫苗) and B002 (麻腮风) without their last two digits. */
    private static final String B1 = "810001202401001000", B2 = "810002202402015000";

    /** A screen: its button on home, its class, and its number, input box, lists and save button. */
    private static class Screen {
        final int button, number, box, detail, total, save;
        final Class<? extends Activity> type;

        Screen(int button, Class<? extends Activity> type, int number, int box, int detail, int total, int save) {
            this.button = button;
            this.type = type;
            this.number = number;
            this.box = box;
            this.detail = detail;
            this.total = total;
            this.save = save;
        }
    }

    private static final Screen ORDER = new Screen(R.id.cqjz, BillActivity.class, R.id.cbianhao, R.id.cedit, R.id.clistview, R.id.clistview2, R.id.cdayinbutton);
    private static final Screen SCRAP = new Screen(R.id.bf, ScrapActivity.class, R.id.bbianhao, R.id.bedit, R.id.blistview, R.id.blistview2, R.id.bdayinbutton);
    private static final Screen BACK = new Screen(R.id.thgh, RbackActivity.class, R.id.tbianhao, R.id.tedit, R.id.tlistview, R.id.tlistview2, R.id.tdayinbutton);
    private static final Screen STOCK = new Screen(R.id.smrk, WarehousingActivity.class, R.id.rbianhao, R.id.redit, 0, R.id.rlistview, R.id.rdayinbutton);

    @Test
    public void homeShowsButtonsByRoleRefusesBackAndLogsOut() throws Exception {
        ZhuyeActivity manu = home("1", "M001");
        int[] buttons = {R.id.cqjz, R.id.bf, R.id.smrk, R.id.thgh, R.id.pljz, R.id.saomfw};
        int[] shown = {View.GONE, View.GONE, View.GONE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(shown[i], manu.findViewById(buttons[i]).getVisibility());
        }
        ZhuyeActivity home = home("2", "U001");
        for (int id : buttons) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The key goes down on home, and comes up there too when let go before the warning has the focus.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("此页面不允许返回，请直接退出登录", shadowOf(warning).getMessage());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());

        home.findViewById(R.id.backdl).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs("QDX").getAll().isEmpty());
        assertTrue(prefs("USER").getAll().isEmpty());
    }

    @Test
    public void orderScansDeletesAndSaves() throws Exception {
        Activity order = scanned(ORDER);
        saved(order, ORDER.save);
        assertEquals(Arrays.asList(B1 + "01", B1 + "03"), server.vaccine().codes(id(order)));
    }

    @Test
    public void scrapScansDeletesAndSavesWithTheChosenType() throws Exception {
        Activity scrap = scanned(SCRAP);
        scrap.findViewById(R.id.typebut).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("确定损耗", ((Button) scrap.findViewById(SCRAP.save)).getText().toString());
        saved(scrap, SCRAP.save);
        assertEquals(Arrays.asList(B1 + "01", B1 + "03"), server.vaccine().codes(id(scrap)));
        assertEquals("2", server.vaccine().type(id(scrap)));
    }

    @Test
    public void returnScansDeletesAndSaves() throws Exception {
        Activity back = scanned(BACK);
        saved(back, BACK.save);
        assertEquals(Arrays.asList(B1 + "01", B1 + "03"), server.vaccine().codes(id(back)));
    }

    @Test
    public void warehousingShowsAScanAndConfirmsIt() throws Exception {
        Activity stock = open(STOCK);
        EditText box = stock.findViewById(STOCK.box);
        box.setText("999999");
        waitFor(() -> "单据不存在：999999".equals(ShadowToast.getTextOfLatestToast()));
        ListView sums = stock.findViewById(STOCK.total);
        reply(sums, () -> box.setText("100001"));
        assertEquals("编号：100001", text(stock, STOCK.number));
        assertEquals(Arrays.asList("脊髓灰质炎灭活疫苗", "百白破疫苗"), column(sums, R.id.tt_name));
        assertEquals(Arrays.asList("2", "1"), column(sums, R.id.tt_amount));
        saved(stock, STOCK.save);
        assertTrue(server.vaccine().confirmed("100001"));
    }

    /** A code typed key by key (by hand, or a key-wedge scanner) goes when Enter ends it, not at its first key. */
    @Test
    public void aCodeTypedKeyByKeyGoesWithEnter() throws Exception {
        for (Screen sc : new Screen[]{ORDER, SCRAP, BACK}) {
            Activity order = open(sc);
            reply(order.findViewById(sc.total), () -> type(order.findViewById(sc.box), B1 + "05"));
            assertEquals(Arrays.asList(B1 + "05"), column(order.findViewById(sc.detail), R.id.mx_code));
        }
        Activity stock = open(STOCK);
        reply(stock.findViewById(STOCK.total), () -> type(stock.findViewById(STOCK.box), "100002"));
        assertEquals("编号：100002", text(stock, STOCK.number));
    }

    /** A save the network drops closes the waiting dialog and says it failed; the screen stays. */
    @Test
    public void aSaveTheNetworkDropsIsShownAsFailed() throws Exception {
        Activity stock = open(STOCK);
        reply(stock.findViewById(STOCK.total), () -> ((EditText) stock.findViewById(STOCK.box)).setText("100003"));
        try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) down.accept().close();
                } catch (IOException closed) {
                    // the network is back
                }
            }).start();
            System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
            stock.findViewById(STOCK.save).performClick();
            waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.useAsProxy();
        }
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(stock).getNextStartedActivity());
        assertFalse(server.vaccine().confirmed("100003"));
    }

    /** Save is refused on the screen itself before any code is shown, and again once the last is deleted. */
    @Test
    public void saveIsRefusedWhileNoCodeIsShown() throws Exception {
        for (Screen sc : new Screen[]{ORDER, SCRAP, BACK}) {
            ShadowToast.reset();
            Activity s = open(sc);
            ListView rows = s.findViewById(sc.detail), sums = s.findViewById(sc.total);
            s.findViewById(sc.save).performClick();
            assertEquals("请先扫描疫苗", ShadowToast.getTextOfLatestToast());
            reply(sums, () -> ((EditText) s.findViewById(sc.box)).setText(B2 + "01"));
            delete(sums, row(rows, 0).findViewById(R.id.mx_del));
            assertEquals(0, rows.getAdapter().getCount());
            ShadowToast.reset();
            s.findViewById(sc.save).performClick();
            assertEquals("请先扫描疫苗", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A stored user the server does not know (301) gets its message and the prompt to sign in again. */
    @Test
    public void anUnknownUserIsAskedToSignInAgain() throws Exception {
        signIn("2", "U999");
        for (Screen sc : new Screen[]{ORDER, SCRAP, BACK, STOCK}) {
            ShadowToast.reset();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), sc.type).putExtra("scanid", "100001");
            Activity s = Robolectric.buildActivity(sc.type, intent).setup().get();
            ((EditText) s.findViewById(sc.box)).setText(sc == STOCK ? "100001" : B1 + "01");
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertTrue(ShadowToast.showedToast("用户未登录"));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("系统出现错误"));
        }
    }

    /** The server refusing a save (an order saved already, a scan confirmed already) is shown; the screen stays. */
    @Test
    public void refusedSavesShowTheServersMessage() throws Exception {
        Activity order = open(ORDER);
        ListView sums = order.findViewById(ORDER.total);
        reply(sums, () -> ((EditText) order.findViewById(ORDER.box)).setText(B1 + "04"));
        saved(order, ORDER.save);
        order.findViewById(ORDER.save).performClick();
        waitFor(() -> "单据已提交，不能修改".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(order).getNextStartedActivity());

        Activity stock = open(STOCK);
        reply(stock.findViewById(STOCK.total), () -> ((EditText) stock.findViewById(STOCK.box)).setText("100008"));
        stock.findViewById(STOCK.save).performClick();
        waitFor(() -> "单据已确认：100008".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(stock).getNextStartedActivity());
    }

    /**
     * From home, a new scan on the screen; four codes typed in show as detail rows and per-batch
     * totals, an unknown code shows the server's message, and the delete icons of detail row 1
     * and totals row 1 take out that code and that batch: B001's 01 and 03 stay.
     */
    private static Activity scanned(Screen sc) throws Exception {
        Activity s = open(sc);
        assertEquals("订单编号：" + id(s), text(s, sc.number));
        EditText box = s.findViewById(sc.box);
        ListView rows = s.findViewById(sc.detail), sums = s.findViewById(sc.total);
        List<String> codes = Arrays.asList(B1 + "01", B1 + "02", B1 + "03", B2 + "01");
        for (String code : codes) {
            reply(sums, () -> box.setText(code));
            assertEquals("", box.getText().toString());
        }
        assertEquals(codes, column(rows, R.id.mx_code));
        assertEquals("乙肝疫苗", ((TextView) row(rows, 0).findViewById(R.id.mx_name)).getText().toString());
        assertEquals(Arrays.asList("乙肝疫苗", "麻腮风联合减毒活疫苗"), column(sums, R.id.tttvv));
        assertEquals(Arrays.asList("3", "1"), column(sums, R.id.iii));
        box.setText(B1 + "99");
        waitFor(() -> ("疫苗码不存在：" + B1 + "99").equals(ShadowToast.getTextOfLatestToast()));

        delete(sums, row(rows, 1).findViewById(R.id.mx_del));
        assertEquals(Arrays.asList(B1 + "01", B1 + "03", B2 + "01"), column(rows, R.id.mx_code));
        delete(sums, row(sums, 1).findViewById(R.id.delzong));
        assertEquals(Arrays.asList(B1 + "01", B1 + "03"), column(rows, R.id.mx_code));
        assertEquals(Arrays.asList("2"), column(sums, R.id.iii));
        return s;
    }

    /** Save: the server takes it (for a scan, only with every code it holds), and the screen says so and opens home. */
    private static void saved(Activity s, int save) throws Exception {
        s.findViewById(save).performClick();
        assertEquals(ZhuyeActivity.class.getName(), started(s).getComponent().getClassName());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** Home as admin (enterprise type 2), its button, and the screen that button opens. */
    private static Activity open(Screen sc) throws Exception {
        ZhuyeActivity home = home("2", "U001");
        home.findViewById(sc.button).performClick();
        Intent next = started(home);
        assertEquals(sc.type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(sc.type, next).setup().get();
    }

    private static ZhuyeActivity home(String roleid, String userid) {
        signIn(roleid, userid);
        return Robolectric.buildActivity(ZhuyeActivity.class).setup().get();
    }

    /** What MainActivity leaves after a login: region, enterprise type, name and password, user id. */
    private static void signIn(String roleid, String userid) {
        prefs("role").edit().putString("bjid", "1").putString("roleid", roleid).commit();
        prefs("QDX").edit().putString("name", "admin").putString("password", "123456").commit();
        prefs("USER").edit().putString("userid", userid).commit();
    }

    /** Runs the action and waits for the server's reply to rebuild the totals (posted after the details). */
    private static void reply(ListView sums, Runnable action) throws Exception {
        Object before = sums.getAdapter();
        action.run();
        waitFor(() -> sums.getAdapter() != before);
    }

    /**
     * Taps a delete icon while the server keeps its answer back, as the network does: the screen
     * drops the row from the list it holds after sending, and the answer replaces that list.
     */
    private static void delete(ListView sums, View icon) throws Exception {
        reply(sums, () -> {
            synchronized (server.vaccine()) {
                icon.performClick();
            }
        });
    }

    /** Types the digits key by key into the box, then Enter, as a keyboard or a key-wedge scanner does. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String id(Activity s) {
        return s.getIntent().getStringExtra("scanid");
    }
}

/*
 * Drives the warehouse screens from a stored login on the http test address, under
 * TestApp.Printing so the scanner broadcast and the label printer are in place. Codes enter in two
 * ways: wedge types one into an edit field and presses Enter, and beam sends the scanner
 * broadcast. Both end in settle, which alternates between waiting for OkHttp's running calls and
 * idling the main looper until no call is left. To show that replies change rows only on the main
 * thread, some steps hold the server's warehouse lock while the looper runs, so the answer waits.
 * They then call answered and read rows with drawn before the looper is idled again. row lays a
 * list out at a fixed size and finds the child that shows a text.
 */
package com.example.sc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.aioxpda.App;
import com.example.aioxpda.R;
import com.example.aioxpda.StandIns;
import com.example.aioxpda.TestApp;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.OkHttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cpcl.PrinterHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The warehouse order lists, inbound and outbound orders, code lists, files and
 * PDFs, from HomeActivity with a stored login, on the 5501H (scanner broadcast and label printer).
 */
@Config(application = TestApp.Printing.class)
public class WarehouseOrdersTest extends StandIns {
    /**
     * The application context, shared by the preference writes and the resource lookups.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // baseUrl 1 with useVpn false puts every screen on the http test address. These tests
        // start screens directly instead of through the splash.
        SPUtil.put(ctx, "baseUrl", 1);
        App.useVpn = false;
        // This token lets the lists load. listShowsTheServersRefusal overwrites it to get a
        // refusal.
        SPUtil.setLoginInfo(ctx, "1001", "示例区疾病预防控制中心", "tk1001a7c3");
        // BaseActivity's beep on the 5501H: MediaPlayer.create(context, R.raw.beep).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.example.aioxpda/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void listsLoadAndReloadByType() throws Exception {
        // Home is set up directly. A tile click only records a start, which controller or open
        // then builds and settles.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.layout_ruku).performClick();
        ActivityController<GodownEntryListActivity> inCtl = controller(home, GodownEntryListActivity.class);
        GodownEntryListActivity in = inCtl.get();
        RecyclerView rv = in.findViewById(R.id.rv_order_list);
        // With no type picked, all three inbound orders are listed.
        assertEquals(3, rv.getAdapter().getItemCount());
        View confirmed = row(rv, "RK20240520001");
        assertEquals("退货入库", text(confirmed, R.id.item_type_name));
        // A confirmed order's row has no scan button.
        assertEquals(View.GONE, confirmed.findViewById(R.id.item_bt_scan_next).getVisibility());
        select(in, 3); // 退货入库: the confirmed order alone, its whole row opens it
        select(in, 1); // 采购入库: type id 15
        // The type label follows the spinner, and the list now holds only the one order of that
        // type.
        assertEquals("采购入库", text(in, R.id.tv_type));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("示例生物制品有限公司", text(row(rv, "RK20240601001"), R.id.item_in_organ));
        row(rv, "RK20240601001").performClick(); // not confirmed: only its button opens it
        assertNull(shadowOf(in).getNextStartedActivity());
        inCtl.pause().resume(); // back from another screen: the chosen type stays
        // settle lets the reload started by the resume finish, and that reload must still apply
        // the chosen type.
        settle();
        assertEquals(1, rv.getAdapter().getItemCount());
        select(in, 4); // 报废入库: type id 13, no such order
        assertEquals(0, rv.getAdapter().getItemCount());
        // An empty result shows the empty-data layout.
        assertEquals(View.VISIBLE, in.findViewById(R.id.layout_empty_data).getVisibility());

        home.findViewById(R.id.layout_chuku).performClick();
        OutboundOrderListActivity out = open(home, OutboundOrderListActivity.class);
        rv = out.findViewById(R.id.rv_order_list);
        // The outbound list follows the same rules: three orders with no type picked, then one per
        // type.
        assertEquals(3, rv.getAdapter().getItemCount());
        select(out, 6); // 销毁出库: the confirmed order alone
        select(out, 4); // 损坏出库: type id 9
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("损坏出库", text(row(rv, "CK20240606001"), R.id.item_type_name));
        // The row of an unconfirmed order starts nothing, as in the inbound list.
        row(rv, "CK20240606001").performClick();
        assertNull(shadowOf(out).getNextStartedActivity());
    }

    @Test
    public void listShowsTheServersRefusal() throws Exception {
        // A token the server does not accept makes it refuse the list. The screen shows the
        // server's message as a toast and hides its loading layout.
        SPUtil.put(ctx, "token", "expired");
        OutboundOrderListActivity out = Robolectric.setupActivity(OutboundOrderListActivity.class);
        settle();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, out.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void inboundOrderScansBothWaysAndSaves() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.layout_ruku).performClick();
        GodownEntryListActivity list = open(home, GodownEntryListActivity.class);
        // The unconfirmed order is opened through its row's scan button, because clicking the row
        // itself starts nothing.
        row(list.findViewById(R.id.rv_order_list), "RK20240601001").findViewById(R.id.item_bt_scan_next).performClick();
        GodownEntryActivity order = open(list, GodownEntryActivity.class);
        assertEquals("采购入库", text(order, R.id.tv_type_name));
        assertEquals("疫苗信息(2个疫苗品种)", text(order, R.id.tv_order_info));
        // Five boxes to scan and none scanned yet.
        assertTotals(order, 5, 0);
        wedge(order, R.id.et_scan_code, code("B101", 1)); // type 15 scans with "add"
        beam(order, code("B101", 2));
        beam(order, code("B102", 1));
        // Three scans over two batches. The row for lot 202401001 counts the two B101 boxes.
        assertTotals(order, 5, 3);
        assertEquals("2", text(row(order.findViewById(R.id.rv_order_info), "202401001"), R.id.item_scan_amount));
        // Save stays hidden while boxes are still missing.
        assertEquals(View.INVISIBLE, order.findViewById(R.id.bt_scan_save).getVisibility());
        beam(order, code("B101", 3));
        wedge(order, R.id.et_scan_code, code("B102", 2));
        assertTotals(order, 5, 5);
        assertEquals("2", text(row(order.findViewById(R.id.rv_order_info), "202402015"), R.id.item_scan_amount));
        // Saving confirms the order on the server. The reply's dialog is acknowledged, and the
        // screen finishes.
        order.findViewById(R.id.bt_scan_save).performClick();
        settle();
        acknowledge("订单RK20240601001确认成功");
        assertTrue(order.isFinishing());
    }

    @Test
    public void outboundOrderScansPrintsAndSaves() throws Exception {
        // One bonded Bluetooth device stands in for the paired printer that the picker will list.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice printer = bt.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(bt).setBondedDevices(Collections.singleton(printer));
        // The printer stand-in is one static "printer": another test class may have opened it.
        Field opened = PrinterHelper.class.getDeclaredField("openedAddress");
        // Clearing openedAddress makes the printer count as not opened, whatever ran before.
        opened.setAccessible(true);
        opened.set(null, null);

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.layout_chuku).performClick();
        OutboundOrderListActivity list = open(home, OutboundOrderListActivity.class);
        row(list.findViewById(R.id.rv_order_list), "CK20240605001").findViewById(R.id.item_bt_scan_next).performClick();
        OutboundOrderActivity order = open(list, OutboundOrderActivity.class);
        // The receiving organ comes from the order's details on the server.
        assertEquals("示例县疾病预防控制中心", text(order, R.id.tv_receive_organ));
        assertTotals(order, 3, 0);
        wedge(order, R.id.et_scan_code, code("B201", 1));
        beam(order, code("B202", 1));
        beam(order, code("B201", 2));
        // Three boxes scanned in total; the row for lot 202403007 holds both B201 boxes.
        assertTotals(order, 3, 3);
        RecyclerView rows = order.findViewById(R.id.rv_order_info);
        assertEquals("2", text(row(rows, "202403007"), R.id.item_scan_amount));

        // The whole order: no saved printer yet, so the paired one is picked and opened; its label prints.
        order.findViewById(R.id.layout_out_order).performLongClick();
        // The long press opens the print dialog for the whole order. Its print button stays hidden
        // until a printer is open.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3", text(dialog, R.id.tv_print_amount));
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_print_print).getVisibility());
        // With no saved printer, a second dialog lists the paired devices. It is found among the
        // shown dialogs as the one with a list view.
        AlertDialog picker = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) picker = (AlertDialog) d;
        }
        // Picking item 0 opens the only bonded device, shows the print button and saves the
        // device's address.
        shadowOf(picker).clickOnItem(0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bt_print_print).getVisibility());
        assertEquals("00:11:22:AA:BB:CC", SPUtil.get(ctx, SPUtil.Print_bluetooth_Device));
        // printed() only grows, so this label is the slice of lines added after the size taken
        // before printing.
        int before = PrinterHelper.printed().size();
        dialog.findViewById(R.id.bt_print_print).performClick();
        List<String> label = PrinterHelper.printed().subList(before, PrinterHelper.printed().size());
        // The label starts with the receiving organ and then the total count of 3.
        assertEquals(Arrays.asList("示例县疾病预防控制中心", "出库数量：3"), label.subList(0, 2));
        // The cancel button closes the whole-order dialog before the row test.
        dialog.findViewById(R.id.bt_print_cancle).performClick();

        // A row: the saved printer opens at once and its label prints.
        before = PrinterHelper.printed().size();
        // hold sends a real long press, so the row's long-click handler runs instead of its click.
        hold(row(rows, "202403007"));
        assertNull(shadowOf(order).getNextStartedActivity()); // the held row opens no code list
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The row's dialog names that row's vaccine.
        assertEquals("冻干人用狂犬病疫苗（Vero细胞）", text(dialog, R.id.tv_print_vaccine));
        dialog.findViewById(R.id.bt_print_print).performClick();
        label = PrinterHelper.printed().subList(before, PrinterHelper.printed().size());
        assertEquals("示例县疾病预防控制中心", label.get(0));
        // The row's label carries its own lot and its count of 2, not the order total.
        assertTrue(label.toString(), label.contains("疫苗批号：202403007") && label.contains("出库数量：2"));

        // Saving the order works as on the inbound screen.
        order.findViewById(R.id.bt_scan_save).performClick();
        settle();
        acknowledge("订单CK20240605001确认成功");
        assertTrue(order.isFinishing());
    }

    @Test
    public void codeListHighlightsAndDeletesACheckedCode() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.layout_ruku).performClick();
        GodownEntryListActivity list = open(home, GodownEntryListActivity.class);
        row(list.findViewById(R.id.rv_order_list), "RK20240602001").findViewById(R.id.item_bt_scan_next).performClick();
        ActivityController<GodownEntryActivity> orderCtl = controller(list, GodownEntryActivity.class);
        GodownEntryActivity order = orderCtl.get();
        assertTotals(order, 5, 0); // type 5 counts the checked codes (scanCheckAmount)
        wedge(order, R.id.et_scan_code, code("B201", 1)); // and checks them with "check_scan"
        assertTotals(order, 5, 1);

        // Clicking a row opens the code list of that row's lot.
        row(order.findViewById(R.id.rv_order_info), "202403007").performClick();
        CodeListActivity codes = open(order, CodeListActivity.class);
        RecyclerView rv = codes.findViewById(R.id.rv_code_list);
        // The lot has three codes. Only checked codes show the delete button, so the unchecked
        // B201 box 2 hides it.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, row(rv, code("B201", 2)).findViewById(R.id.tv_del).getVisibility());
        // A code entered in the list's own field turns red, while the other rows keep their
        // colour.
        wedge(codes, R.id.et_cur_code, code("B201", 2));
        int red = ctx.getResources().getColor(R.color.text_red);
        assertEquals(red, ((TextView) row(rv, code("B201", 2)).findViewById(R.id.item_code)).getCurrentTextColor());
        assertFalse(red == ((TextView) row(rv, code("B201", 1)).findViewById(R.id.item_code)).getCurrentTextColor());

        row(rv, code("B201", 1)).findViewById(R.id.tv_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the code about to be deleted.
        assertEquals("是否删除：" + code("B201", 1) + "?", text(confirm, R.id.tv_code_msg));
        confirm.findViewById(R.id.bt_sure).performClick();
        // answered waits for the delete. The delete reply then reaches the screen while the lock
        // is held, so the reload it starts waits at the server.
        answered();
        synchronized (server.warehouse()) {
            shadowOf(Looper.getMainLooper()).idle(); // deleted: the list reloads
        }
        // The reload is answered but not yet applied. drawn binds rows from the adapter's current
        // data, which still shows delete for box 1.
        answered();
        assertEquals(View.VISIBLE, drawn(rv, code("B201", 1)).findViewById(R.id.tv_del).getVisibility());
        settle();
        // After settle applies the reload, box 1 is no longer checked and its delete button is
        // hidden.
        assertEquals(View.INVISIBLE, row(rv, code("B201", 1)).findViewById(R.id.tv_del).getVisibility());

        codes.findViewById(R.id.title_back).performClick();
        synchronized (server.warehouse()) {
            // The resume reloads the order while the server holds its answer. Once answered, the
            // row still reads 1 until settle applies the reply and the totals drop to 0.
            orderCtl.pause().resume();
        }
        answered();
        assertEquals("1", text(drawn(order.findViewById(R.id.rv_order_info), "202403007"), R.id.item_scan_amount));
        settle();
        assertTotals(order, 5, 0);
    }

    @Test
    public void confirmedOrdersHideSaveAndDelete() throws Exception {
        // The list is set up directly, and settle lets its first load finish.
        GodownEntryListActivity list = Robolectric.setupActivity(GodownEntryListActivity.class);
        settle();
        // The whole row of a confirmed order opens it.
        row(list.findViewById(R.id.rv_order_list), "RK20240520001").performClick();
        GodownEntryActivity order = open(list, GodownEntryActivity.class);
        // The confirmed order is already fully scanned, and its save button is hidden.
        assertTotals(order, 1, 1);
        assertEquals(View.INVISIBLE, order.findViewById(R.id.bt_scan_save).getVisibility());
        row(order.findViewById(R.id.rv_order_info), "202401001").performClick();
        CodeListActivity codes = open(order, CodeListActivity.class);
        // In a confirmed order even checked codes hide delete, and clicking it opens no dialog.
        View del = row(codes.findViewById(R.id.rv_code_list), code("B101", 8)).findViewById(R.id.tv_del);
        assertEquals(View.INVISIBLE, del.getVisibility());
        del.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shortAndRepeatedScansSendNothingAndRepliesMergeIntoTotals() throws Exception {
        // The order screen is built from an intent carrying orderId, orderNo and an unconfirmed
        // status of "0".
        ActivityController<OutboundOrderActivity> ctl = Robolectric.buildActivity(OutboundOrderActivity.class, new Intent()
                .putExtra("orderId", "CK002").putExtra("orderNo", "CK20240606001").putExtra("confirmStatus", "0")).setup();
        settle();
        OutboundOrderActivity order = ctl.recreate().get(); // a rotation: only the new screen takes scans
        settle();
        // After the recreate, only one receiver for the scanner action remains registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.qs.scancode")).size());
        // Two boxes to scan, one already scanned on the server.
        assertTotals(order, 2, 1);
        EditText field = order.findViewById(R.id.et_scan_code);
        field.setText(code("B101", 1).substring(3)); // 17 characters
        // Enter on the 17-character code sends no request, so the loading layout stays hidden.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, order.findViewById(R.id.layout_loading).getVisibility());

        // Two identical broadcasts in quick succession count one scan and show one toast.
        int toasts = ShadowToast.shownToastCount();
        beam(order, code("B101", 1));
        beam(order, code("B101", 1)); // the same code within a second: dropped
        assertTotals(order, 2, 2);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        beam(order, code("B201", 4)); // refused: the totals stay
        assertEquals("该监管码不属于本订单：" + code("B201", 4), ShadowToast.getTextOfLatestToast());
        assertTotals(order, 2, 2);

        // A code deleted in its list: back on the order, the reload reaches the rows on the main thread.
        RecyclerView rows = order.findViewById(R.id.rv_order_info);
        // The row for lot 202401001 opens its code list, where box 1, just scanned, is deleted.
        row(rows, "202401001").performClick();
        CodeListActivity codes = open(order, CodeListActivity.class);
        row(codes.findViewById(R.id.rv_code_list), code("B101", 1)).findViewById(R.id.tv_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
        settle();
        synchronized (server.warehouse()) {
            // The resume reloads the order while the lock is held; answered completes the reload,
            // and drawn still reads 2 until settle applies it.
            ctl.pause().resume();
        }
        answered();
        assertEquals("2", text(drawn(rows, "202401001"), R.id.item_scan_amount));
        settle();
        // With box 1 gone, the order is back to one scanned box.
        assertTotals(order, 2, 1);
    }

    @Test
    public void filesOpenThePdfOfANumber() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.layout_ruku).performClick();
        GodownEntryListActivity list = open(home, GodownEntryListActivity.class);
        // The files belong to order RK20240602001, opened through its scan button.
        row(list.findViewById(R.id.rv_order_list), "RK20240602001").findViewById(R.id.item_bt_scan_next).performClick();
        GodownEntryActivity order = open(list, GodownEntryActivity.class);
        // The title's right-hand button opens the order's files.
        order.findViewById(R.id.tv_right).performClick();
        LraActivity files = open(order, LraActivity.class);
        RecyclerView rv = files.findViewById(R.id.rv_order_list);
        // Two files are listed; the row without an import bill number hides that part.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, row(rv, "PQF20240921").findViewById(R.id.layout_inBillNo).getVisibility());
        View b201 = row(rv, "PQF20240307");
        assertEquals("IB2024030701", text(b201, R.id.item_inBillNo));
        // Clicking the bill number opens the PDF screen, titled after that field.
        b201.findViewById(R.id.item_inBillNo).performClick();
        PdfActivity pdf = open(files, PdfActivity.class);
        assertEquals("进口通关单编", text(pdf, R.id.title_info));
        Field fileData = PdfActivity.class.getDeclaredField("fileData");
        fileData.setAccessible(true);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/warehouse/F201-3.pdf")), (byte[]) fileData.get(pdf));
        // The viewer opens the bytes; its native renderer is not loaded here, which ends the load.
        waitFor(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty());
        // The first PDFView log entry carries the failure raised by the native open call.
        Throwable opening = ShadowLog.getLogsForTag("PDFView").get(0).throwable;
        assertTrue(String.valueOf(opening), opening.getMessage().contains("nativeOpenMemDocument"));
    }

    /** The code of a batch's n-th box: B101 and 1 give 81000001010000000001. */
    private static String code(String batch, int n) {
        // 7 + 3 + 6 + 4 gives 20 digits; an n above 9999 would widen the last part past four
        // digits.
        return "8100000" + batch.substring(1) + "000000" + String.format("%04d", n);
    }

    /**
     * Waits until every request has been answered, then lets its reply reach the screen, until
     * no reply asks for more.
     */
    private static void settle() throws Exception {
        // A do-while loop, so the looper is idled at least once even with no call running. A reply
        // that starts another call sends the loop round again.
        do {
            answered();
            shadowOf(Looper.getMainLooper()).idle();
        } while (OkHttpUtil.getInstance().dispatcher().runningCallsCount() > 0);
    }

    /** Waits until every request has been answered, with the main looper still. */
    private static void answered() throws Exception {
        // Polls every 10 ms for up to 10 seconds. The main looper is not idled, so any reply
        // posted to it waits.
        long end = System.currentTimeMillis() + 10000;
        while (OkHttpUtil.getInstance().dispatcher().runningCallsCount() > 0) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) throws Exception {
        // Takes the next recorded start without waiting, so the click must have started the screen
        // right away.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // settle finishes the new screen's first loads before the test reads it.
        settle();
        return controller;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // Returns only the activity, for screens whose lifecycle the test does not drive.
        return controller(from, type).get();
    }

    /**
     * Picks a type while the server keeps its answer back; the rows shown change only when the
     * answer reaches the main thread.
     * (Robolectric's setSelection(int) calls the listener once more than the platform does.)
     */
    private static void select(Activity list, int position) throws Exception {
        RecyclerView rv = list.findViewById(R.id.rv_order_list);
        // The row count is taken before the selection, to check that it has not changed after the
        // answer.
        int shown = rv.getAdapter().getItemCount();
        // With the lock held, the selection sends the request but the server cannot answer.
        // answered then completes the request without running the main thread.
        synchronized (server.warehouse()) {
            ((Spinner) list.findViewById(R.id.sp_type)).setSelection(position, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        answered();
        // The rows must not have changed yet; settle then applies the reply.
        assertEquals("rows change only on the main thread", shown, rv.getAdapter().getItemCount());
        settle();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void hold(View v) {
        long down = SystemClock.uptimeMillis();
        // ACTION_DOWN at (1,1). The looper then moves twice the long-press timeout ahead, so the
        // pending long press runs before ACTION_UP ends the gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wedge(Activity screen, int field, String code) throws Exception {
        // Sets the whole code at once, then sends Enter down and up, as a key-wedge scanner ends a
        // code.
        EditText et = screen.findViewById(field);
        et.setText(code);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // settle waits for the scan request and lets its reply update the totals.
        settle();
    }

    /** The 5501H scanner's broadcast. */
    private static void beam(Activity screen, String code) throws Exception {
        // The broadcast carries the code in "data". idle delivers it to the screen's receiver, and
        // settle finishes the request that the receiver sends.
        screen.sendBroadcast(new Intent("com.qs.scancode").putExtra("data", code));
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    private static void assertTotals(Activity order, int count, int scanned) {
        // Both totals are compared as one "count/scanned" string, for example "5/3", so a failure
        // shows both values.
        assertEquals(count + "/" + scanned, text(order, R.id.tv_sum_count) + "/" + text(order, R.id.tv_sum_scan_count));
    }

    private static void acknowledge(String message) {
        // The latest dialog must carry the server's confirmation message. Its positive button is
        // pressed and the looper idled so the screen can finish.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row that shows the text as the adapter binds it now, as the next layout pass would. */
    private static View drawn(RecyclerView rv, String text) {
        // Creates and binds a new holder for each position from the adapter's current data,
        // without a layout pass.
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(holder, i);
            ArrayList<View> found = new ArrayList<>();
            holder.itemView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return holder.itemView;
        }
        // Fails when no bound row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /** The laid-out row of a list that shows the text. */
    private static View row(RecyclerView rv, String text) {
        // A fixed 1080 by 6000 pixel layout makes the list create its rows as children. Only rows
        // that fit in that height can be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        // Checks each child for a view showing the text and returns the first match; with no
        // match, the test fails.
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return rv.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

}

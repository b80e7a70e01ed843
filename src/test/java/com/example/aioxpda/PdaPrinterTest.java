/*
 * Sets up a shadowed Bluetooth adapter that is turned on, has one bonded printer and has the
 * connect permission granted. It then follows MainActivity's printer button into printActivity,
 * built from the intent MainActivity started. Picking the device in the dialog must connect, show
 * the connected status and save its address through SPUtil. A test print must then show its status
 * and send exactly two lines, which are read back from PrinterHelper's record of printed text.
 */
package com.example.aioxpda;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.view.PrintDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cpcl.PrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's printer button opens printActivity, which connects a printer and prints a test label. */
public class PdaPrinterTest extends StandIns {

    @Test
    public void printerScreenConnectsAPairedPrinterAndPrintsATestLabel() throws Exception {
        // openedAddress is static, so set(null, null) clears it for the class itself. Otherwise an
        // earlier test in the same JVM could leave it set.
        Field opened = PrinterHelper.class.getDeclaredField("openedAddress"); // no printer left open by other classes
        opened.setAccessible(true);
        opened.set(null, null);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice printer = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("HM-A300");
        shadowOf(bt).setBondedDevices(Collections.singleton(printer));
        // Granted before the activity starts, so the connect is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.gobutton).performClick();
        printActivity screen = Robolectric.buildActivity(printActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Item 0 is the single bonded printer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("打印机已连接", ((TextView) screen.findViewById(R.id.tv_print_status)).getText().toString());
        assertEquals("00:11:22:33:44:55", SPUtil.get(screen, SPUtil.Print_bluetooth_Device));
        // printed() keeps growing, so only lines added after this count are compared.
        int before = PrinterHelper.printed().size();
        View print = screen.findViewById(R.id.bt_print_test);
        assertEquals(View.VISIBLE, print.getVisibility());
        print.performClick();
        assertEquals("测试标签已打印", ((TextView) screen.findViewById(R.id.tv_print_status)).getText().toString());
        List<String> label = PrinterHelper.printed().subList(before, PrinterHelper.printed().size());
        // The expected date is formatted when the assertion runs, in the same yyyy-MM-dd form as
        // the label.
        assertEquals(Arrays.asList("打印测试", "打印日期：" + PrintDialog.getDateString(new Date(), "yyyy-MM-dd")), label);
    }
}

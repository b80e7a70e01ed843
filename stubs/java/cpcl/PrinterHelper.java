/*
 * Stand-in for the Bluetooth label printer SDK (CPCL commands) that PrintDialog and printActivity
 * drive. It holds "a printer" opened at a Bluetooth address: portOpenBT opens it (0 = opened)
 * and IsOpened tells whether one is open. A label is built by printAreaSize (starts it), Text and
 * printText (its text lines) and Form, and Print sends it: its lines are then appended, in order,
 * to the record printed() returns, so a run or a test can read what would have come out of the
 * printer. Print with no open printer prints nothing (-1).
 */
package cpcl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PrinterHelper {
    public static final String TEXT = "TEXT";
    public static final String LEFT = "LEFT";
    public static final String CENTER = "CENTER";

    private static String openedAddress;
    private static final List<String> label = new ArrayList<>();
    private static final List<String> printed = new ArrayList<>();

    public static int portOpenBT(Context context, String address) {
        openedAddress = address;
        return 0;
    }

    public static boolean IsOpened() {
        return openedAddress != null;
    }

    public static void printAreaSize(String offset, String horizontal, String vertical, String height, String quantity) {
        label.clear();
    }

    public static void Align(String align) {
    }

    public static void Text(String command, String font, String size, String x, String y, String data) {
        label.add(data);
    }

    public static void printText(String text) {
        label.add(text);
    }

    public static void Form() {
    }

    public static int Print() {
        if (openedAddress == null) {
            return -1;
        }
        printed.addAll(label);
        label.clear();
        return 0;
    }

    /** Every text line printed so far, oldest first. */
    public static List<String> printed() {
        return printed;
    }
}

/*
 * Reads codes from a key-wedge scanner, which types a code into the focused field and ends it
 * with Enter. Called from the field's key listener with every key event: when the Enter key goes
 * down, the field's text (trimmed) is the scanned code; the field is then cleared for the next
 * scan. Every other event gives null.
 */
package com.example.sc.ui.utils;

import android.view.KeyEvent;
import android.widget.EditText;

public class ScanCodeUtil {
    public static String getCode(EditText editText, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String code = editText.getText().toString().trim();
            editText.setText("");
            return code;
        }
        return null;
    }
}

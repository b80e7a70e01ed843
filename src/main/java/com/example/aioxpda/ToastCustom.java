/*
 * One shared toast helper: show puts up a toast with the text and takes it down again after the
 * given number of milliseconds. Each getInstance call points it at the caller's application
 * context, so it never holds on to an activity.
 */
package com.example.aioxpda;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastCustom {
    private static ToastCustom inst = null;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static ToastCustom getInstance(Context context) {
        if (inst == null) {
            synchronized (ToastCustom.class) {
                if (inst == null) {
                    inst = new ToastCustom();
                }
            }
        }
        inst.context = context.getApplicationContext();
        return inst;
    }

    /**
     * duration is in milliseconds (the callers pass 1000, under Toast's short length); the toast
     * is cancelled when it has passed.
     */
    public void show(String text, int duration) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}

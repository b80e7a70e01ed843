/*
 * Base activity that links each screen to VPN auth events and, on 5501H devices, to the vendor
 * scanner broadcast. onCreate registers this activity with the AuthStateManager singleton and sets
 * up the scanner. finish undoes both, and so does onDestroy when the activity ends without finish()
 * (a rotation, or the system reclaiming it).
 * Scans arrive as com.qs.scancode broadcasts, are deduplicated, play a beep and are passed through
 * handler message 100 to the subclass's deviceScanCode. Logout and session-timeout events reach
 * the subclass through vpnLogout.
 */
package com.example.sc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.example.aioxpda.R;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础类，各模块共有的信息
 *
 */

public abstract  class BaseActivity extends AppCompatActivity implements  AuthStateManager.AuthStateListener {
    private   String TAG = "Vpn日志";
    private ScanBroadcastReceiver scanBroadcastReceiver;
    private Intent mIntent = new Intent("ismart.intent.scandown");
    private MediaPlayer player;//判断手机型号并如果是5501H做声音提示
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Only what 100 is handled, and obj carries the scanned string for
     * deviceScanCode.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                String rescanBarcodeNumber = msg.obj.toString();
                deviceScanCode(rescanBarcodeNumber);
            }
        }
    };
    // 扫描去重
    private Map<String, Long> lastCode = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthStateManager stateManager =  AuthStateManager.getStateManager();
        stateManager.registerListener(this);
        init5501H();
    }


    @Override
    public void finish() {
        AuthStateManager stateManager =  AuthStateManager.getStateManager();
        // The listener is removed here; onDestroy removes it when the activity ends without
        // finish().
        stateManager.unregisterListener(this);
        destroy5501H();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (!isFinishing()) {
            AuthStateManager.getStateManager().unregisterListener(this);
            destroy5501H();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 在此处理VPN认证过程中的各种回调消息
     * @param state
     * @param msg
     */
    @Override
    public void authSuccessCallback(AuthStateManager.AuthState state, String msg){
        System.out.println(TAG+": ----state:"+state+",msg:"+msg);

        // Only BEGIN_TO_LOGOUT is acted on, with a toast and then vpnLogout. Every other state is
        // only logged.
        switch (state) {
            case BEGIN_TO_LOGOUT:
                Toast.makeText(getApplicationContext(),"用户退出登录!",Toast.LENGTH_SHORT).show();
                vpnLogout();
                break;
            default:
                break;
        }
    }

    /**
     * VPN认证失败的回调消息
     * @param errCode
     * @param errMsg
     */
    @Override
    public void authFailedCallback(int errCode, String errMsg){
        // The code is logged in hex, but the cases below match it as a signed decimal int.
        System.out.println(TAG+": errcode:"+Integer.toHexString(errCode)+",errmsg:"+errMsg);
        switch (errCode) {

            /**
             * 网关不可达
             */
            case -1879048196:
                Toast.makeText(getApplicationContext(),"网关不可达!",Toast.LENGTH_SHORT).show();
                break;

            /**
             * 用户会话超时，请重新登录
             */
            case -2147483628:
                Toast.makeText(getApplicationContext(),"用户会话超时，请重新登录!",Toast.LENGTH_SHORT).show();
                vpnLogout();
                break;

            // Any other code shows the SDK's own errMsg and does not call vpnLogout.
            default:
                Toast.makeText(getApplicationContext(),errMsg,Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void init5501H() {
        // Setup runs only when Build.MODEL is exactly 5501H. destroy5501H repeats the same test,
        // so registering the receiver and creating the player stay paired with their release.
        if ("5501H".equals(Build.MODEL)) {
            scanBroadcastReceiver = new ScanBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.qs.scancode");
            registerReceiver(scanBroadcastReceiver, filter);
            player = MediaPlayer.create(getApplicationContext(), R.raw.beep);
        }
    }

    private void destroy5501H() {
        if ("5501H".equals(Build.MODEL)) {
            player.release();
            unregisterReceiver(scanBroadcastReceiver);
        }
    }

    public class ScanBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.qs.scancode")) {
                Bundle mExtras = intent.getExtras();// 解析扫描结果
                // Reads the data extra and trims it. The trimmed value is what gets deduplicated,
                // logged and delivered.
                String rescanBarcodeNumber = mExtras.getString("data").trim();
                System.out.println("5501H扫码:" + rescanBarcodeNumber);
                long nowTime = System.currentTimeMillis();
                // lastCode holds at most one entry, the latest code and its time. A repeat of that
                // code within 1000 ms is dropped, but its time is still refreshed, so repeats keep
                // being dropped. For example, A at 0 ms passes, A at 600 ms is dropped, and A at
                // 1500 ms is dropped too, because it is only 900 ms after the last one. A
                // different code always passes and replaces the entry.
                if (lastCode.containsKey(rescanBarcodeNumber)) {
                    long lastTime = lastCode.get(rescanBarcodeNumber);
                    if (nowTime - lastTime < 1000) {
                        lastCode.clear();
                        lastCode.put(rescanBarcodeNumber, nowTime);
                        return;
                    }
                }
                lastCode.clear();
                lastCode.put(rescanBarcodeNumber, nowTime);
                // The beep plays only for accepted scans. The code is then posted as message 100
                // instead of being handled inside onReceive.
                player.start();
                Message msg = Message.obtain();
                msg.what = 100;
                msg.obj = rescanBarcodeNumber;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * vpn 退出登录
     */
    public abstract void vpnLogout();
    /**
     * 手机单独厂家条码解析后，通过此方法处理
     * @param resultStr
     */
    public abstract void deviceScanCode(String resultStr);


}

/*
 * Main menu reached after login: four tiles open the inbound list, the outbound list and
 * GodownEntryActivity, which two tiles share, and a button logs out. On creation it shows the
 * stored organisation name and starts a version check. The result of that check and later progress
 * and install messages go to a main-thread Handler that drives a VersionDiloag dialog. Logout
 * overwrites the stored session values and opens the VPN or the plain login screen depending on
 * App.useVpn.
 */
package com.example.sc.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.aioxpda.App;
import com.example.aioxpda.R;
import com.example.sc.ui.bean.VersionInfo;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.VersionUtil;
import com.example.sc.ui.view.VersionDiloag;
import com.torbezo.trustaccess.sdks.VSGService;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_organ_name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_home);
        initView();
        checkVersion();
    }

    @Override
    public void deviceScanCode(String code) {

    }

    @Override
    public void onClick(View v) {
        // Prevent double taps; clickability is restored in onResume
        findViewById(v.getId()).setClickable(false);
        if (v.getId() == R.id.layout_ruku){
            startActivity(new Intent(this,GodownEntryListActivity.class));
        }

        if (v.getId() == R.id.layout_chuku){
            startActivity(new Intent(this,OutboundOrderListActivity.class));
        }

        if (v.getId() == R.id.layout_lingqu){
            startActivity(new Intent(this,GodownEntryActivity.class));
        }

        // layout_baogao opens the same screen as layout_lingqu.
        if (v.getId() == R.id.layout_baogao){
            startActivity(new Intent(this,GodownEntryActivity.class));
        }

        if (v.getId() == R.id.bt_login_out){
            // Overwrites the three session values with null before leaving the screen.
            SPUtil.put(this,"userId",null);
            SPUtil.put(this,"organName",null);
            SPUtil.put(this,"token",null);

            // With App.useVpn set, the VPN SDK session is also ended and the VPN login screen
            // opened; finish() then removes this screen from the back stack.
            if (App.useVpn){
                VSGService.getInstance().logout(this,null);
                startActivity(new Intent(this,VpnLoginActivity.class));
            }else{
                startActivity(new Intent(this,LoginActivity.class));
            }

            finish();
        }
    }

    public void initView() {
        findViewById(R.id.layout_ruku).setOnClickListener(this);
        findViewById(R.id.layout_chuku).setOnClickListener(this);
        findViewById(R.id.layout_lingqu).setOnClickListener(this);
        findViewById(R.id.layout_baogao).setOnClickListener(this);
        findViewById(R.id.bt_login_out).setOnClickListener(this);

        tv_organ_name = findViewById(R.id.tv_organ_name);
        // Shows the value stored under organName in SPUtil.
        tv_organ_name.setText(SPUtil.get(this,"organName"));
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Restores the four tiles disabled in onClick; bt_login_out is not restored because its
        // click always ends in finish().
        findViewById(R.id.layout_ruku).setClickable(true);
        findViewById(R.id.layout_chuku).setClickable(true) ;
        findViewById(R.id.layout_lingqu).setClickable(true) ;
        findViewById(R.id.layout_baogao).setClickable(true) ;
    }


    /**
     * Runs on the main thread. 100 shows the version dialog for a VersionInfo; 200 sets its
     * progress bar and percent label from arg1 (arg1 42 shows "42%"). 201 disables and greys its
     * confirm button, and 300 installs using obj's text. The handler itself is passed to
     * VersionDiloag.show.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    alertDialog = VersionDiloag.show((VersionInfo) msg.obj, HomeActivity.this, handler);
                    break;
                case 200:
                    // 200 and 201 are ignored until a 100 message has created the dialog.
                    if (alertDialog != null) {
                        ProgressBar progressBar = alertDialog.findViewById(R.id.pb_bar);
                        progressBar.setProgress(msg.arg1);
                        TextView textView = alertDialog.findViewById(R.id.tv_progress);
                        textView.setText(msg.arg1 + "%");
                    }
                    break;
                case 201:
                    if (alertDialog != null) {
                        TextView textView = alertDialog.findViewById(R.id.bt_sure);
                        textView.setEnabled(false);
                        textView.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                    break;
                case 300:
                    VersionUtil.install(HomeActivity.this,msg.obj.toString());
                break;
            }
        }
    };
    private AlertDialog alertDialog;
    public void checkVersion() {

        // The result is forwarded as what 100 so that the dialog is opened from the handler on the
        // main thread.
        VersionUtil.checkVersion(true, new VersionUtil.VersionListener() {
            @Override
            public void msg(VersionInfo info) {
                Message message = Message.obtain();
                message.obj = info;
                message.what = 100;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void vpnLogout() {
        startActivity(new Intent(this,VpnLoginActivity.class));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}

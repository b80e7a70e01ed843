/*
 * Shows the settings screen, which lets the user switch the server address and check for app
 * updates. The address index is kept in SPUtil under "baseUrl" and turned into display text by
 * HttpConfig.getNetType. The update check's result travels through the handler, which shows the
 * version dialog and later dismisses it or starts the install.
 */
package com.example.sc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.bean.VersionInfo;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.VersionUtil;
import com.example.sc.ui.view.VersionDiloag;

/**
 * 设置
 */
public class SettingActivity extends AppCompatActivity {

    private TextView tvUrl;
    /**
     * The index of the chosen address: 0 is the production address and 1 the test address,
     * matching the order of the dialog items.
     */
    private int netType = 0;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_setting);

        ((TextView) findViewById(R.id.title_info)).setText("设置");

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });


        netType = SPUtil.getInt(this, "baseUrl");
        String netAddress = HttpConfig.getNetType(netType);
        tvUrl = findViewById(R.id.tv_set_net_address);
        tvUrl.setText(netAddress);
        tvUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text view is disabled while the dialog is open so that it cannot be opened
                // twice. Picking an item re-enables it through DialogCallBack, and cancelling
                // re-enables it through the cancel listener.
                tvUrl.setEnabled(false);
                // The index is read again on each click so that the dialog preselects the
                // currently saved address.
                netType = SPUtil.getInt(SettingActivity.this, "baseUrl");
                showNetAddress(SettingActivity.this, netType, new DialogCallBack() {
                    @Override
                    public void onSuccess() {
                        tvUrl.setEnabled(true);
                    }
                });
            }
        });

        findViewById(R.id.tv_update_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUtil.checkVersion(false, new VersionUtil.VersionListener() {
                    @Override
                    public void msg(VersionInfo info) {
                        // Posting to the handler makes the dialog open on the main thread,
                        // whichever thread calls msg.
                        Message message = Message.obtain();
                        message.obj = info;
                        message.what = 100;
                        handler.sendMessage(message);
                    }
                });
            }
        });

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // The dialog receives this handler, and the other cases are its replies: 201
                    // dismisses and forgets the dialog, and 300 installs from the path given in
                    // obj.
                    alertDialog = VersionDiloag.show((VersionInfo) msg.obj, SettingActivity.this, handler);
                    break;
                case 201:
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    break;
                case 300:
                    VersionUtil.install(SettingActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    public interface DialogCallBack {
        void onSuccess();
    }

    /**
     * 设置地址
     */
    public void showNetAddress(final Context context, int type, final DialogCallBack dialogClick) {
        final String[] items = new String[]{"正式地址", "测试地址"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("地址");

        // which is the index of the chosen item. It is saved as "baseUrl", and the stored userId
        // and organName are cleared, so data from the old address is not kept.
        builder.setSingleChoiceItems(items, type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SPUtil.put(context, "baseUrl", which);
                String address = HttpConfig.getNetType(which);
                tvUrl.setText(address);
                SPUtil.put(SettingActivity.this, "userId", null);
                SPUtil.put(SettingActivity.this, "organName", null);
                dialog.dismiss();
                if (dialogClick != null) {
                    dialogClick.onSuccess();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tvUrl.setEnabled(true);
            }
        });
        builder.show();
    }

}

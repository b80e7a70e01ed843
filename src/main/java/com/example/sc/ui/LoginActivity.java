/*
 * Login screen: it checks that a user name and password were typed, then sends them with the
 * device SN and a mode flag from a radio group as a JSON query over OkHttp. On success it stores
 * the returned session through SPUtil.setLoginInfo and opens HomeActivity. Network results reach a
 * main-thread Handler as what 1 (success) or what 2 (error with optional text); the same handler
 * also serves the version-update codes 100, 200, 201 and 300. Seven quick taps on the app name
 * reveal the SN row, and seven on the version label open SettingActivity.
 */
package com.example.sc.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.bean.VersionInfo;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.OkHttpUtil;
import com.example.sc.ui.utils.ToastUtil;
import com.example.sc.ui.utils.VersionUtil;
import com.example.sc.ui.view.LoadingDialog;
import com.example.sc.ui.view.VersionDiloag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private TextView tv_name, tv_pwd;

    /**
     * Progress dialog, created per login attempt and dismissed by either handler outcome.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_login);
        initView();
        click();
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取SN
        String sn = Build.SERIAL;
        if("unknown".equals(sn)){
            sn = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (sn == null || "unknown".equals(sn)){
                sn = "";
            }
        }
        tv_sn.setText("SN号:"+(sn)+":"+Build.MODEL);

        // An https base URL shows the plain version; any other scheme adds a test-environment
        // prefix.
        if(HttpConfig.getUrl().startsWith("https")){
            tv_version.setText("V1.0.3");
        }else{
            tv_version.setText("测试环境："+"V1.0.3");
        }
    }

    private RadioGroup radioGroup;
    /**
     * Mode flag sent as isManu: rg_type_1 gives "2", rg_type_2 gives "1", and it stays null until
     * the selection changes.
     */
    private String rgType;

    private TextView tv_sn,tv_version;

    private void initView() {
        tv_sn = findViewById(R.id.tv_sn);
        tv_name = findViewById(R.id.tv_name);
        tv_pwd = findViewById(R.id.tv_pwd);
        tv_version = findViewById(R.id.tv_version);
        radioGroup = findViewById(R.id.rg_type);

        findViewById(R.id.tv_app_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts taps each within 300 ms of the previous one. time is 0 for an empty list,
                // so the first tap clears the already empty list. A gap over 300 ms restarts the
                // count at 1. With taps 200 ms apart, the seventh makes size 7 and shows
                // layout_sn.
                long time = 0;
                if(checkList.size()<1){

                }else{
                    time = checkList.get(checkList.size()-1);
                }
                long current = System.currentTimeMillis();
                if(current - time > 300){
                    checkList.clear();
                }
                checkList.add(current);
                if (checkList.size() >= 7){
                    findViewById(R.id.layout_sn).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.tv_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same seven-tap rule on the version label, with its own list, opens
                // SettingActivity; the list is not reset when it fires, so an eighth quick tap
                // opens it again.
                long time = 0;
                if(checkList2.size()<1){

                }else{
                    time = checkList2.get(checkList2.size()-1);
                }
                long current = System.currentTimeMillis();
                if(current - time > 300){
                    checkList2.clear();
                }
                checkList2.add(current);
                if (checkList2.size() >= 7){
                    Intent intent = new Intent(LoginActivity.this,SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void click() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rg_type_1) {
                    rgType = "2";
                }
                if (checkedId == R.id.rg_type_2) {
                    rgType = "1";
                }
            }
        });

        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked on trimmed text, but the untrimmed text is what login
                // receives.
                if (tv_name.getText().toString().trim().length() < 1) {
                    ToastUtil.show("请输入用户名");
                } else if (tv_pwd.getText().toString().trim().length() < 1) {
                    ToastUtil.show("请输入密码");
                } else {
                    // Disabled to block repeat submits; only a what 2 message re-enables it, and
                    // on success the screen finishes instead.
                    findViewById(R.id.bt_login).setEnabled(false);
                    login(tv_name.getText().toString(), tv_pwd.getText().toString(),
                            Build.SERIAL, rgType);
                }
            }
        });
    }

    /**
     * Builds the pdalogin query, taking the sn field from SPUtil.getSN(). A null isManu, as when
     * no radio button was chosen, leaves the key out, since JSONObject.put with a null value
     * removes the mapping.
     */
    public void login(String userName, String passWord, String sn, String isManu) {
        try {
            // Stored in the field so the handler can dismiss it once the reply arrives.
            dialog = new LoadingDialog(this);
            dialog.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventType", "pdalogin");
            jsonObject.put("isManu", isManu);
            jsonObject.put("passWord", passWord);
            jsonObject.put("sn", SPUtil.getSN());
            jsonObject.put("userName", userName);

            OkHttpClient client = OkHttpUtil.getInstance().newBuilder().build();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), jsonObject.toString()))
                    .get()
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection failures become what 2 with the exception text, which re-enables
                    // the login button.
                    e.printStackTrace();
                    Log.e("登陆", "" + e.toString());
                    Message message = Message.obtain();
                    message.obj = e.toString();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        // For code 200, data is decoded with the reply's timestamp. userId is
                        // required and token is optional (null when absent). organName must be
                        // present, or getString throws and the catch reports the exception
                        // message.
                        if (json.getInt("code") == 200) {
                            String data = json.getString("data");
                            data = HttpConfig.getDecodeReq(data, json.getString("timestamp"));
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("userId")) {
                                if (jsonObject.has("token")){
                                    SPUtil.setLoginInfo(LoginActivity.this
                                            ,jsonObject.getString("userId")
                                            ,jsonObject.getString("organName")
                                            ,jsonObject.getString("token"));
                                }else{
                                    SPUtil.setLoginInfo(LoginActivity.this
                                            ,jsonObject.getString("userId")
                                            ,jsonObject.getString("organName")
                                            ,null);
                                }

                                // Sent only after the session has been stored.
                                handler.sendEmptyMessage(1);
                            }else{
                                Message message = Message.obtain();
                                message.obj = "未返回用户信息";
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }else if (json.getInt("code") == 300) {
                            // For code 300, data decodes to an error text for the toast; a null
                            // decode sends what 2 without text.
                            String str = HttpConfig.getDecodeReq(json.getString("data"),json.getString("timestamp"));
                            if(str != null ){
                                Message message = Message.obtain();
                                message.obj = str;
                                message.what = 2;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // Any other code only re-enables the button and dismisses the dialog.
                            handler.sendEmptyMessage(2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.obj = e.getMessage();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the request are only logged; no handler message follows, so
            // the dialog stays open.
            e.printStackTrace();
        }
    }

    /**
     * Main-thread handler for both login and update messages. 1 dismisses the dialog, opens
     * HomeActivity and finishes so Back does not return here. 2 re-enables the login button,
     * toasts obj when present and dismisses the dialog. Codes 100 to 300 drive the VersionDiloag
     * as in HomeActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
                case 2:
                    findViewById(R.id.bt_login).setEnabled(true);
                    if (msg.obj != null) {
                        ToastUtil.show(msg.obj.toString());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 100:
                    alertDialog = VersionDiloag.show((VersionInfo) msg.obj, LoginActivity.this, handler);
                    break;
                case 200:
                    // Progress and button updates are dropped until a 100 message has created
                    // alertDialog.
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
                    VersionUtil.install(LoginActivity.this,msg.obj.toString());
                break;
            }
        }
    };

    private AlertDialog alertDialog;

    public void checkVersion() {

        // Forwards the version result as what 100 so the handler builds the dialog on the main
        // thread.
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

    /**
     * Millisecond timestamps of the current run of quick taps, on the app name and on the version
     * label respectively.
     */
    private List<Long> checkList = new LinkedList<>();
    private List<Long> checkList2 = new LinkedList<>();

    @Override
    public void vpnLogout() {
        startActivity(new Intent(this,VpnLoginActivity.class));
        finish();
    }

    @Override
    public void deviceScanCode(String code) {

    }
}

/*
 * Runs the VPN login screen. On creation it checks for an app update and asks the gateway service
 * to set the gateway on the configured port. Only a successful gateway callback shows the login
 * button and registers this activity for auth-state events. Tapping login starts a user-password
 * auth, and the auth-state callback answers each further challenge until success opens the home or
 * login screen and finishes this activity. Update progress reaches the screen through a Handler
 * keyed by what codes, all sharing the alertDialog field, while hidden seven-tap gestures reveal
 * the port selector or open settings.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aioxpda.R;
import com.example.sc.ui.bean.VersionInfo;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.AuthTypeUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.ToastUtil;
import com.example.sc.ui.utils.VersionUtil;
import com.example.sc.ui.utils.VpnConfig;
import com.example.sc.ui.view.LoadingDialog;
import com.example.sc.ui.view.VersionDiloag;
import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;

import java.util.LinkedList;
import java.util.List;

public class VpnLoginActivity extends AppCompatActivity implements VSGService.SetGatewayInfoListener, AuthStateManager.AuthStateListener {
    private TextView tv_sn, tv_name, tv_pwd, tv_version, tv_vpn_msg;
    private RadioGroup radioGroup;
    /**
     * Used only as a prefix for the console prints in the auth callbacks.
     */
    private String TAG = "Vpn日志";
    /**
     * Set when message 100 builds the update dialog; messages 200 and 201 read it and do nothing
     * while it is still null.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_vpn_login);
        initView();
        click();
        checkVersion();
        // The listener is registered before the request so the result callback reaches this
        // activity; finish() or onDestroy unregisters it again.
        VSGService.getInstance().registerSetGatewayInfoListener(this);
        // The port is read from the static VpnConfig.port, which the radio group rewrites before
        // repeating this same request.
        VSGService.getInstance().setGatewayInfo("203.0.113.10", VpnConfig.port);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String serialNumber = Build.SERIAL;
        // When Build.SERIAL reports "unknown" the ANDROID_ID is used instead, and a null or
        // "unknown" id becomes empty, so the label then reads "SN号::" followed by the model.
        if ("unknown".equals(serialNumber)) {
            serialNumber = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (serialNumber == null || "unknown".equals(serialNumber))
                serialNumber = "";
        }
        tv_sn.setText("SN号:" + serialNumber + ":" + Build.MODEL);
        // A base URL without https marks the build as the test environment in the version label.
        if (HttpConfig.getUrl().startsWith("https"))
            tv_version.setText("V1.0.3");
        else
            tv_version.setText("测试环境：V1.0.3");
    }

    private void initView() {
        tv_sn = findViewById(R.id.tv_sn);
        tv_name = findViewById(R.id.tv_name);
        tv_pwd = findViewById(R.id.tv_pwd);
        tv_version = findViewById(R.id.tv_version);
        tv_vpn_msg = findViewById(R.id.tv_vpn_msg);
        radioGroup = findViewById(R.id.rg_type);

        // Seven quick taps on the app name reveal the gateway selection and serial number
        findViewById(R.id.tv_app_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long oldCheck;
                // With no earlier tap, oldCheck is 0, so the gap is huge and the list is cleared
                // before the first timestamp is added.
                if (checkList.size() < 1)
                    oldCheck = 0;
                else
                    oldCheck = checkList.get(checkList.size() - 1);
                long newCheck = System.currentTimeMillis();
                // A gap over 300 ms restarts the count, so seven taps each within 300 ms of the
                // previous one are needed; taps at 0, 200, 400 … 1200 ms reach seven entries.
                if ((newCheck - oldCheck) > 300) {
                    checkList.clear();

                }
                checkList.add(newCheck);
                // The list is not cleared here, so every further quick tap sets the same
                // visibility again with no other effect.
                if (checkList.size() >= 7) {
                    findViewById(R.id.rg_type).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_sn).setVisibility(View.VISIBLE);
                }
            }
        });
        // Seven quick taps on the version open the settings screen
        findViewById(R.id.tv_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long oldCheck;
                if (checkList2.size() < 1)
                    oldCheck = 0;
                else
                    oldCheck = checkList2.get(checkList2.size() - 1);
                long newCheck = System.currentTimeMillis();
                if ((newCheck - oldCheck) > 300) {
                    checkList2.clear();

                }
                checkList2.add(newCheck);
                // The list is not cleared after opening settings, so each extra quick tap past the
                // seventh starts another SettingActivity.
                if (checkList2.size() >= 7) {
                    Intent intent = new Intent(VpnLoginActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void click() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // rg_type_1 selects port 1443 and rg_type_2 port 2443; any other id leaves the
                // port unchanged but still repeats the gateway request.
                if (i == R.id.rg_type_1)
                    VpnConfig.port = 1443;
                if (i == R.id.rg_type_2)
                    VpnConfig.port = 2443;

                // The button stays hidden until the new gateway request reports success.
                findViewById(R.id.bt_login).setVisibility(View.INVISIBLE);
                tv_vpn_msg.setText("");
                // Unregistering before registering keeps a single registration of this activity
                // when the port is changed several times.
                VSGService.getInstance().unregisterSetGatewayInfoListener(VpnLoginActivity.this);
                VSGService.getInstance().registerSetGatewayInfoListener(VpnLoginActivity.this);
                VSGService.getInstance().setGatewayInfo("203.0.113.10", VpnConfig.port);
            }
        });
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty and shows
                // a prompt instead of authenticating.
                if (tv_name.getText().toString().trim().length() < 1)
                    ToastUtil.show("请输入VPN账号");
                else if (tv_pwd.getText().toString().trim().length() < 1)
                    ToastUtil.show("请输入VPN密码");
                else {
                    // The dialog is kept in a field so authFailedCallback can dismiss it, and the
                    // button stays disabled until a failure enables it again.
                    dialog = new LoadingDialog(VpnLoginActivity.this);
                    dialog.show();
                    findViewById(R.id.bt_login).setEnabled(false);
                    // This call passes true, while the follow-up auth steps in authSuccessCallback
                    // pass false.
                    AuthTypeUtil.userPasswordAuth(true, tv_name.getText().toString().trim(), tv_pwd.getText().toString().trim());
                }
            }
        });
    }

    public void checkVersion() {
        VersionUtil.checkVersion(true, new VersionUtil.VersionListener() {
            @Override
            public void msg(VersionInfo info) {
                // The result is not shown here; it is posted with what 100 so the dialog is built
                // inside handleMessage.
                Message message = Message.obtain();
                message.obj = info;
                message.what = 100;
                handler.sendMessage(message);
            }
        });
    }


    private LoadingDialog dialog;
    /**
     * Timestamps of recent taps, one list for each hidden gesture, used by the click listeners in
     * initView.
     */
    private List<Long> checkList = new LinkedList<>();
    private List<Long> checkList2 = new LinkedList<>();

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void finish() {
        // Both listeners are removed before finishing so the gateway and auth services stop
        // calling back into this activity.
        VSGService.getInstance().unregisterSetGatewayInfoListener(this);
        AuthStateManager.getStateManager().unregisterListener(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also when the activity ends without finish(), as on a rotation.
        VSGService.getInstance().unregisterSetGatewayInfoListener(this);
        AuthStateManager.getStateManager().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void setGatewayInfoCallback(VSGService.SetGatewayInfoRetCode setGatewayInfoRetCode) {
        // Every failure code hides the login button and shows a reason; an unlisted code falls to
        // default and leaves the screen unchanged.
        switch (setGatewayInfoRetCode) {
            case SETGATEWAYINFO_SUCCESS:
                findViewById(R.id.bt_login).setVisibility(View.VISIBLE);
                tv_vpn_msg.setText("");
                // Auth-state events are only subscribed once the gateway has been set
                // successfully.
                initVpn();
                break;

            case SETGATEWAYINFO_RESOLVE_FAILED:
                findViewById(R.id.bt_login).setVisibility(View.INVISIBLE);
                tv_vpn_msg.setText("温馨提示: 网关解析域名失败");
                break;

            case SETGATEWAYINFO_MIDDLE_ATTACK:
                findViewById(R.id.bt_login).setVisibility(View.INVISIBLE);
                tv_vpn_msg.setText("温馨提示: 响应非法，可能存在中间人攻击");
                break;

            case SETGATEWAYINFO_UNREACHABLE:
                findViewById(R.id.bt_login).setVisibility(View.INVISIBLE);
                tv_vpn_msg.setText("温馨提示: 网关不可达");
                break;
            default:
                break;
        }

    }

    public void initVpn() {
        // Unregistering first means a repeated gateway success, for example after a port change,
        // leaves one registration of this activity.
        AuthStateManager.getStateManager().unregisterListener(this);
        AuthStateManager.getStateManager().registerListener(this);
    }

    /**
     * Code 100 shows the update dialog, 200 shows download progress from arg1, 201 disables the
     * confirm button, and 300 installs from the value in obj; the dialog receives this handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    alertDialog = VersionDiloag.show((VersionInfo) msg.obj, VpnLoginActivity.this, handler);
                    break;
                case 200:
                    if (alertDialog != null) {
                        ProgressBar progressBar = alertDialog.findViewById(R.id.pb_bar);
                        // arg1 is used both as the bar value and as the percent text, so an arg1
                        // of 45 shows "45%".
                        progressBar.setProgress(msg.arg1);
                        TextView tv_progress = alertDialog.findViewById(R.id.tv_progress);
                        tv_progress.setText(msg.arg1 + "%");
                    }
                    break;
                case 201:
                    if (alertDialog != null) {
                        TextView tv_sure = alertDialog.findViewById(R.id.bt_sure);
                        tv_sure.setEnabled(false);
                        tv_sure.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                    break;
                case 300:
                    VersionUtil.install(VpnLoginActivity.this, msg.obj.toString());
                    break;

            }

        }
    };

    @Override
    public void authSuccessCallback(AuthStateManager.AuthState authState, String s) {
        System.out.println(TAG + ": ----state:" + authState + ",msg:" + s);
        // The NEED_* states each start the matching auth step, so one login can pass through
        // several challenges before AUTH_SUCCESS arrives.
        switch (authState) {
            case NEED_PASSWORD_AUTH:
                AuthTypeUtil.userPasswordAuth(false, tv_name.getText().toString().trim(), tv_pwd.getText().toString().trim());
                break;
            case NEED_CERT_AUTH:
                AuthTypeUtil.certificateAuth(false);
                break;
            case NEED_TERMINAL_AUTH:
                AuthTypeUtil.terminalAuth(false);
                break;
            case NEED_COMMIT_TERMINAL_INFO:
                AuthTypeUtil.commitTerminalInfoAuth(false);
                break;
            case AUTH_SUCCESS:

                Toast.makeText(getApplicationContext(), "认证成功", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // A stored login id that is non-null and not blank leads to HomeActivity;
                // otherwise, including an id of only spaces, LoginActivity is opened.
                String localId = SPUtil.getLoginInfo(this);
                if (localId != null && localId.trim().length() >= 1)
                    startActivity(new Intent(VpnLoginActivity.this, HomeActivity.class));
                else
                    startActivity(new Intent(VpnLoginActivity.this, LoginActivity.class));
                // finish() also unregisters both listeners, so no further auth events reach this
                // activity.
                VpnLoginActivity.this.finish();
                break;
            case GET_INTERGRATION_XML_SUCCESS:
                Toast.makeText(getApplicationContext(), "获取资源成功", Toast.LENGTH_SHORT).show();
                // Beyond the toast, no further action follows when there is no accessible
                // resource.
                if (!VSGService.getInstance().isHaveAccessResource()) {
                    Toast.makeText(getApplicationContext(), "没有可访问的资源", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void authFailedCallback(int i, String s) {
        // The dialog may be null when the failure comes from a step not started by the login
        // button, so it is checked first.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        findViewById(R.id.bt_login).setEnabled(true);
        // The error code is printed in hex next to the service's message.
        System.out.println(TAG + ": errcode:" + Integer.toHexString(i) + ",errmsg:" + s);
        // Two specific codes get fixed messages; any other failure shows the message text s
        // supplied by the service.
        switch (i) {
            case -2147483628:
                Toast.makeText(getApplicationContext(), "用户会话超时，请重新登录!", Toast.LENGTH_SHORT).show();
                break;

            case -1879048196:
                Toast.makeText(getApplicationContext(), "网关不可达!", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                break;

        }
    }
}

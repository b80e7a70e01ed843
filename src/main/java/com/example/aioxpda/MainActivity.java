/*
 * Runs the app's launch screen, which covers device activation, login, region and role choice, and
 * self-update. Activation sends the device serial to a server through setnadata and getsnisok.
 * Login sends stored or typed credentials through getdata. The version check in getcode can end in
 * DownloadTask fetching an APK that update checks and installs. Every network call runs on its own
 * background thread and posts its result by a what-code or object to one of three Handlers on the
 * main thread, which change the UI and SharedPreferences. On every launch after the first, one()
 * replays the saved state, then either auto-logs in or runs the version check, and that check
 * auto-logs in when no newer version exists.
 */
package com.example.aioxpda;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.Tools;
import com.example.view.CommonProgressDialog;
import com.google.gson.Gson;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.example.utils.HttpUtils.encodeParam;

public class MainActivity extends AppCompatActivity {
    String umima;
    String uname;
    private Button button;
    private String pname;
    private String mima;
    /**
     * Request URL reused by the login button, one() and getVersion; each of them overwrites it
     * just before calling getdata.
     */
    private String path = "";
    /**
     * The activity itself, kept so that inner listeners, handlers and the download task can reach
     * Context methods without qualifying MainActivity.this.
     */
    private MainActivity content;
    private TextView bbgx;
    int state;
    private CommonProgressDialog pBar;
    private TextView dangqian;
    private TextView qylx;
    private Button qiehuan;
    /**
     * Version string from the first update entry, set in handler2 and parsed in getVersion; it
     * must be set before getVersion runs.
     */
    private String listcode;
    private String address;
    int vision;
    private String ro;
    private SharedPreferences sharo;
    private String roid;
    /**
     * Region id returned by getclass; one() treats null as "no region chosen" and maps "1" to "7"
     * onto the region label.
     */
    private String dqdzj = "";
    private String ip;
    private Button settypeqy;
    private String code;
    private Button setintent;
    private String dizhi;
    private String useridx;
    TextView sncode;
    private String SerialNumber;
    /**
     * Request code that ties the AndPermission storage request in onPostExecute to the getMultiYes
     * and getMultiNo callbacks below.
     */
    private static final int REQUEST_CODE_PERMISSION_SD = 101;
    /**
     * Request code for the settings screen opened from getMultiNo; onActivityResult matches on it
     * to retry the version check.
     */
    private static final int REQUEST_CODE_SETTING = 300;
/**
 * Fixed file name under external storage that is shared by DownloadTask, which writes it, and
 * update(), which checks and installs it.
 */
private static final String   DOWNLOAD_NAME="channelWe";
    /**
     * Editor for the "role" preferences that each dialog replaces before it shows, so the item
     * listener commits to the dialog that opened it.
     */
    private SharedPreferences.Editor dialogEditor;
    /**
     * Update entries parsed by getcode on a worker thread and reassigned from the list carried in
     * handler2's message.
     */
    private List<updatabean.MessageBean> uparr = new ArrayList<>();

   /**
    * Runs on the main thread; getcode posts the string "se" here when the version endpoint replies
    * with a JSON statusCode other than "200", and this shows a not-logged-in toast.
    */
   private     Handler handler3= new Handler(){
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           String obj = (String) msg.obj;
           if (obj.equals("se")) {
               ToastCustom.getInstance(content).show("当前未登录！", 1000);
           }
       }
   };
    private String banb;
    /**
     * Receives the update list from getcode and expects at least one entry, because only index 0
     * supplies the version and download address. It then compares the server version with the
     * installed one in getVersion.
     */
    Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            uparr = (List<updatabean.MessageBean>) msg.obj;
            listcode = uparr.get(0).getVersion();
            address = uparr.get(0).getAddress();
            ToastCustom.getInstance(content).show(listcode+"#"+address,1000);
            int version = Tools.getVersion(content);
            getVersion(version);
        }
    };
    LinearLayout dlxx;
    LinearLayout shxx;
    Button shuaxin;
    Button yz;
    private String ischicked;
    private String mess;
   TextView isoktext;
    EditText sqm;
    private String svValue;
    private EditText name;
    private EditText   password;

    /**
     * Main-thread dispatcher for the worker threads: 1 is a login reply with a 200 status, 2 is
     * any other login reply, 3 is a refresh result, 4 is a validation result, and 5 is a server
     * error message from refresh or validation.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String status = msg.getData().getString("st");
                    String userId = msg.getData().getString("user");
                    // The server's message text must equal this exact success string; a 200 status
                    // with any other message is still shown as wrong credentials.
                    if ("登录成功".equals(status)) {
                        ToastCustom.getInstance(content).show("登录成功了", 1000);
                        // The stored userid is what one() checks on the next launch to choose the
                        // version check over a fresh login.
                        SharedPreferences role = content.getSharedPreferences("USER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = role.edit();
                        edit.putString("userid", userId);
                        edit.commit();
                        Intent intent = new Intent(MainActivity.this, ZhuyeActivity.class);
                        startActivity(intent);
                    } else {
                        ToastCustom.getInstance(content).show("用户名或密码输入错误", 1000);
                    }
                    break;
                case 2:
                    ToastCustom.getInstance(content).show("用户名或密码输入错误", 1000);
                    break;
                case 3:
                     mess = msg.getData().getString("mess");
                     ischicked = msg.getData().getString("ischicked");
                     svValue = msg.getData().getString("svValue");
                         dlxx.setVisibility(View.INVISIBLE);
                         shxx.setVisibility(View.VISIBLE);
                         isoktext.setText(mess);
                         sqm.setText(svValue);
                    ToastCustom.getInstance(content).show(mess, 1000);
                   // A new listener replaces the old one on each refresh, so the 10-second click
                   // guard restarts after every refresh, and the click uses the ischicked and
                   // svValue from the latest refresh.
                   yz.setOnClickListener(new NoDoubleClickListener() {
                       @Override
                       protected void onNoDoubleClick(View v) {
                           // An isCheck value of "2" blocks validation; any other value sends the
                           // serial and the activation value to the validate endpoint.
                           if (ischicked.equals("2")){
                               Toast.makeText(content,"审核还没通过，请联系管理员",Toast.LENGTH_LONG).show();
                           }else {
                               String path = "http://203.0.113.1/wechat/validateSn.action?sn=" + SerialNumber + "&enType=1&snValue=" + svValue;
                               getsnisok(path);

                           }
                       }
                   });
                    break;
                case 4:
                  String   messok =msg.getData().getString("messok");
                    // Only the exact success text switches back to the login panel and saves the
                    // value; any other 200 reply leaves the activation panel showing.
                    if (messok.equals("验证成功")){
                        Toast.makeText(content,"验证成功",Toast.LENGTH_LONG).show();
                        dlxx.setVisibility(View.VISIBLE);
                        shxx.setVisibility(View.GONE);
                        // Saving svValue here marks the device as activated, because one() treats
                        // the default "1" in this file as not yet activated.
                        SharedPreferences isoknum = content.getSharedPreferences("isoknum", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = isoknum.edit();
                        edit.putString("svvalue",svValue);
                        edit.commit();

                    }
                    break;
                    case 5:
                        String  mess2 = msg.getData().getString("mess2");
                        Toast.makeText(content,mess2,Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            builder.detectFileUriExposure();}
        getSupportActionBar().hide();
        content = MainActivity.this;
        state = 1;
    // The role is read with a default of "1" and written straight back, so the "roleid" key exists
    // from the first launch on; roid below reads the same key.
    SharedPreferences rosh = content.getSharedPreferences("role",Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = rosh.edit();
        ro = rosh.getString("roleid", "1");
        edit.putString("roleid", ro);
        edit.commit();
        // ip is the base prefix for every login and version URL built later, and dqdzj is the
        // region id used in the refresh URL and in one().
        getclass getclass = new getclass(content);
        ip = getclass.getip();
        dqdzj = getclass.getdq();
        name = (EditText) findViewById(R.id.pname);
        password = (EditText) findViewById(R.id.passwrod);
        button = (Button) findViewById(R.id.button);
        bbgx = (TextView) findViewById(R.id.bbgx);
        // The installed version number shown in the label is the same value that getVersion later
        // compares with the server's version.
        vision = Tools.getVersion(content);
        bbgx.setText("当前版本" + vision + ",点击更新");
        dangqian = (TextView) findViewById(R.id.dagnqian);
        qylx = (TextView) findViewById(R.id.qylx);
        qiehuan = (Button) findViewById(R.id.qiehuan);
        shxx = (LinearLayout) findViewById(R.id.shxx);
        dlxx = (LinearLayout) findViewById(R.id.dlxx);
         isoktext=(TextView) findViewById(R.id.isoktext);
        sqm = (EditText) findViewById(R.id.sqm);
        shuaxin = (Button) findViewById(R.id.h5fhe);
        yz = (Button) findViewById(R.id.yz);
        sncode = (TextView) findViewById(R.id.sncode);
        settypeqy = (Button) findViewById(R.id.settypeqy);
        setintent = (Button) findViewById(R.id.setintent);
        qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                godialog();
            }
        });
        settypeqy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectcsh();
            }
        });
setintent.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        godialog2();

    }
});
        sharo= content.getSharedPreferences("role",Context.MODE_PRIVATE);
         roid = sharo.getString("roleid","");
        Tools.getVersion(content);
        // The hardware serial identifies the device in both the refresh URL and the validate URL.
        SerialNumber = Build.SERIAL;
        sncode.setText("sn号："+SerialNumber);
        // one() must run after every view and roid are set, because it toggles the panels, fills
        // the labels and may start a login straight away.
        one();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pname = name.getText().toString();
                mima = password.getText().toString();
                if (TextUtils.isEmpty(pname)) {
                    ToastCustom.getInstance(content).show("请输入用户名", 1000);
                    return;
                }
                if (TextUtils.isEmpty(mima)) {
                    ToastCustom.getInstance(content).show("请输入密码", 1000);
                    return;
                }
                // The credentials are saved before the request, so one() can replay them on the
                // next launch even if this login fails.
                SharedPreferences qdxx = content.getSharedPreferences("QDX", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = qdxx.edit();
                edit.putString("name", pname);
                edit.putString("password", mima);
                edit.commit();
                // Role "1" uses the manu-prefixed login action and every other role uses the plain
                // one; one() and getVersion make the same choice.
                if (roid.equals("1")) {
                    path = ip + "manuLoginDialogAjax.action?loginName=" + encodeParam(pname) + "&password=" + encodeParam(mima);
                } else {
                    path = ip + "loginDialogAjax.action?loginName=" + encodeParam(pname) + "&password=" + encodeParam(mima);
                }
                getdata(path);
            }
        });
        // The double-click guard lets a refresh through at most once every 10 seconds, since each
        // refresh is a network call with a 15-second timeout.
        shuaxin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            String    shuaxinpath="http://203.0.113.1/wechat/getCheckBySn.action?sn="+SerialNumber+"&enType=1&provinceId="+dqdzj;
                setnadata(shuaxinpath);
            }
        });

        //版本更新
        bbgx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The userid is re-read at click time, so a login that succeeded after launch is
                // included in the version request.
                useridx = content.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userid", "");
                String  banb = ip+"dirPCVersion.action?versionNum=1&curUserId="+useridx;
                getcode(banb);
            }

        });


        findViewById(R.id.gobutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, printActivity.class);
                startActivity(intent);
            }
        });
    }




    /**
     * Fetches the version list on a new thread. Only an HTTP 200 reply is parsed, and any other
     * HTTP code or an exception posts nothing, so the UI stays silent. A JSON statusCode of "200"
     * goes to handler2, and any other value goes to handler3.
     */
    private void getcode(String banb) {
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(banb);
                    con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5000);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(5000);
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = con.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        while ((len = inputStream.read(bytes)) != -1) {
                            byteArrayOutputStream.write(bytes, 0, len);
                        }
                        // ByteArrayOutputStream.toString decodes with the platform default
                        // charset, which is UTF-8 on Android.
                        String sn = byteArrayOutputStream.toString();
                        System.out.println(sn);
                        JSONObject jsonObject = new JSONObject(sn);
                        String statusCode = jsonObject.getString("statusCode");
                        if ("200".equals(statusCode)) {
                            Gson gson = new Gson();
                            // Gson maps the whole body onto updatabean, whose message list holds
                            // the entries handler2 reads.
                            updatabean updatabean = gson.fromJson(sn, updatabean.class);
                            uparr = updatabean.getMessage();
                            Message message = new Message();
                            message.obj = uparr;
                            handler2.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = "se";
                            handler3.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Restores state on launch. The first run only clears the flag and skips everything else.
     * Later runs ask for a region if none is set, show either the activation or the login panel,
     * fill the region and role labels, and then log in or check the version depending on whether a
     * userid is stored.
     */
    private void one() {
        SharedPreferences sh = getSharedPreferences("baasq1saa2a", Context.MODE_PRIVATE);
        // The flag defaults to true, so a missing key counts as the first run; it is committed as
        // false at once, before any other work.
        boolean isFirstRun = sh.getBoolean("isFirstRun", true);
        SharedPreferences.Editor edit1 = sh.edit();
        if (isFirstRun) {
            edit1.putBoolean("isFirstRun", false);
            edit1.commit();
        } else {
            SharedPreferences isoknum = content.getSharedPreferences("isoknum", Context.MODE_PRIVATE);
            String svvalue = isoknum.getString("svvalue", "1");
            // With no region there is no usable refresh URL, so the region dialog opens and the
            // rest is skipped; picking a region restarts the app.
            if(dqdzj==null){
                Toast.makeText(content,"请选择地区",Toast.LENGTH_SHORT).show();
                godialog();
                return;
                
            }
            // The default "1" means no activation value was ever saved by handler case 4, so the
            // activation panel stays and the user is asked to refresh.
            if (svvalue.equals("1")) {
                Toast.makeText(content, "请点击刷新", Toast.LENGTH_LONG).show();
            } else {
                dlxx.setVisibility(View.VISIBLE);
                shxx.setVisibility(View.GONE);
            }
            // Each id from "1" to "7" matches the godialog item at index id minus 1, for example
            // "4" is index 3, the fourth item; an unknown id leaves the label unchanged.
            if(dqdzj==null){
                dangqian.setText("当前:");
            }else if (dqdzj.equals("1")) {
                dangqian.setText("当前：北京");
            } else if (dqdzj.equals("2")) {
                dangqian.setText("当前：郑州");
            } else if (dqdzj.equals("3")) {
                dangqian.setText("当前：广东（互联网+vpn）");
            } else if (dqdzj.equals("4")) {
                dangqian.setText("当前：四川");
            } else if (dqdzj.equals("5")) {
                dangqian.setText("当前：乌鲁木齐");
            } else if (dqdzj.equals("6")) {
                dangqian.setText("当前：青海");
            } else if(dqdzj.equals("7")){
                dangqian.setText("当前：广东（政务网）");
            }

            // Role "3" has a label here, but selectcsh only writes "1" or "2".
            if (roid.equals("1")) {
                qylx.setText("生产企业");
            } else if (roid.equals("2")) {
                qylx.setText("配送企业");
            } else if (roid.equals("3")) {
                qylx.setText("接种门诊");
            }
            SharedPreferences qdx = content.getSharedPreferences("QDX", Context.MODE_PRIVATE);
            uname = qdx.getString("name","");
            umima = qdx.getString("password","");
            SharedPreferences user = content.getSharedPreferences("USER", Context.MODE_PRIVATE);
            useridx = user.getString("userid","");

            // With no stored userid the saved credentials are sent straight to login. Otherwise
            // the version check runs first, and getVersion logs in afterwards unless an update is
            // offered.
            if("".equals(useridx)){
                if (roid.equals("1")) {
                    path = ip + "manuLoginDialogAjax.action?loginName="+encodeParam(uname)+"&password=" + encodeParam(umima);
                } else {
                    path = ip + "loginDialogAjax.action?loginName="+encodeParam(uname)+"&password=" + encodeParam(umima);
                }
                getdata(path);
            }else {
                String banb = ip + "dirPCVersion.action?versionNum=1&curUserId=" + useridx;
                getcode(banb);
            }
        }
    }

    /**
     * Shows all seven regions; the chosen region id is written under "bjid" in the "role"
     * preferences, and the app then restarts so onCreate rebuilds everything.
     */
    private void godialog() {
        LinearLayout ll = new LinearLayout(content);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv1 = new TextView(content);
        TextView tv2 = new TextView(content);
        String[] items = new String[]{"北京", "郑州", "广东（互联网+vpn）", "四川", "乌鲁木齐", "青海", "广东（政务网）"};
        ll.addView(tv1);
        ll.addView(tv2);
        SharedPreferences role2 = content.getSharedPreferences("role", Context.MODE_PRIVATE);
        dialogEditor = role2.edit();
       
        // 创建一个Dialog
        new android.app.AlertDialog.Builder(content)
                .setTitle("参数设置")
                // 将线性布局添加到dialog中
                .setView(ll)

                // 创建一个列表选单，并设置项目事件
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is the item index plus one, for example which 2 stores "3"; these
                        // ids match the labels set in one().
                        if (which == 0) {
                            dialogEditor.putString("bjid", "1");

                        } else if (which == 1) {
                           dialogEditor.putString("bjid", "2");
                          

                        } else if (which == 2) {
                           dialogEditor.putString("bjid", "3");
                           

                        }
                        else if (which == 3) {
                            dialogEditor.putString("bjid", "4");


                        }
                        else if (which == 4) {
                            dialogEditor.putString("bjid", "5");


                        }
                        else if (which == 5) {
                            dialogEditor.putString("bjid", "6");
                           

                        }
                        else if (which == 6) {
                            dialogEditor.putString("bjid", "7");
                        }
                        // commit writes to disk synchronously, so the value is saved before
                        // restartApplication relaunches the activity.
                        dialogEditor.commit();
                        restartApplication();
                    }
                }).show();
    }
    /**
     * Same as godialog but limited to the two Guangdong entries, which store the same ids "3" and
     * "7" as in the full list.
     */
    private void godialog2() {
        LinearLayout ll = new LinearLayout(content);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv1 = new TextView(content);
        TextView tv2 = new TextView(content);
        String[] items = new String[]{"广东（互联网+vpn）","广东（政务网）"};
        ll.addView(tv1);
        ll.addView(tv2);
        SharedPreferences role2 = content.getSharedPreferences("role", Context.MODE_PRIVATE);
        dialogEditor = role2.edit();

        // 创建一个Dialog
        new android.app.AlertDialog.Builder(content)
                .setTitle("参数设置")
                // 将线性布局添加到dialog中
                .setView(ll)

                // 创建一个列表选单，并设置项目事件
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialogEditor.putString("bjid", "3");
                        }else  if(which==1){
                            dialogEditor.putString("bjid","7");
                        }
                        dialogEditor.commit();
                        restartApplication();
                    }
                }).show();
    }

    /**
     * Chooses the role: index 0 stores roleid "1" and index 1 stores "2", which selects the login
     * endpoint and the role label after the restart.
     */
    private void selectcsh() {
        LinearLayout ll = new LinearLayout(content);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv1 = new TextView(content);
        TextView tv2 = new TextView(content);
        String[] items = new String[]{"生产企业", "配送企业"};
        ll.addView(tv1);
        ll.addView(tv2);
        SharedPreferences role2 = content.getSharedPreferences("role", Context.MODE_PRIVATE);
        dialogEditor = role2.edit();

        // 创建一个Dialog
        new android.app.AlertDialog.Builder(content)
                .setTitle("参数设置")
                // 将线性布局添加到dialog中
                .setView(ll)

                // 创建一个列表选单，并设置项目事件
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialogEditor.putString("roleid", "1");

                        } else if (which == 1) {
                            dialogEditor.putString("roleid", "2");

                        }
                        dialogEditor.commit();
                        restartApplication();
                    }
                }).show();
    }

    /**
     * Logs in on a new thread with 5-second timeouts. An HTTP reply other than 200 and any
     * exception post nothing, so the user sees no toast. A JSON statusCode of "200" posts what 1
     * with the message and userId, and anything else posts what 2.
     */
    private void getdata(String path) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(path);
                    con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5000);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(5000);
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = con.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        while ((len = inputStream.read(bytes)) != -1) {
                            byteArrayOutputStream.write(bytes, 0, len);
                        }
                        String sn = byteArrayOutputStream.toString();
                        System.out.println(sn);
                        JSONObject jsonObject = new JSONObject(sn);
                        // The top-level "message" must be a string here; the cast throws
                        // ClassCastException, which none of these catch blocks handle, if the
                        // server sends another type.
                        String message = (String) jsonObject.get("message");
                        String statusCode = jsonObject.getString("statusCode");
                        if ("200".equals(statusCode)) {
                            Object confirmMsg = jsonObject.get("confirmMsg");
                            // On success "confirmMsg" must be a JSON object holding a string
                            // userId, which handler case 1 stores.
                            String   userId = (String) ((JSONObject) confirmMsg).get("userId");
                            Message message2 = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("st", message);
                            bundle.putString("user",userId);
                            message2.setData(bundle);
                            message2.what = 1;
                            handler.sendMessage(message2);
                        } else {
                            Message message1 = new Message();// 提示用户账号密码输入错误
                            message1.what = 2;
                            handler.sendMessage(message1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Asks the server for the device's activation state on a new thread with 15-second timeouts.
     * On a 200 status the reply's "message" is an object whose text, isCheck and svValue go to
     * handler case 3. Otherwise "message" is a string shown through case 5.
     */
    private void setnadata(String path) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(path);
                    con = (HttpURLConnection) url.openConnection();
                    // The 15-second connect and read timeouts here and in getsnisok are three
                    // times the 5 seconds used for login and version checks.
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(15000);
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = con.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        while ((len = inputStream.read(bytes)) != -1) {
                            byteArrayOutputStream.write(bytes, 0, len);
                        }
                        String sn = byteArrayOutputStream.toString();
                        JSONObject jsonObject = new JSONObject(sn);
                        String statusCode = jsonObject.getString("statusCode");
                        if ("200".equals(statusCode)) {
                            Object message = jsonObject.get("message");
                            String mess = (String) ((JSONObject) message).get("message");
                            String ischicked = (String) ((JSONObject) message).get("isCheck");
                            String svValue = (String) ((JSONObject) message).get("svValue");
                            Message message1 = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("mess",mess);
                            bundle.putString("ischicked",ischicked);
                            bundle.putString("svValue",svValue);
                            message1.setData(bundle);
                            message1.what=3;
                            handler.sendMessage(message1);
                            } else {
                            Message message = new Message();
                            String message1 = jsonObject.getString("message");
                            Bundle bundle = new Bundle();
                            bundle.putString("mess2", message1);
                            message.setData(bundle);
                            message.what = 5;
                            handler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Sends the serial and activation value for validation on a new thread. On a 200 status the
     * message text goes to handler case 4, which compares it with the exact success string.
     * Otherwise it goes to case 5 as a toast.
     */
    private void getsnisok(String path) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(path);
                    con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(15000);
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = con.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        while ((len = inputStream.read(bytes)) != -1) {
                            byteArrayOutputStream.write(bytes, 0, len);
                        }
                        String sn = byteArrayOutputStream.toString();
                        System.out.println(sn);
                        JSONObject jsonObject = new JSONObject(sn);
                        String statusCode = jsonObject.getString("statusCode");
                        if ("200".equals(statusCode)) {
                            String message = (String) jsonObject.get("message");
                            Message message1 = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("messok",message);
                            message1.setData(bundle);
                            message1.what=4;
                            handler.sendMessage(message1);
                           } else {

                            Message message = new Message();
                            String message1 = jsonObject.getString("message");
                            Bundle bundle = new Bundle();
                            bundle.putString("mess2", message1);
                            message.setData(bundle);
                            message.what = 5;
                            handler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }.start();
    }

    //版本更新
    private void getVersion(int version) {
        // The server version is parsed as a double and truncated, so "12.9" becomes 12 and is
        // compared as a whole number with the installed version code.
        int i = (int) Double.parseDouble(listcode);
            // Only a server version above the installed one, for example 13 against 12, offers the
            // update dialog, and in that case no auto-login happens.
            if (i!=version&&version<i){
                System.out.println(listcode+"v"+version);
                ShowDialog(version, listcode, "\n程序更新了\n",address);
            }else if(i!=version&&version>i){
                ToastCustom.getInstance(content).show("当前已是最新版本",1000);
                if (roid.equals("1")) {
                    path = ip + "manuLoginDialogAjax.action?loginName="+encodeParam(uname)+"&password=" + encodeParam(umima);
                } else {
                    path = ip + "loginDialogAjax.action?loginName="+encodeParam(uname)+"&password=" + encodeParam(umima);
                }
                getdata(path);

            }else {
                ToastCustom.getInstance(content).show("当前已是最新版本",1000);
                if (roid.equals("1")) {
                    path = ip + "manuLoginDialogAjax.action?loginName="+encodeParam(uname)+"&password=" + encodeParam(umima);
                } else {
                    path = ip + "loginDialogAjax.action?loginName="+encodeParam(uname)+"&password=" + encodeParam(umima);
                }
                getdata(path);
            }
    }

    /**
     * Asks the user to update. Confirming builds the progress dialog before the task starts,
     * because onPreExecute shows pBar and onProgressUpdate drives it; a null pBar there would
     * throw. Cancelling the progress dialog cancels the download task.
     */
    private void ShowDialog(int version, String newVersion, String s,String adresss) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("版本更新")
                .setMessage(s)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pBar = new CommonProgressDialog(MainActivity.this);
                        pBar.setCanceledOnTouchOutside(false);
                        pBar.setTitle("正在下载");
                        pBar.setCustomTitle(LayoutInflater.from(MainActivity.this).inflate(R.layout.title_dialog, null));
                        pBar.setMessage("正在下载");
                        pBar.setIndeterminate(true);
                        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pBar.setCancelable(true);
                        // The task downloads from the address of the first update entry, which
                        // handler2 passes through getVersion.
                        final  DownloadTask downloadTask = new DownloadTask(MainActivity.this);
                        downloadTask.execute(adresss);
                        // Cancelling the dialog interrupts the background thread, which makes the
                        // read loop return and onCancelled release the wake lock.
                        pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTask.cancel(true);
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Downloads the update APK on a background thread while holding a partial wake lock. It
     * returns null on success or cancellation and an error string otherwise; onPostExecute either
     * requests storage permission or hands off to update().
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        /**
         * Acquired in onPreExecute and released in onPostExecute or onCancelled, so the CPU keeps
         * running while the screen is off during the download.
         */
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // An HTTP code other than 200 returns a description string, which onPostExecute
                // treats like any other failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                // getContentLength returns -1 when the server sends no length; no progress is then
                // published and the bar stays indeterminate.
                int fileLength = connection.getContentLength();

                // download the file

                File file;
                // Without mounted external storage there is nowhere to write the fixed path, so
                // the task fails with a message.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return "sd卡未挂载";
                } else {
                    // Each download overwrites the same file, so update() always checks the most
                    // recent download.
                    file = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_NAME);
                    if (!file.exists() && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                }
                input = connection.getInputStream();

                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        // Returning null after a cancel does not reach onPostExecute; the finally
                        // block still closes the streams and disconnects.
                        input.close();
                        return null;
                    }
                    // Progress is bytes so far times 100 divided by the total, for example 512000
                    // of 2048000 bytes gives 25; the long multiplication keeps large files from
                    // overflowing int.
                    total += count;
                    // update progress bar
                    //当文件的大小大于0，则更新进度
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                // Any exception, including a storage write refused for lack of permission, becomes
                // the returned string, which makes onPostExecute request storage permission.
                return e.toString();
            } finally {
                // Both streams are closed on every path, and a close failure is ignored, so the
                // connection is still disconnected afterwards.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            // Null tells onPostExecute that the whole body was written to the file.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lock tag is the task's class name; PARTIAL_WAKE_LOCK keeps only the CPU awake.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            pBar.show();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first progress value switches the bar from indeterminate to a 0 to 100 scale,
            // matching the percentage computed in doInBackground.
            pBar.setIndeterminate(false);
            pBar.setMax(100);
            pBar.setProgress(progress[0]);
        }

        //在doInBackground 执行完成后，onPostExecute 方法将被  UI 线程调用，后台的计算结果将通过该方法传递到UI线程，并且在界面上展示给用户
        @Override
        protected void onPostExecute(String result) {
            // The lock is released before any branch so a failed download does not keep the CPU
            // awake.
            mWakeLock.release();
            pBar.dismiss();
            // Every failure is reported as a storage permission problem with the error text
            // attached, and the read and write permissions are requested so a later retry can
            // write the file.
            if (result != null) {
                AndPermission.with(MainActivity.this)
                        .requestCode(REQUEST_CODE_PERMISSION_SD)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .rationale(rationaleListener)
                        .send();
                Toast.makeText(context, "您未打开SD卡权限" + result, Toast.LENGTH_LONG).show();


            } else {
                // Success goes to update(), which checks the package signature before opening the
                // installer.
                update();
            }
        }

        // A cancelled task (its dialog cancelled) skips onPostExecute; the wake lock goes here.
        @Override
        protected void onCancelled() {
            // Releases the wake lock that onPreExecute acquired, so a cancelled download does not
            // keep the CPU awake.
            mWakeLock.release();
        }
    }


    // 用来跳转到自定义的权限弹窗
    private RationaleListener rationaleListener = new RationaleListener() {
        // Called by AndPermission when the user has denied the request before. Yes resumes the
        // request and no cancels it, and the cancel leads to the getMultiNo callback.
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // 这里使用自定义权限提示Dialog。
            AlertDialog.build(MainActivity.this)
                    .setTitle(R.string.title_dialog)
                    .setMessage(R.string.message_permission_rationale)
                    .setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.resume();
                        }
                    })
                    .setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.cancel();
                        }
                    }).show();
        }
    };

    /**
     * Dispatched by AndPermission for REQUEST_CODE_PERMISSION_SD once both storage permissions are
     * granted; it only confirms with a toast, and the user has to start the update again.
     */
    @PermissionYes(REQUEST_CODE_PERMISSION_SD)
    private void getMultiYes(List<String> grantPermissions) {
        Toast.makeText(this, R.string.message_post_succeed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatched when a storage permission is refused. If one was denied with "don't ask again",
     * the settings screen is offered, and coming back from it goes through onActivityResult.
     */
    @PermissionNo(REQUEST_CODE_PERMISSION_SD)
    private void getMultiNo(List<String> deniedPermissions) {
        Toast.makeText(this, R.string.message_post_failed, Toast.LENGTH_SHORT).show();
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // 用默认的提示语。
             AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING)
                    .setTitle(R.string.title_dialog)
                    .setMessage(R.string.message_permission_failed)
                    .setPositiveButton(R.string.btn_dialog_yes_permission)
                    .setNegativeButton(R.string.btn_dialog_no_permission, null)
                    .show();

        }
    }

    /**
     * 将权限请求结果交给AndPermission处理。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding the results is what makes AndPermission call the annotated getMultiYes and
        // getMultiNo methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the permission settings page reruns getVersion with the listcode kept
        // from the last check, so the update dialog appears again if the server version is still
        // newer.
        if (requestCode == REQUEST_CODE_SETTING) {
            // 你可以在这里检查你需要的权限是否被允许，并做相应的操作。
            Toast.makeText(this, R.string.message_setting_back, Toast.LENGTH_LONG).show();
            int version = Tools.getVersion(content);
            getVersion(version);
        }
    }

    /**
     * Installs the downloaded APK only if it has this app's package name and the same signatures
     * as the installed app; otherwise the file is deleted. Android 7.0 and later gets a
     * FileProvider content Uri with read permission granted, and older versions get a plain file
     * Uri.
     */
    private void update() {
     File file=new File(Environment.getExternalStorageDirectory(),DOWNLOAD_NAME);
     // A missing or unreadable file also fails the check, because getPackageArchiveInfo then
     // returns null.
     if (!isOwnPackageArchive(file)) {
         Toast.makeText(this, "安装包校验失败", Toast.LENGTH_LONG).show();
         file.delete();
         return;
     }
     Intent intent = new Intent(Intent.ACTION_VIEW);
     //版本在7.0以上是不能直接通过uri访问的
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
         //参数1：上下文， 参数2：Provider主机地址，和配置文件中保持一致， 参数3：共享的文件
         Uri uriForFile = FileProvider.getUriForFile(this, "com.example.aioxpda.fileprovider", file);
         // NEW_TASK starts the installer in its own task, and the read grant lets it open the
         // content Uri that this app's provider serves.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         intent.setDataAndType(uriForFile,"application/vnd.android.package-archive");
         startActivity(intent);
     }else {
         // Before Android 7.0 the installer can open the file path directly, so no provider or
         // permission grant is needed.
         Intent install = new Intent(Intent.ACTION_VIEW);
         install.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),DOWNLOAD_NAME)), "application/vnd.android.package-archive" );
         startActivity(install);
     }

    }

    /**
     * Returns true only when the archive parses, has the same package name as this app, and has a
     * signature array equal to the installed app's, element by element and in the same order.
     */
    private boolean isOwnPackageArchive(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // Reading the installed app's own signatures should always find the package; the catch
            // returns false if it somehow does not.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Base listener that lets a click through only when more than 10 seconds have passed since the
     * last accepted click on the same listener instance, and shows a "too fast" toast otherwise.
     * Subclasses override onNoDoubleClick.
     */
    public abstract class  NoDoubleClickListener implements View.OnClickListener{
        public static final int MIN_CLICK_DELAY_TIME=10000;
        /**
         * Starts at 0, so the first click on a new listener always passes; each listener instance
         * keeps its own time.
         */
        private long lastClickTime=0;
        @Override
        public void onClick(View v) {
            long curClickTime= Calendar.getInstance().getTimeInMillis();
            // A rejected click does not update lastClickTime, so the 10-second window is counted
            // from the last accepted click, not the last attempt.
            if ((curClickTime-lastClickTime)>MIN_CLICK_DELAY_TIME){
                lastClickTime=curClickTime;
                onNoDoubleClick(v);
            }else {
                Toast.makeText(content,"点的过快了",Toast.LENGTH_SHORT).show();
            }
        }
        protected void onNoDoubleClick(View v) {}
    }
    /**
     * Relaunches the app's launcher activity with CLEAR_TOP, so the region or role just committed
     * is loaded again through onCreate.
     */
    @SuppressLint("NewApi")
    public void restartApplication() {
        Intent intent = content.getPackageManager().getLaunchIntentForPackage(content.getPackageName());
        intent.addFlags
                (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        content.startActivity(intent);

    }
}

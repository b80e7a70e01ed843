/*
 * Serves as the main menu after login. onCreate reads the roleid and region from the "role"
 * preferences and the user id from "USER", shows the app version and, for roleid "1", hides five
 * menu controls. Some taps open another screen directly. Three buttons instead call getdata, which
 * fetches a scanId on a worker thread and posts it to handler2 with what 1, 2 or 3. handler2 then
 * opens the matching screen on the UI thread and passes the id as "scanid". Logout clears the
 * stored login data, and back is blocked by a dialog.
 */
package com.example.aioxpda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.utils.HttpUtils;
import com.example.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuyeActivity extends AppCompatActivity implements View.OnClickListener {
private Button cqbut,smbut,bfbut,thbut,saoyisao,smfwbut,plbut;
private TextView tcback;
private ZhuyeActivity content;
private String user;
private String roid;
private String ip;
private String sid;
    private LinearLayout fa1;
    private LinearLayout fa2;
    private LinearLayout fa3;
private SharedPreferences.Editor edit;
/**
 * path is rebuilt on each tap, so it only ever holds the most recent request URL.
 */
private String tid,path;
    private String scanId;
private LinearLayout bj;
    @Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_zhuye);
getSupportActionBar().hide();
content= ZhuyeActivity.this;
 bj= (LinearLayout) findViewById(R.id.bjzy);

    SharedPreferences qdx=content.getSharedPreferences("role",MODE_PRIVATE);
     roid=qdx.getString("roleid","");
    getclass g=new getclass(content);
    ip = g.getip();

    String bjid=qdx.getString("bjid","");
    TextView dqcode= (TextView) findViewById(R.id.dqcode);
    dqcode.setText("当前版本："+ Tools.getVersion(content));
    // For role "1", GONE removes bf, smrk and cqjz from the layout, while INVISIBLE keeps the
    // space of thgh and pljz. Hidden views cannot be tapped, even though they still get listeners
    // below.
    if (roid.equals("1")){
        bfbut = (Button) findViewById(R.id.bf);
        bfbut.setVisibility(View.GONE);
        smbut = (Button) findViewById(R.id.smrk);
        smbut.setVisibility(View.GONE);
        cqbut = (Button) findViewById(R.id.cqjz);
        cqbut.setVisibility(View.GONE);
        thbut = (Button) findViewById(R.id.thgh);
        thbut.setVisibility(View.INVISIBLE);
        smfwbut = (Button) findViewById(R.id.saomfw);
        tcback = (TextView) findViewById(R.id.backdl);
        plbut = (Button) findViewById(R.id.pljz);
        plbut.setVisibility(View.INVISIBLE);
        fa1= (LinearLayout)findViewById(R.id.f1);
        fa2= (LinearLayout)findViewById(R.id.f2);
        fa3= (LinearLayout)findViewById(R.id.f3);

    }
else{
    bfbut = (Button) findViewById(R.id.bf);
    smbut = (Button) findViewById(R.id.smrk);
    cqbut = (Button) findViewById(R.id.cqjz);
    thbut = (Button) findViewById(R.id.thgh);
    smfwbut = (Button) findViewById(R.id.saomfw);
    tcback = (TextView) findViewById(R.id.backdl);
    plbut = (Button) findViewById(R.id.pljz);
    fa1= (LinearLayout)findViewById(R.id.f1);
    fa2= (LinearLayout)findViewById(R.id.f2);
    fa3= (LinearLayout)findViewById(R.id.f3);


}
    SharedPreferences uid=content.getSharedPreferences("USER",MODE_PRIVATE);
    user=uid.getString("userid","");

    // Both branches assign every view used here, so these calls never meet an unassigned field.
    cqbut.setOnClickListener(this);
    smbut.setOnClickListener(this);
    bfbut.setOnClickListener(this);
    thbut.setOnClickListener(this);
    smfwbut.setOnClickListener(this);
    tcback.setOnClickListener(this);
    plbut.setOnClickListener(this);

}
    /**
     * Requests a new scanId through HttpUtils.sendGet on a worker thread. A statusCode of "200"
     * yields message.scanId; any other status posts nothing, so no screen opens.
     */
    private void getdata(final String pathw,final String biao) {
        new Thread() {
            public void run() {
                String ree=HttpUtils.sendGet(pathw);
                try {
                    JSONObject object = new JSONObject(ree);
                    String statusCode = object.getString("statusCode");
                    if (!"200".equals(statusCode)) {
                        String message = object.getString("message");
                    } else {
                        JSONObject jsonObject = object.getJSONObject("message");
                        scanId = jsonObject.getString("scanId");
                        // biao picks the target: "b" maps to what 1, "c" to 2 and "d" to 3. Any
                        // other biao posts nothing.
                        Message message = new Message();
                        message.obj=scanId;
                        if (biao=="b"){
                            message.what=1;
                            handler2.sendMessage(message);
                        }else if(biao=="c"){
                            message.what=2;
                            handler2.sendMessage(message);
                        }
                        else if(biao=="d"){
                            message.what=3;
                            handler2.sendMessage(message);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

@Override
public void onClick(View v) {
    switch (v.getId()) {
// cqjz asks dirVaccineOrderApp for a scanId with opType=1; the reply opens BillActivity through
// what 1.
case R.id.cqjz:
       path=ip + "dirVaccineOrderApp.action?&curUserId=" + user + "&opType=1";
        getdata(path,"b");
break;
        case R.id.saomfw:
            startActivity(new Intent(this,ScanActivity.class));break;
            case R.id.smrk:
                startActivity(new Intent(this,WarehousingActivity.class));break;
    // bf asks dirVaccineScrapApp; the reply opens ScrapActivity through what 2.
    case R.id.bf:
        path=ip + "dirVaccineScrapApp.action?&curUserId=" + user + "&opType=1";
        getdata(path,"c");break;
            // thgh asks dirscanoutvaccineApp; the reply opens RbackActivity through what 3.
            case R.id.thgh:
                path=ip + "dirscanoutvaccineApp.action?&curUserId=" + user + "&opType=1";
                getdata(path,"d");
                break;
            case R.id.pljz:
            startActivity(new Intent(this,PljzActivity.class));break;
            // Logout clears "QDX" and "USER" and keeps "role", so the roleid and region survive to
            // the next login. This activity is not finished here.
            case R.id.backdl:
            SharedPreferences qdx=content.getSharedPreferences("QDX",MODE_PRIVATE);
            SharedPreferences.Editor edit = qdx.edit();
            edit.clear();
            edit.commit();
            SharedPreferences uid=content.getSharedPreferences("USER",MODE_PRIVATE);
            SharedPreferences.Editor edit2 = uid.edit();
            edit2.clear();
            edit2.commit();
            startActivity(new Intent(content,MainActivity.class));

                break;
        }}
    /**
     * Runs on the UI thread, because it is created during field initialisation. It stores the id
     * in tid and opens nothing when the posted id is null.
     */
    Handler handler2=new Handler(){
        public void handleMessage(Message msg) {
          tid= (String) msg.obj;
            if (tid!=null) {
                switch (msg.what) {
                    case 1:
                        Intent a = new Intent(ZhuyeActivity.this, BillActivity.class);
                        a.putExtra("scanid", tid);
                        startActivity(a);

                        break;
                    case 2:
                        Intent b = new Intent(ZhuyeActivity.this, ScrapActivity.class);
                        b.putExtra("scanid", tid);
                        startActivity(b);

                        break;
                    case 3:
                        Intent c = new Intent(ZhuyeActivity.this, RbackActivity.class);
                        c.putExtra("scanid", tid);
                        startActivity(c);

                        break;
                    default:
                        break;
                }
            }
        }

    };
    /**
     * Only defers to the superclass; nothing is reloaded on return.
     */
    @Override
    protected void onResume() {

        super.onResume();
    }


    /**
     * On the first back press, shows a warning dialog in place of leaving the page.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher_background);
            builder.setTitle("弹出警告框");
            builder.setMessage("此页面不允许返回，请直接退出登录");
            // The button adds no action; the dialog only closes.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
            // Taken here, so the key's release does not finish the page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

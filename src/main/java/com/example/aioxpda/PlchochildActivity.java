/*
 * Runs a batch vaccination screen for one site. It loads the children due there, lets the user
 * pick one, looks up a vaccine by electronic code and confirms the shot. onCreate reads the site
 * id, site name, injection part and vaccination date from the Intent. Every server call runs on
 * its own thread and hands its result to a Handler on the main thread, and only the Handlers touch
 * views. The selected row's ids (valueid, jiaid), the part code par and the today flag xx are
 * shared by the listeners and must all be set before the confirm button builds its request.
 */
package com.example.aioxpda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.example.sc.ui.utils.ScanCodeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

//批量接种  选择孩子列表ListView
public class PlchochildActivity extends AppCompatActivity {
    /**
     * This activity, used as the Context for toasts, dialogs and intents inside the anonymous
     * listeners.
     */
    private PlchochildActivity content;

    private TextView schdd;//接种地点
    private String msg;
    private String school;//传下来的接种地点

    /**
     * Injection part name from the Intent; onCreate turns it into par and shows it in jzbwtext.
     */
    private String jeizh;
    private String ip;

    private ListView cholist;

    private EditText nuedit;

    private String user;

    private TextView ymtext;
    private TextView dmtext;
    /**
     * Last vaccine returned by a code lookup; written on the worker thread in getData2 and passed
     * to hand3.
     */
    private miaobean.Data mm;

    private TextView jzbwtext;

    private Button okbutton;//提交按钮

    private Button czjzbut;//重置接种按钮

    private List<childbean2.Data> chlist;
    /**
     * Set together with valueid when a row is tapped; both are null until then and again after a
     * reload, and are sent as id and detailId on confirm.
     */
    private String jiaid;

    private ChildAdapter2 adapter;
    private String valueid;

    /**
     * Part code sent as part: 1 to 7 for the first seven part names and 9 for 其他; stays 0 if the
     * Intent's part matches none.
     */
    int par;

    /**
     * Holds "1" when vaccdata equals today's date and "2" otherwise; only "1" lets the confirm
     * button send anything.
     */
    private String xx;//判断时间是否是当天
    private String paurl;//刷新listview链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plchochild);
        this.getSupportActionBar().hide();
        content = this;

        // Base address that every request URL below is appended to.
        ip = new getclass(content).getip();
        SharedPreferences listf = content.getSharedPreferences("USER", Activity.MODE_PRIVATE);
        // Logged-in user id from the USER preferences; an empty string if none was stored.
        user = listf.getString("userid","");

        Intent intent2 = getIntent();
        msg = intent2.getStringExtra("scoolid");
        school = intent2.getStringExtra("sc");
        jeizh = intent2.getStringExtra("jzbw");
        String datavc = intent2.getStringExtra("vaccdata");
        // Formats today the same way, yyyy-MM-dd, so the check is plain string equality. vaccdata
        // must be present, because equals is called on it.
        String dqdata = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        if(datavc.equals(dqdata)){
            xx = "1";
        }else{
            xx = "2";
            ToastCustom.getInstance(content).show("接种日期不是今天，请重新设置",1000);
        }

        // Maps the part name to the code used by confirmVac with the same table as
        // getDialogBuilder: 口服 gives 7 and 其他 gives 9, and 8 is never used.
        if(jeizh.equals("左上臂")){
            par = 1;
        }else if(jeizh.equals("右上臂")){
            par = 2;
        }else if(jeizh.equals("左大腿")){
            par = 3;
        }else if(jeizh.equals("右大腿")){
            par = 4;
        }else if(jeizh.equals("左臀部")){
            par = 5;
        }else if(jeizh.equals("右臀部")){
            par = 6;
        }else if(jeizh.equals("口服")){
            par = 7;
        }else if(jeizh.equals("其他")){
            par = 9;
        }

        schdd = (TextView)findViewById(R.id.jzdd);
        schdd.setText(school);
        cholist = (ListView)findViewById(R.id.childelist);
        nuedit = (EditText)findViewById(R.id.editnumber);
        ymtext = (TextView) findViewById(R.id.ym);
        dmtext = (TextView) findViewById(R.id.dm);

        jzbwtext = (TextView)findViewById(R.id.wet);
        jzbwtext.setText(jeizh);

        okbutton = (Button) findViewById(R.id.okbut);
        czjzbut = (Button) findViewById(R.id.czjz);
        //重置接种按钮，跳转重置接种界面
        czjzbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens BatchActivity with the same site id, site name and part name; the
                // vaccination date is not passed on.
                Intent paljz = new Intent(content,BatchActivity.class);
                paljz.putExtra("scoolid",msg);
                paljz.putExtra("sc",school);
                paljz.putExtra("jzbw",jeizh);
                startActivity(paljz);
            }
        });

        //拼接口地址
        paurl = ip+"appBatchVacc.action?"+"curUserId="+user+"&id="+msg+"&opType=selVacList";

        // The URL is kept in paurl because getData3 reuses it to reload the list after a confirm;
        // user u1 and id s1 give ...curUserId=u1&id=s1&opType=selVacList.
        getData(paurl);

        cholist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks row i in the adapter and remembers its detail id and id for the confirm
                // request; rows exist only after handler has set the adapter.
                adapter.select(i);
                childbean2.Data item = (childbean2.Data) adapter.getItem(i);
                valueid = item.getDetailId();
                jiaid = item.getId();

            }
        });

        jzbwtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user replace the part chosen on the previous screen.
                getDialogBuilder();
            }
        });

        nuedit.addTextChangedListener(new TextWatcher() {
            // Characters the last change put in: a scanner fills in a whole code at once, a key one.
            private int added;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                added = i2 - i1;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String editnubuer = nuedit.getText().toString().trim();
                // Clearing the box below fires afterTextChanged again with empty text; this return
                // keeps that second pass from sending a request.
                if("".equals(editnubuer) || added <= 1){
                    return;
                }
                // A code filled in at once is sent at once; one typed key by key goes with Enter
                // (below).
                String numurl = ip+"appBatchVacc.action?"+"curUserId="+user+
                        "&eleCode="+editnubuer+"&id="+msg+"&opType=selElecode";
                getData2(numurl);
                // Empties the box for the next code; the vaccine found stays shown in ymtext and
                // dmtext.
                nuedit.getText().clear();
            }
        });
        nuedit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter ends a code typed by hand or by a key-wedge scanner; the box is cleared.
                String editnubuer = ScanCodeUtil.getCode(nuedit, keyCode, event);
                if (editnubuer != null && !"".equals(editnubuer)) {
                    getData2(ip+"appBatchVacc.action?"+"curUserId="+user+
                            "&eleCode="+editnubuer+"&id="+msg+"&opType=selElecode");
                }
                return false;
            }
        });
//提交保存数据
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only proceeds when the vaccination date is today; otherwise the same
                // warning as in onCreate is shown.
                if(xx.equals("1")){
                    // The code sent is the one the lookup returned and hand3 put in dmtext, not
                    // the text typed into the box.
                    String su = dmtext.getText().toString().trim();
                    // part comes from par, and id and detailId come from the tapped row, so a row
                    // must be chosen and a code looked up first.
                    if(valueid==null){
                        ToastCustom.getInstance(content).show("请选择受种者",1000);
                        return;
                    }
                    if("".equals(su)){
                        ToastCustom.getInstance(content).show("请扫描疫苗电子监管码",1000);
                        return;
                    }
                    String updapeo = ip+"appBatchVacc.action?"+"curUserId="+user+"&detailId="+valueid+"&eleCode="+
                            su+"&part="+par+"&id="+jiaid+"&opType=confirmVac";
                    System.out.print(updapeo+"@@@");
                    getData3(updapeo);
                }else{
                    ToastCustom.getInstance(content).show("接种日期不是今天，请重新设置",1000);
                }

            }
        });
    }

    /**
     * Fetches the child list for a URL on a new thread and posts it to handler. Timeouts, a
     * non-200 HTTP code or bad JSON are only printed, and the shown list stays as it is.
     */
    private void getData(String path){
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(path);
                    con = (HttpURLConnection)url.openConnection();
                    // Allows five seconds to connect and five to read.
                    con.setConnectTimeout(5000);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(5000);
                    if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
                        InputStream in = con.getInputStream();
                        //在内存开辟空间
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte [] b = new byte[1024];
                        int len = 0;
                        // Reads the body 1024 bytes at a time until read returns -1, collecting
                        // all of it in memory before parsing.
                        while(true){
                            len=in.read(b);
                            if(len==-1){
                                break;
                            }
                            baos.write(b,0,len);
                        }
                        // Decodes the collected bytes with the platform default charset.
                        String dejson = baos.toString();
                        System.out.println(dejson);
                        JSONObject jt = new JSONObject(dejson);
                        String message = jt.getString("statusCode");
                        // The check compares strings, so statusCode is read with getString and
                        // matched against "200".
                        if("200".equals(message)){
                            JSONArray jsa = jt.getJSONArray("message");
                            // An empty message array becomes an empty list without running Gson,
                            // so the screen is cleared rather than left stale.
                            if(jsa.length()==0){
                                chlist = new ArrayList<>();
                            }else{
                                childbean2 child = new Gson().fromJson(dejson,childbean2.class);
                                chlist = child.message;
                            }
                            Message msg = new Message();
                            msg.obj = chlist;
                            handler.sendMessage(msg);

                        }else{
                            // On any other status the message is read but nothing is posted, so
                            // the screen keeps the previous list.
                            String mess = jt.getString("message");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(con!=null){
                        con.disconnect();
                    }
                }
            }
        }.start();
    }
    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views. Each load builds a new ChildAdapter2, so the adapter's row selection is dropped,
     * and valueid and jiaid with it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            valueid = null;
            jiaid = null;
            chlist = (List<childbean2.Data>) msg.obj;
            adapter = new ChildAdapter2(PlchochildActivity.this);
            adapter.setList(chlist);
            cholist.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Looks up the vaccine for an electronic code. Success goes to hand3 with the parsed
     * miaobean.Data, a server refusal goes to hand2 with its message text, and network or parse
     * errors are only printed.
     */
    private void getData2(String path){
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(path);
                    con = (HttpURLConnection)url.openConnection();
                    con.setConnectTimeout(5000);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(5000);
                    if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
                        InputStream in = con.getInputStream();
                        //在内存开辟空间
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte [] b = new byte[1024];
                        int len = 0;
                        while(true){
                            len=in.read(b);
                            if(len==-1){
                                break;
                            }
                            baos.write(b,0,len);
                        }
                        String dejson = baos.toString();
                        System.out.println(dejson);
                        JSONObject jt = new JSONObject(dejson);
                        String message = jt.getString("statusCode");
                        if("200".equals(message)){
                            miaobean mi = new Gson().fromJson(dejson,miaobean.class);
                            mm = mi.message;
                            Message msg = new Message();
                            msg.obj = mm;
                            hand3.sendMessage(msg);
                        }else{
                            String mess = jt.getString("message");
                            Message msg = new Message();
                            msg.obj = mess;
                            hand2.sendMessage(msg);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(con!=null){
                        con.disconnect();
                    }
                }
            }
        }.start();
    }
    /**
     * Shows the server's refusal text from a code lookup.
     */
    Handler hand2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String mess = (String) msg.obj;
            ToastCustom.getInstance(content).show(mess,1000);
        }
    };

    /**
     * Fills in the vaccine name and code; dmtext's value is what the confirm button later sends as
     * eleCode.
     */
    Handler hand3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            miaobean.Data ms = (miaobean.Data) msg.obj;
            String ym = ms.getVacName();
            String dm = ms.getCurCode();
            ymtext.setText(ym);
            dmtext.setText(dm);
        }
    };

    /**
     * Sends the confirmation with 15-second limits, three times those of the other requests, and
     * reports the server's message through hand4, or 提交失败 when the request fails.
     */
    private void getData3(String path){
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(path);
                    con = (HttpURLConnection)url.openConnection();
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(15000);
                    if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
                        InputStream in = con.getInputStream();
                        //在内存开辟空间
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte [] b = new byte[1024];
                        int len = 0;
                        while(true){
                            len=in.read(b);
                            if(len==-1){
                                break;
                            }
                            baos.write(b,0,len);
                        }
                        String dejson = baos.toString();
                        System.out.println(dejson);
                        JSONObject jt = new JSONObject(dejson);
                        String message = jt.getString("statusCode");
                        if("200".equals(message)){
                            // On success this starts a new getData thread, so the list reloads
                            // alongside the message posted below.
                            getData(paurl);
                        }

                        // The server message is posted for every HTTP 200 reply, whether or not
                        // statusCode was 200.
                        String mess = jt.getString("message");
                        Message msg = new Message();
                        msg.obj = mess;
                        hand4.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "提交失败";
                    hand4.sendMessage(msg);
                } finally {
                    if(con!=null){
                        con.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Only the exact text 接种成功 clears the vaccine fields, so the next confirm needs a new lookup.
     * Any other text is shown and the fields are kept, so the user can retry.
     */
    Handler hand4 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String mess = (String) msg.obj;
            if(mess.equals("接种成功")){
                ymtext.setText("");
                dmtext.setText("");
                ToastCustom.getInstance(content).show(mess,1000);
            }else{
                ToastCustom.getInstance(content).show(mess,1000);
            }
        }
    };
    /**
     * Shows the eight part names as a list; a pick updates the label and par. The array order
     * matters: which 0 to 6 give par 1 to 7, and which 7 (其他) gives 9, matching the table in
     * onCreate.
     */
    public void getDialogBuilder() {
        SharedPreferences listf = content.getSharedPreferences("QDX", Activity.MODE_PRIVATE);
        LinearLayout line_add = new LinearLayout(content);//定义最外层布局对象
        line_add.setOrientation(LinearLayout.VERTICAL);
        TextView inputTitle = new TextView(content);

        TextView inputTitle2 = new TextView(content);

        TextView inputTitle3 = new TextView(content);

        final String[] gradeArr = { "左上臂", "右上臂","左大腿","右大腿","左臀部","右臀部","口服","其他"};

        line_add.addView(inputTitle);//在最外层布局中添加有选择的tv
        line_add.addView(inputTitle2);
        line_add.addView(inputTitle3);
        // setItems closes the dialog as soon as an entry is picked, so each pick takes effect
        // right away with no confirm step.
        new AlertDialog.Builder(content).setTitle("参数设置").setView(line_add).setItems(gradeArr,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    jzbwtext.setText("左上臂");
                    par = 1;
                }else if(which==1){
                    jzbwtext.setText("右上臂");
                    par = 2;
                }else if(which==2){
                    jzbwtext.setText("左大腿");
                    par = 3;
                }else if(which==3){
                    jzbwtext.setText("右大腿");
                    par = 4;
                }else if(which==4){
                    jzbwtext.setText("左臀部");
                    par = 5;
                }else if(which==5){
                    jzbwtext.setText("右臀部");
                    par = 6;
                }else if(which==6){
                    jzbwtext.setText("口服");
                    par = 7;
                }else if(which==7){
                    jzbwtext.setText("其他");
                    par = 9;
                }
            }
        }).show();
    }
}

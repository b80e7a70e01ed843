/*
 * Drives a batch vaccination screen. The user searches for children by ID, phone, quick name,
 * name, birth date, gender and check state, picks one from the list, enters an electronic code
 * that looks up a vaccine, chooses an injection site and confirms. Each action builds a GET URL
 * from the base address given by getclass and the stored user id, and a new worker thread fetches
 * it. Results return to the UI thread through four Handlers: child list, lookup error, vaccine
 * details and confirm result. The confirm request reads values left by the earlier steps (valueid,
 * par, mnumber), so the list selection and the vaccine lookup must happen before confirm.
 */
package com.example.aioxpda;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import com.example.sc.ui.utils.ScanCodeUtil;

import org.json.JSONObject;

import static com.example.utils.HttpUtils.encodeParam;

public class BatchActivity extends AppCompatActivity {

    /**
     * Holds this activity; used as the Context for preferences, dialogs and toasts.
     */
    private BatchActivity content;
    /**
     * sex is "1" or "2", or "" while no radio button is checked; state is "1" or "2"; valueid is
     * the selected child id and null until a list row is clicked (again after each search); msg is
     * the "scoolid" extra, sent as id.
     */
    private String ip, user, msg, sex, bname, state, valueid;
    /**
     * Latest vaccine record from the lookup; written on the worker thread in getData2 and again on
     * the UI thread in hand3.
     */
    private miaobean.Data mm;
    /**
     * Injection site code sent as part in the confirm request: 1 to 7, or 9; it stays 0 if neither
     * the extra nor the dialog sets it.
     */
    int par;
    private CheckBox chebox;
    private Button chebut, okbut;
    private TextView bdate, dqsch, jzbw, ymtext, mnumber;
    private ImageView imbut;
    private RadioButton mbun, wbun;
    private List<childbean.Data> chlist;
    private EditText personid, personphone, personma, personname, jgmtext;
    private ListView childlist;
    private ChildAdapter adapter;
    private Button bwbut;
    /**
     * Runs on the UI thread after a successful search; it builds a new adapter each time, so a row
     * highlighted by an earlier select call does not carry over, nor does its child id.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            valueid = null;
            chlist = (List<childbean.Data>) msg.obj;
            adapter = new ChildAdapter(BatchActivity.this);
            adapter.setList(chlist);
            childlist.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Shows the server's message when the vaccine lookup returns a non-200 statusCode.
     */
    Handler hand2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String ms = (String) msg.obj;
            ToastCustom.getInstance(content).show(ms, 1000);
        }
    };
    /**
     * Fills in the vaccine name and the code; the mnumber text is what the confirm request later
     * sends as eleCode.
     */
    Handler hand3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mm=(miaobean.Data) msg.obj;
            ymtext.setText(mm.getVacName());
            mnumber.setText(mm.getCurCode());
        }
    };
    /**
     * Receives both success and failure messages from confirm. Only the exact text "接种完成" clears
     * the vaccine name and the code input; mnumber keeps its value either way.
     */
    Handler hand4= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String mt=(String) msg.obj;
            if(mt.equals("接种完成")){
                ymtext.setText("");
                jgmtext.setText("");
                ToastCustom.getInstance(content).show(mt, 1000);
            }else {
                ToastCustom.getInstance(content).show(mt, 1000);
            }

        }
    };
    /**
     * Start date for the picker: today at first, then the last date chosen.
     */
    private int mYear;
    private int mMonth;
    private int mDay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch);
        getSupportActionBar().hide();
        // Calendar.MONTH is zero-based, which is why the date listener adds 1 before formatting.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        content = this;
        ip = new getclass(content).getip();
        SharedPreferences pre = content.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Empty string if no userid was stored under the "USER" preferences.
        user = pre.getString("userid", "");
        Intent it = getIntent();
        msg = it.getStringExtra("scoolid");
        String sc = it.getStringExtra("sc");
        String jzbws = it.getStringExtra("jzbw");

            // Maps the passed-in site label to the same codes the site dialog uses: the first
            // seven labels give 1 to 7 and the last gives 9, so 8 is never used. An unmatched
            // label leaves par at 0. Only par is set here; the jzbw label stays empty until the
            // dialog is used.
            if (jzbws.equals("左上臂")) {
                //修改接种部位
                par = 1;
            } else if (jzbws.equals("右上臂")) {
                par = 2;
            } else if (jzbws.equals("左大腿")) {
                par = 3;
            } else if (jzbws.equals("右大腿")) {
                par = 4;
            } else if (jzbws.equals("左臀部")) {
                par = 5;
            } else if (jzbws.equals("右臀部")) {
                par = 6;
            } else if (jzbws.equals("口服")) {
                par = 7;
            } else if (jzbws.equals("其他")) {
                par = 9;
            }


        chebut = (Button) findViewById(R.id.buttche);
        chebox = (CheckBox) findViewById(R.id.url3);
        imbut = (ImageView) findViewById(R.id.imgdate);
        bdate = (TextView) findViewById(R.id.budate);
        mbun = (RadioButton) findViewById(R.id.man);
        wbun = (RadioButton) findViewById(R.id.woman);
        dqsch = (TextView) findViewById(R.id.dschool);
        personid = (EditText) findViewById(R.id.childid);
        personphone = (EditText) findViewById(R.id.childphone);
        personma = (EditText) findViewById(R.id.childks);
        personname = (EditText) findViewById(R.id.childname);
        childlist = (ListView) findViewById(R.id.listvew);
        bwbut = (Button) findViewById(R.id.bwbutton);
        jzbw = (TextView) findViewById(R.id.bwtext);
        ymtext = (TextView) findViewById(R.id.yimiao);
        jgmtext = (EditText) findViewById(R.id.dzjgm);
        mnumber = (TextView) findViewById(R.id.jmnumber);
        okbut = (Button) findViewById(R.id.okcho);


        dqsch.setText(sc);

        chebut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择性别
                if (mbun.isChecked()) {
                    sex = "1";
                } else if (wbun.isChecked()) {
                    sex = "2";
                } else {
                    sex = "";
                }
                //身份证号码
                String id = personid.getText().toString().trim();
                //儿童电话号码
                String phone = personphone.getText().toString().trim();
                //儿童快速简称
                String ks = personma.getText().toString().trim();
                //儿童姓名
                bname = personname.getText().toString().trim();
                //儿童出生日期
                String date = bdate.getText().toString().trim();

                // checkState is "1" when the box is checked, "2" otherwise.
                if (chebox.isChecked() == true) {
                    //选中
                    state = "1";
                } else {//取消
                    state = "2";
                }
                // opType=selChild asks the server for matching children; the reply is parsed in
                // getData and shown through handler. The birth date comes from bdate, filled by
                // the date picker; the typed texts are URL-encoded.
                String url = ip + "appBatchVacc.action?curUserId=" + user + "&id=" + msg + "&code=" + encodeParam(id) + "&name=" + encodeParam(bname) + "&birthDate=" + date + "&gender=" + sex +
                        "&phone=" + encodeParam(phone) + "&quikShortName=" + encodeParam(ks) + "&checkState=" + state + "&opType=selChild";
                getData(url);

            }
        });
        childlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Marks the row in the adapter and keeps its child id, which confirm sends as
                // detailId.
                adapter.select(position);
                childbean.Data data = (childbean.Data) adapter.getItem(position);
                valueid = data.getChildId();

            }
        });
        imbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the last picked date, or today before any pick.
                new DatePickerDialog(BatchActivity.this, onDateSetListener, mYear, mMonth, mDay).show();
            }
        });
        bwbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialogBuilder();
            }
        });
        jgmtext.addTextChangedListener(new TextWatcher() {
            // Characters the last change put in: a scanner fills in a whole code at once, a key one.
            private int added;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //文字改变之前执行
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //文字改变的时候执行
                added = count - before;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A code filled in at once is sent as one lookup; one typed key by key goes with
                // Enter (below).
                String ge = jgmtext.getText().toString().trim();
                if ("".equals(ge) || added <= 1) {
                    return;
                } else {
                    String url = ip + "appBatchVacc.action?curUserId=" + user + "&eleCode=" + ge + "&opType=selElecode";
                    // opType=selElecode looks up a vaccine by electronic code; the result arrives
                    // through hand2 or hand3.
                    getData2(url);
                    // Clearing fires afterTextChanged again with empty text, which returns at the
                    // empty check, so no second request is sent.
                    jgmtext.getText().clear();

                }

            }
        });
        jgmtext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter ends a code typed by hand or by a key-wedge scanner; the box is cleared.
                String ge = ScanCodeUtil.getCode(jgmtext, keyCode, event);
                if (ge != null && !"".equals(ge)) {
                    getData2(ip + "appBatchVacc.action?curUserId=" + user + "&eleCode=" + ge + "&opType=selElecode");
                }
                return false;
            }
        });
        //接种完成
        okbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from mnumber, filled by hand3 from getCurCode, not from
                // jgmtext, which was already cleared after the lookup.
                String ge = mnumber.getText().toString().trim();
                if (valueid == null) {
                    ToastCustom.getInstance(content).show("请选择受种者", 1000);
                    return;
                }
                if ("".equals(ge)) {
                    ToastCustom.getInstance(content).show("请扫描疫苗电子监管码", 1000);
                    return;
                }
                String url = ip + "appBatchVacc.action?curUserId=" + user + "&detailId=" + valueid + "&eleCode=" + ge + "&part=" + par + "&id=" + msg+"&opType=confirmVac";
                getData3(url);
            }
        });
    }
    /**
     * Sends the confirm request with 15-second timeouts, three times longer than the other
     * requests. Any statusCode posts the server's message to hand4, and an exception posts 提交失败.
     * A non-200 HTTP response posts nothing, so the screen shows no feedback then.
     */
    private void getData3(final String path) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(15000);

                    // Only an HTTP 200 response is read; any other code ends the thread without a
                    // message.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        // Decodes the collected bytes with the platform default charset.
                        String ob = bos.toString();
                        System.out.println(ob);
                        JSONObject json = new JSONObject(ob);
                        String st = json.getString("statusCode");
                        if (!"200".equals(st)) {
                            String mm = json.getString("message");
                            Message message = new Message();
                            message.obj = mm;

                            hand4.sendMessage(message);
                        }else{
                            String s = json.getString("message");
                            Message message = new Message();
                            message.obj = s;

                            hand4.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = "提交失败";
                    hand4.sendMessage(message);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs the child search off the UI thread with 5-second timeouts. Only a statusCode of "200"
     * produces a list; Gson maps the whole response into childbean, whose message field holds the
     * rows.
     */
    private void getData(final String path) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(5000);

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        String ob = bos.toString();
                        System.out.println(ob);
                        JSONObject json = new JSONObject(ob);
                        String st = json.getString("statusCode");
                        if (!"200".equals(st)) {
                            String mm = json.getString("message");
                        } else {
                            childbean sb = new Gson().fromJson(ob, childbean.class);
                            // Assigned here on the worker thread and again in handler on the UI
                            // thread.
                            chlist = sb.message;
                            Message message = new Message();
                            // The list travels in Message.obj; handler casts it back to List of
                            // childbean.Data.
                            message.obj = chlist;
                            handler.sendMessage(message);
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Looks up a vaccine by electronic code with 5-second timeouts. A non-"200" statusCode sends
     * the server message to hand2. Otherwise Gson maps the response into miaobean, whose message
     * field holds a single Data record, and that record goes to hand3.
     */
    private void getData2(final String path) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(5000);

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        String ob = bos.toString();
                        System.out.println(ob);
                        JSONObject json = new JSONObject(ob);
                        String st = json.getString("statusCode");
                        if (!"200".equals(st)) {
                            String mm = json.getString("message");
                            Message message = new Message();
                            message.obj = mm;
                            hand2.sendMessage(message);
                        } else {
                            miaobean mbs = new Gson().fromJson(ob, miaobean.class);
                             mm= mbs.message;
                                Message message = new Message();
                                message.obj = mm;
                                hand3.sendMessage(message);

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Shows the eight injection sites as a pick list; a choice sets the jzbw label and the par
     * code used by confirm.
     */
    public void getDialogBuilder() {
        SharedPreferences sh = content.getSharedPreferences("QDX", Context.MODE_PRIVATE);
        LinearLayout lLayout = new LinearLayout(content);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        TextView a, b, c;
        a = new TextView(content);
        b = new TextView(content);
        c = new TextView(content);
        final String[] items = new String[]{"左上臂", "右上臂", "左大腿", "右大腿", "左臀部", "右臀部", "口服", "其他"};
        lLayout.addView(a);
        lLayout.addView(b);
        lLayout.addView(c);
        new AlertDialog.Builder(content).setTitle("参数设置")
                .setView(lLayout)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index to code: 0 to 5 give 1 to 6, index 6 gives 7, and index 7 gives 9,
                        // matching the label mapping in onCreate.
                        if (which == 0) {
                            jzbw.setText("左上臂");
                            par = 1;
                            return;
                        }
                        if (which == 1) {
                            jzbw.setText("右上臂");
                            par = 2;
                            return;
                        }
                        if (which == 2) {
                            jzbw.setText("左大腿");
                            par = 3;
                            return;
                        }
                        if (which == 3) {
                            jzbw.setText("右大腿");
                            par = 4;
                            return;
                        }
                        if (which == 4) {
                            jzbw.setText("左臀部");
                            par = 5;
                            return;
                        }
                        if (which == 5) {
                            jzbw.setText("右臀部");
                            par = 6;
                            return;
                        }
                        if (which == 6) {
                            jzbw.setText("口服");
                            par = 7;
                            return;
                        }
                        if (which == 7) {
                            jzbw.setText("其他");
                            par = 9;
                            return;
                        }

                    }
                }).show();

            }

    /**
     * Formats the picked date as year-MM-dd with zero padding and stores the parts so the next
     * picker opens on them.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mYear=year;
            mMonth=month;
            mDay=dayOfMonth;
            String mm;

                // The four branches pad month and day separately: month index 0 with day 7 gives
                // "01" and "07", and month index 10 with day 15 gives "11" and "15".
                if (mMonth +1<10) {
                    if(mDay<10){
                        mm =new StringBuffer().append(mYear).append("-").append("0").append(mMonth+1).append("-").append("0").append(mDay).append("").toString();
                    }else{
                    mm = new StringBuffer().append(mYear).append("-").append("0").append(mMonth+1).append("-").append(mDay).append("").toString();
                    }
                } else {
                    if(mDay<10){
                        mm = new StringBuffer().append(mYear).append("-").append(mMonth+1).append("-").append("0").append(mDay).append("").toString();
                    }else{
                        mm = new StringBuffer().append(mYear).append("-").append(mMonth+1).append("-").append(mDay).append("").toString();
                    }
                }
            // This text is sent as birthDate in the next search.
            bdate.setText(mm);
        }
    };

}

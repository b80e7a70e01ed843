/*
 * Shows one order, identified by the scan id passed in the intent, as two lists: the scanned codes
 * (detail) and per-batch totals. Each code entered in the edit box is sent to the server with
 * opType=add. The reply carries both lists; a worker thread parses them and posts them through
 * handler and handler2 to the main thread, which rebuilds the adapters. Deletes from either
 * adapter send del or delVac requests through the same getdata path, so the server reply replaces
 * both lists again. The print button sends every current code with opType=save through savedata,
 * and handler3 or ha then reacts to the result.
 */
package com.example.aioxpda;

import android.app.AlertDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.example.sc.ui.utils.ScanCodeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapters' delete callbacks, so a row removed in either list reaches
 * deletePosition or deletePosition2 here.
 */
public class BillActivity extends AppCompatActivity implements MyAdapter.DeleteCallback,MyAdapter2.DeleteCallback2 {
    private ListView clist,clist2;
    private BillActivity content;
    private TextView cbhtext;
    private EditText ctext;
    private Button cbut;
    private MyAdapter adapter1;
    private MyAdapter2 adapter2;
    /**
     * upList holds the detail rows and totalList the per-batch totals; both are assigned in the
     * handlers, on the main thread.
     */
    private List<DtoForShow> upList,totalList;
    private String path2,scannid2,user,ip;
    /**
     * Size of the detail list after the last handler update; it stays 0 until the first successful
     * scan, which blocks saving.
     */
    private int listsize;
    /**
     * Created only when the print button is clicked; handler3 and ha hide it.
     */
    private AlertDialog dia;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; a new adapter is built for every reply.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            upList = ( List<DtoForShow>) msg.obj;
            listsize = upList.size();
            /*为ListView设置适配器*/
            adapter1 = new MyAdapter(BillActivity.this, upList);
            adapter1.setDeleteCallback(BillActivity.this);
            clist.setAdapter(adapter1);

        }
    };
    /**
     * Receives the totals list from the same getdata reply, right after handler gets the detail
     * list.
     */
    private Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            totalList = ( List<DtoForShow>) msg.obj;
            /*为ListView设置适配器*/
            adapter2 = new MyAdapter2(BillActivity.this, totalList);
            adapter2.setDeleteCallback(BillActivity.this);
            clist2.setAdapter(adapter2);
        }
    };
    /**
     * Success path of savedata: the worker posts the literal "OK", and this handler closes the
     * dialog and opens ZhuyeActivity.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String succ = (String) msg.obj;

            if (succ == "OK") {
                dia.hide();
                ToastCustom.getInstance(content).show("保存成功", 1000);
                Intent intent = new Intent(BillActivity.this, ZhuyeActivity.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Error path of getdata: obj is the server message and arg1 the numeric statusCode from the
     * body.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String succ = (String) msg.obj;

            ToastCustom.getInstance(content).show(succ, 1000);
            if (msg.arg1 == 301) {
                ToastCustom.getInstance(content).show("系统出现错误，请重新登录", 1000);
            }
        }
    };
    /**
     * Error path of savedata: closes the dialog and shows the server's message.
     */
    Handler ha = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String succ = (String) msg.obj;
            dia.hide();
            ToastCustom.getInstance(content).show(succ, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        getSupportActionBar().hide();

        content = this;

        LinearLayout bibj = (LinearLayout) findViewById(R.id.bibj);
        SharedPreferences bjcut = content.getSharedPreferences("role", MODE_PRIVATE);
        String bjid = bjcut.getString("bjid", "");
        // Every request URL is built by appending the action name and query straight onto this
        // base string.
        ip = new getclass(content).getip();
        cbhtext = (TextView) findViewById(R.id.cbianhao);
        clist = (ListView) findViewById(R.id.clistview);
        clist2 = (ListView) findViewById(R.id.clistview2);
        ctext = (EditText) findViewById(R.id.cedit);
        cbut = (Button) findViewById(R.id.cdayinbutton);
        // The scan id from the starting intent is sent with every request to name the order.
        scannid2 = getIntent().getStringExtra("scanid");
        cbhtext.setText("订单编号："+scannid2);
        SharedPreferences Prefer=content.getSharedPreferences("USER", MODE_PRIVATE);
        // Empty when no user id was stored, and it is then sent as an empty curUserId.
        user = Prefer.getString("userid", "");
        ctext.addTextChangedListener(new TextWatcher() {
            // Characters the last change put in: a scanner fills in a whole code at once, a key one.
            private int added;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                added = count - before;

            }

            @Override
            public void afterTextChanged(Editable s) {
                String Tcode=ctext.getText().toString().trim();
                // A code typed key by key goes with Enter (below), not at its first key.
                if("".equals(Tcode) || added <= 1){
                }else{
                    path2 = ip+"dirVaccineOrderApp.action?&curUserId="+user+"&scanId="+scannid2+"&curCode="+Tcode+"&opType=add";
                    getdata(path2);
                    // Clearing fires afterTextChanged again with empty text, which the check above
                    // ignores, so each entered code is sent only once.
                    ctext.getText().clear();
                }
            }
        });
        ctext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter ends a code typed by hand or by a key-wedge scanner; the box is cleared.
                String Tcode = ScanCodeUtil.getCode(ctext, keyCode, event);
                if (Tcode != null && !"".equals(Tcode)) {
                    getdata(ip+"dirVaccineOrderApp.action?&curUserId="+user+"&scanId="+scannid2+"&curCode="+Tcode+"&opType=add");
                }
                return false;
            }
        });
        cbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is refused while no detail rows have arrived.
                if(listsize==0){
                    ToastCustom.getInstance(content).show(
                            "请先扫描疫苗", 1000);
                }else {
                    String Tcode = "";
                    String curcodes = "";
                    // Joins the codes with a trailing comma, e.g. codes A1 and B2 give "A1,B2,".
                    for (int j = 0; j < upList.size(); j++) {
                        Tcode = upList.get(j).getCurCode() + ",";
                        curcodes = curcodes + Tcode;
                    }
                    String path = ip + "dirVaccineOrderApp.action?&curUserId=" + user + "&scanId=" + scannid2 + "&curCodes=" + curcodes + "&opType=save";
                    savedata(path);
                    /*对话框*/
                    dia = new AlertDialog.Builder(content).create();
                    dia.show();
                    Window window = dia.getWindow();
                    window.setContentView(R.layout.a);
                    TextView tv1 = (TextView) dia.getWindow().findViewById(R.id.alert_tv);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Fixed 500 by 400 pixel window, half transparent, over a background dimmed to
                    // 0.6.
                    lp.width = 500;
                    lp.height = 400;
                    lp.alpha = 0.5f;
                    lp.dimAmount = 0.6f;
                    window.setAttributes(lp);

                }
            }
        });
    }
    /*保存数据*/
    private void savedata(final String path) {
        // Runs the save request off the main thread with 15 second connect and read timeouts. The
        // body is read only for HTTP 200; any other code or an exception goes to ha as a failure.
        new Thread() {//避免主线程 堵塞
            public void run() {
                HttpURLConnection connection = null;
                try {


                    URL url = new URL(path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");//区分大小写 get/post
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int temp = 0;
                        // Copies the whole body in 1 KB chunks; read returns -1 at end of stream.
                        while ((temp = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, temp);
                        }

                        String result = outputStream.toString();
                        System.out.println(result);
                        JSONObject jobj = new JSONObject(result);

                        // Success is judged by the statusCode string in the JSON body, not only by
                        // the HTTP code.
                        String statusCode = jobj.getString("statusCode");

                        if (!"200".equals(statusCode)) {
                            String  message = jobj.getString("message");
                            Message ms = new Message();
                            ms.obj = message;
                            ha.sendMessage(ms);
                            return;
                        } else {
                            Message ms = new Message();
                            ms.obj = "OK";
                            handler3.sendMessage(ms);
                        }

                    } else {
                        ha.sendMessage(ha.obtainMessage(0, "保存失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ha.sendMessage(ha.obtainMessage(0, "保存失败"));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            ;
        }.start();

    }
    /*得到数据*/
    private void getdata(final String path2) {
        // Runs add, del and delVac requests on a worker thread, with the same transport and
        // timeouts as savedata. On success the body's message is an object holding detail and
        // total arrays.
        new Thread() {//避免主线程 堵塞
            public void run() {
                // The reply's lists stay on this thread until the handlers take them on the main one.
                List<DtoForShow> upList, totalList;
                HttpURLConnection connection = null;
                try {


                    URL url = new URL(path2);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");//区分大小写 get/post
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int temp = 0;
                        while ((temp = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, temp);
                        }

                        String result = outputStream.toString();
                        System.out.println(result);
                        JSONObject jobj = new JSONObject(result);

                        String statusCode = jobj.getString("statusCode");

                        if (!"200".equals(statusCode)) {
                            // A non-numeric statusCode makes parseInt throw; the catch below then
                            // swallows it and no toast appears.
                            int status=Integer.parseInt(statusCode);
                            String  message = jobj.getString("message");
                            Message ms = new Message();
                            ms.arg1 = status;//状态码
                            ms.obj = message;
                            handler4.sendMessage(ms);
                            return;
                        } else {
                            // Both arrays are parsed before either list is posted, so a failure in
                            // either one posts nothing.
                            JSONObject object=jobj.getJSONObject("message");
                            upList=getListByJSonArr(object.getJSONArray("detail"));
                            totalList=getListByJSonArr(object.getJSONArray("total"));
                        }
                                // Both handlers post to the main looper in this order, so the
                                // detail list is shown before the totals.
                                Message ms = new Message();
                                ms.obj = upList;
                                handler.sendMessage(ms);

                                Message ms2 = new Message();
                                ms2.obj = totalList;
                                handler2.sendMessage(ms2);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            ;
        }.start();

    }
    /**
     * A missing key gives an empty string instead of a JSONException.
     */
    private String getJsonString(JSONObject obj, String name)
            throws JSONException {
        if (obj.has(name)) {
            return obj.getString(name);
        }
        return "";
    }
    /**
     * A missing amount gives 0.
     */
    private long getJsonLong(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return obj.getLong(name);
        }
        return 0;
    }

    /**
     * Keys are case-sensitive: BatchNumber starts with a capital letter, unlike the other keys.
     */
    private DtoForShow getShowData(JSONObject obj) throws JSONException {
        DtoForShow dfs = new DtoForShow();
        dfs.setBatchNumber(getJsonString(obj, "BatchNumber"));
        dfs.setCurCode(getJsonString(obj, "curCode"));
        dfs.setBatchId(getJsonString(obj, "vaccineBatchId"));
        dfs.setVaccineName(getJsonString(obj, "vaccineName"));
        dfs.setAmount(getJsonLong(obj,"amount"));
        return dfs;
    }

    /**
     * A null or empty array gives an empty list. getShowData always returns an object, so every
     * element is added.
     */
    private List<DtoForShow> getListByJSonArr(JSONArray arr) throws Exception {
        List<DtoForShow> dfforShow = new ArrayList<DtoForShow>();
        if (arr == null || arr.length() == 0) {
            return dfforShow;
        }
        for (int i = 0; i < arr.length(); i++) {

            DtoForShow dfs = getShowData(arr.getJSONObject(i));
            if (dfs != null) {
                dfforShow.add(dfs);
            }

        }
        return dfforShow;
    }

    @Override
    public void deletePosition(int position) {
        // A negative position is clamped to 0; the position must still be inside upList, or get
        // and remove throw.
        int in = position < 0 ? 0 : position;
        adapter1.setData((ArrayList) upList);
        adapter1.notifyDataSetInvalidated();
        // getdelete must read the code before the row is removed; removing first would send the
        // next row's code. The server reply then replaces both lists through handler and handler2.
        getdelete(in);
        upList.remove(in);
        adapter2.notifyDataSetInvalidated();
    }


    @Override
    public void deletePosition2(int position) {
        // Same clamping as above; getdeletezong reads the batch id before the local removal for
        // the same reason.
        int in = position < 0 ? 0 : position;
        adapter2.setData((ArrayList) totalList);
        adapter1.notifyDataSetInvalidated();
        getdeletezong(in);
        totalList.remove(in);
        adapter2.notifyDataSetInvalidated();
    }
    /**
     * Sends a del request for the detail row's code; the reply refreshes both lists.
     */
    private void getdelete(int position) {
        int in = position < 0 ? 0 : position;
        String curcode = upList.get(in).getCurCode();
        String path0 =ip+"dirVaccineOrderApp.action?curUserId="+user+"&scanId="+scannid2
                +"&curCode="+curcode+"&opType=del";
        /*删除当前数据项*/
        getdata(path0);
    }
    /*按批次删除汇总项*/
    private void getdeletezong(int position) {
        // Deletes a whole batch by its batch id through a different action with opType=delVac.
        int in2 = position < 0 ? 0 : position;
        String curcode2 = totalList.get(in2).getBatchId();
        String path0 =ip+"delVaccineScanAction.action?curUserId="+user+"&scanId="+scannid2
                +"&batchId="+curcode2+"&opType=delVac";
        /*删除当前数据项*/
        getdata(path0);
    }

}

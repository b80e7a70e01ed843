/*
 * Shows the scanned details and totals of one order. onCreate reads the role and region from the
 * "role" preferences, the user id from "USER", and the scan id and operation type from the
 * launching intent, then calls getdata. getdata fetches JSON on a worker thread and turns its
 * detail and total arrays into DtoForShow lists. It posts those lists through handler and
 * handler2, so each ListView gets its adapter on the UI thread. Pressing back returns result code
 * 4 to the caller.
 */
package com.example.aioxpda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YokActivity extends AppCompatActivity {
    private YokActivity content;
private ListView listview2,listview;
private yiMyadapter adapter2;
private List<DtoForShow> upList,totalList;
private String user;
private String roid;
private String ip;
    /**
     * Created during field initialisation on the UI thread, so handleMessage runs there; it
     * replaces upList with the posted list and gives listview a new MyAdapter5.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            upList= (List<DtoForShow>) msg.obj;
            MyAdapter5 adapter = new MyAdapter5(YokActivity.this, upList);
            listview.setAdapter(adapter);
        }

    };
    /**
     * Same pattern for the totals: replaces totalList and gives listview2 a new yiMyadapter each
     * time a message arrives.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            totalList= (List<DtoForShow>) msg.obj;
            adapter2 = new yiMyadapter(YokActivity.this, totalList);
            listview2.setAdapter(adapter2);
        }
    };
    private String scanId;
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_yok);
getSupportActionBar().hide();
content=YokActivity.this;
    LinearLayout judge= (LinearLayout) findViewById(R.id.okbj);
    // The bjid values "1", "2" and "3" each pick a background; any other value keeps the layout's
    // own background.
    SharedPreferences qdx=content.getSharedPreferences("role",MODE_PRIVATE);
    roid=qdx.getString("roleid","");
    String bjid=qdx.getString("bjid","");
    if (bjid.equals("1")){
        judge.setBackgroundResource(R.drawable.bj_3);
    }
    else if(bjid.equals("2")){
        judge.setBackgroundResource(R.drawable.zz_3);
    }
    else if(bjid.equals("3")){
        judge.setBackgroundResource(R.drawable.gd_3);
    }
    // ip must be set before getdata is called, because every request URL starts with it.
    getclass g=new getclass(content);
      ip = g.getip();
    listview= (ListView) findViewById(R.id.listview);
    listview2= (ListView) findViewById(R.id.listview2);
    TextView dingdanbiao= (TextView) findViewById(R.id.dingdanbiao);
    SharedPreferences uid=content.getSharedPreferences("USER",MODE_PRIVATE);
    user=uid.getString("userid","");
    Intent intent=getIntent();
    String Optype=intent.getStringExtra("optype");
     // scannid2 is the field declared further down; it is shown in the header and also sent as
     // scanId.
     scannid2=intent.getStringExtra("scanid");
    dingdanbiao.setText("订单编号:"+scannid2);
    // Role "1" calls manuDirVaccineScan with manuUserId; every other role calls dirVaccineScan
    // with curUserId, and both pass the same scanId and opType.
    if (roid.equals("1")){
        getdata(ip + "manuDirVaccineScan.action?&manuUserId=" + user + "&scanId="+scannid2+"&opType="+Optype);
    }else {
        getdata(ip + "dirVaccineScan.action?&curUserId=" + user + "&scanId="+scannid2+"&opType="+Optype);
    }
}
    /**
     * Runs the GET on a new thread, because network I/O may not block the UI thread; results come
     * back only through the two handlers.
     */
    private void getdata(final String path) {
new Thread(){
public void run(){
HttpURLConnection conn = null;
try {
URL url = new URL(path);
conn = (HttpURLConnection) url.openConnection();
// Connect and read each give up after 5000 ms, and the exception lands in the catch below.
conn.setConnectTimeout(5000);
conn.setRequestMethod("GET");
conn.setReadTimeout(5000);
int code = conn.getResponseCode();
// On any HTTP status other than 200 nothing is posted, so both lists stay as they were.
if (code == HttpURLConnection.HTTP_OK) {
InputStream in = conn.getInputStream();
ByteArrayOutputStream out = new ByteArrayOutputStream();
int len = 0;
byte buffer[] = new byte[1024];
while ((len = in.read(buffer)) != -1) {
out.write(buffer, 0, len);
}
// Decodes the collected bytes with the platform default charset.
String Json = out.toString();
System.out.println(Json);
JSONObject object = new JSONObject(Json);
String statusCode = object.getString("statusCode");
// Expects a body such as {"statusCode":"200","message":{"scanId":…,"detail":[…],"total":[…]}}; on
// any other statusCode nothing is displayed.
if (!"200".equals(statusCode)) {
String message = object.getString("message");
} else {
JSONObject jsonObject = object.getJSONObject("message");
scanId = jsonObject.getString("scanId");;
JSONArray detail = jsonObject.getJSONArray("detail");;
JSONArray total = jsonObject.getJSONArray("total");;
    upList = getListByJSonArr(detail);
    totalList = getListByJSonArr(total);
Message message1 = new Message();
message1.obj = upList;
handler.sendMessage(message1);
Message message2 = new Message();
message2.obj = totalList;
handler2.sendMessage(message2);

}
}
} catch (Exception e) {
e.printStackTrace();
} finally {
// Runs on success and on failure, so the connection is always released.
if (conn != null) {
conn.disconnect();
}
}
}
}.start();
}
    /**
     * A missing key yields "" instead of throwing.
     */
    private String getJsonString(JSONObject object,String str) throws JSONException{
        if(object.has(str)){
            return object.getString(str);
        }else {
            return "";
        }
    }
    /**
     * A missing key yields 0; a present but non-numeric value still throws JSONException.
     */
    private long getJsonLong(JSONObject object,String str) throws JSONException{
        if(object.has(str)){
            return object.getLong(str);
        }else {
            return 0;
        }
    }

    /**
     * Keys are read exactly as spelled, including the capitalised "BatchNumber".
     */
    private DtoForShow getShowData(JSONObject jsonObject) throws JSONException{
        DtoForShow data=new DtoForShow();
        data.setBatchNumber(getJsonString(jsonObject,"BatchNumber"));
        data.setCurCode(getJsonString(jsonObject,"curCode"));
        data.setBatchId(getJsonString(jsonObject, "vaccineBatchId"));
        data.setVaccineName(getJsonString(jsonObject, "vaccineName"));
        data.setAmount(getJsonLong(jsonObject, "amount"));
        return data;
    }

    /**
     * A null or empty array gives an empty list. An element that is not an object throws, which
     * aborts the whole parse, and getdata catches it.
     */
    private List<DtoForShow> getListByJSonArr(JSONArray dataArray) throws Exception{
        List<DtoForShow> mydata=new ArrayList<DtoForShow>();
        if(dataArray==null||dataArray.length()==0){
            return mydata;
        }
        for(int i=0;i<dataArray.length();i++){
            DtoForShow data=getShowData(dataArray.getJSONObject(i));
            if(data!=null) {
                mydata.add(data);
            }
        }
        return mydata;
    }
    private String scannid2;
    /**
     * Only the first back event (repeat count 0) is handled: it sets result code 4 with extra
     * "bian" = "ab" and finishes. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent a = new Intent();
            a.putExtra("bian", "ab");
            setResult(4, a);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

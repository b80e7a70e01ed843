/*
 * Edits the item list of the order whose id arrives as the "scanid" extra. Each non-empty entry in
 * ttext sends an opType=add request. Each adapter delete callback sends opType=del or
 * opType=delVac. All three go through getdata, which parses the reply's "detail" and "total"
 * arrays and posts them to handler and handler2. Those handlers rebuild the two ListViews and
 * record listsize. The button joins every detail code into one opType=save request; success toasts
 * and opens ZhuyeActivity. Server failures reach the user through handler4, or through ha for
 * save.
 */
package com.example.aioxpda;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import static com.example.utils.HttpUtils.encodeParam;

public class RbackActivity extends AppCompatActivity implements MyAdapter.DeleteCallback, MyAdapter2.DeleteCallback2{
	private RbackActivity content;
	private String ip;
	private String scannid2;
	private Button thbut;
	private TextView thtext;
	private String user;
	private ListView tlist;
	/**
	 * Rows of the last "detail" array; replaced whole by every successful getdata reply and read
	 * by the save button and getdelete.
	 */
	private List<DtoForShow> upList;
	private ListView  tlist2;
	/**
	 * Rows of the last "total" array; read by getdeletezong to find a batch id.
	 */
	private List<DtoForShow> totalList;
	private EditText ttext;
	private String path2;
	/**
	 * Set only by handler, so it stays 0 until a first successful reply and gates the save button.
	 */
	private int listsize;
	/**
	 * Both adapters are null until the first reply; each is recreated, not updated, on every new
	 * list.
	 */
	private MyAdapter adapter1;
	private MyAdapter2 adapter2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rback);
		getSupportActionBar().hide();
		content=this;
		LinearLayout rb= (LinearLayout) findViewById(R.id.rbbj);
		SharedPreferences sp2=content.getSharedPreferences("role", Context.MODE_PRIVATE);
		String bjid=sp2.getString("bjid","");
		getclass getclass =new getclass(content);
		ip = getclass.getip();
		thtext= (TextView) findViewById(R.id.tbianhao);
		tlist= (ListView) findViewById(R.id.tlistview);
		tlist2= (ListView) findViewById(R.id.tlistview2);
		ttext= (EditText) findViewById(R.id.tedit);
		thbut= (Button) findViewById(R.id.tdayinbutton);
		Intent i=getIntent();
		scannid2=i.getStringExtra("scanid");
		thtext.setText("订单编号："+scannid2);
		SharedPreferences sp=content.getSharedPreferences("USER",Context.MODE_PRIVATE);
		user=sp.getString("userid","");

		ttext.addTextChangedListener(new TextWatcher() {
			// Characters the last change put in: a scanner fills in a whole code at once, a key one.
			private int added;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				added = count - before;
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field at the end re-enters this method with empty text, and the
				// early return keeps that from sending a second request. A code typed key by key
				// goes with Enter (below), not at its first key.
				String scanttext = ttext.getText().toString().trim();
				if("".equals(scanttext) || added <= 1){
					return;
				}else{
					// Every value is URL-encoded, so a code "A 1" is sent as curCode=A+1.
					path2=ip+"dirscanoutvaccineApp.action?&curUserId="+encodeParam(user)+"&scanId="+encodeParam(scannid2)+"&curCode="+encodeParam(scanttext)+"&opType=add";
					getdata(path2);
					ttext.getText().clear();
				}
			}
		});
		ttext.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter ends a code typed by hand or by a key-wedge scanner; the box is cleared.
				String scanttext = ScanCodeUtil.getCode(ttext, keyCode, event);
				if (scanttext != null && !"".equals(scanttext)) {
					getdata(ip+"dirscanoutvaccineApp.action?&curUserId="+encodeParam(user)+"&scanId="+encodeParam(scannid2)+"&curCode="+encodeParam(scanttext)+"&opType=add");
				}
				return false;
			}
		});
		thbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing has been loaded yet, so the user is asked to scan first.
				if(listsize==0){
					ToastCustom.getInstance(content).show("请先扫描疫苗",1000);
				}else{
					// Each code gets a trailing comma: codes A and B give "A,B,", sent encoded as
					// A%2CB%2C.
					String codes="";
					for (int i=0;i<upList.size();i++){
						String scode=upList.get(i).getCurCode()+",";
						codes=codes+scode;
					}
					String spath=ip+"dirscanoutvaccineApp.action?&curUserId="+encodeParam(user)+"&scanId="+encodeParam(scannid2)+"&curCodes="+encodeParam(codes)+"&opType=save";
					savedata(spath);
				}
			}
		});

	}

	/**
	 * Sends the save request with 15-second timeouts. A body statusCode other than "200" posts the
	 * server message to ha. Success posts "OK" to handler3. An exception posts 保存失败 to ha;
	 * other HTTP statuses give no feedback.
	 */
	private void savedata(final String spath) {
		new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    //2.创建URL实例
                    URL url = new URL(spath);
                    //3.创建HttpURLConnection 强转成HttpURLConnection
                    connection = (HttpURLConnection) url
                            .openConnection();
                    // 4.设置连接主机服务器超时时间：15000毫秒
                    connection.setConnectTimeout(15000);
                    // 5.设置读取远程返回的数据时间：15000毫秒
                    // 6.设置发送请求方法：GET
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    //7.判断是否请求成功
                    if (code == HttpURLConnection.HTTP_OK) {
                        //返回一个输入流
                        InputStream in = connection.getInputStream();
                        //将输入流写到缓存然后转成String类型
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] b = new byte[1024];
                        int len = 0;
                        while ((len = in.read(b)) != -1) {
                            out.write(b, 0, len);
                        }
                        String s = out.toString();
                        System.out.println(s);
                        JSONObject jsonObject = new JSONObject(s);
                        //  获取到响应值
                        String statusCode = jsonObject.getString("statusCode");
                        if (!("200".equals(statusCode))) {
                            String messageStr = jsonObject.getString("message");
                            Message ms=new Message();
							ms.obj=messageStr;
							ha.sendMessage(ms);

                            return;
                        }
						Message ms=new Message();
						ms.obj="OK";
						handler3.sendMessage(ms);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message ms=new Message();
					ms.obj="保存失败";
					ha.sendMessage(ms);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();

	}
	/**
	 * Only the "OK" posted by savedata reaches here. It opens ZhuyeActivity without finishing this
	 * screen.
	 */
	Handler handler3 =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String ok=(String)msg.obj;
			if(ok=="OK"){
				ToastCustom.getInstance(content).show("保存成功",1000);
				Intent intent=new Intent(RbackActivity.this,ZhuyeActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Takes the posted detail list as upList, records its size for the save button, and registers
	 * this activity as the new adapter's delete callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			upList=(List<DtoForShow>)msg.obj;
			listsize= upList.size();
			adapter1=new MyAdapter(RbackActivity.this,upList);
			adapter1.setDeleteCallback(RbackActivity.this);
			tlist.setAdapter(adapter1);

		};
	};
	/**
	 * Same for the total list, bound to tlist2 with deletePosition2 as its callback.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			totalList=(List<DtoForShow>)msg.obj;
			adapter2=new MyAdapter2(RbackActivity.this,totalList);
			adapter2.setDeleteCallback(RbackActivity.this);
			tlist2.setAdapter(adapter2);

		};
	};
	@Override
	public void deletePosition(int position) {
		if(position<0){
			position=0;
		}
		adapter1.setData((ArrayList<DtoForShow>) upList);
		adapter1.notifyDataSetInvalidated();
		getdelete(position);
		upList.remove(position);
		adapter2.notifyDataSetInvalidated();
	}

	/**
	 * Shows the server message from a failed getdata request. arg1 carries the numeric statusCode,
	 * and 301 adds a prompt to log in again.
	 */
	Handler handler4=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String fristdata=(String)msg.obj;
			ToastCustom.getInstance(content).show(fristdata, 1000);
			int statusCode=  msg.arg1;
			if(statusCode==301){
				Toast.makeText(content, "系统出现错误，请退出从新登录", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	};
	@Override
	public void deletePosition2(int position) {
		if(position<0){
			position=0;
		}
		adapter2.setData((ArrayList<DtoForShow>) totalList);
		adapter1.notifyDataSetInvalidated();
		getdeletezong(position);
		totalList.remove(position);
		adapter2.notifyDataSetInvalidated();
	}

	private void getdelete(int position) {
		if(position<0){
			position=0;
		}
		// Deletes by the row's curCode; the reply refreshes both lists through getdata.
		String code= upList.get(position).getCurCode();
		String delpath=ip+"dirscanoutvaccineApp.action?curUserId="+encodeParam(user)+"&scanId="+encodeParam(scannid2)+"&curCode="+encodeParam(code)+"&opType=del";
		getdata(delpath);
	}

	private void getdeletezong(int position) {
		if(position<0){
			position=0;
		}
		// Deletes by the row's batch id, which getShowData filled from "vaccineBatchId".
		String batchId= totalList.get(position).getBatchId();
		String delpath=ip+"delVaccineScanAction.action?curUserId="+encodeParam(user)+"&scanId="+encodeParam(scannid2)+"&batchId="+encodeParam(batchId)+"&opType=delVac";
		getdata(delpath);
	}

	/**
	 * Shows the server message from a failed save.
	 */
	Handler ha = new Handler() {
		public void handleMessage(Message msg) {
			String messageStr = (String) msg.obj;
			ToastCustom.getInstance(content).show(messageStr, 1000);
		};
	};
	/**
	 * Shared by add, del and delVac, all with 15-second timeouts. A successful reply must hold
	 * message.detail and message.total as arrays. If either is missing, the JSONException is only
	 * printed and the lists stay as they were.
	 */
	private void getdata(final String path) {
		new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    //2.创建URL实例
                  //3.创建HttpURLConnection 强转成HttpURLConnection
                    connection = (HttpURLConnection) new URL(path)
                            .openConnection();
                    // 4.设置连接主机服务器超时时间：15000毫秒
                    connection.setConnectTimeout(15000);
                    // 5.设置读取远程返回的数据时间：15000毫秒
                    // 6.设置发送请求方法：GET
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        //返回一个输入流
                        InputStream in = connection.getInputStream();
                        //将输入流写到缓存然后转成String类型
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] b = new byte[1024];
                        int len = 0;
                        while ((len = in.read(b)) != -1) {
                            out.write(b, 0, len);
                        }
                        String s = out.toString();
                        System.out.println(s);
                        JSONObject jsonObject = new JSONObject(s);
                        String statusCode = jsonObject.getString("statusCode");
                        if (!("200".equals(statusCode))) {
                            String messageStr = jsonObject.getString("message");
                            // A non-numeric statusCode throws here, is caught below, and no toast
                            // appears.
                            int statusCode2 = Integer.parseInt(statusCode);
                            Message ms=new Message();
                            ms.arg1=statusCode2;
							ms.obj=messageStr;
							handler4.sendMessage(ms);
                            return;
                        }
						JSONObject message=jsonObject.getJSONObject("message");
						JSONArray jsonArrayDetail=message.getJSONArray("detail");
						JSONArray jsonArrayTotal=message.getJSONArray("total");

						// Kept local on this worker thread; handler and handler2 store the lists on
						// the main thread, where the delete callbacks and save read them.
						List<DtoForShow> details=getListByJSonArr(jsonArrayDetail);
						List<DtoForShow> totals=getListByJSonArr(jsonArrayTotal);
						Message msupf=new Message();
						msupf.obj=details;
						handler.sendMessage(msupf);
						Message msdownf=new Message();
						msdownf.obj=totals;
						handler2.sendMessage(msdownf);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * A missing key yields "" instead of throwing.
	 */
	private String getJsonString(JSONObject json,String key) throws JSONException{
		String result = "";
		if(json.has(key)){
			result = json.getString(key);
		}
		return result;
	}

	/**
	 * A missing key yields 0 instead of throwing.
	 */
	private long getJsonLong(JSONObject json, String key)throws JSONException{
		long result = 0;
		if(json.has(key)){
			result = json.getLong(key);
		}
		return result;
	}

	private DtoForShow getShowData(JSONObject json)throws JSONException{
		DtoForShow data = new DtoForShow();
		data.setBatchNumber(getJsonString(json, "BatchNumber"));//批号
		data.setCurCode(getJsonString(json, "curCode"));//条码
		data.setBatchId(getJsonString(json, "vaccineBatchId"));//批号id

		data.setVaccineName(getJsonString(json, "vaccineName"));//名
		data.setAmount(getJsonLong(json, "amount"));//剂量
		return data;
	}
	/**
	 * A null or empty array gives an empty list, so the ListView is cleared rather than left
	 * unchanged.
	 */
	private List<DtoForShow> getListByJSonArr(JSONArray jsonArray) throws Exception{
		List<DtoForShow> list = new ArrayList<DtoForShow>();
		if(jsonArray == null || jsonArray.length() == 0){
			return list;
		}
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject json = jsonArray.getJSONObject(i);
			DtoForShow data = getShowData(json);
			if(data != null){
				list.add(data);
			}
		}
		return list;
	}
}

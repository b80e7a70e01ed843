/*
 * Handles a menu of three buttons. Two buttons simply open YiActivity or WeiActivity. The third
 * asks for a unit name, saves it under "mzname" in the "qyname" preferences, and then requests a
 * new scan id. Role "1" uses manuDirVaccineScan with manuUserId, and any other role uses
 * dirVaccineScan with curUserId. getnumber runs the request on a worker thread. A returned scanId
 * goes to handler, which opens SaoActivity with optype "1", that id and AAtype "AA". A failed body
 * status goes to handler5.
 */
package com.example.aioxpda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ScanActivity extends AppCompatActivity implements View.OnClickListener {
	private ScanActivity content;
	private String path;
	private String scanId;
	private Button saobut;
	private Button weibut;
	private Button yibut;
	/**
	 * Role read from the "role" preferences; only "1" selects the manufacturer URL.
	 */
	private String roid;
	private String ip;
	/**
	 * A fresh editor and EditText are made each time the dialog opens; the button listener reads
	 * them through these fields.
	 */
	private SharedPreferences.Editor editname;
	private EditText edit;
	private String user;
	private String sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		getSupportActionBar().hide();
		content=this;
		LinearLayout sc= (LinearLayout) findViewById(R.id.scbj);
		SharedPreferences sp2=content.getSharedPreferences("role", Context.MODE_PRIVATE);
		roid=sp2.getString("roleid","");
		String bjid=sp2.getString("bjid","");
		SharedPreferences sp=content.getSharedPreferences("USER",Context.MODE_PRIVATE);
		user=sp.getString("userid","");
		getclass getclass =new getclass(content);
		ip = getclass.getip();

		Intent intent=getIntent();

		saobut= (Button) findViewById(R.id.saobutton);
		weibut= (Button) findViewById(R.id.weibutton);
		yibut= (Button) findViewById(R.id.yibutton);
		saobut.setOnClickListener(this);
		yibut.setOnClickListener(this);
		weibut.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent i=null;
		switch(v.getId()){
			case R.id.yibutton:
				i=new Intent(this,YiActivity.class);
				startActivity(i);
				break;
			case R.id.saobutton:
				setdialogName();
				break;
			case R.id.weibutton:
				i=new Intent(this,WeiActivity.class);
				startActivity(i);
				break;
			default:
				break;
		}

	}
	private void setdialogName() {
		editname = content.getSharedPreferences("qyname", Context.MODE_PRIVATE).edit();
		LinearLayout ll = new LinearLayout(content);
		ll.setOrientation(LinearLayout.VERTICAL);
		edit=new EditText(content);
		TextView tt=new TextView(content);
		tt.setText("请输入单位名称");
		ll.addView(tt);
		ll.addView(edit);
		new AlertDialog.Builder(content).setTitle("参数设置").setView(ll).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// The dialog closes before validation, so empty input needs the dialog to be
				// reopened.
				dialog.dismiss();
				if (DialogInterface.BUTTON_POSITIVE == i) {
					try {
						String mzname = edit.getText().toString().trim();
						// Blank input only shows a toast, and no request is sent.
						if (TextUtils.isEmpty(mzname)) {
							ToastCustom.getInstance(content).show("请输入单位名称",1000);
							return;
						} else {
							editname.putString("mzname", mzname);
							// commit writes synchronously, so the name is stored before the
							// request starts.
							editname.commit();
							if(roid.equals("1")){
								// The user id is appended as stored, e.g. user 7 gives ip +
								// "manuDirVaccineScan.action?&manuUserId=7&opType=1".
								path=ip+"manuDirVaccineScan.action?&manuUserId="+user+"&opType=1";
							}else{
								path=ip+"dirVaccineScan.action?&curUserId="+user+"&opType=1";
							}
							getnumber(path);
						}
					} catch (Exception e) {
						ToastCustom.getInstance(content).show("操作失败",1000);
					}
				}

			}
		}).setNegativeButton("取消", null).show();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// This local variable shadows the field of the same name, and the value comes from the
			// posted message.
			String scanId = (String) msg.obj;
			Intent intent=new Intent(ScanActivity.this,SaoActivity.class);
			intent.putExtra("optype","1");
			intent.putExtra("scanid",scanId);
			intent.putExtra("AAtype","AA");
			startActivity(intent);
		};
	};

	/**
	 * Uses 5-second timeouts. A non-200 HTTP status, a network failure or a missing "scanId" only
	 * ends the thread, without any message to the user.
	 */
	private void getnumber(final String dingdanhao) {
		new Thread() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					//2.创建URL实例
					URL url = new URL(dingdanhao);
					//3.创建HttpURLConnection 强转成HttpURLConnection
					connection = (HttpURLConnection) url
							.openConnection();
					// 4.设置连接主机服务器超时时间：5000毫秒
					connection.setConnectTimeout(5000);
					// 5.设置读取远程返回的数据时间：5000毫秒
					// 6.设置发送请求方法：GET
					connection.setRequestMethod("GET");
					connection.setReadTimeout(5000);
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
						String statusCode=jsonObject.getString("statusCode");
						if(!("200".equals(statusCode))){
							String messageStr=jsonObject.getString("message");
							Message m=new Message();
							m.obj=messageStr;
							handler5.sendMessage(m);
							return;
						}
						JSONObject peson = jsonObject.getJSONObject("message");
						// Stored in the field on the worker thread, then passed to handler inside
						// the message.
						scanId=peson.getString("scanId");

						Message message = new Message();
						message.obj = scanId;
						handler.sendMessage(message);

					}
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}

	Handler handler5 = new Handler() {
		// Ignores the server message it receives and always shows the same fixed failure text.
		public void handleMessage(Message msg) {
			String sid = (String) msg.obj;
			ToastCustom.getInstance(content).show("订单号生成失败",1000);
		};
	};
}

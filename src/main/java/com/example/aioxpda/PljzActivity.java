/*
 * Fetches a list for the current user from the server, shows it, and opens a detail screen for a
 * tapped row. onCreate builds the applist URL and calls getData. getData's worker thread parses
 * the JSON with Gson into bean2 and posts the rows to handler. handler then stores them in listaa
 * and binds a PlAdapter on the main thread. The click listener reads listaa, so taps work only
 * after that list has arrived.
 */
package com.example.aioxpda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class PljzActivity extends AppCompatActivity {
	private PljzActivity content;
	private String ip;
	private ListView sclist;
	/**
	 * Null until the first successful response; written by the worker thread and again by handler.
	 */
	private List<bean2.Data> listaa;
	private String user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pljz);
		getSupportActionBar().hide();
		content=this;
		LinearLayout pl= (LinearLayout) findViewById(R.id.bjpl);
		SharedPreferences sp2=content.getSharedPreferences("role", Context.MODE_PRIVATE);
		String bjid=sp2.getString("bjid","");
		if(bjid.equals("1")){
			pl.setBackgroundResource(R.drawable.bj_3);
		}else if(bjid.equals("2")){
			pl.setBackgroundResource(R.drawable.zz_3);
		}else if(bjid.equals("3")){
			pl.setBackgroundResource(R.drawable.gd_3);
		}
		getclass getclass =new getclass(content);
		 ip = getclass.getip();

		SharedPreferences sp=content.getSharedPreferences("USER",Context.MODE_PRIVATE);
		user=sp.getString("userid","");

		 sclist= (ListView) findViewById(R.id.schoollist);
		// The user id is appended as stored, so user 7 gives ip +
		// "appBatchVacc.action?curUserId=7&opType=applist".
		final String path=ip+"appBatchVacc.action?curUserId="+user+"&opType=applist";
		getData(path);
		sclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listaa in the order PlAdapter received it, and four of the
				// row's fields go to PlchochildActivity as extras.
				String scoolid=listaa.get(position).getId();
				String sc=listaa.get(position).getPlace();
				String jzbw=listaa.get(position).getPartName();
				String vaccdata=listaa.get(position).getDate();
				Intent intent=new Intent(content,PlchochildActivity.class);
				intent.putExtra("scoolid",scoolid);
				intent.putExtra("sc",sc);
				intent.putExtra("jzbw",jzbw);
				intent.putExtra("vaccdata",vaccdata);
				startActivity(intent);
			}
		});
	}
	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler runs
	 * there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			listaa=(List<bean2.Data>)msg.obj;
			PlAdapter adapterbest=new PlAdapter(PljzActivity.this,listaa);
			sclist.setAdapter(adapterbest);
		};
	};
	private void getData(final String path) {
		new Thread() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					//2.创建URL实例
						URL url = new URL(path);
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
						// Any other HTTP status ends the thread without posting, so the list stays
						// empty.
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
							// A body statusCode other than "200" also returns silently, with no
							// error shown.
							if(!("200".equals(statusCode))){
								String messageStr = jsonObject.getString("message");
								return;
							}
							bean2 bean=new Gson().fromJson(s,bean2.class);
							listaa = bean.message;
							Message message=new Message();
							message.obj=listaa;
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

}

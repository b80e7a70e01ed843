/*
 * Looks up each scanned code on the server, shows the returned scan number and item rows, and lets
 * the user save that scan. A code filled into rtext at once, or typed and ended with Enter, makes
 * getdata fetch a "dir" URL on a new thread. On statusCode "200" it stores scanId, posts it to han
 * for the label and posts the parsed "total" rows to handler2 for rlist; on any other status
 * handler4 toasts the server message.
 * Pressing rbut makes savedata send a "save" request with the stored scanId and opens a dialog
 * that handler3 or ha closes. Worker threads reach the UI only through Messages to Handlers built
 * on the main thread.
 */
package com.example.aioxpda;

import android.app.Activity;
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

public class WarehousingActivity extends AppCompatActivity {

	private WarehousingActivity content;
	private TextView rbhtext;
	private ListView rlist;
	private EditText rtext;
	private Button rbut;
	private String path2;
	private String ip;
	private String user;
	/**
	 * Created on every rbut press. ha and handler3 hide it, and their messages run on the main
	 * thread only after onClick returns, so it is set by then.
	 */
	private AlertDialog dia;
	/**
	 * scanId is written by the getdata worker on success and read by the rbut click to build the
	 * save URL.
	 */
	private String scanId, haoma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warehousing);
		getSupportActionBar().hide();
		content = this;
		LinearLayout webjg = (LinearLayout) findViewById(R.id.webj);
		SharedPreferences changeJ = content.getSharedPreferences("role",
				content.MODE_PRIVATE);
		String changeSki = changeJ.getString("bjid", "");

		// Every request URL is this value with the action name appended directly.
		ip = new getclass(content).getip();
		rbhtext = (TextView) findViewById(R.id.rbianhao);
		rlist = (ListView) findViewById(R.id.rlistview);
		rtext = (EditText) findViewById(R.id.redit);
		rbut = (Button) findViewById(R.id.rdayinbutton);

		SharedPreferences shared = content.getSharedPreferences("USER",
				Activity.MODE_PRIVATE);
		user = shared.getString("userid", "");
		// 进行监听
		rtext.addTextChangedListener(new TextWatcher() {
			// Characters the last change put in: a scanner fills in a whole number at once, a key one.
			private int added;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				added = count - before;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box below fires this callback again with empty text, which takes
				// the empty branch, so each number filled in sends one request. Whitespace-only
				// input is dropped by the trim; a number typed key by key goes with Enter (below).
				String code = rtext.getText().toString().trim();
				// 看文本框是否为空
				if ("".equals(code) || added <= 1) {

				} else {

					// The code is URL-encoded so that spaces or & inside it stay within the scanId
					// value.
					path2 = ip
							+ "SaveScanConfirmAPPAction.action?&curUserId="
							+ user + "&scanId=" + encodeParam(code) + "&opType=dir";

					getdata(path2);

					rtext.getText().clear();

				}
			}
		});
		rtext.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter ends a number typed by hand or by a key-wedge scanner; the box is cleared.
				String code = ScanCodeUtil.getCode(rtext, keyCode, event);
				if (code != null && !"".equals(code)) {
					getdata(ip + "SaveScanConfirmAPPAction.action?&curUserId=" + user
							+ "&scanId=" + encodeParam(code) + "&opType=dir");
				}
				return false;
			}
		});
		rbut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanId == null) {
					ToastCustom.getInstance(content).show("请先扫描单号", 1000);
					return;
				}
				// Uses the scan number from the last successful lookup, not the text in the box.
				String apath3 = ip
						+ "SaveScanConfirmAPPAction.action?&curUserId=" + user
						+ "&scanId=" + scanId + "&opType=save";
				savedata(apath3);
				dia = new AlertDialog.Builder(content).create();
				dia.show();
				Window window = dia.getWindow();
				window.setContentView(R.layout.a);
				TextView tv = (TextView) dia.getWindow().findViewById(
						R.id.alert_tv);

				WindowManager.LayoutParams params = window.getAttributes();
				// Sizes are in pixels. Alpha 0.5 makes the dialog half transparent, and dimAmount
				// 0.6 darkens the screen behind it.
				params.width = 500;
				params.height = 400;
				params.alpha = 0.5f;
				params.dimAmount = 0.6f;
				window.setAttributes(params);
			}
		});
	}

	// 保存数据
	private void savedata(final String spath) {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(spath);
					conn = (HttpURLConnection) url
							.openConnection();
					// Saving allows 55 seconds to connect and 55 to read, against 15 for lookups.
					conn.setConnectTimeout(55 * 1000);
					conn.setRequestMethod("GET");
					conn.setReadTimeout(55 * 1000);
					// Another HTTP code, an unparseable body or a network failure goes to ha as a
					// failure, which closes the dialog.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int len = 0;
						byte[] bs = new byte[1024];
						while ((len = is.read(bs)) != -1) {
							baos.write(bs, 0, len);
						}
						String s = baos.toString();
						System.out.println(s);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(s);
							String statusCode = jsonObject.getString("statusCode");

							if (!"200".equals(statusCode)) {
								String messageText = jsonObject.getString("message");
								Message message = new Message();
								message.obj = messageText;
								ha.sendMessage(message);

							} else {
								Message message = new Message();
								message.obj = "OK";
								handler3.sendMessage(message);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							ha.sendMessage(ha.obtainMessage(0, "保存失败"));
						}

					} else {
						ha.sendMessage(ha.obtainMessage(0, "保存失败"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ha.sendMessage(ha.obtainMessage(0, "保存失败"));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Only "OK" is ever posted here. The activity then opens ZhuyeActivity without finishing
	 * itself, so it stays on the back stack.
	 */
	Handler handler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String obj = (String) msg.obj;
			switch (obj) {
			case "OK":
				ToastCustom.getInstance(content).show("保存成功", 1000);
				dia.hide();
				Intent in = new Intent(WarehousingActivity.this,
						ZhuyeActivity.class);
				startActivity(in);
				break;

			}
		};
	};
	private List<DtoForShow> totalList;
	private Myadter myad;

	// 异步任务去请求服务器数据
	private void getdata(final String path2) {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(path2);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setRequestMethod("GET");
					conn.setReadTimeout(15 * 1000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int len = 0;
						byte[] bs = new byte[1024];
						while ((len = is.read(bs)) != -1) {
							baos.write(bs, 0, len);
						}
						String s = baos.toString();
						System.out.println(s);
						try {
							JSONObject jo = new JSONObject(s);
							String statusCode = jo.getString("statusCode");
							if (!"200".equals(statusCode)) {
								// A non-numeric statusCode makes parseInt throw into the outer
								// catch, so nothing is shown. A status of "301" becomes arg1 301,
								// which adds handler4's second toast.
								int status = Integer.parseInt(statusCode);
								String messageText = jo.getString("message");
								Message message = new Message();
								message.arg1 = status;
								message.obj = messageText;
								handler4.sendMessage(message);
							} else {
								// 得到总集合的json对象
								JSONObject jsonobject = jo
										.getJSONObject("message");
								// 得到扫描编号
								scanId = jsonobject.getString("scanId");
								Message message = new Message();
								message.obj = scanId;
								// han is posted before handler2 on the same main looper, so the
								// label updates before the list.
								han.sendMessage(message);

								// 得到总集合子数据
								JSONArray totalArray = jsonobject
										.getJSONArray("total");
								// A missing "total" array or an unreadable row throws here after
								// han was already posted, which leaves the new number above the
								// old list.
								totalList = getListByJSonArr(totalArray);
								Message message1 = new Message();
								message1.obj = totalList;
								handler2.sendMessage(message1);

							}
						} catch (JSONException e) {
							e.printStackTrace();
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

	Handler han = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = (String) msg.obj;
			rbhtext.setText("编号：" + s);
		}
	};
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			totalList = (List<DtoForShow>) msg.obj;
			// A new adapter is built for each response, so each lookup replaces the rows rather
			// than appending to them.
			myad = new Myadter(WarehousingActivity.this, totalList);
			rlist.setAdapter(myad);
		}
	};
	Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String obj = (String) msg.obj;
			dia.hide();
			ToastCustom.getInstance(content).show(obj, 1000);
		}
	};

	// 显示服务器返回的错误信息，状态码 301 时提示重新登录
	Handler handler4 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = (String) msg.obj;
			ToastCustom.getInstance(content).show(s, 1000);
			if (msg.arg1 == 301) {
				Toast.makeText(content, "系统出现错误，请退出从新登录",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * An absent key yields "" instead of the JSONException that getString would throw.
	 */
	private String getJsonString(JSONObject jsonObj, String key)
			throws JSONException {
		if (jsonObj.has(key)) {
			return jsonObj.getString(key);
		}
		return "";
	}

	/**
	 * An absent key yields 0. A present value that is not numeric still throws and aborts the
	 * whole list.
	 */
	private long getJsonLong(JSONObject jsonObj, String key)
			throws JSONException {
		if (jsonObj.has(key)) {
			return jsonObj.getLong(key);
		}
		return 0;
	}

	/**
	 * Keys are matched case-sensitively, including the capitalized "BatchNumber".
	 */
	private DtoForShow getShowData(JSONObject jsonObj) throws JSONException {
		DtoForShow datShow = new DtoForShow();
		datShow.setBatchNumber(getJsonString(jsonObj, "BatchNumber"));
		datShow.setCurCode(getJsonString(jsonObj, "curCode"));
		datShow.setBatchId(getJsonString(jsonObj, "vaccineBatchId"));
		datShow.setVaccineName(getJsonString(jsonObj, "vaccineName"));
		datShow.setAmount(getJsonLong(jsonObj, "amount"));
		return datShow;
	}

	/**
	 * A null or empty array gives an empty list. An element that is not an object makes
	 * getJSONObject throw, so the caller gets no list at all.
	 */
	private List<DtoForShow> getListByJSonArr(JSONArray mArray) throws Exception {
		List<DtoForShow> mList = new ArrayList<DtoForShow>();
		if (mArray == null || mArray.length() == 0) {
			return mList;
		}
		for (int i = 0; i < mArray.length(); i++) {
			JSONObject mObj = mArray.getJSONObject(i);
			DtoForShow datShow = getShowData(mObj);
			if (datShow != null) {
				mList.add(datShow);
			}
		}
		return mList;
	};
}

/*
 * Screen that lists the codes already recorded for one order batch, lets the operator highlight a
 * code by scanning it, and deletes codes through the adapter. Order and scan context come from
 * intent extras and select which server event and delete mode to use. Network calls go out with
 * OkHttp and return on a background thread. Their callbacks reach the UI only through handler
 * messages: 1 refreshes the list, 2 shows a message, and 3 confirms a delete and reloads. Scans
 * come from the keyboard-wedge input field or, through deviceScanCode, from the vendor broadcast
 * handled by the base class.
 */
package com.example.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.adapter.CurCodeAdapter;
import com.example.sc.ui.bean.CurCode;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.OkHttpUtil;
import com.example.sc.ui.utils.ScanCodeUtil;
import com.example.sc.ui.utils.ToastUtil;
import com.example.sc.ui.view.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @file CodeListActivity
 * @brief 扫码明细/核对明细
 */
public class CodeListActivity extends BaseActivity {
    /**
     * These values come from the launching intent. scanType, orderType and confirmStatus decide
     * request fields and adapter behaviour, and orderId and batchId identify the list.
     */
    private String scanType, orderId, orderNo, confirmStatus, orderType;
    private EditText et_scan_code;
    private RecyclerView rvCodeList;
    private List<CurCode> curCodeList = new ArrayList<>();
    private CurCodeAdapter curCodeAdapter;
    private LinearLayout layout, loadingLayout;
    private String batchId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_code_list);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        scanType = intent.getStringExtra("scanType");
        orderId = intent.getStringExtra("orderId");
        orderNo = intent.getStringExtra("orderNo");
        confirmStatus = intent.getStringExtra("confirmStatus");
        batchId = intent.getStringExtra("batchId");
        orderType = intent.getStringExtra("orderType");
        ((TextView) findViewById(R.id.title_info)).setText("扫码明细");
        layout = findViewById(R.id.layout_empty_data);
        loadingLayout = findViewById(R.id.layout_loading);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_scan_code = findViewById(R.id.et_cur_code);
        et_scan_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // ScanCodeUtil.getCode turns each key event on the field into a code or null, and
                // checkCode ignores null and short values. Returning false leaves the event to the
                // EditText's normal handling.
                String code = ScanCodeUtil.getCode(et_scan_code, keyCode, event);
                checkCode(code);
                return false;
            }
        });
        et_scan_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // 输入框失去焦点 重新赋予焦点
                if (!hasFocus) {
                    et_scan_code.setFocusable(true);
                    et_scan_code.requestFocus();
                }
            }
        });
        rvCodeList = findViewById(R.id.rv_code_list);
        // The adapter is given the same curCodeList instance, so changing that list and then
        // calling notifyDataSetChanged (message 1, on the main thread) is how the screen refreshes. The adapter's delete action
        // leads to scanCodeDel.
        curCodeAdapter = new CurCodeAdapter(curCodeList, this, confirmStatus, new CurCodeAdapter.ScanCodeListener() {
            @Override
            public void scanCode(String curCode) {
                scanCodeDel(curCode);
            }
        }, scanType);
        rvCodeList.setAdapter(curCodeAdapter);
        // Loads the list once when the screen opens. It loads again only after a successful delete
        // (message 3).
        getCodeList(orderId, batchId);

    }

    /**
     * 校验扫描的码
     *
     * @param inputBoxCode
     */
    public void checkCode(String inputBoxCode) {

        if (inputBoxCode == null) {
            return;
        }
        // Codes whose trimmed length is under 18 are ignored. The match below still compares the
        // untrimmed input, so surrounding spaces prevent a match.
        if (inputBoxCode.trim().length() < 18) {
            return;
        }

        // Exactly the matching rows are marked checked and all others are cleared. position ends
        // at the last match, or stays 0 when nothing matches, which scrolls to the top. For
        // example, a match at index 4 marks row 4 and scrolls there.
        int position = 0;
        for (int i = 0; i < curCodeList.size(); i++) {
            CurCode curCode = curCodeList.get(i);
            if (curCode.getCode().equals(inputBoxCode)) {
                curCode.setCheck(true);
                position = i;
            } else {
                curCode.setCheck(false);
            }
        }
        curCodeAdapter.notifyDataSetChanged();
        rvCodeList.scrollToPosition(position);

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success path: toggles the empty-data view on list size, redraws, hides loading
                // and puts focus back on the scan field for the next scan.
                case 1:
                    if (msg.obj != null) {
                        curCodeList.clear();
                        curCodeList.addAll((List<CurCode>) msg.obj);
                    }
                    if (curCodeList.size() > 0) {
                        layout.setVisibility(View.GONE);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                    }
                    curCodeAdapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    et_scan_code.setFocusable(true);
                    et_scan_code.requestFocus();
                    break;
                // Shows obj in a dialog when present, and always hides the loading view. A null
                // obj only hides loading.
                case 2:
                    if (msg.obj != null) {
                        MessageDialog.showMessage(msg.obj.toString(), CodeListActivity.this, null);
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    ToastUtil.show("操作成功");
                    loadingLayout.setVisibility(View.GONE);
                    // Records through SPUtil that a code was deleted, and then reloads the list so
                    // it matches the server.
                    SPUtil.setScanCodeByDel(CodeListActivity.this, "1");
                    getCodeList(orderId, batchId);

                    break;
            }
        }
    };

    /**
     * 获取扫码明细接口
     *
     * @param orderId
     * @param batchId
     */
    public void getCodeList(String orderId, String batchId) {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            // Written as "in".endsWith(scanType), so scanType "in" requests checkCodeList with
            // inoutType 1, and "out" requests scanCodeList with inoutType 2.
            if ("in".endsWith(scanType)) {
                jsonObject.put("eventType", "checkCodeList");
                jsonObject.put("inoutType", "1");
            } else {
                jsonObject.put("eventType", "scanCodeList");
                jsonObject.put("inoutType", "2");
            }
            // inoutTypeIds is sent only for order type 15 and is left out otherwise.
            if ("15".equals(orderType)) {
                jsonObject.put("inoutTypeIds", "15");
            }
            jsonObject.put("orderId", orderId);
            jsonObject.put("batchId", batchId);
            // Every request carries the stored userId, token and device SN alongside the order
            // fields.
            jsonObject.put("userId", SPUtil.get(CodeListActivity.this, "userId"));
            jsonObject.put("token", SPUtil.get(this, "token"));
            jsonObject.put("sn", SPUtil.getSN());
            String params = jsonObject.toString();
            // A new client is built from the shared instance's configuration for this call.
            OkHttpClient.Builder clientBuilder = OkHttpUtil.getInstance().newBuilder();
            // The JSON parameters are not sent as a body. HttpConfig.getUrl folds them into the
            // URL of a GET request.
            final Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), params)).get().build();
            Call call = clientBuilder.build().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("扫码明细", e.toString() + "");
                    Message message = Message.obtain();
                    message.obj = e.toString();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                //回调的方法执行在子线程。
                @Override
                public void onResponse(Call call, Response response) {
                    // Runs on OkHttp's callback thread. Nothing here touches views or the adapter's
                    // list; results, the rows read among them, reach the UI as handler messages.
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // On code 200, data is decoded with the response timestamp through
                        // HttpConfig.getDecodeReq before it is parsed as JSON.
                        if (jsonObject.getInt("code") == 200) {
                            String json = jsonObject.getString("data");
                            String timeStamp = jsonObject.getString("timestamp");
                            json = HttpConfig.getDecodeReq(json, timeStamp);
                            if (json != null) {
                                JSONObject dataJson = new JSONObject(json);
                                if (dataJson.has("codes")) {
                                    JSONArray jsonArray = dataJson.getJSONArray("codes");

                                    // The list is replaced completely by the server's codes array.
                                    // When there is no codes key, the list is emptied instead.
                                    List<CurCode> codes = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject rsJson = jsonArray.getJSONObject(i);
                                        CurCode curCode = new CurCode();
                                        curCode.setCode(rsJson.getString("code"));
                                        curCode.setAmount(rsJson.getString("amount"));
                                        // checkNumber and state are optional per row and stay
                                        // unset when the server leaves them out.
                                        if (rsJson.has("checkNumber")) {
                                            curCode.setCheckAmout(rsJson.getString("checkNumber"));
                                        }
                                        if (rsJson.has("state")) {
                                            curCode.setIsScan(rsJson.getString("state"));
                                        }
                                        codes.add(curCode);
                                    }
                                    handler.obtainMessage(1, codes).sendToTarget();
                                } else {
                                    handler.obtainMessage(1, new ArrayList<CurCode>()).sendToTarget();
                                }
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else if (jsonObject.getInt("code") == 300) {
                            // On code 300, the decoded data is treated as a server message and
                            // shown in a dialog.
                            String json = jsonObject.getString("data");
                            String timeStamp = jsonObject.getString("timestamp");
                            json = HttpConfig.getDecodeReq(json, timeStamp);
                            if (json != null) {
                                Message msg = Message.obtain();
                                msg.obj = json;
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // Any other code redraws the current list unchanged.
                            handler.sendEmptyMessage(1);
                        }

                    } catch (Exception e) {
                        // A JSON or decoding error shows the exception message in the dialog and
                        // hides loading.
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.obj = e.getMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 删除扫码数据
     *
     * @param curCode
     */
    public void scanCodeDel(String curCode) {
        try {

            loadingLayout.setVisibility(View.VISIBLE);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("curCode", curCode);
            jsonObject.put("eventType", "scanCurCoe");
            // Order type 15 and out-scans delete with del. Everything else deletes with
            // del_check_scan.
            if ("15".equals(orderType) || "out".equals(scanType)) {
                jsonObject.put("opScanType", "del");
            } else {
                jsonObject.put("opScanType", "del_check_scan");
            }
            jsonObject.put("orderId", orderId);
            jsonObject.put("userId", SPUtil.get(CodeListActivity.this, "userId"));
            jsonObject.put("token", SPUtil.get(this, "token"));
            jsonObject.put("sn", SPUtil.getSN());

            String params = jsonObject.toString();
            OkHttpClient.Builder clientBuilder = OkHttpUtil.getInstance().newBuilder();
            final Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), params)).get().build();
            Call call = clientBuilder.build().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("扫码删除", e.toString() + "");
                    Message message = Message.obtain();
                    message.obj = e.toString();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                //回调的方法执行在子线程。
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String res = response.body().string();
                        JSONObject jsonObject = new JSONObject(res);
                        // Success is judged by the decoded payload. If msg is present and is a
                        // JSON array, message 3 reloads the list. If msg is present but not an
                        // array, getJSONArray throws and the catch below shows the error.
                        if (jsonObject.getInt("code") == 200) {
                            String code = jsonObject.getString("data");
                            String timeStamp = jsonObject.getString("timestamp");
                            String rsl = HttpConfig.getDecodeReq(code, timeStamp);
                            JSONObject resJosn = new JSONObject(rsl);

                            if (resJosn.has("msg")) {
                                resJosn.getJSONArray("msg");

                                handler.sendEmptyMessage(3);
                            } else {
                                // Without msg, a dialog says the operation succeeded, but the list
                                // is not reloaded.
                                Message msg = Message.obtain();
                                msg.obj = "操作成功";
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        } else if (jsonObject.getInt("code") == 300) {
                            // On code 300, the decoded server message is shown in a dialog.
                            String json = jsonObject.getString("data");
                            String timeStamp = jsonObject.getString("timestamp");
                            json = HttpConfig.getDecodeReq(json, timeStamp);

                            Message msg = Message.obtain();
                            msg.obj = json;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            // Other codes send message 2 with no obj, which only hides the loading
                            // view.
                            handler.sendEmptyMessage(2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.obj = e.getMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * VPN logout and session timeout reported by the base class cause no action on this screen.
     */
    @Override
    public void vpnLogout() {

    }

    @Override
    public void deviceScanCode(String resultStr) {
        // Scans from the 5501H vendor broadcast go through the same check as scans typed into the
        // input field.
        checkCode(resultStr);
    }
}

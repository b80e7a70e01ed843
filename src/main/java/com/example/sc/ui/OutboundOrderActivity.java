/*
 * Shows one outbound order's details and lets the operator scan item codes against it until every
 * expected unit is scanned, then confirm the order. Data comes from three requests: getOrderInfo
 * loads the order header and detail rows, scanCode reports a scanned code and merges the updated
 * per-row counts back in, and saveOrder confirms the order. Each request runs on an OkHttp
 * background thread, writes into the shared order and totals, and then posts a message to the
 * handler, which refills the list from a load's rows and updates the views on the main thread. The
 * list and order objects are shared with the adapter, so they are changed in place rather than
 * replaced.
 */
package com.example.sc.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aioxpda.App;
import com.example.aioxpda.R;
import com.example.sc.ui.adapter.OutboundOrderInfoAdapter;
import com.example.sc.ui.bean.OutboundOrder;
import com.example.sc.ui.bean.OutboundOrderInfo;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.OkHttpUtil;
import com.example.sc.ui.utils.ScanCodeUtil;
import com.example.sc.ui.utils.ToastUtil;
import com.example.sc.ui.view.MessageDialog;
import com.example.sc.ui.view.PrintDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scan codes arrive from two places, the scan text field's key listener and the deviceScanCode
 * override, and both go through scanCode. A response code of 200 carries data that
 * HttpConfig.getDecodeReq decodes with the response timestamp; 300 carries a decoded message for
 * the user; any other code ends in message 2 with no text.
 */
public class OutboundOrderActivity extends BaseActivity {
    private TextView tv_order_no, tv_receive_organ, tv_type_name, tv_order_info, tv_sum_count, tv_sum_scan_count;
    private RecyclerView rvOrderInfo;
    private OutboundOrderInfoAdapter outboundOrderInfoAdapter;
    /**
     * The adapter holds this same instance, so the handler clears and refills it in place with a
     * load's rows and then relies on notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<OutboundOrderInfo> outboundOrderInfoList = new ArrayList<>();
    /**
     * Shared with the adapter and with the print dialog; its header fields are filled by
     * getOrderInfo, and its amount is set to sumCount only just before printing.
     */
    private OutboundOrder outboundOrder = new OutboundOrder();
    private LinearLayout loadingLayout;
    private Button bt_scan_save;
    private EditText et_scan_code;
    private String orderId, orderNo, confirmStatus;
    private NestedScrollView scroll_view;
    /**
     * sumCount is the total expected units across all detail rows and sumScanCount the total
     * already scanned; the save button is usable only while sumScanCount is at least sumCount.
     * scanItemIndex is the row whose scanned amount last went up, used to scroll it into view; it
     * starts at 0 and keeps its old value when a scan raises no row.
     */
    private int sumCount, sumScanCount, scanItemIndex;

    /**
     * Reads the order id, order number and confirm status from the launching intent before
     * initView, because initView passes them to the adapter and starts the first load with
     * orderId.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_chuku);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        orderNo = intent.getStringExtra("orderNo");
        confirmStatus = intent.getStringExtra("confirmStatus");
        initView();
    }

    /**
     * Reloads the order when a stored deletion marker is present. The marker is cleared before the
     * reload so that returning to the screen again does not trigger another reload unless it has
     * been set again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String scanCodeByDel = SPUtil.getScanCodeByDel(this);
        if (scanCodeByDel != null) {
            SPUtil.setScanCodeByDel(this, null);
            getOrderInfo(orderId, "2");
        }
    }

    /**
     * Wires the title bar, the scan field, the save button and the list, then starts the first
     * order load. The two total views are looked up after the load is started, but the load only
     * touches them in the handler, whose message is processed on the main thread after this method
     * has returned.
     */
    private void initView() {
        TextView titleName = findViewById(R.id.title_info);
        titleName.setText("出库信息");
        TextView tv_right = findViewById(R.id.tv_right);
        tv_right.setText("文件");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current detail rows to LraActivity as a Gson JSON string tagged as an
                // outbound scan, so that screen sees whatever counts the list holds at the moment
                // of the tap.
                Intent mainIntent = new Intent(OutboundOrderActivity.this, LraActivity.class);
                String dataArray = new Gson().toJson(outboundOrderInfoList);
                mainIntent.putExtra("scanType", "out");
                mainIntent.putExtra("data", dataArray);
                startActivity(mainIntent);
            }
        });
        View titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Printing is enabled only when App.usePrint is set; returning false from the long-click
        // leaves the event unconsumed.
        if (App.usePrint) {
            findViewById(R.id.layout_out_order).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The printed amount is the expected total across all rows, not the scanned
                    // total.
                    outboundOrder.setAmout("" + sumCount);
                    PrintDialog.show(outboundOrder, null, OutboundOrderActivity.this, true);
                    return false;
                }
            });
        }
        loadingLayout = findViewById(R.id.layout_loading);
        et_scan_code = findViewById(R.id.et_scan_code);
        // Every key event on the field is passed to ScanCodeUtil.getCode; scanCode ignores null or
        // short results, so only a complete code leads to a request.
        et_scan_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String scanCode = ScanCodeUtil.getCode(et_scan_code, keyCode, event);
                scanCode(scanCode);
                return false;
            }
        });
        // Takes focus back whenever the field loses it, so scanner keystrokes keep landing in this
        // field.
        et_scan_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    et_scan_code.setFocusable(true);
                    et_scan_code.requestFocus();
                }
            }
        });
        bt_scan_save = findViewById(R.id.bt_scan_save);
        // Hidden at start; the handler shows it once the scanned total reaches the expected total,
        // unless the order is already confirmed.
        bt_scan_save.setVisibility(View.INVISIBLE);
        bt_scan_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the totals check at click time, so a tap does nothing while scanned
                // units are still below the expected units.
                if (sumScanCount >= sumCount) {
                    saveOrder();
                }
            }
        });
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_receive_organ = findViewById(R.id.tv_receive_organ);
        tv_type_name = findViewById(R.id.tv_type_name);
        tv_order_info = findViewById(R.id.tv_order_info);
        rvOrderInfo = findViewById(R.id.rv_order_info);
        scroll_view = findViewById(R.id.layout_nestedScrollView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOrderInfo.setLayoutManager(layoutManager);
        // Nested scrolling is off because the list sits inside a NestedScrollView; the handler
        // scrolls that outer view, not the RecyclerView, to reach a row.
        rvOrderInfo.setNestedScrollingEnabled(false);
        // The adapter gets the same order object and list instance that the network callbacks
        // mutate, plus the id, number and confirm status from the intent.
        outboundOrderInfoAdapter = new OutboundOrderInfoAdapter(outboundOrder, outboundOrderInfoList, OutboundOrderActivity.this, orderId, orderNo, confirmStatus);
        rvOrderInfo.setAdapter(outboundOrderInfoAdapter);
        getOrderInfo(orderId, "2");
        tv_sum_count = findViewById(R.id.tv_sum_count);
        tv_sum_scan_count = findViewById(R.id.tv_sum_scan_count);
    }

    /**
     * Requests the full order and rebuilds the header, the detail rows and both totals from
     * scratch, then posts message 1. The request parameters go into a JSON object that
     * HttpConfig.getUrl turns into the URL of a GET request, so nothing is sent in a body.
     */
    public void getOrderInfo(String orderId, String eventType) {
        try {
            // The loading overlay is hidden only by the handler, in cases 1, 100, 2 and 200, so
            // every path through the callbacks below ends by posting one of those messages.
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            json.put("eventType", "getOrder");
            json.put("orderId", orderId);
            json.put("userId", SPUtil.get(this, "userId"));
            json.put("token", SPUtil.get(this, "token"));
            json.put("sn", SPUtil.getSN());
            // A new client is built on each call from the OkHttpUtil instance's builder.
            OkHttpClient mOkHttpClient = OkHttpUtil.getInstance().newBuilder().build();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), json.toString()))
                    .get()
                    .build();
            //new call
            Call call = mOkHttpClient.newCall(request);
            //请求加入调度
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("出库明细", e.toString() + "");

                    Message message = Message.obtain();
                    message.obj = e.toString();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Runs on an OkHttp thread, so no view is touched here; every result is
                        // passed to the handler as a Message.
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 200) {
                            // Header fields read with getString are required, so a missing one
                            // throws and ends in the catch below as message 2 with the exception
                            // text; optional fields fall back to an empty string.
                            String data = HttpConfig.getDecodeReq(object.getString("data"), object.getString("timestamp"));
                            JSONObject dataObj = new JSONObject(data);
                            if (dataObj != null) {
                                outboundOrder.setReachUnitName(dataObj.getString("reachUnitName"));
                                outboundOrder.setOrderNo(dataObj.getString("orderNo"));
                                outboundOrder.setOrderId(dataObj.getString("orderId"));
                                outboundOrder.setTypeName(dataObj.getString("typeName"));
                                outboundOrder.setTypeCode(dataObj.getString("typeCode"));
                                outboundOrder.setOrderCode(dataObj.getString("orderCode"));
                                outboundOrder.setManufacturer(dataObj.has("manufacturer")?dataObj.getString("manufacturer"):"");
                                outboundOrder.setAttribute(dataObj.has("attribute")?dataObj.getString("attribute"):"");
                                JSONArray details = dataObj.getJSONArray("details");
                                // Both totals are reset before the loop so that a reload after
                                // onResume recomputes them rather than adding to the previous
                                // values. The rows reach the adapter's list in message 1, on the
                                // main thread.
                                List<OutboundOrderInfo> rows = new ArrayList<>();
                                sumCount = 0;
                                sumScanCount = 0;
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject orderInfoObj = details.getJSONObject(i);
                                    OutboundOrderInfo orderInfo = new OutboundOrderInfo();
                                    orderInfo.setBatchId(orderInfoObj.getString("batchId"));
                                    orderInfo.setVaccineName(orderInfoObj.getString("vaccineName"));
                                    // Each row adds its count and scanAmount to the totals; for
                                    // example rows with counts 10 and 15 and scanned amounts 3 and
                                    // 5 give sumCount 25 and sumScanCount 8.
                                    sumCount = sumCount + orderInfoObj.getInt("count");
                                    orderInfo.setCount(orderInfoObj.getInt("count"));
                                    sumScanCount = sumScanCount + orderInfoObj.getInt("scanAmount");
                                    orderInfo.setScanAmount(orderInfoObj.getInt("scanAmount"));
                                    orderInfo.setManufacturer(orderInfoObj.getString("manufacturer"));
                                    orderInfo.setProduceDate(orderInfoObj.has("produceDate")?orderInfoObj.getString("produceDate"):"");
                                    orderInfo.setAttribute(orderInfoObj.has("attribute")?orderInfoObj.getString("attribute"):"");
                                    // vaccineBatch becomes an empty string when absent, and
                                    // scanCode's merge matches rows by name plus this batch, so
                                    // such a row matches only an item whose batchNumber is empty
                                    // too.
                                    orderInfo.setVaccineBatch(orderInfoObj.has("vaccineBatch")?orderInfoObj.getString("vaccineBatch"):"");
                                    orderInfo.setPackageInfo(orderInfoObj.has("packageInfo")?orderInfoObj.getString("packageInfo"):"");
                                    orderInfo.setExpirationDate(orderInfoObj.has("expirationDate")?orderInfoObj.getString("expirationDate"):"");
                                    orderInfo.setCertNo(orderInfoObj.has("certNo")?orderInfoObj.getString("certNo"):"");
                                    orderInfo.setApproveNo(orderInfoObj.has("approveNo")?orderInfoObj.getString("approveNo"):"");
                                    orderInfo.setInBillNo(orderInfoObj.has("inBillNo")?orderInfoObj.getString("inBillNo"):"");
                                    orderInfo.setPdfPath(orderInfoObj.has("pdfPath")?orderInfoObj.getString("pdfPath"):"");
                                    rows.add(orderInfo);
                                }
                                handler.obtainMessage(1, rows).sendToTarget();
                            } else {
                                handler.obtainMessage(1, new ArrayList<OutboundOrderInfo>()).sendToTarget();
                            }
                        } else if (object.getInt("code") == 300) {
                            String data = HttpConfig.getDecodeReq(object.getString("data"), object.getString("timestamp"));
                            Message message = Message.obtain();
                            message.obj = data;
                            message.what = 2;
                            handler.sendMessage(message);
                        } else {
                            // Message 2 with no obj only hides the loading overlay; no toast is
                            // shown.
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.obj = e.getMessage();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one scanned code for this order and, when the server returns updated counts, merges
     * them into the existing rows without reloading the whole order, then posts message 100. Codes
     * that are null or shorter than 18 characters after trimming return at once, before the
     * loading overlay is shown.
     */
    public void scanCode(String scanCode) {
        try {
            if (scanCode == null || scanCode.trim().length() < 18) {
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            // The raw code is sent, not the trimmed one; only the length check uses the trimmed
            // value.
            json.put("curCode", scanCode);
            json.put("eventType", "scanCurCoe");
            json.put("opScanType", "add");
            json.put("orderId", orderId);
            json.put("userId", SPUtil.get(this, "userId"));
            json.put("token", SPUtil.get(this, "token"));
            json.put("sn", SPUtil.getSN());
            OkHttpClient mOkHttpClient = OkHttpUtil.getInstance().newBuilder().build();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), json.toString()))
                    .get()
                    .build();
            //new call
            Call call = mOkHttpClient.newCall(request);
            //请求加入调度
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("出库扫码", e.toString() + "");

                    Message message = Message.obtain();
                    message.obj = e.toString();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 200) {
                            String data = HttpConfig.getDecodeReq(object.getString("data"), object.getString("timestamp"));
                            JSONObject dataObj = new JSONObject(data);
                            // Only a response carrying "item" changes counts; a response with
                            // "msg", or with neither, only shows a toast through message 2 and
                            // leaves the rows and totals as they are.
                            if (dataObj.has("item")) {
                                JSONArray item = dataObj.getJSONArray("item");
                                // Items are keyed by name and batch joined with an underscore; if
                                // two items share a key, the later one replaces the earlier in the
                                // map.
                                Map<String, OutboundOrderInfo> map = new HashMap<>();
                                for (int i = 0; i < item.length(); i++) {
                                    JSONObject json = item.getJSONObject(i);
                                    OutboundOrderInfo orderInfo = new OutboundOrderInfo();
                                    orderInfo.setVaccineName(json.getString("name"));
                                    orderInfo.setVaccineBatch(json.getString("batchNumber"));
                                    orderInfo.setManufacturer(json.getString("manufacturer"));
                                    orderInfo.setCount(json.getInt("amount"));
                                    orderInfo.setScanAmount(json.getInt("scanNumber"));
                                    map.put(orderInfo.getVaccineName() + "_" + orderInfo.getVaccineBatch(), orderInfo);
                                }
                                // Only rows whose name and batch key appears in the response are
                                // updated; other rows and their share of the totals are left
                                // unchanged.
                                for (int i = 0; i < outboundOrderInfoList.size(); i++) {
                                    OutboundOrderInfo orderInfo = outboundOrderInfoList.get(i);
                                    String key = orderInfo.getVaccineName() + "_" + orderInfo.getVaccineBatch();
                                    if (map.containsKey(key)) {
                                        // The totals are kept consistent by taking the row's old
                                        // numbers out and putting the new ones in. Example: totals
                                        // 25 and 8, row count 10 and scanned 3, server amount 10
                                        // and scanNumber 4; subtracting gives 15 and 5, and adding
                                        // gives 25 and 9.
                                        sumCount = sumCount - orderInfo.getCount();
                                        sumScanCount = sumScanCount - orderInfo.getScanAmount();
                                        // The row is marked for scrolling only when its scanned
                                        // amount rose; if several rows rose, the last one in list
                                        // order wins.
                                        if(map.get(key).getScanAmount() > orderInfo.getScanAmount()) {
                                            scanItemIndex = i;
                                        }
                                        orderInfo.setCount(map.get(key).getCount());
                                        orderInfo.setScanAmount(map.get(key).getScanAmount());
                                        sumCount = sumCount + orderInfo.getCount();
                                        sumScanCount = sumScanCount + orderInfo.getScanAmount();
                                    }
                                }
                                // Message 100 uses the same refresh as a full load and also shows
                                // a success toast.
                                handler.sendEmptyMessage(100);
                            } else if (dataObj.has("msg")) {
                                Message message = Message.obtain();
                                message.obj = "操作成功";
                                message.what = 2;
                                handler.sendMessage(message);
                            } else {
                                Message message = Message.obtain();
                                message.obj = "操作成功";
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } else if (object.getInt("code") == 300) {
                            String data = HttpConfig.getDecodeReq(object.getString("data"), object.getString("timestamp"));
                            Message message = Message.obtain();
                            message.obj = data;
                            message.what = 2;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.obj = e.getMessage();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to confirm the order. On code 200 the decoded "msg" is shown through message
     * 200 in a dialog that closes this screen when acknowledged; other outcomes end in message 2
     * like the other requests.
     */
    public void saveOrder() {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            json.put("eventType", "saveOrder");
            json.put("orderId", orderId);
            json.put("userId", SPUtil.get(this, "userId"));
            json.put("token", SPUtil.get(this, "token"));
            json.put("sn", SPUtil.getSN());
            OkHttpClient mOkHttpClient = OkHttpUtil.getInstance().newBuilder().build();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), json.toString()))
                    .get()
                    .build();
            //new call
            Call call = mOkHttpClient.newCall(request);
            //请求加入调度
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("出库确认", e.toString() + "");

                    Message message = Message.obtain();
                    message.obj = e.toString();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 200) {
                            String data = HttpConfig.getDecodeReq(object.getString("data"), object.getString("timestamp"));
                            JSONObject dataObj = new JSONObject(data);

                            Message message = Message.obtain();
                            // If the decoded data has no "msg", getString throws and the catch
                            // turns it into message 2 with the exception text instead of the
                            // dialog.
                            message.obj = dataObj.getString("msg");
                            message.what = 200;
                            handler.sendMessage(message);

                        } else if (object.getInt("code") == 300) {
                            String data = HttpConfig.getDecodeReq(object.getString("data"), object.getString("timestamp"));
                            Message message = Message.obtain();
                            message.obj = data;
                            message.what = 2;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.obj = e.getMessage();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field while the activity is being constructed on the main thread, so it runs
     * handleMessage on the main thread; this is where the network callbacks' results reach the
     * views. Message codes: 1 after a full load, 100 after a scan merge, 200 after a successful
     * save, 2 for errors and informational text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 100: refresh after a scan, then show a success toast
                case 100:
                case 1:
                    if (msg.obj != null) {
                        outboundOrderInfoList.clear();
                        outboundOrderInfoList.addAll((List<OutboundOrderInfo>) msg.obj);
                    }
                    tv_order_no.setText(outboundOrder.getOrderNo());
                    tv_receive_organ.setText(outboundOrder.getReachUnitName());
                    tv_type_name.setText(outboundOrder.getTypeName());
                    tv_order_info.setText("疫苗信息(" + outboundOrderInfoList.size() + "个疫苗品种)");
                    tv_sum_count.setText(sumCount + "");
                    tv_sum_scan_count.setText(sumScanCount + "");
                    // For a confirmed order, status "1", the button keeps the visibility set in
                    // initView. Otherwise it is shown when scanned units reach the expected units;
                    // with no detail rows both totals are 0, so it is shown.
                    if (!"1".equals(confirmStatus)) {
                        bt_scan_save.setVisibility(sumScanCount < sumCount ? View.INVISIBLE : View.VISIBLE);
                    }
                    outboundOrderInfoAdapter.notifyDataSetChanged();
                    // With App.isRoll set, scrolls the outer view to the row in scanItemIndex
                    // after layout and then puts focus back on the scan field. The scroll is
                    // posted so it runs after notifyDataSetChanged has laid out the rows; if that
                    // row has no view holder, nothing is scrolled and focus is not moved.
                    if(App.isRoll) {
                        scroll_view.post(new Runnable() {
                            @Override
                            public void run() {
                                RecyclerView.ViewHolder holder = rvOrderInfo.findViewHolderForAdapterPosition(scanItemIndex);
                                if (holder != null) {
                                    // Jumping to the top first and then smooth-scrolling to the
                                    // row's top makes the scroll land relative to the start of the
                                    // content.
                                    scroll_view.scrollTo(0, 0);
                                    scroll_view.smoothScrollTo(0, holder.itemView.getTop());
                                    scroll_view.clearFocus();
                                    et_scan_code.setFocusable(true);
                                    et_scan_code.requestFocus();
                                }
                            }
                        });
                    }
                    loadingLayout.setVisibility(View.GONE);
                    if (msg.what == 100) {
                        ToastUtil.showCenter("操作成功");
                    }
                    break;
                // The dialog appears only when a message text is present; when the user
                // acknowledges it, the activity finishes.
                case 200:
                    if (msg.obj != null) {
                        MessageDialog.showMessage(msg.obj.toString(), OutboundOrderActivity.this, new MessageDialog.MessageDialogListener() {
                            @Override
                            public void succ() {
                                finish();
                            }
                        });
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
                // Shows the text, if any, and always hides the loading overlay, so an error never
                // leaves the screen blocked.
                case 2:
                    if (msg.obj != null) {
                        ToastUtil.showCenter(msg.obj.toString());
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void vpnLogout() {

    }

    /**
     * Codes delivered through this override take the same path as codes typed into the scan field,
     * including the 18-character minimum.
     */
    @Override
    public void deviceScanCode(String code) {
        scanCode(code);
    }
}

/*
 * Shows a list of outbound orders fetched from the server, with a Spinner that filters the list by
 * outbound type. onCreate builds the views and the type table, and onResume loads the list of the
 * chosen type. getOrderList puts a JSON query into the URL and sends it asynchronously. Its callback
 * posts the rows read or a message text, and the Handler then refills the shared outboundOrderList
 * and updates the views on the main thread. The isInit flag makes the Spinner send requests only after the first
 * response has been handled.
 */
package com.example.sc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.adapter.OutboundOrderAdapter;
import com.example.sc.ui.bean.OutboundOrder;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.OkHttpUtil;
import com.example.sc.ui.utils.ToastUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * 出库单列表
 */
public class OutboundOrderListActivity extends AppCompatActivity {

    private RecyclerView rvOrderList;
    private Spinner spinner;
    /**
     * Holds the list the adapter displays. The network callback posts the rows in message 1, and
     * the handler refills it with them and calls notifyDataSetChanged, so the adapter always
     * holds this same list instance.
     */
    private List<OutboundOrder> outboundOrderList = new ArrayList<>();
    private OutboundOrderAdapter outboundOrderAdapter;
    private LinearLayout layout,loadingLayout;
    /**
     * Stays false until the handler has processed its first message. Until then, Spinner
     * selections change only the label and send no request, so the selection the Spinner reports
     * for its initial item does not add a second request to the one from onResume.
     */
    private boolean isInit;
    private String selectedType;
    private TextView tvType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_chuku_list);

        initView();

    }

    private void initView() {
        tvType = findViewById(R.id.tv_type);
        ((TextView) findViewById(R.id.title_info)).setText("出库信息");

        layout = findViewById(R.id.layout_empty_data);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutboundOrderListActivity.this.finish();
            }
        });

        findViewById(R.id.bt_sp_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards taps on the button to the Spinner so its dropdown opens. spinner is
                // assigned further down in initView, before any tap can reach this handler.
                spinner.performClick();
            }
        });

        loadingLayout = findViewById(R.id.layout_loading);
        rvOrderList = findViewById(R.id.rv_order_list);

        outboundOrderAdapter = new OutboundOrderAdapter(outboundOrderList, this);
        rvOrderList.setAdapter(outboundOrderAdapter);

        spinner = findViewById(R.id.sp_type);

        // typeNames sets the Spinner order, and typeValues maps each display name to the server's
        // type id. Both must hold exactly the same names, or the lookup below returns null for the
        // missing entry.
        List<String> typeNames = new ArrayList<>();
        Map<String, String> typeValues = new HashMap<>();
        // The placeholder maps to an empty id, which onItemSelected turns into null so that no
        // type filter is sent.
        typeValues.put("--请选择--", "");
        typeValues.put("供应出库", "1");
        typeValues.put("报废出库", "2");
        typeValues.put("退货出库（退回上级疾控）", "3");
        typeValues.put("损坏出库", "9");
        typeValues.put("退货出库（退回企业）", "11");
        typeValues.put("销毁出库", "22");
        typeValues.put("报废出库（本级疾控）", "23");
        typeNames.add("--请选择--");
        typeNames.add("供应出库");
        typeNames.add("报废出库");
        typeNames.add("退货出库（退回上级疾控）");
        typeNames.add("损坏出库");
        typeNames.add("退货出库（退回企业）");
        typeNames.add("销毁出库");
        typeNames.add("报废出库（本级疾控）");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(OutboundOrderListActivity.this, R.layout.sc_item_spinner, typeNames);
        arrayAdapter.setDropDownViewResource(R.layout.sc_item_spinner);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Worked example: position 4 is "损坏出库", which maps to "9", so getOrderList("9",
                // "2") sends inoutTypeIds "9". Position 0 maps to "" and becomes null, so the full
                // list is requested.
                tvType.setText(typeNames.get(position));
                String type = typeValues.get(typeNames.get(position));
                selectedType = ("".equals(type)) ? null : type;
                if (isInit) {
                    getOrderList(selectedType, "2");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tvType.setText("");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen and reloads with the type the Spinner shows.
        getOrderList(selectedType, "2");
    }

    /**
     * Builds the query from the type filter, inoutType and the stored userId, token and device sn,
     * then enqueues it on OkHttp. The callbacks run off the main thread and report back only
     * through handler messages: 1 refreshes the list, and 2 shows obj as a toast. Exceptions
     * thrown while building the request are only printed.
     */
    public void getOrderList(String type, String inoutType) {
        try {
            // The loading view is shown before sending and is hidden only by the handler, so any
            // path that posts no message leaves it visible.
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            json.put("eventType", "orderList");
            json.put("inoutType", inoutType);
            // The filter key is added only for a non-empty type. Null or "" sends no inoutTypeIds,
            // which asks the server for every type.
            if (type != null && type.length() > 0) {
                json.put("inoutTypeIds", type);
            }
            json.put("userId", SPUtil.get(this, "userId"));
            json.put("token", SPUtil.get(this, "token"));
            json.put("sn", SPUtil.getSN());
            OkHttpClient client = OkHttpUtil.getInstance().newBuilder()
                    .build();
            // The JSON query goes to the server through the URL built by HttpConfig.getUrl, and
            // the request itself is a GET.
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), json.toString()))
                    .get()
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("出库列表", "" + e.toString());
                    Message message = Message.obtain();
                    message.obj = e.toString();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String str = response.body().string();
                        JSONObject jsonObject = new JSONObject(str);
                        // Code 200 carries an encoded "data" payload that must be decoded with its
                        // "timestamp". Code 300 carries a decoded message to show. Any other code
                        // just redraws the current list.
                        if (jsonObject.getInt("code") == 200) {
                            //返回成功
                            String data = HttpConfig.getDecodeReq(jsonObject.getString("data"), jsonObject.getString("timestamp"));
                            // A payload that does not decode only hides the loading view.
                            if (data == null) {
                                handler.sendEmptyMessage(2);
                                return;
                            }
                            JSONObject dataJson = new JSONObject(data);
                            // A payload with no "orders" key empties the list, and the handler
                            // then shows the empty-data layout. getString throws if an order lacks
                            // any of the seven fields, and the catch below then reports the
                            // exception message.
                            if (dataJson.has("orders")) {
                                JSONArray array = dataJson.getJSONArray("orders");
                                List<OutboundOrder> orders = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject orderJson = array.getJSONObject(i);
                                    OutboundOrder order = new OutboundOrder();
                                    order.setReachUnitName(orderJson.getString("reachUnitName"));
                                    order.setOrderNo(orderJson.getString("orderNo"));
                                    order.setOrderId(orderJson.getString("orderId"));
                                    order.setTypeName(orderJson.getString("typeName"));
                                    order.setTypeCode(orderJson.getString("typeCode"));
                                    order.setOrderCode(orderJson.getString("orderCode"));
                                    order.setConfirmStatus(orderJson.getString("confirmStatus"));
                                    orders.add(order);
                                }
                                handler.obtainMessage(1, orders).sendToTarget();
                            } else {
                                handler.obtainMessage(1, new ArrayList<OutboundOrder>()).sendToTarget();
                            }
                        } else if (jsonObject.getInt("code") == 300) {
                            String data = HttpConfig.getDecodeReq(jsonObject.getString("data"), jsonObject.getString("timestamp"));
                            if (data != null) {
                                Message message = Message.obtain();
                                message.obj = data;
                                message.what = 2;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // Unknown codes keep the previous list contents but still hide the
                            // loading view through message 1.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parsing or decoding failures reach the user as a toast of the exception
                        // message. If that message is null, the handler skips the toast.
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
     * Created on the main thread, so handleMessage runs there and may touch views. Any message,
     * success or failure, sets isInit, which enables Spinner-driven reloads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isInit = true;
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        outboundOrderList.clear();
                        outboundOrderList.addAll((List<OutboundOrder>) msg.obj);
                    }
                    // Shows the empty-data layout when the list is empty and hides it otherwise.
                    layout.setVisibility(outboundOrderList.size() > 0 ? View.GONE : View.VISIBLE);
                    outboundOrderAdapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    if (msg.obj != null) {
                        ToastUtil.show(msg.obj.toString());
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Formats the date as yyyy-MM-dd. A null date is replaced by the current time, so the result
     * is today's date.
     */
    public static String getDateString(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (date == null) {
            date = new Date();
        }
        return dateFormat.format(date);
    }
}

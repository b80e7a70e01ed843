/*
 * Shows the list of inbound orders fetched from the server, filtered by an inbound type chosen in
 * a spinner. Each fetch builds a JSON query and turns it into a GET URL through HttpConfig.getUrl.
 * The request runs as an asynchronous OkHttp call, and the reply is decoded with
 * HttpConfig.getDecodeReq. The callback hands either a parsed GodownEntry list (what 1) or an
 * optional error text (what 2) to a main-thread Handler, which refills the adapter's list and
 * hides the loading view. A fetch runs on every onResume and, once the first reply has arrived, on
 * every spinner selection.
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
import com.example.sc.ui.adapter.GodownEntryAdapter;
import com.example.sc.ui.bean.GodownEntry;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.OkHttpUtil;
import com.example.sc.ui.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 入库信息
 */
public class GodownEntryListActivity extends AppCompatActivity {
    /**
     * Backing list given to GodownEntryAdapter; the handler clears and refills this same instance
     * rather than replacing it.
     */
    private List<GodownEntry> godownEntryList = new ArrayList<>();
    /**
     * Empty-state view, made visible when a fetch yields zero orders and hidden otherwise.
     */
    private LinearLayout layout;
    private RecyclerView rvOrderList;
    private GodownEntryAdapter godownEntryAdapter;
    /**
     * Loading overlay, shown when a fetch starts and hidden by either handler outcome.
     */
    private LinearLayout loadingLayout;
    private Spinner spinner;
    /**
     * Mirrors the label of the spinner's current selection.
     */
    private TextView tvType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_ruku_list);
        initView();
    }

    private void initView(){
        tvType = findViewById(R.id.tv_type);
        ((TextView) findViewById(R.id.title_info)).setText("入库信息");
        layout = findViewById(R.id.layout_empty_data);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Forwards taps to the spinner so its dropdown opens; spinner is assigned further down,
        // which works because this only runs on a later tap.
        findViewById(R.id.bt_sp_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        loadingLayout = findViewById(R.id.layout_loading);
        rvOrderList = findViewById(R.id.rv_order_list);
        godownEntryAdapter = new GodownEntryAdapter(godownEntryList,this);
        rvOrderList.setAdapter(godownEntryAdapter);

        spinner = findViewById(R.id.sp_type);
        final List<String> data = new ArrayList<>();
        // Maps each label to the type id sent as inoutTypeIds; the placeholder maps to an empty
        // string, meaning no filter. Only labels also added to data below can be picked.
        final Map<String, String> map = new HashMap<>();
        map.put("--请选择--","");
        map.put("供应入库","5");
        map.put("退货入库","6");
        map.put("平级调拨","8");
        map.put("报废入库","13");
        map.put("采购入库","15");

        // Position 0 is the placeholder, so the spinner's initial selection leaves the filter
        // empty.
        data.add("--请选择--");
        data.add("采购入库");
        data.add("供应入库");
        data.add("退货入库");
        data.add("报废入库");

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.sc_item_spinner, data);
        adapter.setDropDownViewResource(R.layout.sc_item_spinner);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tvType.setText(data.get(position));
                // Example: picking 采购入库 at position 1 gives "15", so the next request carries
                // inoutTypeIds 15; the placeholder gives "", which becomes null and leaves the key
                // out of the request.
                final String typeIds = map.get(data.get(position));
                selectedTypeIds = "".equals(typeIds)?null:typeIds;
                // The spinner reports its initial selection by itself during setup; isInit is
                // still false then, so that call does not repeat the fetch already started by
                // onResume.
                if (isInit){
                    getOrderList(selectedTypeIds,"1");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tvType.setText("");
            }
        });
    }

    /**
     * Set to true by the handler on its first reply of either kind and never reset.
     */
    private boolean isInit;
    /**
     * Current type filter, null for none; onResume reuses it so returning to the screen keeps the
     * chosen filter.
     */
    private String selectedTypeIds;

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches every time the screen comes into view, always with inoutType "1" and the last
        // chosen filter.
        getOrderList(selectedTypeIds,"1");
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views, while the
     * OkHttp callbacks below run on a worker thread. what 1 carries a List<GodownEntry>, what 2 an
     * optional error text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isInit = true;
            switch (msg.what) {
                case 1:
                    godownEntryList.clear();
                    // The cast holds because only the what 1 messages built in getOrderList reach
                    // this case, each carrying a list.
                    godownEntryList.addAll((List<GodownEntry>) msg.obj);
                    layout.setVisibility(godownEntryList.size() > 0 ? View.GONE : View.VISIBLE);
                    godownEntryAdapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    // obj is null for server codes other than 200 and 300, and for 300 replies
                    // whose decoded text is null; then only the loading view is hidden.
                    if (msg.obj != null) {
                        ToastUtil.show(msg.obj.toString());
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * inoutType is always sent, inoutTypeIds only when non-empty; userId, token and sn are read
     * from SPUtil. The reply is handled asynchronously, so this method returns before any data
     * arrives.
     */
    public void getOrderList(String inoutTypeIds,String inoutType) {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventType","orderList");
            jsonObject.put("inoutType",inoutType);
            if (inoutTypeIds != null && inoutTypeIds.length() > 0) {
                jsonObject.put("inoutTypeIds", inoutTypeIds);
            }
            jsonObject.put("userId", SPUtil.get(this, "userId"));
            jsonObject.put("token",SPUtil.get(this,"token"));
            jsonObject.put("sn", SPUtil.getSN());
            // newBuilder derives a client from the shared OkHttpUtil instance; the built client
            // serves only this call.
            OkHttpClient client = OkHttpUtil.getInstance().newBuilder().build();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), jsonObject.toString()))
                    .get()
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection failures and timeouts arrive here as IOException and are reported
                    // as what 2 with the exception text.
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
                        // Any parse, decode or missing-field error below jumps to the catch and
                        // becomes a what 2 message carrying the exception message.
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        // For code 200, data is an encoded string decoded with the reply's
                        // timestamp into an object that may hold an orders array.
                        if (json.getInt("code") == 200) {
                            String data = json.getString("data");
                            data = HttpConfig.getDecodeReq(data, json.getString("timestamp"));
                            JSONObject jsonObject = new JSONObject(data);
                            // A reply without orders is handled as an empty list, which shows the
                            // empty-state view.
                            if (jsonObject.has("orders")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("orders");
                                List<GodownEntry> orders = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // jsonObject is reused for each array element; every listed
                                    // field is required, because getString throws when one is
                                    // missing and the whole reply then becomes an error.
                                    jsonObject = jsonArray.getJSONObject(i);
                                    GodownEntry godownEntry = new GodownEntry();
                                    godownEntry.setSendUnitName(jsonObject.getString("sendUnitName"));
                                    godownEntry.setOrderNo(jsonObject.getString("orderNo"));
                                    godownEntry.setOrderId(jsonObject.getString("orderId"));
                                    godownEntry.setTypeName(jsonObject.getString("typeName"));
                                    godownEntry.setTypeCode(jsonObject.getString("typeCode"));
                                    godownEntry.setOrderCode(jsonObject.getString("orderCode"));
                                    godownEntry.setConfirmStatus(jsonObject.getString("confirmStatus"));
                                    orders.add(godownEntry);
                                }
                                handler.obtainMessage(1, orders).sendToTarget();
                            }else{
                                handler.obtainMessage(1, new ArrayList<GodownEntry>()).sendToTarget();
                            }
                        } else if (json.getInt("code") == 300) {
                            // For code 300, data decodes to a message text that the handler shows
                            // as a toast.
                            String str = HttpConfig.getDecodeReq(json.getString("data"), json.getString("timestamp"));
                            if (str != null) {
                                Message message = Message.obtain();
                                message.obj = str;
                                message.what = 2;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // Any other code only hides the loading view, with no text shown.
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
            // Errors while building the request are only logged; no handler message follows.
            e.printStackTrace();
        }
    }

    /**
     * Formats the date as four-digit year, two-digit month and two-digit day joined by hyphens,
     * using the current time for null; a new SimpleDateFormat per call means no formatter instance
     * is shared between threads.
     */
    public static String getDateString(Date date) {
        if (date == null) {
            date = new Date();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }
}

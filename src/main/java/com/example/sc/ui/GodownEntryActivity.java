/*
 * Shows one stock-entry order and lets the user scan product codes against it, then confirm it.
 * The order id, number and confirm status come from the launching Intent, and getOrderInfo loads
 * the header and detail rows into godownEntry and godownEntryInfoList. Each scan goes through
 * scanCode, which patches the matching rows and running totals in place; saveOrder confirms the
 * order. All three send a GET request built by HttpConfig and run OkHttp callbacks on a background
 * thread. Those callbacks only touch data and hand results to the handler, which updates views on
 * the main thread. The handler also shows toasts and dialogs and hides the loading overlay.
 */
package com.example.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.example.sc.ui.adapter.GodownEntryInfoAdapter;
import com.example.sc.ui.bean.GodownEntry;
import com.example.sc.ui.bean.GodownEntryInfo;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.OkHttpUtil;
import com.example.sc.ui.utils.ScanCodeUtil;
import com.example.sc.ui.utils.ToastUtil;
import com.example.sc.ui.view.MessageDialog;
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

public class GodownEntryActivity extends BaseActivity {

    /**
     * Summary views filled by the handler from godownEntry, the row list and the two totals.
     */
    private TextView tv_order_no,tv_send_organ,tv_order_info,tv_sum_count,tv_sum_scan_count,tv_type_name;
    private RecyclerView rvOrderInfo;
    /**
     * Shared with the adapter as the same instance. It is cleared and refilled in place, never
     * reassigned, so notifyDataSetChanged is enough for the list to show new data.
     */
    private List<GodownEntryInfo> godownEntryInfoList = new ArrayList<>();
    private GodownEntryInfoAdapter godownEntryInfoAdapter;
    private LinearLayout loadingLayout;
    /**
     * Order header from the last getOrderInfo response. Its typeCode also decides which scan count
     * fields are read.
     */
    private GodownEntry godownEntry = new GodownEntry();
    /**
     * Running totals over all rows: sum of planned counts and sum of scanned amounts. The save
     * button appears only once sumScanCount reaches sumCount.
     */
    private int sumCount=0,sumScanCount=0;
    private NestedScrollView scroll_view;
    /**
     * Row whose scanned amount last rose in scanCode, used by the handler to scroll to it. It
     * keeps its old value when a scan raises no row.
     */
    private int scanItemIndex;
    private String orderId;//出入库id
    private String orderNo;//订单号
    private String confirmStatus;//确认状态
    private EditText et_scan_code;//扫码
    private Button bt_scan_save;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_ruku);
        Intent intent=getIntent();
        // These extras are read before initView because the adapter and the first getOrderInfo
        // call use them.
        orderId=intent.getStringExtra("orderId");
        orderNo=intent.getStringExtra("orderNo");
        confirmStatus=intent.getStringExtra("confirmStatus");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null stored value is consumed once. It is cleared before the reload so later
        // resumes do not reload again.
        String scanCode=SPUtil.getScanCodeByDel(this);
        if(scanCode!=null){
            SPUtil.setScanCodeByDel(this,null);
            getOrderInfo(orderId,"1");
        }
    }

    private void initView(){
        ((TextView)findViewById(R.id.title_info)).setText("入库信息");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_right=findViewById(R.id.tv_right);
        tv_right.setText("文件");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current rows to LraActivity as a Gson JSON string, tagged with
                // scanType "in".
                Intent lra=new Intent(GodownEntryActivity.this, LraActivity.class);
                //序列化集合
                Gson gson=new Gson();
                String json=gson.toJson(godownEntryInfoList);
                lra.putExtra("scanType","in");
                lra.putExtra("data",json);
                startActivity(lra);
            }
        });

        loadingLayout=findViewById(R.id.layout_loading);
        et_scan_code=findViewById(R.id.et_scan_code);
        et_scan_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event is forwarded. scanCode itself ignores null codes and anything
                // shorter than 18 characters after trimming, so partial input sends no request.
                String code= ScanCodeUtil.getCode(et_scan_code,keyCode,event);
                scanCode(code);
                // Returning false lets the EditText still handle the key normally.
                return false;
            }
        });
        et_scan_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the scan field focusable after it loses focus, so the handler can give it
                // focus again after scrolling.
                if(!hasFocus) et_scan_code.setFocusable(true);
            }
        });
        bt_scan_save=findViewById(R.id.bt_scan_save);
        // Hidden until the handler finds enough scans. The click check below repeats that rule, so
        // a click cannot confirm an order with fewer scans than its total.
        bt_scan_save.setVisibility(View.INVISIBLE);
        bt_scan_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sumScanCount>=sumCount) saveOrder();
            }
        });
        tv_order_no=findViewById(R.id.tv_order_no);
        tv_send_organ=findViewById(R.id.tv_send_organ);
        tv_type_name=findViewById(R.id.tv_type_name);
        tv_order_info=findViewById(R.id.tv_order_info);
        rvOrderInfo=findViewById(R.id.rv_order_info);
        scroll_view=findViewById(R.id.layout_nestedScrollView);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvOrderInfo.setLayoutManager(layoutManager);
        // The list sits inside a NestedScrollView, so nested scrolling is turned off and the outer
        // view does all scrolling. This is also why the handler scrolls scroll_view rather than
        // the RecyclerView.
        rvOrderInfo.setNestedScrollingEnabled(false);
        // The adapter gets the same order id, number and confirm status as this screen.
        godownEntryInfoAdapter=new GodownEntryInfoAdapter(godownEntryInfoList,this,orderId,orderNo,confirmStatus);
        rvOrderInfo.setAdapter(godownEntryInfoAdapter);

        //获取订单信息
        getOrderInfo(orderId,"1");

        // These are assigned after the request starts. This works because the response is handled
        // through the main-thread handler, which can only run after initView returns.
        tv_sum_count=findViewById(R.id.tv_sum_count);
        tv_sum_scan_count=findViewById(R.id.tv_sum_scan_count);

    }

    /**
     * 获取订单信息
     * @param orderId
     */
    public void getOrderInfo(String orderId,String type){
        // Response codes: 200 replaces all data and sends message 1. 300 decodes the data as text
        // and shows it as a toast through message 2. Any other code sends message 1 with unchanged
        // data. Parse errors and missing required fields go to the inner catch and become toasts.
        try{
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("eventType","getOrder");
            jsonObject.put("orderId",orderId);
            jsonObject.put("userId", SPUtil.get(this,"userId"));
            jsonObject.put("token", SPUtil.get(this,"token"));
            // The request carries the event type, order id, stored user id and token, and the
            // device serial from SPUtil.
            jsonObject.put("sn",SPUtil.getSN());

            OkHttpClient client=OkHttpUtil.getInstance().newBuilder().build();
            Request request=new Request.Builder()
                    .header("Content-Type","application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(),jsonObject.toString()))
                    .get()
                    .build();
            Call call=client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("入库明细",""+e.toString());
                    Message msg=Message.obtain();
                    msg.obj=e.toString();
                    msg.what=2;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try{
                        String result=response.body().string();
                        JSONObject backJsonObject=new JSONObject(result);

                        if(backJsonObject.getInt("code")==200){
                            // The payload under "data" is decoded with the response timestamp
                            // before it can be parsed as JSON.
                            String json= HttpConfig.getDecodeReq(backJsonObject.getString("data"),backJsonObject.getString("timestamp"));
                            JSONObject backJson=new JSONObject(json);
                            if(backJson!=null){
                                godownEntry.setSendUnitName(backJson.getString("sendUnitName"));
                                godownEntry.setOrderNo(backJson.getString("orderNo"));
                                godownEntry.setOrderId(backJson.getString("orderId"));
                                godownEntry.setTypeName(backJson.getString("typeName"));
                                godownEntry.setTypeCode(backJson.getString("typeCode"));
                                godownEntry.setOrderCode(backJson.getString("orderCode"));
                                JSONArray jsonArray=backJson.getJSONArray("details");
                                // Rows and totals are reset before the loop, so a reload fully
                                // replaces earlier data instead of adding to it. The rows reach
                                // the adapter's list in message 1, on the main thread.
                                List<GodownEntryInfo> rows=new ArrayList<>();
                                sumCount=0;
                                sumScanCount=0;
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject subJson=jsonArray.getJSONObject(i);
                                    GodownEntryInfo info=new GodownEntryInfo();
                                    info.setTypeCode(godownEntry.getTypeCode());
                                    info.setVaccineName(subJson.getString("vaccineName"));
                                    // Example: details with counts 10 and 5 and scanned amounts 10
                                    // and 3 give sumCount 15 and sumScanCount 13, so the save
                                    // button stays hidden.
                                    sumCount=sumCount+subJson.getInt("count");
                                    info.setCount(subJson.getInt("count"));

                                    // Type code "15" reads scanAmount; every other code reads
                                    // scanCheckAmount. scanCode makes the same split for its
                                    // request and response fields.
                                    if("15".equals(godownEntry.getTypeCode())){
                                        sumScanCount=sumScanCount+subJson.getInt("scanAmount");
                                        info.setScanAmount(subJson.getInt("scanAmount"));
                                    }else{
                                        sumScanCount=sumScanCount+subJson.getInt("scanCheckAmount");
                                        info.setScanAmount(subJson.getInt("scanCheckAmount"));
                                    }

                                    //后台返回的可能为null
                                    info.setManufacturer(subJson.has("manufacturer")?subJson.getString("manufacturer"):"");
                                    // batchId is read with getString and no has() check. A detail
                                    // without it throws, the whole load fails, and the exception
                                    // message is shown.
                                    info.setBatchId(subJson.getString("batchId"));

                                    info.setProduceDate(subJson.has("produceDate")?subJson.getString("produceDate"):"");//产品生产日期
                                    info.setAttribute(subJson.has("attribute")?subJson.getString("attribute"):"");//疫苗形态
                                    info.setVaccineBatch(subJson.has("vaccineBatch")?subJson.getString("vaccineBatch"):"");//疫苗批号
                                    info.setPackageInfo(subJson.has("packageInfo")?subJson.getString("packageInfo"):"");//包装规格
                                    info.setExpirationDate(subJson.has("expirationDate")?subJson.getString("expirationDate"):"");//有效期
                                    info.setCertNo(subJson.has("certNo")?subJson.getString("certNo"):"");//注册证书编号
                                    info.setApproveNo(subJson.has("approveNo")?subJson.getString("approveNo"):"");//批准文号

                                    info.setInBillNo(subJson.has("inBillNo")?subJson.getString("inBillNo"):"");
                                    info.setPdfPath(subJson.has("pdfPath")?subJson.getString("pdfPath"):"");
                                    rows.add(info);
                                }
                                handler.obtainMessage(1,rows).sendToTarget();
                            }else{
                                handler.obtainMessage(1,new ArrayList<GodownEntryInfo>()).sendToTarget();
                            }
                        }else if(backJsonObject.getInt("code")==300){
                            String json= HttpConfig.getDecodeReq(backJsonObject.getString("data"),backJsonObject.getString("timestamp"));
                            Message msg=Message.obtain();
                            msg.obj=json;
                            msg.what=2;
                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Message msg=Message.obtain();
                        msg.obj=e.getMessage();
                        msg.what=2;
                        handler.sendMessage(msg);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据扫出的监管码查询订单中的产品开始扫码
     * @param curCode
     */
    public void scanCode(final String curCode){
        try{
            if(curCode==null || curCode.trim().length()<18) return;
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("curCode",curCode);
            jsonObject.put("eventType","scanCurCoe");
            // The type code comes from the first loaded row, so getOrderInfo must have filled at
            // least one row first. With an empty list, get(0) throws and the outer catch hides the
            // loading overlay again.
            if("15".equals(godownEntryInfoList.get(0).getTypeCode())){
                // Type "15" sends opScanType "add"; other types send "check_scan".
                jsonObject.put("opScanType","add");
            }else{
                jsonObject.put("opScanType","check_scan");
            }
            jsonObject.put("orderId",orderId);
            jsonObject.put("userId", SPUtil.get(this,"userId"));
            jsonObject.put("token", SPUtil.get(this,"token"));
            jsonObject.put("sn",SPUtil.getSN());

            OkHttpClient client=OkHttpUtil.getInstance().newBuilder().build();
            Request request=new Request.Builder()
                    .header("Content-Type","application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(),jsonObject.toString()))
                    .get()
                    .build();
            Call call=client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("入库扫码",""+e.toString());
                    Message msg=Message.obtain();
                    msg.obj=e.toString();
                    msg.what=2;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try{
                        String result=response.body().string();
                        JSONObject backJsonObject=new JSONObject(result);

                        if(backJsonObject.getInt("code")==200){
                            String json= HttpConfig.getDecodeReq(backJsonObject.getString("data"), backJsonObject.getString("timestamp"));
                            JSONObject backJson=new JSONObject(json);
                            // Only an "item" array changes data. A reply with "msg" or with
                            // neither just shows the same success toast through message 2.
                            if(backJson.has("item")){
                                JSONArray jsonArray=backJson.getJSONArray("item");
                                // Keyed by vaccine name plus "_" plus batch number. If the
                                // response holds two items with the same key, the later one wins.
                                Map<String,GodownEntryInfo> curIds=new HashMap<String,GodownEntryInfo>();
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject subjectObj=jsonArray.getJSONObject(i);
                                    GodownEntryInfo workProject=new GodownEntryInfo();
                                    workProject.setVaccineName(subjectObj.getString("name"));
                                    workProject.setVaccineBatch(subjectObj.getString("batchNumber"));
                                    workProject.setManufacturer(subjectObj.getString("manufacturer"));
                                    workProject.setCount(subjectObj.getInt("amount"));
                                    if("15".equals(godownEntryInfoList.get(0).getTypeCode())){
                                        workProject.setScanAmount(subjectObj.getInt("scanNumber"));
                                    }else{
                                        workProject.setScanAmount(subjectObj.getInt("scanCheckNumber"));
                                    }
                                    curIds.put(workProject.getVaccineName()+"_"+workProject.getVaccineBatch(),workProject);
                                }

                                // Only rows whose name_batch key is in the response change; other
                                // rows and their share of the totals stay as they are.
                                for(int i=0;i<godownEntryInfoList.size();i++){
                                    GodownEntryInfo workMonitorCodeItem=godownEntryInfoList.get(i);
                                    String workMonitorCodeId=workMonitorCodeItem.getVaccineName()+"_"+workMonitorCodeItem.getVaccineBatch();
                                    if(curIds.containsKey(workMonitorCodeId)){
                                        // Each matched row's old values are taken out of the
                                        // totals before the new values go in. Example: count 10,
                                        // scanned 3, new scanNumber 4 makes sumScanCount drop by 3
                                        // and rise by 4, and scanItemIndex is set to this row.
                                        sumCount=sumCount-workMonitorCodeItem.getCount();
                                        sumScanCount=sumScanCount-workMonitorCodeItem.getScanAmount();
                                        //记录扫码数增加的条目，用于滚动定位
                                        if(curIds.get(workMonitorCodeId).getScanAmount()>workMonitorCodeItem.getScanAmount()){
                                            scanItemIndex=i;
                                        }
                                        // Both the planned count and the scanned amount come from
                                        // the response, so a changed amount from the server also
                                        // changes sumCount.
                                        workMonitorCodeItem.setCount(curIds.get(workMonitorCodeId).getCount());
                                        workMonitorCodeItem.setScanAmount(curIds.get(workMonitorCodeId).getScanAmount());
                                        //重新累计总数
                                        sumCount=sumCount+workMonitorCodeItem.getCount();
                                        sumScanCount=sumScanCount+workMonitorCodeItem.getScanAmount();
                                    }
                                }

                                // Message 100 refreshes like message 1 and also shows a success
                                // toast.
                                handler.sendEmptyMessage(100);
                            }else if(backJson.has("msg")){
                                Message msg=Message.obtain();
                                msg.obj="操作成功";
                                msg.what=2;
                                handler.sendMessage(msg);
                            }else{
                                Message msg=Message.obtain();
                                msg.obj="操作成功";
                                msg.what=2;
                                handler.sendMessage(msg);
                            }
                        }else if(backJsonObject.getInt("code")==300){
                            String json= HttpConfig.getDecodeReq(backJsonObject.getString("data"),backJsonObject.getString("timestamp"));
                            Message msg=Message.obtain();
                            msg.obj=json;
                            msg.what=2;
                            handler.sendMessage(msg);
                        }else{
                            // No obj is set, so message 2 shows no toast here and only hides the
                            // overlay.
                            handler.sendEmptyMessage(2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Message msg=Message.obtain();
                        msg.obj=e.getMessage();
                        msg.what=2;
                        handler.sendMessage(msg);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 保存(确认)
     */
    public void saveOrder(){
        try{
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("eventType","saveOrder");//保存
            jsonObject.put("orderId",orderId);
            jsonObject.put("userId", SPUtil.get(this,"userId"));
            jsonObject.put("token", SPUtil.get(this,"token"));
            jsonObject.put("sn",SPUtil.getSN());

            OkHttpClient client=OkHttpUtil.getInstance().newBuilder().build();
            Request request=new Request.Builder()
                    .header("Content-Type","application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(),jsonObject.toString()))
                    .get()
                    .build();
            Call call=client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("出库确认",""+e.toString());
                    Message msg=Message.obtain();
                    msg.obj=e.toString();
                    msg.what=2;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try{
                        String result=response.body().string();
                        JSONObject backJsonObject=new JSONObject(result);

                        if(backJsonObject.getInt("code")==200){
                            String json=HttpConfig.getDecodeReq(backJsonObject.getString("data"),backJsonObject.getString("timestamp"));
                            JSONObject backJson=new JSONObject(json);
                            Message msg=Message.obtain();
                            // getString throws if the decoded reply has no "msg". The inner catch
                            // then turns this into a toast and the screen stays open.
                            msg.obj=backJson.getString("msg");
                            msg.what=200;
                            handler.sendMessage(msg);
                        }else if(backJsonObject.getInt("code")==300){
                            String json= HttpConfig.getDecodeReq(backJsonObject.getString("data"),backJsonObject.getString("timestamp"));
                            Message msg=Message.obtain();
                            msg.obj=json;
                            msg.what=2;
                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Message msg=Message.obtain();
                        msg.obj=e.getMessage();
                        msg.what=2;
                        handler.sendMessage(msg);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread because it is created during activity construction, so view updates
     * from network callbacks are safe only through it. Message codes: 1 full refresh, 100 refresh
     * plus toast, 2 optional toast, 200 confirmation dialog.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //100: 扫码后刷新，与1相同并额外提示操作成功
                case 100:
                case 1:
                    if(msg.obj!=null){
                        godownEntryInfoList.clear();
                        godownEntryInfoList.addAll((List<GodownEntryInfo>) msg.obj);
                    }
                    tv_order_no.setText(godownEntry.getOrderNo());
                    tv_send_organ.setText(godownEntry.getSendUnitName());
                    tv_type_name.setText(godownEntry.getTypeName());
                    tv_order_info.setText("疫苗信息("+godownEntryInfoList.size()+"个疫苗品种)");
                    tv_sum_count.setText(sumCount+"");
                    tv_sum_scan_count.setText(sumScanCount+"");
                    // With confirmStatus "1" the button keeps its initial INVISIBLE state.
                    // Otherwise it shows only when scanned totals reach planned totals; for
                    // example 13 of 15 hides it and 15 of 15 shows it.
                    if(!"1".equals(confirmStatus)) bt_scan_save.setVisibility((sumScanCount<sumCount)?View.INVISIBLE:View.VISIBLE);

                    godownEntryInfoAdapter.notifyDataSetChanged();

                    if(App.isRoll){
                        // Posted so it runs after the layout pass that follows
                        // notifyDataSetChanged. If the target row has no view holder yet, nothing
                        // scrolls.
                        scroll_view.post(new Runnable() {
                            @Override
                            public void run() {
                                RecyclerView.ViewHolder viewHolder=rvOrderInfo.findViewHolderForAdapterPosition(scanItemIndex);
                                if(viewHolder!=null){
                                    // Resets to the top first so the smooth scroll always starts
                                    // from a known position, then moves to the row's top offset.
                                    scroll_view.scrollTo(0,0);
                                    scroll_view.smoothScrollTo(0,viewHolder.itemView.getTop());
                                    scroll_view.clearFocus();
                                    // Focus goes back to the scan field so the next scanner input
                                    // reaches its key listener.
                                    et_scan_code.setFocusable(true);
                                    et_scan_code.requestFocus();
                                }
                            }
                        });
                    }

                    loadingLayout.setVisibility(View.GONE);

                    if(msg.what==100) ToastUtil.showCenter("操作成功");
                    break;
                case 2:
                    // A null obj only hides the overlay, with no toast.
                    if(msg.obj!=null) ToastUtil.showCenter(msg.obj.toString());
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 200:
                    if(msg.obj!=null){
                        // finish runs only from the dialog's succ callback, so the screen stays
                        // open until the message is acknowledged.
                        MessageDialog.showMessage(msg.obj.toString(), GodownEntryActivity.this, new MessageDialog.MessageDialogListener() {
                            @Override
                            public void succ() {
                                finish();
                            }
                        });
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void deviceScanCode(String code) {
        // Codes from the device scanner hook in BaseActivity go through the same length check and
        // request as typed or keyed codes.
        scanCode(code);
    }

    @Override
    public void vpnLogout() {

    }
}

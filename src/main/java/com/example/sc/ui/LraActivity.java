/*
 * Shows a vertical list of order files built from a JSON array passed in the launching Intent.
 * initView reads the "scanType" and "data" extras and parses data as a list of inbound or outbound
 * records, depending on scanType. From each record it copies the vaccine name, approval number,
 * certificate number, bill number and PDF path into an OrderFile. Each OrderFile is appended to
 * the list the adapter already holds. The adapter is attached before parsing, so it must be
 * notified after rows are added.
 */
package com.example.sc.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.adapter.OrderFileAdapter;
import com.example.sc.ui.bean.GodownEntryInfo;
import com.example.sc.ui.bean.OrderFile;
import com.example.sc.ui.bean.OutboundOrderInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LraActivity extends AppCompatActivity {

    /**
     * The adapter receives this same list instance, so adding to it changes what the RecyclerView
     * shows once the adapter is notified.
     */
    private List<OrderFile> list = new ArrayList<>();
    private OrderFileAdapter orderFileAdapter;
    private RecyclerView vaccInfo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_lra);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_info)).setText("文件");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vaccInfo = findViewById(R.id.rv_order_list);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        vaccInfo.setLayoutManager(ll);
        // Only the exact values "in" and "out" fill the list; any other value or a missing extra
        // leaves it empty.
        String scanType = getIntent().getStringExtra("scanType");
        orderFileAdapter =  new OrderFileAdapter(list, this);
        vaccInfo.setAdapter(orderFileAdapter);
        String data = getIntent().getStringExtra("data");
        if (data != null && "in".equals(scanType) ) {
            List<GodownEntryInfo> orderInfoList1 =  new Gson().fromJson(data ,new TypeToken<List<GodownEntryInfo>>(){}.getType());
            // Gson yields null when the JSON text is the literal null, so this check skips the
            // loop instead of throwing.
            if (orderInfoList1 != null ) {
                for (GodownEntryInfo cntOutBcBatchBill : orderInfoList1) {
                    OrderFile cec = new OrderFile();
                    cec.setVaccName(cntOutBcBatchBill.getVaccineName());
                    cec.setApproveNo(cntOutBcBatchBill.getApproveNo());
                    cec.setCertNo(cntOutBcBatchBill.getCertNo());
                    cec.setInBillNo(cntOutBcBatchBill.getInBillNo());
                    cec.setPdfPath(cntOutBcBatchBill.getPdfPath());
                    list.add(cec);
                }
                // Notify once after the whole batch; without it the already attached adapter would
                // keep showing an empty list.
                orderFileAdapter.notifyDataSetChanged();
            }
        }

        if (data != null && "out".equals(scanType) ) {
            // Same mapping as the inbound branch but from outbound records; the branches never
            // both run because scanType can equal only one value.
            List<OutboundOrderInfo> orderInfoList1 =  new Gson().fromJson(data ,new TypeToken<List<OutboundOrderInfo>>(){}.getType());
            if (orderInfoList1 != null ) {
                for (OutboundOrderInfo cntOutBcBatchBill : orderInfoList1) {
                    OrderFile cec = new OrderFile();
                    cec.setVaccName(cntOutBcBatchBill.getVaccineName());
                    cec.setApproveNo(cntOutBcBatchBill.getApproveNo());
                    cec.setCertNo(cntOutBcBatchBill.getCertNo());
                    cec.setInBillNo(cntOutBcBatchBill.getInBillNo());
                    cec.setPdfPath(cntOutBcBatchBill.getPdfPath());
                    list.add(cec);
                }
                orderFileAdapter.notifyDataSetChanged();
            }
        }
    }
}

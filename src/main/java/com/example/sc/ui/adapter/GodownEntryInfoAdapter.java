/*
 * Shows the vaccine batch lines of one inbound order, one item_godown_entry_info row each. Each
 * row shows name, batch, package info, ordered count, scanned amount, manufacturer and attribute.
 * The order's id, number and confirmStatus come in once through the constructor and are shared by
 * every row. Tapping a row opens CodeListActivity in inbound mode for that row's batch. It carries
 * the order-level values plus the row's batchId and typeCode.
 */
package com.example.sc.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.CodeListActivity;
import com.example.sc.ui.bean.GodownEntryInfo;

import java.util.List;

public class GodownEntryInfoAdapter extends RecyclerView.Adapter<GodownEntryInfoAdapter.ViewHolder> {

    private Context context;
    private List<GodownEntryInfo> list;
    private String orderId;
    private String orderNo;

    private String confirmStatus;

    public GodownEntryInfoAdapter(List<GodownEntryInfo> list, Context context,String orderId,String orderNo,String confirmStatus) {
        this.context = context;
        this.list = list;
        this.orderId = orderId;
        this.orderNo = orderNo;
        this.confirmStatus = confirmStatus;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_godown_entry_info, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GodownEntryInfo info = list.get(position);

        holder.vaccNameTV.setText(info.getVaccineName());
        holder.batchNumTV.setText(info.getVaccineBatch());

        holder.specificationTV.setText(info.getPackageInfo());
        // The + "" turns the value into display text whatever its type. A null reference would
        // appear as the word null.
        holder.amountTV.setText(info.getCount() + "");

        // The scanned amount gets the same conversion. The click handler below reads this text
        // back from the view.
        holder.scanAmountTV.setText(info.getScanAmount() + "");
        holder.manufacturerTV.setText(info.getManufacturer());
        holder.attributeTV.setText(info.getAttribute());


        // The listener reads holder at click time, so it sees whatever this holder shows then.
        // info stays the row captured at this bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening is skipped only when the scanned-amount text is blank after trimming.
                if (holder.scanAmountTV.getText().toString().trim().length() > 0){
                    Intent intent = new Intent(context, CodeListActivity.class);
                    // "in" is the value CurCodeAdapter checks to show scan-state backgrounds.
                    // orderType is filled from the row's typeCode, not from an order-level field.
                    intent.putExtra("scanType","in");
                    intent.putExtra("orderId",orderId);
                    intent.putExtra("orderNo",orderNo);
                    intent.putExtra("confirmStatus",confirmStatus);
                    intent.putExtra("batchId",info.getBatchId());
                    intent.putExtra("orderType",info.getTypeCode());
                    context.startActivity(intent);
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView vaccNameTV;
        private TextView batchNumTV;

        private TextView specificationTV;
        private TextView amountTV;
        private TextView scanAmountTV;
        private LinearLayout layout;

        private TextView manufacturerTV;
        private TextView attributeTV;



        public ViewHolder(View view) {
            super(view);

            vaccNameTV = view.findViewById(R.id.item_vacc_name);
            batchNumTV = view.findViewById(R.id.item_batch_num);
            specificationTV = view.findViewById(R.id.item_specification);
            amountTV = view.findViewById(R.id.item_amount);
            scanAmountTV = view.findViewById(R.id.item_scan_amount);
            layout = view.findViewById(R.id.layout_in_item);
            manufacturerTV = view.findViewById(R.id.item_manufacturer);
            attributeTV = view.findViewById(R.id.item_attribute);
        }
    }

}

/*
 * Lists inbound GodownEntry orders as item_godown_entry rows showing order number, sending unit
 * and type name. Every way into an order goes through start, which opens GodownEntryActivity with
 * the order's number, id and confirmStatus as extras. The order's confirmStatus decides whether
 * the whole row or only the scan-next button triggers it.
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
import com.example.sc.ui.GodownEntryActivity;
import com.example.sc.ui.bean.GodownEntry;

import java.util.List;

public class GodownEntryAdapter extends RecyclerView.Adapter<GodownEntryAdapter.ViewHolder> {

    private List<GodownEntry> list;
    private Context context;

    public GodownEntryAdapter(List<GodownEntry> list, Context context) {
        this.list = list;
        this.context = context;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_godown_entry, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GodownEntry info = list.get(position);
        //赋值
        holder.orderNoTV.setText(info.getOrderNo());
        holder.inOrganTV.setText(info.getSendUnitName());
        holder.typeNameTV.setText(info.getTypeName());

        //进入扫码界面
        if ("1".equals(info.getConfirmStatus())){
            // Confirmed orders ("1") hide the button and make the whole row open the order. Any
            // other status, null included, shows the button, and only the button opens the order.
            holder.scanNextBT.setVisibility(View.GONE);
            // The row listener is set only in this branch. The button needs none here because it
            // is GONE and takes no space.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    start(info);
                }
            });
        }else {
            // Visibility and the row listener are set in both branches so a recycled holder from
            // a confirmed row gets its button back and its row no longer opens that order.
            holder.scanNextBT.setVisibility(View.VISIBLE);
            holder.layout_item.setOnClickListener(null);
            holder.scanNextBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    start(info);
                }
            });
        }




    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView orderNoTV;
        private TextView inOrganTV;
        private TextView typeNameTV;
        private TextView scanNextBT;
        private LinearLayout layout_item;

        public ViewHolder(View view) {
            super(view);
            orderNoTV = view.findViewById(R.id.item_order_no);
            inOrganTV = view.findViewById(R.id.item_in_organ);
            typeNameTV = view.findViewById(R.id.item_type_name);
            scanNextBT = view.findViewById(R.id.item_bt_scan_next);
            layout_item = view.findViewById(R.id.layout_item);
        }
    }

    /**
     * The extra keys orderNo, orderId and confirmStatus must match the keys the opened screen
     * reads. The activity is started from the Context given to the constructor.
     */
    public void start(GodownEntry info){
        Intent intent = new Intent(context,GodownEntryActivity.class);
        intent.putExtra("orderNo", info.getOrderNo());
        intent.putExtra("orderId",info.getOrderId());
        intent.putExtra("confirmStatus",info.getConfirmStatus());
        context.startActivity(intent);
    }
}

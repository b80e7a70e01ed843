/*
 * Lists OutboundOrder records as item_outbound_order rows with order number, receiving unit name
 * and type name. Rows open OutboundOrderActivity through start, which forwards order number, id
 * and confirmStatus. It follows the same pattern as the inbound order list, differing only in the
 * unit shown and the screen opened.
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
import com.example.sc.ui.OutboundOrderActivity;
import com.example.sc.ui.bean.OutboundOrder;

import java.util.List;

public class OutboundOrderAdapter extends RecyclerView.Adapter<OutboundOrderAdapter.ViewHolder> {

    private List<OutboundOrder> list;
    private Context context;

    public OutboundOrderAdapter(List<OutboundOrder> list, Context context) {
        this.list = list;
        this.context = context;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outbound_order, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OutboundOrder info = list.get(position);
        //赋值
        holder.orderNoTV.setText(info.getOrderNo());
        // The receiving unit fills the out-organ field, where the inbound list shows the sending
        // unit.
        holder.outOrganTV.setText(info.getReachUnitName());
        holder.typeNameTV.setText(info.getTypeName());

        //进入扫码界面
        if ("1".equals(info.getConfirmStatus())){
            // For status "1", the button is GONE and takes no space, and the row itself is the tap
            // target. Otherwise only the visible button opens the order.
            holder.scanNextBT.setVisibility(View.GONE);
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    start(info);
                }
            });
        }else {
            holder.scanNextBT.setVisibility(View.VISIBLE);
            holder.layout_item.setOnClickListener(null);
            // The listener is replaced on every bind, so it always starts the order now bound to
            // this holder.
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
        private TextView outOrganTV;
        private TextView typeNameTV;
        private TextView scanNextBT;
        private LinearLayout layout_item;

        public ViewHolder(View view) {
            super(view);
            orderNoTV = view.findViewById(R.id.item_order_no);
            outOrganTV = view.findViewById(R.id.item_out_organ);
            typeNameTV = view.findViewById(R.id.item_type_name);
            scanNextBT = view.findViewById(R.id.item_bt_scan_next);
            layout_item = view.findViewById(R.id.layout_item);
        }
    }

    /**
     * Opens the order detail from the adapter's Context. These three extras are all the target
     * receives from this list.
     */
    public void start(OutboundOrder info){
        Intent intent = new Intent(context, OutboundOrderActivity.class);
        intent.putExtra("orderNo", info.getOrderNo());
        intent.putExtra("orderId", info.getOrderId());
        intent.putExtra("confirmStatus",info.getConfirmStatus());
        context.startActivity(intent);
    }
}

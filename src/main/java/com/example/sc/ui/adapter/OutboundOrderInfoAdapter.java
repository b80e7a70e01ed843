/*
 * Shows the batch lines of one outbound order, one item_outbound_order_info row each, with the
 * same fields as the inbound line list. A tap opens CodeListActivity in outbound mode for the
 * row's batch, using the order-level id, number and confirmStatus from the constructor. When
 * App.usePrint is on, a long press opens PrintDialog for the whole OutboundOrder together with the
 * pressed line. An Activity rather than a plain Context is held, and it is passed both to that
 * dialog and used to start the code list.
 */
package com.example.sc.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aioxpda.App;
import com.example.aioxpda.R;
import com.example.sc.ui.CodeListActivity;
import com.example.sc.ui.bean.OutboundOrder;
import com.example.sc.ui.bean.OutboundOrderInfo;
import com.example.sc.ui.view.PrintDialog;

import java.util.List;

public class OutboundOrderInfoAdapter extends RecyclerView.Adapter<OutboundOrderInfoAdapter.ViewHolder> {

    private Activity activity;
    private List<OutboundOrderInfo> list;
    private String orderId;
    private String orderNo;

    private String confirmStatus;


    /**
     * The parent order, handed unchanged to PrintDialog on each long press. Binding does not
     * otherwise read it.
     */
    private OutboundOrder outboundOrder ;


    public OutboundOrderInfoAdapter( OutboundOrder outboundOrder,List<OutboundOrderInfo> list, Activity activity,String orderId,String orderNo,String confirmStatus) {
        this.activity = activity;
        this.list = list;
        this.orderId = orderId;
        this.orderNo = orderNo;
        this.confirmStatus = confirmStatus;
        this.outboundOrder = outboundOrder;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outbound_order_info, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // info is final so both the click and the long-click listeners capture the row as bound.
        final OutboundOrderInfo info = list.get(position);

        holder.vaccNameTV.setText(info.getVaccineName());
        holder.batchNumTV.setText(info.getVaccineBatch());

        holder.specificationTV.setText(info.getPackageInfo());
        holder.amountTV.setText(info.getCount() + "");

        holder.scanAmountTV.setText(info.getScanAmount() + "");
        holder.manufacturerTV.setText(info.getManufacturer());
        holder.attributeTV.setText(info.getAttribute());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening is skipped only when the scanned-amount text is blank. The text is read
                // from the view at click time.
                if (holder.scanAmountTV.getText().toString().trim().length() > 0) {
                    Intent intent = new Intent(activity, CodeListActivity.class);
                    // "out" sends the code list down the branch CurCodeAdapter treats as
                    // non-inbound. Unlike the inbound line list, no orderType extra is sent.
                    intent.putExtra("scanType", "out");
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("confirmStatus", confirmStatus);
                    intent.putExtra("batchId", info.getBatchId());
                    activity.startActivity(intent);
                }
            }
        });

        // App.usePrint is read at bind time, so a change only reaches rows bound afterwards.
        if (App.usePrint){
            holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {


                    PrintDialog.show(outboundOrder,info,activity,false);

                    // Returning true consumes the long press, so on release the row's click
                    // listener does not also open the code list.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView checkAmountTV;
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
            layout = view.findViewById(R.id.layout_out_item);
            manufacturerTV = view.findViewById(R.id.item_manufacturer);
            attributeTV = view.findViewById(R.id.item_attribute);
        }
    }


}

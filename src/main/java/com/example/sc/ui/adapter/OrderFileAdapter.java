/*
 * Lists the document records of an order using the item_vaccine_info layout: vaccine name,
 * certificate number, approval number and inbound bill number. Each of the three numbers is
 * tappable and goes through showPdf with its own type code, "1", "2" or "3". All three pass the
 * same pdfPath of the row, and showPdf opens PdfActivity.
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
import com.example.sc.ui.PdfActivity;
import com.example.sc.ui.bean.OrderFile;

import java.util.List;

public class OrderFileAdapter extends RecyclerView.Adapter<OrderFileAdapter.ViewHolder> {

    private Context context;
    private List<OrderFile> list;

    public OrderFileAdapter(List<OrderFile> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The vaccine-info item layout is reused here, so it must contain all five ids looked up
        // in ViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vaccine_info, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderFile info = list.get(position);

        holder.vaccNameTV.setText(info.getVaccName());
        holder.certNoTV.setText(info.getCertNo());
        holder.approveNoTV.setText(info.getApproveNo());
        holder.inBillNoTV.setText(info.getInBillNo());
        // The bill-number row is hidden when the value is empty. Both branches set visibility so
        // recycled rows are reset. getInBillNo must not be null here, since length() is called on
        // it directly.
        if (info.getInBillNo().length() < 1){
            holder.layout_inBillNo.setVisibility(View.GONE);
        }else {
            holder.layout_inBillNo.setVisibility(View.VISIBLE);
        }

        holder.certNoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the type differs between the three listeners; the path is always the row's
                // single pdfPath.
                showPdf("1",info.getPdfPath());
            }
        });

        holder.approveNoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPdf("2",info.getPdfPath());
            }
        });

        holder.inBillNoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPdf("3",info.getPdfPath());
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView vaccNameTV;
        private TextView certNoTV;
        private TextView approveNoTV;
        private TextView inBillNoTV;

        private LinearLayout layout_inBillNo;

        public ViewHolder(View view) {
            super(view);

            vaccNameTV = view.findViewById(R.id.item_vacc_name);
            certNoTV = view.findViewById(R.id.item_certNo);
            approveNoTV = view.findViewById(R.id.item_approveNo);
            inBillNoTV = view.findViewById(R.id.item_inBillNo);

            layout_inBillNo = view.findViewById(R.id.layout_inBillNo);
        }
    }

    /**
     * Returns without opening anything when the path is null, empty or only whitespace; for
     * example, "  " trims to length 0. Otherwise it passes type and path as extras.
     */
    public void showPdf(String type,String path){
        if (path == null  || path.trim().length() < 1){
           return;
        }
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("path",path);
        context.startActivity(intent);
    }
}

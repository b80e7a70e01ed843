/*
 * Binds a list of CurCode rows to item_cur_code cards. Each card shows the code and its amount,
 * colours the code text by its check flag, sets a background for its scan state, and has a delete
 * control. confirmStatus and scanType are fixed at construction and apply to every row. When
 * confirmStatus is "1", no row can be deleted. Tapping delete opens a confirm dialog, and its OK
 * button passes the row's code to the ScanCodeListener; this class never changes the list it
 * holds.
 */
package com.example.sc.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.bean.CurCode;

import java.util.List;

public class CurCodeAdapter extends RecyclerView.Adapter<CurCodeAdapter.ViewHolder> {

    private List<CurCode> list;
    private Context context;
    /**
     * Order-level flag. The value "1" hides every delete control and makes the delete click
     * handler return at once.
     */
    private String confirmStatus;
    private ScanCodeListener listener;

    /**
     * Only "in" gives unscanned rows a different background. Any other value, null included, takes
     * the outbound branch.
     */
    private String scanType;

    public CurCodeAdapter(List<CurCode> list, Context context,String confirmStatus,ScanCodeListener listener,String scanType) {
        this.list = list;
        this.context = context;
        this.confirmStatus=confirmStatus;
        this.listener = listener;
        this.scanType = scanType;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cur_code, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CurCode info = list.get(position);
        //赋值
        holder.codeTV.setText(info.getCode());
        holder.amountTv.setText(info.getAmount());

        // Every branch sets visibility explicitly because holders are recycled and would otherwise
        // keep the previous row's state. confirmStatus "1" wins over isScan. For example,
        // confirmStatus "0" with isScan "0" gives INVISIBLE, while isScan null falls to the last
        // branch and shows the control. INVISIBLE keeps the control's space, so the row does not
        // shift.
        if ("1".equals(confirmStatus)){
            holder.tv_del.setVisibility(View.INVISIBLE);
        }else if ("1".equals(info.getIsScan())){
            holder.tv_del.setVisibility(View.VISIBLE);
        }else if ("0".equals(info.getIsScan())){
            holder.tv_del.setVisibility(View.INVISIBLE);
        }else {
            holder.tv_del.setVisibility(View.VISIBLE);
        }

        // Checked rows get red code text and others gray. Both branches set the colour, so a
        // recycled view never keeps a stale red.
        if (info.isCheck()){
            holder.codeTV.setTextColor(context.getResources().getColor(R.color.text_red));
        }else {
            holder.codeTV.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        // For inbound, isScan "1" uses text_btn and anything else uses sp_bg. Outbound rows always
        // use text_btn, whatever isScan holds.
        if ("in".equals(scanType)){
              //入库
             if ("1".equals(info.getIsScan())){
                 //扫过
                 holder.layout_code.setBackgroundColor(context.getResources().getColor(R.color.text_btn));
             }else {
                  //没扫
                 holder.layout_code.setBackgroundColor(context.getResources().getColor(R.color.sp_bg));
             }
        }else {
            //出库
            holder.layout_code.setBackgroundColor(context.getResources().getColor(R.color.text_btn));
        }




        // A new listener is attached on every bind, replacing the previous row's. It captures
        // info, so it acts on the row now shown.
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(confirmStatus)){
                    return;
                }
                if (info.isCheck()){

                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                //自定义布局文件
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_code_hint, null, false);
                builder.setView(layout);
                final AlertDialog dialog = builder.create();
                TextView msgTV = layout.findViewById(R.id.tv_code_msg);
                msgTV.setText("是否删除：" + info.getCode() + "?");
                layout.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null){
                            // Only the code string is handed over, so the listener must locate the
                            // matching row itself. With a null listener, OK still closes the
                            // dialog.
                            listener.scanCode(info.getCode());
                        }
                        dialog.dismiss();
                    }
                });

                layout.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // A transparent window background lets the custom layout draw its own shape
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);//设置点击对话框之外的地方
                dialog.show();
                // Width is set after show(), once the window exists. Multiplying before dividing
                // matters: on a 1080-pixel-wide screen, 1080*8/10 = 864, whereas 8/10 alone would
                // be 0 in integer math.
                dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels*8/10, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView codeTV;
        private TextView amountTv;
        private LinearLayout layout_code;

        private TextView tv_del;


        public ViewHolder(View view) {
            super(view);
            codeTV = view.findViewById(R.id.item_code);
            amountTv = view.findViewById(R.id.item_amount);
            layout_code = view.findViewById(R.id.layout_code);
            tv_del = view.findViewById(R.id.tv_del);
        }
    }


    public interface ScanCodeListener{

        void scanCode(String code);
    }
}

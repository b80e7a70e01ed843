/*
 * Shows scan records (scan id, scan date, organisation name) in item3 rows with alternating
 * colours. One shared instance comes from getInst and takes the latest caller's Context. Callers
 * append rows with addList and empty the list with clear, then call notifyDataSetChanged
 * themselves to redraw.
 */
package com.example.aioxpda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Myadapter4 extends BaseAdapter {
    Context context;
    private List<bean.Data> list;
    /**
     * One instance for all callers; each getInst call hands it the caller's context.
     */
    private static Myadapter4 inst = null;
    public static Myadapter4 getInst(Context context) {
        if(inst == null) {
            synchronized (Myadapter4.class) {
                if(inst == null) {
                    inst = new Myadapter4(context);
                }
            }
        }
        // Rows are made and toasts shown on the screen that asks now, not on a finished one.
        inst.context = context;
        return inst;
    }


    public Myadapter4(Context c) {
        this.context = c;
    }
    /**
     * Starts the list on first use and appends to it; a null or empty argument changes nothing.
     * Returning this lets the calls chain.
     */
    public Myadapter4 addList(List<bean.Data> list){
        if(this.list == null) {
            this.list = new ArrayList();
        }
        if(list != null) {
            if (!list.isEmpty()) {
                this.list.addAll(list);
            }
        }
        return this;
    }

    public void clear(){
        if(list!=null){
            list.clear();
        }
    }
    @Override
    public int getCount() {
        // Throws if no addList call has created the list yet, so data must be added before the
        // adapter is shown.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.item3,null);


        RelativeLayout idcon = (RelativeLayout)view.findViewById(R.id.ybj);
        TextView scaId = (TextView)view.findViewById(R.id.ddnumber);
        TextView datatime = (TextView)view.findViewById(R.id.datatime);
        TextView orgName = (TextView)view.findViewById(R.id.org);



        // For a position beyond the list, a toast shows the size and the row stays blank instead
        // of failing.
        if(position<list.size()){
            scaId.setText(list.get(position).getScanId());
            datatime.setText(list.get(position).getScanDate());
            orgName.setText(list.get(position).getOrgan());

        }else{
            Toast.makeText(context,"list.size()="+list.size(),Toast.LENGTH_SHORT).show();
        }
        // Alternates colours by parity: position 4 gets hahah, position 5 heihei.
        if(position%2==0){
            idcon.setBackgroundResource(R.color.hahah);
        }else{
            idcon.setBackgroundResource(R.color.heihei);
        }
        return view;
    }
}

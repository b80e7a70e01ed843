/*
 * Shows scan records (scan id, scan date, note) in rows with alternating background colours. One
 * shared instance comes from getInst and takes the Context of its latest caller. Screens fill it
 * with addList, which appends, and empty it with clear, so a reload is clear, then addList, then
 * notifyDataSetChanged.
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

public class Myadapter3 extends BaseAdapter {
    Context context;
    List<bean.Data> list;
    /**
     * Shared by every getInst caller; each call hands it the caller's context.
     */
    private static Myadapter3 inst = null;
    public static Myadapter3 getInst(Context context) {
        if(inst == null) {
            synchronized (Myadapter3.class) {
                if(inst == null) {
                    inst = new Myadapter3(context);
                }
            }
        }
        // Rows are made and toasts shown on the screen that asks now, not on a finished one.
        inst.context = context;
        return inst;
    }

    public Myadapter3(Context ct) {
        this.context = ct;
    }

    /**
     * Creates the backing list on first use and always appends; null or empty input leaves it as
     * it was. Returns this, so calls can chain, e.g.
     * getInst(c).addList(data).notifyDataSetChanged().
     */
    public Myadapter3 addList(List<bean.Data> list){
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
        // list is null until addList has run once, so addList must come before the adapter is
        // attached.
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
        View view = View.inflate(context, R.layout.item5,null);


        RelativeLayout fycon = (RelativeLayout)view.findViewById(R.id.beijingse);
        TextView scanId = (TextView) view.findViewById(R.id.ddnumber);
        TextView scanDate = (TextView)view.findViewById(R.id.datatime);
        TextView note = (TextView) view.findViewById(R.id.mzmengzi);

        // A position past the end does not throw; it shows a toast with the current size and
        // leaves the row's texts blank.
        if(position < list.size()){
            scanId.setText(list.get(position).getScanId());
            scanDate.setText(list.get(position).getScanDate());
            note.setText(list.get(position).getNoteInformation());
        }else{
            Toast.makeText(context,"list.size()="+list.size(),Toast.LENGTH_SHORT).show();
        }
        // Even positions get hahah and odd ones heihei, so rows 0 and 2 share one colour and rows
        // 1 and 3 the other.
        if(position%2==0){
            fycon.setBackgroundResource(R.color.hahah);
        }else{
            fycon.setBackgroundResource(R.color.heihei);
        }
        return view;
    }
}

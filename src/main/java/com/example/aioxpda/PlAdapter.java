/*
 * Shows vaccination records from a fixed list, one item5 row each with place, labelled date,
 * vaccine name and note. Even rows get the hahah colour. Odd rows keep the background the layout
 * defines, because nothing sets it for them.
 */
package com.example.aioxpda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class PlAdapter extends BaseAdapter {
    Context context;
    List<bean2.Data> list;

    public PlAdapter(Context ct, List<bean2.Data> list) {
        this.context = ct;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = View.inflate(context, R.layout.item5,null);
        RelativeLayout Phcard = (RelativeLayout)v.findViewById(R.id.beijingse);
        TextView orgname = (TextView)v.findViewById(R.id.ddnumber);
        TextView date = (TextView)v.findViewById(R.id.datatime);
        TextView name = (TextView)v.findViewById(R.id.mzmengzi);
        TextView note = (TextView)v.findViewById(R.id.beizhu);

        orgname.setText(list.get(i).getPlace());
        // The date is shown after a fixed label, so the row reads as the label followed by the raw
        // date string.
        date.setText("接种日期："+list.get(i).getDate());
        name.setText(list.get(i).getVaccineName());
        note.setText(list.get(i).getNote());
        // Only even positions are coloured; a fresh view is inflated on every call, so an odd row
        // never inherits an even row's colour.
        if(i%2==0){
            Phcard.setBackgroundResource(R.color.hahah);
        }
        return v;
    }
}

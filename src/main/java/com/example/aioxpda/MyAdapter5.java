/*
 * YokActivity's read-only list of a confirmed scan's codes: vaccine name and code per row.
 */
package com.example.aioxpda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MyAdapter5 extends BaseAdapter {
    Context content;
    List<DtoForShow> list;

    public MyAdapter5(Context ct, List<DtoForShow> list) {
        this.content = ct;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(content, R.layout.item_detail, null);
        TextView name = (TextView) view.findViewById(R.id.dt_name);
        TextView code = (TextView) view.findViewById(R.id.dt_code);
        name.setText(list.get(position).getVaccineName());
        code.setText(list.get(position).getCurCode());
        return view;
    }
}

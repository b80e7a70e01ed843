/*
 * YokActivity's read-only list of a confirmed scan's codes: vaccine name and code per row.
 */
package com.example.aioxpda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Keeps Myadter's list, count, item and id handling and changes only how a row is drawn.
 */
public class MyAdapter5 extends Myadter {

    public MyAdapter5(Context ct, List<DtoForShow> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh item_detail row and ignores convertView; position stays below
        // getCount, which is list.size().
        View view = View.inflate(content, R.layout.item_detail, null);
        TextView name = (TextView) view.findViewById(R.id.dt_name);
        TextView code = (TextView) view.findViewById(R.id.dt_code);
        name.setText(list.get(position).getVaccineName());
        code.setText(list.get(position).getCurCode());
        return view;
    }
}

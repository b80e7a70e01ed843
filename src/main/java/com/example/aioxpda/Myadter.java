/*
 * WarehousingActivity's read-only totals of the scan looked up: vaccine name and amount per batch;
 * yiMyadapter and MyAdapter5 build on it for YokActivity, and MyAdapter for the scan screens'
 * code lists.
 */
package com.example.aioxpda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class Myadter extends BaseAdapter {
    Context content;
    List<DtoForShow> list;

    public Myadter(Context ct, List<DtoForShow> list) {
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
        View view = View.inflate(content, R.layout.item_total, null);
        TextView name = (TextView) view.findViewById(R.id.tt_name);
        TextView amount = (TextView) view.findViewById(R.id.tt_amount);
        name.setText(list.get(position).getVaccineName());
        amount.setText("" + list.get(position).getAmount());
        return view;
    }
}

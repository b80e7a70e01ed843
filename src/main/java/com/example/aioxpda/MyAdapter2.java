/*
 * Shows a list of DtoForShow entries as rows with a name and an amount, each row with a delete
 * icon. Tapping the icon reads the row position back from the icon's tag and hands it to the
 * DeleteCallback2 set through setDeleteCallback. The adapter never removes anything itself; the
 * callback owner changes the data and refreshes.
 */
package com.example.aioxpda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter2 extends BaseAdapter {
    Context content;
    List<DtoForShow> list;
    private int saveposition;
    /**
     * Stays null until setDeleteCallback runs, so it must be set before any delete icon can be
     * tapped.
     */
    private DeleteCallback2 Callback;
    public MyAdapter2(Context ct, List<DtoForShow> list) {
        this.content = ct;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = View.inflate(content, R.layout.item2, null);
        TextView tv = (TextView) view.findViewById(R.id.tttvv);
        TextView numberName = (TextView) view.findViewById(R.id.iii);
        ImageView ckimg = (ImageView) view.findViewById(R.id.delzong);
        LinearLayout toDe = (LinearLayout) view.findViewById(R.id.tiaomu);
        // Stores the position on the icon so the listener can recover which row it belongs to; tag
        // 3 leads to deletePosition2(3).
        ckimg.setTag(position);
        ckimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveposition = Integer.parseInt(view.getTag().toString());
                Callback.deletePosition2(saveposition);
            }
        });

        tv.setText(list.get(position).getVaccineName());
        // Concatenating with "" makes a String, so setText shows the amount as text.
        numberName.setText(""+list.get(position).getAmount());
        return view;
    }
    //设置删除回调
    public void setDeleteCallback(DeleteCallback2 deleteC) {
        this.Callback = deleteC;
    }

    /**
     * Only swaps the list reference; the caller must still call notifyDataSetChanged for the
     * ListView to redraw.
     */
    public void setData(ArrayList<DtoForShow> arrayList) {
        this.list = arrayList;
    }
    public interface DeleteCallback2{
        void deletePosition2(int position);
    }


}

/*
 * Shows the scanned codes of a scan (DtoForShow detail rows) with the vaccine name, the code and a
 * delete icon. Tapping the icon reads the row position back from the icon's tag and hands it to the
 * DeleteCallback set through setDeleteCallback; the callback owner changes the data and refreshes.
 */
package com.example.aioxpda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends Myadter {
    private DeleteCallback Callback;

    public MyAdapter(Context ct, List<DtoForShow> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(content, R.layout.item1, null);
        TextView name = (TextView) view.findViewById(R.id.mx_name);
        TextView code = (TextView) view.findViewById(R.id.mx_code);
        ImageView delimg = (ImageView) view.findViewById(R.id.mx_del);
        delimg.setTag(position);
        delimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.deletePosition(Integer.parseInt(view.getTag().toString()));
            }
        });

        name.setText(list.get(position).getVaccineName());
        code.setText(list.get(position).getCurCode());
        return view;
    }

    //设置删除回调
    public void setDeleteCallback(DeleteCallback deleteC) {
        this.Callback = deleteC;
    }

    public void setData(ArrayList<DtoForShow> arrayList) {
        this.list = arrayList;
    }

    public interface DeleteCallback {
        void deletePosition(int position);
    }
}

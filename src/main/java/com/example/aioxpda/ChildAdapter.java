/*
 * Backs a single-choice list of children. Each row shows name, sex, birth date, father's name and
 * phone, with a radio button that mirrors the item's selected flag. setList must be called before
 * the adapter is attached, because getCount reads the list directly. The radio button is not
 * clickable, so the selection changes only through select, which the caller invokes and which
 * redraws the rows.
 */
package com.example.aioxpda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class ChildAdapter extends BaseAdapter {
    /*声明变量*/

    Context context;

    List<childbean.Data> list;
    LayoutInflater mInflater;
    /**
     * holder and ls are reused on every getView call and are meaningful only during that call.
     */
    ViewHolder holder;
    childbean.Data ls;

    public void setList(List<childbean.Data> list) {
        this.list = list;
    }

    public ChildAdapter(Context context){

        this.context=context;/*方便去调用activity*/
        mInflater = LayoutInflater.from(context);
    }
    /*单选：选中指定项并取消其他项*/
    public void select(int position){
        // Selecting an item that is already selected leaves all flags as they are; otherwise every
        // other item is cleared. For example, with three items select(1) leaves only index 1
        // selected.
        if (!list.get(position).isSelected()){
            list.get(position).setSelected(true);

            for (int i=0;i<list.size();i++){
                if (i!=position){
                    list.get(i).setSelected(false);
                }
            }
        }

        notifyDataSetChanged();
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
        // Inflates and caches the child views only for a new row; recycled rows get their holder
        // back from the tag.
        if (convertView==null){
            /*没有可复用的view时新建
             */
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.childitem, null);
            holder.radbut = (RadioButton) convertView.findViewById(R.id.rbut);
            // Not clickable, so a tap on the row goes to the list and not to the radio button.
            holder.radbut.setClickable(false);/*不可点击*/

            holder.name= (TextView) convertView.findViewById(R.id.sname);

            holder.sex= (TextView) convertView.findViewById(R.id.ssex);
            holder.birth= (TextView) convertView.findViewById(R.id.sbirth);
            holder.father= (TextView) convertView.findViewById(R.id.sfather);

            holder.phone= (TextView) convertView.findViewById(R.id.sphone);


            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
         ls= (childbean.Data) getItem(position);


        holder.radbut.setChecked(ls.isSelected());
        holder.name.setText(ls.getName());
        // Only the gender string "1" shows 男; any other value shows 女, and a null gender throws.
        if(ls.getGender().equals("1")) {
            holder.sex.setText("男");/*设置数据*/
        }
        else  {
            holder.sex.setText("女");/*设置数据*/
        }
        holder.birth.setText(ls.getBirthDate());
        holder.father.setText("父亲姓名："+ls.getFatherName());
        holder.phone.setText("电话："+ls.getPhone());


        return convertView;
    }

    class ViewHolder {

        TextView name;

        TextView sex;
        TextView birth;
        TextView father;
        TextView phone;
        RadioButton radbut;
    }
}

/*
 * Same single-choice child list as ChildAdapter, but it holds childbean2.Data items and uses the
 * same row layout. setList must run before the adapter is shown, since getCount dereferences the
 * list. Selection changes only through select, because the radio button cannot be clicked, and
 * select refreshes the views.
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

public class ChildAdapter2 extends BaseAdapter {
    /*声明变量*/

    Context context;

    List<childbean2.Data> list;
    LayoutInflater mInflater;
    /**
     * Shared between getView calls; each call overwrites both holder and ls.
     */
    ViewHolder holder;
    childbean2.Data ls;

    public void setList(List<childbean2.Data> list) {
        this.list = list;
    }

    public ChildAdapter2(Context context){

        this.context=context;/*方便去调用activity*/
        mInflater = LayoutInflater.from(context);
    }
    /*单选：选中指定项并取消其他项*/
    public void select(int position){
        // An already selected position is left as it is; otherwise it becomes the only selected
        // item, e.g. with two items select(0) clears item 1.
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
        // A ViewHolder is built only when there is no recycled view; otherwise it is read back
        // from the view's tag.
        if (convertView==null){
            /*没有可复用的view时新建
             */
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.childitem, null);
            holder.radbut = (RadioButton) convertView.findViewById(R.id.rbut);
            // The radio button only displays the selected flag and cannot toggle it.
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
         ls= (childbean2.Data) getItem(position);


        holder.radbut.setChecked(ls.isSelected());
        holder.name.setText(ls.getName());
        // Gender "1" gives 男 and anything else gives 女; a null gender makes equals throw.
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

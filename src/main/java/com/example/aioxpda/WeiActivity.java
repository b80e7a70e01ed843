/*
 * Lists scan rows from the ScanNotConfirm endpoints page by page and opens a tapped one in
 * SaoActivity. onResume empties the Myadapter3 instance and requests page 1 again. It uses the
 * manuDir endpoint with manuUserId when roid is "1" and the dir endpoint with curUserId otherwise.
 * getData fetches on a new thread, parses the body with Gson into bean and posts its rows to
 * handler, which appends them to the adapter. MyOnScrollListener calls onLoadData at the bottom of
 * the list, which requests further pages until a page with fewer than 5 rows sets isComplate. A
 * tap stores the row's scanId and note text in preferences before starting SaoActivity.
 */
package com.example.aioxpda;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiActivity extends AppCompatActivity implements
        MyOnScrollListener.OnloadDataListener {

    private WeiActivity content;
    private ListView listwei;
    private String ip;
    private String user;
    private List<bean.Data> list;
    private SharedPreferences.Editor edit;
    /**
     * Holds the last "bian" value that SaoActivity returned. While it equals "ab", onResume skips
     * the reload.
     */
    private String s;
    /**
     * When the value is "1", every request goes to the manuDir endpoints with manuUserId.
     */
    private String roid;
    // 当前加载到第几页
    private int inde = 1;
    // 是否全部加载完成
    private boolean isComplate = false;
    View footer;
    private String scanId;
    private String menzhenname;
    private SharedPreferences.Editor editname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei);

        getSupportActionBar().hide();
        content = this;
        LinearLayout webjg = (LinearLayout) findViewById(R.id.webj);
        SharedPreferences changeJ = content
                .getSharedPreferences("role", MODE_PRIVATE);
        roid = changeJ.getString("roleid", "");
        String changeSki = changeJ.getString("bjid", "");
        ip = new getclass(content).getip();
        listwei = (ListView) findViewById(R.id.listwei);
        SharedPreferences shared = content.getSharedPreferences("USER",
                Activity.MODE_PRIVATE);
        user = shared.getString("userid", "");

        // 底部加载中动画
        footer = LayoutInflater.from(content).inflate(R.layout.foot_boot, null);
        footer.setVisibility(View.GONE);
        listwei.addFooterView(footer, null, false); //显示加载中动画

        MyOnScrollListener myOnScrollListener = new MyOnScrollListener(footer);
        myOnScrollListener.setOnLoadDataListener(this);
        //更改问诊信息跳到下一个界面之前获取门诊名

        editname = content.getSharedPreferences(
                "qyname", Activity.MODE_PRIVATE).edit();


        listwei.setOnScrollListener(myOnScrollListener);
        // 点击listview跳到另一个界面
        listwei.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row is read from the same Myadapter3 instance that handler fills, so
                // position indexes the rows appended so far.
                Myadapter3 inst = Myadapter3
                        .getInst(content);
                bean.Data data = (bean.Data) inst.getItem(position);
                String scanId = data.getScanId();
                menzhenname = data.getNoteInformation();
                editname.putString("mzname", menzhenname);
                // commit writes synchronously, so both values are stored before SaoActivity
                // starts.
                editname.commit();


                SharedPreferences shar = content.getSharedPreferences("scan",
                        Activity.MODE_PRIVATE);
                edit = shar.edit();
                edit.putString("sa", scanId);
                edit.commit();
                Intent intent = new Intent(WeiActivity.this,
                        SaoActivity.class);
                intent.putExtra("optype", "2");
                intent.putExtra("scanid", scanId);
                intent.putExtra("AAtype", "BB");
                // Request code 1 is the one that onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Other result codes leave s unchanged, so an earlier "ab" keeps suppressing reloads.
            if (resultCode == 4) {
                s = data.getStringExtra("bian");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // equals is called on the literal, so the initial null s counts as not "ab" and the first
        // resume loads.
        if (!"ab".equals(s)) {
            Myadapter3 instance = Myadapter3.getInst(content);
            // The adapter is emptied first so that the fetched page is appended to an empty list.
            instance.clear();
            instance.notifyDataSetChanged();
            String path;
            // The reload starts again from page 1, and paging may go on from there.
            inde = 1;
            isComplate = false;
            if (roid.equals("1")) {
                path = ip
                        + "manuDirVaccineScanNotConfirm.action?&manuUserId="
                        + user + "&index=" + inde;

                getData(path);
            } else {
                path = ip
                        + "dirVaccineScanNotConfirm.action?&curUserId="
                        + user + "&index=" + inde;
                getData(path);
            }

        }

    }

    // 获取服务器数据
    private void getData(final String path) {
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len = 0;
                        byte[] bs = new byte[1024];
                        while ((len = is.read(bs)) != -1) {
                            baos.write(bs, 0, len);
                        }
                        String s = baos.toString();
                        System.out.println(s);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(s);
                            String statusCode = jsonObject.getString("statusCode");

                            // On a non-200 status the message is posted as a failure: handler shows
                            // it and steps back to the page that did not arrive.
                            if (!"200".equals(statusCode)) {
                                handler.sendMessage(handler.obtainMessage(1, jsonObject.getString("message")));
                            } else {
                                Gson g = new Gson();
                                // Gson parses the body a second time, and bean's message field
                                // holds the rows.
                                bean fromJson = g.fromJson(s, bean.class);
                                list = fromJson.message;
                                Message message = new Message();
                                message.obj = list;
                                handler.sendMessage(message);
                                if (list != null) {
                                    // 判断消息数是否小于总数 小于则表示全局加载完毕
                                    int size = list.size();
                                    // A page of fewer than 5 rows is treated as the last one: 3
                                    // rows stops paging, while exactly 5 lets one more request
                                    // run. The flag is written on this worker thread, read in
                                    // onLoadData on the main thread and set back to false by the
                                    // reload in onResume.
                                    if(size < 5) {
                                        isComplate = true;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(1, "加载失败"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(1, "加载失败"));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    // 为适配器设置数据
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // The page at inde failed: the next scroll to the bottom asks for it again.
                inde--;
                ToastCustom.getInstance(content).show((String) msg.obj, 1000);
                return;
            }
            list = (List<bean.Data>) msg.obj;
            // A reply without rows leaves list null; addList takes null as no rows.
            Myadapter3 instance = Myadapter3.getInst(content);
            instance.addList(list);
            int count = instance.getCount();
            // This keeps roughly the last five rows in view. With 12 rows the selection is index
            // 7; with 5 or fewer it is 0.
            int listSelection = 0;
            if (count > 5) {
                listSelection = count - 5;
            }
            // The adapter is set again for every page, which resets the scroll, so setSelection
            // moves back near the end.
            listwei.setAdapter(instance);
            listwei.setSelection(listSelection);
            instance.notifyDataSetChanged();
        }
    };

    /**
     * 滚动到底了,加载新的数据 同步到Adapter
     */
    @Override
    public void onLoadData(List<bean.Data> l) {

        // inde is advanced before the request; a request that fails steps it back in handler.
        if (!this.isComplate) {
            // s当前页++
            this.inde++;
            String path;
            if (roid.equals("1")) {
                path = ip + "manuDirVaccineScanNotConfirm.action?&manuUserId=" + user
                        + "&index=" + inde;
                // 获取服务器数据
                getData(path);
            } else {
                path = ip + "dirVaccineScanNotConfirm.action?&curUserId=" + user
                        + "&index=" + inde;
                getData(path);
            }

        } else {
            // Once a short page has arrived, reaching the bottom only shows this toast.
            ToastCustom.getInstance(content).show("已没有更多信息了", 1000);
        }
    }
}

/*
 * Lists scan rows from the ScanConfirmAction endpoints page by page and opens a tapped one in
 * YokActivity. onResume empties the Myadapter4 instance and requests page 1 again. It uses the
 * manuDir endpoint with manuUserId when roid is "1" and the dir endpoint with curUserId otherwise.
 * getyidata fetches on a new thread, parses the body with Gson into bean and posts its rows to
 * handler, which appends them to the adapter. MyOnScrollListener calls onLoadData at the bottom of
 * the list to request further pages until a page with fewer than 5 rows sets isComplate.
 */
package com.example.aioxpda;

import android.annotation.SuppressLint;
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

public class YiActivity extends AppCompatActivity implements MyOnScrollListener.OnloadDataListener {
    private YiActivity content;
    private ListView ylistview;
    private String ip;
    private String user;

    /**
     * Holds the "bian" extra that YokActivity returns with result code 4. A value of "ab"
     * suppresses the reload in onResume.
     */
    private String s;
    private String roid;
    /**
     * The page requested last. It starts at 1, and onResume sets it back to 1 for its reload.
     */
    private int inde = 1;
    // 是否全部加载完成
    private boolean isComplate = false;
    View footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi);
        getSupportActionBar().hide();
        content = this;
        LinearLayout webjg = (LinearLayout) findViewById(R.id.yibj);
        SharedPreferences changeJ = content.getSharedPreferences("role",
                content.MODE_PRIVATE);
        roid = changeJ.getString("roleid", "");
        String changeSki = changeJ.getString("bjid", "");
        ip = new getclass(content).getip();
        ylistview = (ListView) findViewById(R.id.yilistview);
        SharedPreferences shared = content.getSharedPreferences("USER",
                Activity.MODE_PRIVATE);
        user = shared.getString("userid", "");
        // 底部加载中动画
        footer = LayoutInflater.from(content).inflate(R.layout.foot_boot, null);
        footer.setVisibility(View.GONE);
        ylistview.addFooterView(footer, null, false); //显示加载中动画

        MyOnScrollListener myOnScrollListener = new MyOnScrollListener(footer);
        myOnScrollListener.setOnLoadDataListener(this);
        ylistview.setOnScrollListener(myOnScrollListener);

        ylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Myadapter4 instance = Myadapter4.getInst(content);
                // The row comes from the Myadapter4 instance that handler fills, so position
                // follows the rows appended so far.
                bean.Data data = (bean.Data) instance.getItem(position);
                String yisca = data.getScanId();

                Intent intent = new Intent(YiActivity.this,
                        YokActivity.class);
                // The scan id and optype "3" travel only as extras, and request code 1 is what
                // onActivityResult checks.
                intent.putExtra("optype", "3");
                intent.putExtra("scanid", yisca);
                startActivityForResult(intent, 1);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 4) {
                // Any other result code leaves s as it was.
                s = data.getStringExtra("bian");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling equals on the literal treats the initial null s as not "ab", so the first resume
        // loads.
        if (!"ab".equals(s)) {
            Myadapter4 instance = Myadapter4.getInst(content);
            // Emptying the adapter first means the fetched page fills a blank list instead of
            // being appended to stale rows.
            instance.clear();
            instance.notifyDataSetChanged();
            inde = 1;
            isComplate = false;
            if (roid.equals("1")) {
                String yipath = ip + "manuDirVaccineScanConfirmAction.action?&manuUserId="
                        + user + "&index=" + inde;

                getyidata(yipath);
            } else {
                String yipath = ip + "dirVaccineScanConfirmAction.action?&curUserId="
                        + user + "&index=" + inde;
                getyidata(yipath);
            }

        }

    }

    // 获取服务器数据
    private void getyidata(final String yipath) {
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(yipath);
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

                            // A non-200 status is posted as a failure: handler shows it and steps
                            // back to the page that did not arrive.
                            if (!"200".equals(statusCode)) {
                                handler.sendMessage(handler.obtainMessage(1, jsonObject.getString("message")));
                            } else {
                                Gson g = new Gson();
                                bean fromJson = g.fromJson(s, bean.class);
                                List<bean.Data> list = fromJson.message;
                                Message message = new Message();
                                message.obj = list;
                                handler.sendMessage(message);
                                // 判断是否加载完成
                                if (list != null) {
                                    // 判断消息数是否小于总数 小于则表示全局加载完毕
                                    int size = list.size();
                                    // Fewer than 5 rows marks the end: 2 rows stops paging, while
                                    // exactly 5 allows another request, which may come back empty.
                                    // The flag is set on this worker thread and read on the main
                                    // thread.
                                    if (size < 5) {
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

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // The page at inde failed: the next scroll to the bottom asks for it again.
                inde--;
                ToastCustom.getInstance(content).show((String) msg.obj, 1000);
                return;
            }
            List<bean.Data> list = (List<bean.Data>) msg.obj;
            // A reply without rows gives a null list; addList takes null as no rows.
            Myadapter4 instance = Myadapter4.getInst(content);
            instance.addList(list);
            int count = instance.getCount();
            //显示底部最后一行的Item
            int listSelection = 0;
            if (count > 5) {
                // With 9 rows the selection is index 4, which keeps roughly the last five rows in
                // view after setAdapter resets the scroll.
                listSelection = count - 5;
            }
            ylistview.setAdapter(instance);
            ylistview.setSelection(listSelection);
            instance.notifyDataSetChanged();
        }
    };

    @Override
    public void onLoadData(List<bean.Data> l) {
        // Each bottom-of-list event while the list is incomplete advances inde before requesting,
        // whether or not the previous page arrived; a request that fails steps it back in handler.
        if (!this.isComplate) {
            // s当前页++
            this.inde++;
            String path;
            if (roid.equals("1")) {
                path = ip + "manuDirVaccineScanConfirmAction.action?&manuUserId="
                        + user + "&index=" + inde;

                // 获取服务器数据
                getyidata(path);
            } else {
                path = ip + "dirVaccineScanConfirmAction.action?&curUserId="
                        + user + "&index=" + inde;
                getyidata(path);
            }
        } else {
            // After a short page has arrived, reaching the bottom only shows this toast.
            ToastCustom.getInstance(content).show("已没有更多信息了", 1000);
        }

    }

}

/*
 * Downloads a document for an order and renders it in a PDFView. The Intent extras choose the
 * title and form the request. getImg sends the request asynchronously and stores the returned
 * bytes in fileData. The handler then hides the loading view and passes fileData to seePdf on the
 * main thread.
 */
package com.example.sc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aioxpda.R;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.OkHttpUtil;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PdfActivity extends AppCompatActivity {

    private LinearLayout loadingLayout;
    private PDFView pdfView;
    /**
     * Written by the network callback and read by the handler after message 1. It stays null when
     * the response lacks code 200 or "fileData".
     */
    private byte[] fileData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_pdf);
        initView();
    }

    private void initView() {
        // Only the values "1", "2" and "3" change the title. Any other value, including null,
        // keeps the generic "文件".
        String type = getIntent().getStringExtra("type");//票据类型：1-批签发、2-注册证、3-报关单（pdf）
        String path = getIntent().getStringExtra("path");//订单ID
        TextView titleTv = findViewById(R.id.title_info);
        titleTv.setText("文件");
        if ("1".equals(type)) {
            titleTv.setText("批签发合格证明");
        } else if ("2".equals(type)) {
            titleTv.setText("药品再注册批准文书");
        } else if ("3".equals(type)) {
            titleTv.setText("进口通关单编");
        }
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfActivity.this.finish();
            }
        });
        loadingLayout = findViewById(R.id.layout_loading);
        pdfView = findViewById(R.id.pdf_view);
        getImg(type, path);
    }

    /**
     * Sends the type as inoutType and the order id along with the stored userId, token and device
     * sn. Failures post message 2, which only hides the loading view. Message 1 is posted after
     * any parsed response, even one without file data.
     */
    public void getImg(final String type, String orderId) {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            json.put("eventType", "pdfPath");
            json.put("inoutType", type);
            json.put("orderId", orderId);
            json.put("userId", SPUtil.get(this, "userId"));
            json.put("token", SPUtil.get(this, "token"));
            json.put("sn", SPUtil.getSN());
            OkHttpClient client = OkHttpUtil.getInstance().newBuilder()
                    .build();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), json.toString()))
                    .get()
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String str = response.body().string();
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200 && jsonObject.has("fileData")) {
                            //返回成功
                            String data = jsonObject.getString("fileData");
                            // ISO-8859-1 turns each char from 0 to 255 into one byte of the same
                            // value. The PDF bytes therefore come through intact only when the
                            // server sends one char per byte.
                            fileData = data.getBytes("ISO-8859-1");
                        }
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 1 has no break and falls through into case 2, so the loading view is hidden
                // either way.
                case 1:
                    loadingLayout.setVisibility(View.GONE);
                    // A null fileData makes seePdf return at once, so a response without file data
                    // leaves the page blank.
                    seePdf(fileData);
                case 2:
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Loads the bytes into the viewer with vertical page scrolling, double-tap zoom, annotations
     * shown and the first page opened. No password is supplied. Errors while configuring the
     * viewer are only printed.
     */
    public void seePdf(byte[] bytes) {
        if (bytes == null) return;
        try {
            pdfView.fromBytes(bytes)
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .onPageScroll(new OnPageScrollListener() {
                        @Override
                        public void onPageScrolled(int page, float positionOffset)
                        {

                        }
                    })
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

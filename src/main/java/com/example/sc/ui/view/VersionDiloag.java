/*
 * Shows an update dialog with a version message and, on confirm, downloads the new APK into the
 * app's external "apk" files directory. downFile() puts the version path and device serial into
 * JSON for HttpConfig.getUrl and streams the response body to disk on OkHttp's background thread.
 * The caller sees results only through the Handler: what 200 carries the percent in arg1, 201
 * signals failure, and 300 carries the saved file path in obj.
 */
package com.example.sc.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aioxpda.App;
import com.example.aioxpda.R;
import com.example.sc.ui.bean.VersionInfo;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VersionDiloag {
    public static AlertDialog show(final VersionInfo info, final Context context, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LinearLayout layout= (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_version_info,null,false);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        TextView tv_code_msg = layout.findViewById(R.id.tv_code_msg);
        tv_code_msg.setText(info.getMsg());
        final TextView bt = layout.findViewById(R.id.bt_sure);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is greyed and disabled so further taps can't start a second download.
                // This class never re-enables it, even after a failure.
                bt.setEnabled(false);
                bt.setTextColor(context.getResources().getColor(R.color.text_gray));
                downFile(info,context,handler);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        // 80% of the screen width: 720 px gives 576 px.
        dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 8 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Errors while building the JSON or the request are only logged, and no handler message is
     * sent for them.
     */
    public static void downFile(final VersionInfo info, final Context context, final Handler handler){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventType", "appVersionPath");
            jsonObject.put("versionCode", info.getPath());
            String sn = Build.SERIAL;
            jsonObject.put("sn", sn);
            // newBuilder() gives a client that shares the singleton's settings. The JSON goes into
            // HttpConfig.getUrl to form a GET URL, so no body is sent.
            OkHttpUtil.getInstance().newBuilder()
                    .build().newCall(new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), jsonObject.toString())).get().build())
                    .enqueue(new Callback(){
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            Log.e("版本信息检查", "error:" + e.toString());
                            handler.sendEmptyMessage(201);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            InputStream is = null;
                            byte[] buf = new byte[4096];
                            OutputStream os = null;
                            try {
                                // A non-2xx response is closed here because is is not set yet, so
                                // finally would not close it. The throw leads to 201.
                                if (!response.isSuccessful()) {
                                    response.close();
                                    throw new IOException("HTTP " + response.code());
                                }
                                is = response.body().byteStream();
                                // If getFileSize() doesn't parse as a long, the download fails
                                // with 201 before any file is made. A value of 0 or less turns off
                                // progress messages.
                                long total = Long.parseLong(info.getFileSize());
                                long sum = 0;
                                String filePath = App.getContext().getExternalFilesDir("apk").getAbsolutePath();
                                File dest = new File(filePath);//设置路径
                                if (!dest.exists()) {
                                    dest.mkdirs();
                                }
                                // Only the last path segment is kept, slash included:
                                // dl/v2/app.apk becomes the directory plus /app.apk. A bare
                                // app.apk gets a slash added.
                                if (info.getFileName().contains("/")){
                                    filePath = filePath + info.getFileName().substring(info.getFileName().lastIndexOf("/"));
                                } else {
                                    filePath = filePath + "/" + info.getFileName();
                                }
                                File apkFile = new File(filePath);
                                if (apkFile.exists()){
                                    apkFile.delete();
                                }
                                os = new FileOutputStream(apkFile);
                                int len = 0;
                                // Only the len bytes read each time are written. Progress is sum *
                                // 100 / total: 1,500,000 of 6,000,000 bytes gives 25. One message
                                // goes out per chunk, so a percent may repeat.
                                while ((len = is.read(buf)) > 0) {
                                    byte[] data = new byte[len];
                                    System.arraycopy(buf, 0, data, 0, len);
                                    os.write(data);
                                    sum += len;
                                    if (total > 0) {
                                        int progress = (int) (sum * 100 / total);
                                        Message msg = Message.obtain();
                                        msg.what = 200;
                                        msg.arg1 = progress;
                                        handler.sendMessage(msg);
                                    }
                                }
                                // 300 is sent after the flush but before finally closes the
                                // streams.
                                os.flush();
                                Message msg = Message.obtain();
                                msg.what = 300;
                                msg.obj = filePath;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("版本信息检查" , "error:" + e.toString());
                                handler.sendEmptyMessage(201);
                            }finally {
                                if (os!=null){
                                    try {
                                        os.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (is!=null){
                                    try {
                                        is.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

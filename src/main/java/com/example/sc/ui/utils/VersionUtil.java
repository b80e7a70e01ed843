/*
 * Checks the warehouse server for a newer app version and installs a downloaded apk. The check
 * sends eventType "appVersion" with the installed versionCode and the device sn; a code-200 reply
 * decodes to {versionCode, msg, path, fileSize, fileName}. Only a versionCode above the installed
 * one reaches the listener, on OkHttp's thread, as a VersionInfo (VersionDiloag then downloads it
 * through "appVersionPath"). isAuto is true for the checks screens make on their own: they stay
 * silent when there is nothing to offer, while a check the user asked for says so in a toast.
 */
package com.example.sc.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.example.aioxpda.App;
import com.example.sc.ui.bean.VersionInfo;
import com.example.sc.ui.cache.SPUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VersionUtil {

    public interface VersionListener {
        void msg(VersionInfo info);
    }

    public static void checkVersion(final boolean isAuto, final VersionListener listener) {
        try {
            Context context = App.getContext();
            final int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventType", "appVersion");
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("sn", SPUtil.getSN());
            OkHttpUtil.getInstance().newBuilder()
                    .build().newCall(new Request.Builder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .url(HttpConfig.getUrl(HttpConfig.getUrl(), jsonObject.toString())).get().build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            Log.e("版本信息检查", "error:" + e.toString());
                            if (!isAuto) tip("检查更新失败");
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                JSONObject json = new JSONObject(response.body().string());
                                String data = HttpConfig.getDecodeReq(json.getString("data"), json.getString("timestamp"));
                                if (json.getInt("code") == 200) {
                                    JSONObject version = new JSONObject(data);
                                    if (version.getInt("versionCode") > versionCode) {
                                        VersionInfo info = new VersionInfo();
                                        info.setMsg(version.getString("msg"));
                                        info.setPath(version.getString("path"));
                                        info.setFileSize(version.getString("fileSize"));
                                        info.setFileName(version.getString("fileName"));
                                        listener.msg(info);
                                    } else if (!isAuto) {
                                        tip("已是最新版本");
                                    }
                                } else if (!isAuto) {
                                    tip(data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("版本信息检查", "error:" + e.toString());
                                if (!isAuto) tip("检查更新失败");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void tip(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }

    public static void install(Context context, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 7.0以上通过FileProvider访问文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "com.example.aioxpda.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}

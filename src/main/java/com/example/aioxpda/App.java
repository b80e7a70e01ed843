/*
 * Sets up process-wide state when the application starts. It stores the application context for
 * static access and decides from the configured server URL whether the VPN SDK is used. It
 * installs a crash handler that relaunches MainActivity, and ends the process at once unless the
 * device model is on a fixed allow list. On allowed devices it initializes toasts, then the VPN
 * SDK (context first, then parameters, notification and access mode), and printing on one model
 * only.
 */
package com.example.aioxpda;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.example.sc.ui.utils.HLog;
import com.example.sc.ui.utils.HttpConfig;
import com.example.sc.ui.utils.ToastUtil;
import com.qs.wiget.PrintUtils;
import com.torbezo.trustaccess.sdks.VSGService;

public class App extends Application {
    private static Context mContext = null;
    public static boolean usePrint;
    public static boolean isRoll;
    public static boolean useVpn;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this.getApplicationContext();
        // True only when the configured URL begins with one fixed server prefix; initVpn reads
        // this flag, so it must be set before that call.
        useVpn = HttpConfig.getUrl().startsWith("https://203.0.113.10");
        //初始化HLog
        HLog.init(true, true);

        // Installed before the model check and SDK setup, so a crash during the initialization
        // below is also caught and restarts MainActivity.
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);  //程序崩溃时触发线程 以下用来捕获程序崩溃异常

        // Exact, case-sensitive comparison against eight model strings; any other device ends the
        // process here, and nothing below runs.
        if (!"CRUISE Ge-HC".equals(Build.MODEL) &&
                !"5501H".equals(Build.MODEL) &&
                !"HS580".equals(Build.MODEL) &&
                !"CT58S".equals(Build.MODEL) &&
                !"NLS-MT95".equals(Build.MODEL) &&
                !"NLS-MT90".equals(Build.MODEL) &&
                !"YMB-90".equals(Build.MODEL) &&
                !"P50".equals(Build.MODEL)) {
            System.exit(0);
        } else {
            ToastUtil.init(this);
            initVpn();
            if ("5501H".equals(Build.MODEL)) {
                //初始化打印
                PrintUtils.initPrintUtils(this);
                usePrint = true;
            }
        }
    }

    private void initVpn() {
        // When useVpn is false the SDK is never given a context or configured.
        if (useVpn) {
            // The SDK receives its context before any of the configuration calls in setInfos.
            VSGService.getInstance().initContext(this);
            setInfos();
        }
    }

    private void setInfos() {
        // The Bundle is passed empty to commonParamInit.
        Bundle infos = new Bundle();
        //公共参数配置
        VSGService.getInstance().commonParamInit(infos);
        //开启日志输出
        VSGService.getInstance().setShowDebugInfo(true);
        //设置状态栏通知
        VSGService.getInstance().setNotificationInfo(
                R.mipmap.app_vpn, //设置状态栏小图标资源id
                10001, //设置跳转Intent请求码
                10002  //设置返回桌面Intent请求码
        );

        setNcInfos();
    }

    /**
     * 使用NC接入模式
     */
    private void setNcInfos() {
        VSGService.getInstance().setAccessModeUseNc(true);
    }

    public static Context getContext() {
        return mContext;
    }

    //捕获程序崩溃异常
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
            ex.printStackTrace();
            HLog.crash("CrashException:", ex);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context, not an activity; the crashed process is then killed, and the pending start
            // brings MainActivity up again.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //设置重启的Activity
            startActivity(intent);
            //结束进程
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    };
}

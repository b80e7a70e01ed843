/*
 * Static logger that filters messages by level against MYLOG_TYPE, prints them through Android's
 * Log, and, when file output is on, appends each as a timestamped line to a per-day text file in
 * the app's external cache directory. Every public overload funnels into log, which checks
 * MYLOG_SWITCH and then calls writeLogtoFile. init sets both switches and then runs delFile once,
 * which removes the single file dated SDCARD_LOG_FILE_SAVE_DAYS days back from that directory.
 * All state is static and shared by every caller; the shared date formats are used by one thread
 * at a time.
 */
package com.example.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.example.aioxpda.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HLog {

    private static final String TAG = "AioObserving";
    /**
     * The value 'v' lets every level reach its matching Log method, while 'e', 'w' or 'd' narrow
     * which levels do.
     */
    private static char MYLOG_TYPE = 'v';
    //log日志名字
    private static String MYLOGFILEName = "Log.txt";
    //保存的目录
    private static String MYLOG_PATH_SDCARD_DIR = "/mnt/sda/sda1";
    //日志的最大保存天数
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 1;
    public Context context;
    private static boolean isDebug = true;
    private static Boolean MYLOG_SWITCH = true;
    private static Boolean MYLOG_WRITE_TO_FILE = true;//是否将log日志写入文件
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//格式
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");//日志名称格式

    /**
     * 初始化log
     */
    public static void init(boolean flag, boolean falgLog) {
        MYLOG_SWITCH = flag;
        MYLOG_WRITE_TO_FILE = falgLog;

        delFile();
    }

    /**
     * 在log日志
     */
    public static void d(String str) {
        d(TAG, str);
    }

    public static void e(String str) {
        e(TAG, str);
    }

    /**
     * 日志-错误信息，程序crash,显示错误信息
     *
     * @param tag
     * @param titleStr
     * @param stackTrace
     */
    public static void e(String tag, String titleStr, Throwable stackTrace) {
        // Uses the throwable's toString, so only its class name and message are logged, not the
        // stack; a null throwable throws here.
        String ss = titleStr + "  " + stackTrace.toString();
        e(tag, ss);
    }

    public static void crash(String tag, Throwable thr) {
        // Turns file output on for good before logging, so the crash reaches the file even after
        // init switched it off; nothing is written while MYLOG_SWITCH is false.
        MYLOG_WRITE_TO_FILE = true;
        e(tag, "", thr);
    }

    public static void e(String tag, Throwable stackTrace) {
        e(tag, "", stackTrace);
    }

    /**
     * 根据tag, msg和等级，输出日志
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, Object msg) {
        log(tag, msg.toString(), 'w');
    }

    public static void e(String tag, Object msg) {
        log(tag, msg.toString(), 'e');
    }

    public static void d(String tag, Object msg) {
        log(tag, msg.toString(), 'd');
    }

    public static void e(String tag, String msg) {
        log(tag, msg, 'e');
    }

    public static void d(String tag, String msg) {
        log(tag, msg, 'd');
    }

    /**
     * 根据tag, msg和等级，输出日志
     *
     * @param tag
     * @param msg
     * @param level
     */
    private static void log(String tag, String msg, char level) {
        if (MYLOG_SWITCH) {
            // A level that MYLOG_TYPE does not admit still prints, through Log.v: level 'w' with
            // MYLOG_TYPE 'e' fails every test and lands in the else branch. Level 'i' is admitted
            // by 'd' or 'v'.
            if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                // 输入错误信息
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                // 输入警告信息
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                // 输入调试信息
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                // 输入一般信息
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }

            // 是否写到文本
            if (MYLOG_WRITE_TO_FILE) {
                writeLogtoFile(String.valueOf(level), tag, msg);
            }
        }
    }

    /**
     * 打开日志文件并写入日志
     */
    private static synchronized void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
        Date nowtime = new Date();
        String strtime = logfile.format(nowtime);
        // The line holds the time, the level letter, the tag and the text, each separated by four
        // spaces.
        String needWriteMessage = myLogSdf.format(nowtime) + "    " + mylogtype + "    " + tag + "    " + text;

        String logPathSdcardDir = App.getContext().getExternalCacheDir().getAbsolutePath();//存放log日志的路径，设备内部,不用动态权限

        File file = new File(logPathSdcardDir);

        if (!file.exists()) {
            file.mkdirs();
        }

        // The name is the yyyy-MM-dd date followed by Log.txt, so each day's lines collect in one
        // file.
        File mylogFile = new File(file.toString(), strtime + MYLOGFILEName);
        if (!mylogFile.exists()) {
            try {
                mylogFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Append mode keeps earlier lines; a writer is opened and closed on every call, and
            // I/O failures are only printed, so the caller carries on.
            FileWriter filerWriter = new FileWriter(mylogFile, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);//写入文件
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除日志文件。删除sd卡中SDCARD_LOG_FILE_SAVE_DAYS天以前的文件
     */
    public static synchronized void delFile() {
        // Only the exact day SDCARD_LOG_FILE_SAVE_DAYS back is targeted; with 1 that is
        // yesterday's file, and older files stay.
        String needDelFiel = logfile.format(getDateBefore());//获取SDCARD_LOG_FILE_SAVE_DAYS天前的日志

        File file = new File(App.getContext().getExternalCacheDir(), needDelFiel
                + MYLOGFILEName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 得到现在时间前的几天日期，用来得到需要删除的日志文件名
     */
    private static Date getDateBefore() {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        now.add(Calendar.DATE, -SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }
}

/*
 * Logs messages to Android Log and, when enabled, appends each line to a per-day text file under
 * the app's external files log folder. All calls funnel into log, which checks the on switch,
 * picks the Log method from the level char, then writes to file. init sets both switches and
 * removes the file dated SDCARD_LOG_FILE_SAVE_DAYS days back; this static state is shared by every
 * caller.
 */
package com.example.sc.ui.utils;

import android.util.Log;

import com.example.aioxpda.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HLog {

    // log tag
    private static final String TAG = "疫苗通";
    // 是否允许输出log
    private static Boolean MYLOG_SWITCH = true;
    // 是否允许输出log到文件中
    private static Boolean MYLOG_WRITE_TO_FILE = true;
    // 默认log输出等级是v
    private static char MYLOG_TYPE = 'v';
    // 输出日志文件名
    private static String MYLOGFILEName = "Log.txt";
    // 日志文件保存天数
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 1;

    /**
     * Shared static formatters, used only inside the synchronized file methods: the first stamps
     * each line, and the second makes the date prefix of the file name, so a name is a yyyy-MM-dd
     * date followed by Log.txt.
     */
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");//日志文件格式



    //初始化
    public static void init(boolean log,boolean writeToFile)
    {
        MYLOG_SWITCH=log;
        MYLOG_WRITE_TO_FILE=writeToFile;
        delFile();
    }
    public static void d(String log)
    {
        d(TAG,log);
    }
    public static void e(String log)
    {
        e(TAG,log);
    }
    public static void e(String tag, String log, Throwable ex)
    {
        // The throwable's message is appended after two spaces; its stack trace is not written.
        e(tag,log+"  "+ex.getMessage());
    }
    public static void crash(String tag, Throwable ex){
        // Turns file writing on for the rest of the process, even if init turned it off.
        MYLOG_WRITE_TO_FILE = true;
        e(tag, "", ex);
    }

    public static void e(String tag, Throwable ex){
        e(tag, "", ex);
    }


    public static  void w(String tag, Object msg)
    { // 警告信息
        // msg must be non-null, since toString is called on it.
        log(tag, msg.toString(),  'w');
    }

    public static void e(String tag, Object msg)
    { // 错误信息
        log(tag, msg.toString(), 'e');
    }

    public static  void d(String tag, Object msg)
    {// 调试信息
        log(tag, msg.toString(), 'd');
    }

    public static void e(String tag, String msg)
    { // 错误信息
        log(tag, msg,  'e');
    }

    public static  void d(String tag, String msg)
    {// 调试信息
        log(tag, msg,  'd');
    }

    private static void log(String tag, String msg,char level)
    {
        if (MYLOG_SWITCH)
        {
            // With MYLOG_TYPE left at 'v', every e, w and d call reaches its matching Log method;
            // an 'i' level passes only when the type is 'd' or 'v', and any other combination
            // falls through to Log.v.
            if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE))
            { // 输出错误信息
                Log.e(tag, msg);
            }
            else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE))
            {
                Log.w(tag, msg);
            }
            else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE))
            {
                Log.d(tag, msg);
            }
            else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE))
            {
                Log.i(tag, msg);
            }
            else
            {
                Log.v(tag, msg);
            }

            // The file write happens after the Log call and records the level char as text, such
            // as e.
            if (MYLOG_WRITE_TO_FILE)
            {
                writeLogtoFile(String.valueOf(level), tag, msg);
            }
        }
    }

    /**
     * 打开日志文件并写入日志
     * @param mylogtype
     * @param tag
     * @param text
     */
    private static synchronized void writeLogtoFile(String mylogtype, String tag, String text)
    {
        Date nowtime = new Date();
        String needWriteFiel = logfile.format(nowtime);
        String needWriteMessage = myLogSdf.format(nowtime) + "    " + mylogtype + "    " + tag + "    " + text;
        String rootPath = App.getContext().getExternalFilesDir("log").getAbsolutePath();
        File file = new File(rootPath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        File disFile = new File(file.toString(), needWriteFiel
                + MYLOGFILEName);
        // 文件不存在时先创建
        if (!disFile.exists())
            try
            {
                disFile.createNewFile();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        try
        {
            // Append mode with open, write and close on every call keeps earlier lines and
            // releases the file each time, at the cost of one open per message.
            try (FileWriter filerWriter = new FileWriter(disFile, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                 BufferedWriter bufWriter = new BufferedWriter(filerWriter)) {
                bufWriter.write(needWriteMessage);
                bufWriter.newLine();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 删除制定的日志文件
     */
    private static synchronized void delFile() {
        String needDelFiel = logfile.format(getDateBefore());
        String rootPath = App.getContext().getExternalFilesDir("log").getAbsolutePath();
        // Only the one file whose name matches the computed date is removed; files for any other
        // date are left.
        File file = new File(rootPath, needDelFiel + MYLOGFILEName);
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
        // Calendar is lenient by default, so subtracting from day 1 rolls back into the previous
        // month: day 1 minus 1 gives the last day of the previous month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }



}

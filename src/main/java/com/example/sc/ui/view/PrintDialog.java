/*
 * Builds a print preview dialog for an OutboundOrder and drives a CPCL label printer through
 * PrinterHelper. show() picks one of two layouts and fills it through showPrintInfo(). It then
 * tries to open the Bluetooth printer whose address is saved in SPUtil. The print button stays
 * hidden until a printer is open, either at once or after PrintUtil's setup reports success.
 * print() places the label text at fixed coordinates and sends it, and getDateString() supplies
 * the date used on screen and on paper.
 */
package com.example.sc.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aioxpda.App;
import com.example.aioxpda.R;
import com.example.sc.ui.bean.OutboundOrder;
import com.example.sc.ui.bean.OutboundOrderInfo;
import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.PrintUtil;
import com.example.sc.ui.utils.ToastUtil;

import cpcl.PrinterHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrintDialog {
    /**
     * showQr picks the layout and whether item detail or the order amount is shown. The returned
     * dialog is already showing. It closes only through the cancel button or PrintUtil's dismiss
     * callback.
     */
    public static AlertDialog show(final OutboundOrder order, final OutboundOrderInfo orderInfo, final Activity activity, boolean showQr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LinearLayout layout;
        if (showQr){
            layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_print_info_2, null, false);
        }else {
            layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_print_info, null, false);
        }
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        showPrintInfo(layout,order,orderInfo,showQr);
        final TextView bt_print_print = layout.findViewById(R.id.bt_print_print);
        TextView bt_print_cancle = layout.findViewById(R.id.bt_print_cancle);
        bt_print_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after printing, so the label can be printed again.
                print(order,orderInfo);
            }
        });
        bt_print_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final TextView tv_print_info = layout.findViewById(R.id.tv_print_info);
        try {
            String deviceAddr = SPUtil.get(activity, SPUtil.Print_bluetooth_Device);
            // -2 only marks that no open was tried because no address is saved. Any value other
            // than 0 goes to the fallback branches.
            int result = -2;
            if (deviceAddr != null ){
                result = PrinterHelper.portOpenBT(activity,deviceAddr);// 打开打印机
            }
            if (result == 0) {
                tv_print_info.setVisibility(View.GONE);
                bt_print_print.setVisibility(View.VISIBLE);
            }else if (!PrinterHelper.IsOpened()) {
                bt_print_print.setVisibility(View.GONE);
                tv_print_info.setVisibility(View.VISIBLE);
                PrintUtil.init(activity, new PrintUtil.PrintListener() {
                    @Override
                    public void dismiss() {
                        dialog.dismiss();
                    }
                    @Override
                    public void fail(String msg) {
                        tv_print_info.setText(msg);
                    }

                    @Override
                    public void success() {
                        tv_print_info.setVisibility(View.GONE);
                        bt_print_print.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                tv_print_info.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        // The width is 80% of the screen: 1080 px gives 1080 * 8 / 10 = 864 px. Multiplying first
        // keeps integer precision.
        dialog.getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels * 8 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * In QR mode orderInfo is never read, so it may be null there. Otherwise it must be non-null.
     */
    private static void showPrintInfo(LinearLayout layout, OutboundOrder order, OutboundOrderInfo orderInfo, boolean showQr){
        TextView tv_print_organ = layout.findViewById(R.id.tv_print_organ);
        TextView tv_print_amount = layout.findViewById(R.id.tv_print_amount);
        if (!showQr){
            TextView tv_print_vaccine = layout.findViewById(R.id.tv_print_vaccine);
            TextView tv_print_batch = layout.findViewById(R.id.tv_print_batch);
            TextView tv_print_manufacturer = layout.findViewById(R.id.tv_print_manufacturer);
            TextView tv_print_attribute = layout.findViewById(R.id.tv_print_attribute);
            tv_print_vaccine.setText(orderInfo.getVaccineName());
            tv_print_batch.setText(orderInfo.getVaccineBatch());
            tv_print_manufacturer.setText(orderInfo.getManufacturer());
            tv_print_attribute.setText(orderInfo.getAttribute());
            tv_print_amount.setText(orderInfo.getCount()+"");
        }else {
            tv_print_amount.setText(order.getAmout()+"");
        }
        TextView tv_print_date = layout.findViewById(R.id.tv_print_date);
        tv_print_organ.setText(order.getReachUnitName());
        tv_print_date.setText(getDateString(new Date(),"yyyy-MM-dd"));
    }

    /**
     * Each line sits at x 10, and y steps by 100 from 50 to 550. Form() and then Print() must come
     * last to close the page and print it. With a null info the three item lines are skipped and
     * the quantity falls back to the order amount. Any exception ends in a failure toast and does
     * not reach the caller.
     */
    public static void print(OutboundOrder order,OutboundOrderInfo info){
        try {
            PrinterHelper.printAreaSize("0","200","200","700", "1");
            PrinterHelper.Align(PrinterHelper.CENTER);
            PrinterHelper.Text(PrinterHelper.TEXT, "4", "0", "10", "50",order.getReachUnitName());
            if (info != null) {
                PrinterHelper.Align(PrinterHelper.LEFT);
                PrinterHelper.Text(PrinterHelper.TEXT, "4", "0", "10", "150","疫苗名称："+info.getVaccineName());
                PrinterHelper.Align(PrinterHelper.LEFT);
                PrinterHelper.Text(PrinterHelper.TEXT, "4", "0", "10", "250","疫苗批号："+info.getVaccineBatch());
                PrinterHelper.Align(PrinterHelper.LEFT);
                PrinterHelper.Text(PrinterHelper.TEXT, "4", "0", "10", "350","生产企业："+info.getManufacturer());
            }
            PrinterHelper.Align(PrinterHelper.LEFT);
            PrinterHelper.Text(PrinterHelper.TEXT, "4", "0", "10", "450","出库数量："+(info != null ? info.getCount() : order.getAmout()));
            PrinterHelper.Align(PrinterHelper.LEFT);
            PrinterHelper.Text(PrinterHelper.TEXT, "4", "0", "10", "550","打印日期："+getDateString(new Date(),"yyyy-MM-dd"));
            PrinterHelper.Form();
            PrinterHelper.Print();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("打印失败");
        }
    }

    /**
     * Returns null if either argument is null. Otherwise it formats with a new SimpleDateFormat in
     * the default locale. For example, yyyy-MM-dd gives the year, month and day joined by hyphens.
     */
    public static String getDateString(Date date,String formatStr) {
        if(date==null||formatStr==null){
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(date);
    }


    /**
     * Reads the TTKD.txt asset as UTF-8 and replaces every occurrence of each bracketed key with
     * its value. It then prints the text, closing with Form() and Print(). HashMap order is
     * unspecified, which matters only if a value contains another key.
     */
    private static void TTexpress() {
        try {
            Map<String, String> paramsMap = new HashMap();
            paramsMap.put("[Referred]", "示例 示例区");
            paramsMap.put("[City]", "示例区 包");
            paramsMap.put("[Number]", "108");
            paramsMap.put("[Receiver]", "张三");
            paramsMap.put("[Receiver_Phone]", "13000000001");
            paramsMap.put("[Receiver_address1]", "示例省 示例市 示例区 示例东路与");
            paramsMap.put("[Receiver_address2]", "示例路交叉口1号示例小区1栋1单元");
            paramsMap.put("[Receiver_address3]", "101室");
            paramsMap.put("[Sender]", "李四");
            paramsMap.put("[Sender_Phone]", "13000000002");
            paramsMap.put("[Sender_address1]", "样例省 样例市 样例区 样例路2号202室,样例路2号样例");
            paramsMap.put("[Sender_address2]", "样例路2号202室");
            paramsMap.put("[Barcode]", "998016450402");
            paramsMap.put("[Waybill]", "运单号：998016450402");
            paramsMap.put("[Product_types]", "数码产品");
            paramsMap.put("[Quantity]", "数量：22");
            paramsMap.put("[Weight]", "重量：22.66KG");
            Iterator iterator = paramsMap.keySet().iterator();
            AssetManager assetManager = App.getContext().getResources().getAssets();
            InputStream inputStream = assetManager.open("TTKD.txt");
            byte[] buffer = InputStreamToByte(inputStream);
            String tt = new String(buffer, "utf-8");
            while (iterator.hasNext()) {
                String tmp = (String) iterator.next();
                String value = paramsMap.get(tmp);
                tt = tt.replace(tmp, value);
            }
            PrinterHelper.printText(tt);
            PrinterHelper.Form();
            PrinterHelper.Print();
        } catch (Exception e) {
            Log.e("HPRTSDKSample", "Activity_Main --> PrintSampleReceipt " + e.getMessage());
        }
    }

    /**
     * Copies the stream one byte at a time until read() returns -1. The input stream is not closed
     * here.
     */
    private static byte[] InputStreamToByte(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = inputStream.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }
}

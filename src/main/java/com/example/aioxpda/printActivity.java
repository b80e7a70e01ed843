/*
 * The printer test screen MainActivity's gobutton opens. It connects the Bluetooth label printer
 * the way PrintDialog does: the address saved under SPUtil "Print_bluetooth_Device" is opened
 * first, and when that fails and no printer is open, PrintUtil lets the user pick a paired one.
 * Once a printer is open the print button shows, and it prints a test label through
 * PrinterHelper with the same label calls PrintDialog uses. Giving up the pick closes the screen.
 */
package com.example.aioxpda;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.sc.ui.cache.SPUtil;
import com.example.sc.ui.utils.PrintUtil;
import com.example.sc.ui.view.PrintDialog;

import java.util.Date;

import cpcl.PrinterHelper;

public class printActivity extends AppCompatActivity {
	private TextView status;
	private Button print;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
		getSupportActionBar().hide();
		status = (TextView) findViewById(R.id.tv_print_status);
		print = (Button) findViewById(R.id.bt_print_test);
		print.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printTest();
			}
		});
		connect();
	}

	private void connect() {
		String deviceAddr = SPUtil.get(this, SPUtil.Print_bluetooth_Device);
		int result = -2;
		if (deviceAddr != null) {
			result = PrinterHelper.portOpenBT(this, deviceAddr);// 打开打印机
		}
		if (result == 0 || PrinterHelper.IsOpened()) {
			connected();
		} else {
			PrintUtil.init(this, new PrintUtil.PrintListener() {
				@Override
				public void dismiss() {
					finish();
				}

				@Override
				public void fail(String msg) {
					status.setText(msg);
				}

				@Override
				public void success() {
					connected();
				}
			});
		}
	}

	private void connected() {
		status.setText("打印机已连接");
		print.setVisibility(View.VISIBLE);
	}

	private void printTest() {
		PrinterHelper.printAreaSize("0", "200", "200", "300", "1");
		PrinterHelper.Align(PrinterHelper.CENTER);
		PrinterHelper.Text(PrinterHelper.TEXT, "4", "0", "10", "50", "打印测试");
		PrinterHelper.Align(PrinterHelper.LEFT);
		PrinterHelper.Text(PrinterHelper.TEXT, "4", "0", "10", "150", "打印日期：" + PrintDialog.getDateString(new Date(), "yyyy-MM-dd"));
		PrinterHelper.Form();
		if (PrinterHelper.Print() == 0) {
			status.setText("测试标签已打印");
		} else {
			status.setText("打印失败");
		}
	}
}

/*
 * Builds an inflated placeholder view whose text is sized to fill a ListView. Sizing happens on
 * the main looper after a worker thread optionally waits, giving the list time to be laid out. The
 * last measured size is cached in static fields and reused when the list still reports zero width.
 */
package com.dorvonia.suishenshang.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;

public class ViewUtils {

	/**
	 * Cached list width and height, shared by all calls. They start at 0 and are updated only when
	 * a list with non-zero width is measured.
	 */
	static int lvw;
	static int lvh;
	
	/***
	 * 根据指定宽高，获取异常页面
	 * @param context
	 * @param listView
	 * @param content
	 * @return
	 */
	public static View getExceptionView(Context context, final ListView listView, final String content){
		View view = LayoutInflater.from(context).inflate(R.layout.exception_lay, null);
		final TextView tv = (TextView) view.findViewById(R.id.txt_exception);
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		
		final Handler handler = new Handler(context.getMainLooper()){
			public void handleMessage(Message msg) {
				if(listView.getWidth()==0){
					lp.width=lvw;
					lp.height=lvh;
				}else{
					lvw= lp.width  =listView.getWidth();
					lvh=lp.height=listView.getHeight();
				}
				tv.setLayoutParams(lp);
				tv.setText(content);
			};
		};
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Waits 150 ms only while the cached width is under 100, so once a real width is
				// cached, later calls post immediately.
				if(lvw<100){
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				 handler.sendEmptyMessage(1);
			}
		});
		t.start();
		
		return view;
	}
}

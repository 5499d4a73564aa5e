/*
 * Shows a dialog that edits a TextView's text as a time (HH:mm), a date (yyyy-MM-dd) or both,
 * chosen by type 0, 1 or 2. create() parses the view's current text to preset the pickers, falls
 * back to the clock's current time when the text is empty or does not parse, and hides the parts
 * the type does not use. On confirm, both pickers are formatted into one full string, cut down to
 * the type's part, written back to the TextView and then passed to the listener. setDateTime
 * builds and shows the dialog in one call.
 */
package com.dorvonia.suishenshang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorvonia.suishenshang.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日期时间选择对话框,结果写回视图上的textView
 * 
 */
public class DateTimeBuilder extends AlertDialog.Builder {
	/**
	 * Indexed by type in create(), so type must be 0, 1 or 2 or titles[type] throws.
	 */
	String[] titles = new String[] { "设置时间", "设置日期", "设置日期和时间" };
	int layoutId;// 布局id
	int type;// 类型
	TextView tv_dateTime;
	String title;
	Context context;
	TimePicker timepicker;// 时间选择器
	DatePicker datepicker;// 日期选择器
	TextView tvTime;// 时间选择v标签
	TextView tvDate;// 日期选择v标签
	OnDateTimeSetListener listener;

	static AlertDialog dialog;// 弹出框

	/**
	 * @param context
	 *            上下文环境
	 * @param type
	 *            0表示时间,1表示日期,2表示日期和时间
	 * @param tv_dateTime
	 *            当前视图包含的日期时间textView
	 * @param listener
	 *            设置后回调
	 */
	public DateTimeBuilder(Context context, int type, TextView tv_dateTime,
			OnDateTimeSetListener listener) {
		super(context);
		this.tv_dateTime = tv_dateTime;
		this.context = context;
		this.listener = listener;
		this.type = type;

	}

	@Override
	public AlertDialog create() {
		// The text is read when create() runs, so the pickers start from the view's value at the
		// moment the dialog is built.
		String datetime = tv_dateTime.getText().toString();
		LinearLayout ll_datetime = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.datetime_dialog, null);
		tvDate = (TextView) ll_datetime.findViewById(R.id.tvDateName);
		tvTime = (TextView) ll_datetime.findViewById(R.id.tvTimeName);
		timepicker = (TimePicker) ll_datetime.findViewById(R.id.timePicker);
		timepicker.setIs24HourView(true);// 显示格式为24小时制
		datepicker = (DatePicker) ll_datetime.findViewById(R.id.datePicker);

		setTitle(titles[type]);// 根据type设置对话总标题
		// 设置时间
		if (datetime.length() != 0) {
			// Any parse failure falls back to initTime(), such as text "9" with no colon making
			// time[1] out of bounds, or non-digit text. Pickers already set before the failure
			// keep those values.
			try {
				switch (type) {
				case 0:
					// 时间
					hideDate();
					String[] time = datetime.split(":");
					timepicker.setCurrentHour(Integer.parseInt(time[0]));
					timepicker.setCurrentMinute(Integer.parseInt(time[1]));
					break;
				case 1:
					// 日期
					hideTime();
					String[] date = datetime.split("-");
					// The text's months run from 1 while DatePicker months run from 0, so "03"
					// becomes index 2. The null argument attaches no change listener.
					datepicker.init(Integer.parseInt(date[0]),
							Integer.parseInt(date[1]) - 1,
							Integer.parseInt(date[2]), null);
					break;
				case 2:
					// 时间和日期
					String[] datelist = datetime.split(" ")[0].split("-");
					datepicker.init(Integer.parseInt(datelist[0]),
							Integer.parseInt(datelist[1]) - 1,
							Integer.parseInt(datelist[2]), null);
					String[] timelist = datetime.split(" ")[1].split(":");// 分割时间
					timepicker.setCurrentHour(Integer.parseInt(timelist[0]));
					timepicker.setCurrentMinute(Integer.parseInt(timelist[1]));
					break;
				default:
					break;
				}

			} catch (Exception e) {
				initTime();
			}
		} else {
			initTime();
		}

		setView(ll_datetime);
		setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Always built from both pickers, hidden or not. For example, month index 2 and
				// day 5 become "-03-05", and the type check below keeps only the needed half.
				String datetime = datepicker.getYear() + "-"
						+ format(datepicker.getMonth() + 1) + "-"
						+ format(datepicker.getDayOfMonth()) + " "
						+ format(timepicker.getCurrentHour()) + ":"
						+ format(timepicker.getCurrentMinute());
				// 根据类型重新格式化字符串
				if (type == 0) {
					// Type 0 keeps the part after the space (HH:mm), and type 1 keeps the part
					// before it. Type 2 keeps the whole string.
					datetime = datetime.split(" ")[1];
				} else if (type == 1) {
					datetime = datetime.split(" ")[0];
				}
				// The view is updated before the callback, so the listener sees the TextView
				// already holding the new value.
				tv_dateTime.setText(datetime);
				if (listener != null) {
					listener.onDateTimeSettied(datetime);
				}
			}
		}).setNegativeButton("取消", null);

		return super.create();
	}

	private void hideDate() {
		// Both labels go along with the date picker, leaving only the time picker on screen.
		tvDate.setVisibility(View.GONE);
		tvTime.setVisibility(View.GONE);
		datepicker.setVisibility(View.GONE);
	}

	private void hideTime() {
		tvDate.setVisibility(View.GONE);
		tvTime.setVisibility(View.GONE);
		timepicker.setVisibility(View.GONE);
	}

	// 初始化时间
	private void initTime() {
		// Only the time picker is set here, so the date picker keeps the date it starts with.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Types 0 and 2 start at the current hour and minute, and type 0 hides the date. Type 1
		// hides the time picker instead.
		if (type != 1) {
			timepicker.setCurrentHour(hour);
			timepicker.setCurrentMinute(minute);
			if (type == 0)
				hideDate();
		} else {
			hideTime();
		}

	}

	/**
	 * Pads to two digits, so 7 gives "07" and 12 stays "12".
	 */
	private String format(int number) {
		if (number < 10) {
			return "0" + number;
		} else {
			return number + "";
		}
	}

	public interface OnDateTimeSetListener {
		void onDateTimeSettied(String datetime);
	}

	public static void setDateTime(Context context, int type,
			TextView tv_dateTime, OnDateTimeSetListener listener) {
		DateTimeBuilder builder = new DateTimeBuilder(context, type,
				tv_dateTime, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}

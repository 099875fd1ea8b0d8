/*
 * Lets the user pick a date on three wheels, for year, month and day, and writes it into the
 * TextView given to the constructor. onCreate loads the layout and fills the value arrays in
 * initContent. It then builds the wheels in initTimePicker, which needs those arrays for its
 * adapters and starts each wheel on today's date. Confirm clamps the day to the chosen month's
 * length and writes year-month-day, with two-digit month and day and a trailing space. Cancel
 * closes without writing.
 */
package Custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import velmerex.mobileorder.R;

import timepicker.StrericWheelAdapter;
import timepicker.WheelView;

/**
 * 自定义时间选择器(日期选择自定义dialog);
 */
public class CustomTimePickerDialog extends Dialog {

    /**
     * Both constructors only store the target TextView; everything else is set up in onCreate.
     */
    public CustomTimePickerDialog(Context context, int theme,TextView tv_show) {
        super(context, theme);
        this.tv_show=tv_show;
    }

    public CustomTimePickerDialog(Context context,TextView tv_show) {
        super(context);
        this.tv_show=tv_show;
    }

    private TextView tvfTitle; // 弹出框标题
    private Button btnfConfirm; // 确定按钮
    private Button btnfCancel; // 取消按钮

    private TextView tv_show;

    // 时间选择器
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * Filled by initContent; each wheel's adapter is built from one of these arrays.
     */
    public String[] yearContent = null;
    public String[] monthContent = null;
    public String[] dayContent = null;
    public String[] hourContent = null;
    public String[] minuteContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timpicker_dailog);

        // initContent must run first because initTimePicker hands these arrays to the wheel
        // adapters, and both follow setContentView so that findViewById can find the wheels.
        initContent();
        initTimePicker();

        tvfTitle = (TextView) findViewById(R.id.tvfSetTimeTitle);
        btnfConfirm = (Button) findViewById(R.id.confirm_btn);
        btnfCancel = (Button) findViewById(R.id.cancel_btn);

        tvfTitle.setText("执行时间");

        // 确定事件
        btnfConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A day past the end of the chosen month, such as 02-31, becomes its last day.
                Calendar picked = Calendar.getInstance();
                // Day is set to 1 so that setting the month cannot roll over into the next one;
                // Calendar months are zero-based, hence the minus one.
                picked.set(Integer.parseInt(yearWheel.getCurrentItemValue()),
                        Integer.parseInt(monthWheel.getCurrentItemValue()) - 1, 1);
                int lastDay = picked.getActualMaximum(Calendar.DAY_OF_MONTH);
                // The wheel index is the day minus one; for February of a non-leap year lastDay is
                // 28, so a picked 31 moves to index 27, which reads back as 28.
                dayWheel.setCurrentItem(Math.min(Integer.parseInt(dayWheel.getCurrentItemValue()), lastDay) - 1);
                StringBuffer timeStr = new StringBuffer()
                        .append(yearWheel.getCurrentItemValue()).append("-")
                        .append(monthWheel.getCurrentItemValue()).append("-")
                        .append(dayWheel.getCurrentItemValue()).append(" ");

                tv_show.setText("" + timeStr);

                CustomTimePickerDialog.this.dismiss();
            }
        });

        // 取消事件
        btnfCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTimePickerDialog.this.dismiss();
            }
        });

    }

    // 初始化可选值
    public void initContent() {
        // Fifty years, 2010 through 2059, at indices 0 to 49.
        yearContent = new String[50];
        for (int i = 0; i < yearContent.length; i++) {
            yearContent[i] = String.valueOf(2010 + i);
        }

        monthContent = new String[12];
        for (int i = 0; i < monthContent.length; i++) {
            monthContent[i] = String.valueOf(i + 1);
            // Pads single digits with a zero, so months read 01 to 12.
            if (monthContent[i].length() < 2) {
                monthContent[i] = "0" + monthContent[i];
            }
        }

        // Always 31 days whatever the month. The wheel does not stop a pick such as 02-31; confirm
        // moves it to the month's last day.
        dayContent = new String[31];
        for (int i = 0; i < dayContent.length; i++) {
            dayContent[i] = String.valueOf(i + 1);
            if (dayContent[i].length() < 2) {
                dayContent[i] = "0" + dayContent[i];
            }
        }

        // Hours 00 to 23 and minutes 00 to 59, padded the same way.
        hourContent = new String[24];
        for (int i = 0; i < hourContent.length; i++) {
            hourContent[i] = String.valueOf(i);
            if (hourContent[i].length() < 2) {
                hourContent[i] = "0" + hourContent[i];
            }
        }

        minuteContent = new String[60];
        for (int i = 0; i < minuteContent.length; i++) {
            minuteContent[i] = String.valueOf(i);
            if (minuteContent[i].length() < 2) {
                minuteContent[i] = "0" + minuteContent[i];
            }
        }
    }

    private void initTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to match the 01 to 12 wheel values.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        yearWheel = (WheelView) findViewById(R.id.yearwheel);
        monthWheel = (WheelView) findViewById(R.id.monthwheel);
        dayWheel = (WheelView) findViewById(R.id.daywheel);

        yearWheel.setAdapter(new StrericWheelAdapter(yearContent));
        // The index is the year minus 2010, so the current year must lie in 2010 to 2059 for the
        // wheel to start on it.
        yearWheel.setCurrentItem(year - 2010);
        yearWheel.setCyclic(true);
        yearWheel.setInterpolator(new AnticipateOvershootInterpolator());

        monthWheel.setAdapter(new StrericWheelAdapter(monthContent));
        monthWheel.setCurrentItem(month - 1);
        monthWheel.setCyclic(true);
        monthWheel.setInterpolator(new AnticipateOvershootInterpolator());

        dayWheel.setAdapter(new StrericWheelAdapter(dayContent));
        dayWheel.setCurrentItem(day - 1);
        dayWheel.setCyclic(true);
        dayWheel.setInterpolator(new AnticipateOvershootInterpolator());

    }

}

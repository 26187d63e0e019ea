// Stand-in for codbking PickTime's DatePickDialog (com.codbking.widget): a dialog with a wheel
// (NumberPicker) for each field of its DateType, the picked date shown above them in the message
// format, and cancel / confirm buttons. Unpicked fields are zero: TYPE_YM gives the 1st, 00:00.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickDialog extends Dialog {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private Date mStartDate = new Date();
    private boolean mYearLast;
    private int mYearLimit = 10;
    private DateType mType = DateType.TYPE_YMDHM;
    private String mFormat = "yyyy-MM-dd HH:mm";
    private OnChangeLisener mChangeListener;
    private OnSureLisener mSureListener;
    private NumberPicker[] mWheels;
    private TextView mMessage;

    public DatePickDialog(Context context) {
        super(context);
    }

    /** The date the wheels open at (default: now). */
    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    /** true: the years end at the start date's year; false (default): they run both ways from it. */
    public void setYearLast(boolean yearLast) {
        mYearLast = yearLast;
    }

    /** How many years the year wheel reaches from the start date's year. */
    public void setYearLimt(int yearLimit) {
        mYearLimit = yearLimit;
    }

    public void setType(DateType type) {
        mType = type;
    }

    public void setMessageFormat(String format) {
        mFormat = format;
    }

    public void setOnChangeLisener(OnChangeLisener listener) {
        mChangeListener = listener;
    }

    public void setOnSureLisener(OnSureLisener listener) {
        mSureListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        root.addView(mMessage);

        Calendar start = Calendar.getInstance();
        start.setTime(mStartDate == null ? new Date() : mStartDate);
        int year = start.get(Calendar.YEAR);
        int count = mType == DateType.TYPE_YM ? 2 : 5;
        mWheels = new NumberPicker[count];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < count; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            int field = FIELDS[i];
            if (field == Calendar.YEAR) {
                wheel.setMinValue(year - mYearLimit);
                wheel.setMaxValue(mYearLast ? year : year + mYearLimit);
            } else {
                wheel.setMinValue(field == Calendar.MONTH || field == Calendar.DAY_OF_MONTH ? 1 : 0);
                wheel.setMaxValue(field == Calendar.MONTH ? 12 : field == Calendar.DAY_OF_MONTH ? 31
                        : field == Calendar.HOUR_OF_DAY ? 23 : 59);
            }
            mWheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = 0; i < count; i++) {
            int value = start.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            mWheels[i].setValue(value);
            mWheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    changed(true);
                }
            });
        }
        root.addView(row);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mSureListener != null) {
                    mSureListener.onSure(getSelectDate());
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(sure);
        root.addView(buttons);
        setContentView(root);
        changed(false);
    }

    /** Keeps the day within the month's length, shows the date and tells the change listener. */
    private void changed(boolean notify) {
        if (mWheels.length > 2) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(mWheels[0].getValue(), mWheels[1].getValue() - 1, 1);
            mWheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        Date date = getSelectDate();
        mMessage.setText(new SimpleDateFormat(mFormat, Locale.getDefault()).format(date));
        if (notify && mChangeListener != null) {
            mChangeListener.onChanged(date);
        }
    }

    private Date getSelectDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < mWheels.length; i++) {
            c.set(FIELDS[i], mWheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        }
        return c.getTime();
    }
}

/*
 * Offers a year, month and day wheel picker whose date handling lives in WheelDateCollections.
 * onCreate inflates the layout, sets the visible row count on each wheel and creates collections.
 * OK sends collections' selected date string to the listener with index 0, then dismisses. show
 * applies a bottom-to-top window animation and sets the title stored by setTitle.
 */
package com.melderio.mylove.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melderio.mylove.R;

public class DateDialog extends Dialog {

    private WheelView wheelYear;

    private WheelView wheelMonth;
    private WheelView wheelDay;

    private OnConfirmListener listener;

    private TextView ok;

    private String title;

    private TextView dialog_title;

    private WheelDateCollections collections;

    private final int MAX_SHOW_ = 5;

    public DateDialog(Context context, int theme, OnConfirmListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * onCreate must have run first, since collections is created there. The month is shifted
     * before being passed on: 1 becomes 12 and any other m becomes m − 1, e.g. 5 becomes 4.
     */
    public void setDefaultDate(int year, int month, int day) {
        if(month == 1) month = 12;
        else month = month - 1;
        collections.initDateTimePicker(year, month, day);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.options_date_dialog);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        ok = (TextView) findViewById(R.id.ok);
        wheelYear = (WheelView) findViewById(R.id.wheel1);
        wheelMonth = (WheelView) findViewById(R.id.wheel2);
        wheelDay = (WheelView) findViewById(R.id.wheel3);

        wheelYear.setVisibleItems(MAX_SHOW_);
        wheelMonth.setVisibleItems(MAX_SHOW_);
        wheelDay.setVisibleItems(MAX_SHOW_);

        collections = new WheelDateCollections(wheelYear, wheelMonth, wheelDay);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirm(0, collections.getSelectedDateString());
                dismiss();
            }
        });
    }


    @Override
    public void show() {
        getWindow().setWindowAnimations(R.style.common_bottom_top);
        super.show();
        // The title is set after super.show(), which runs onCreate on the first show, so
        // dialog_title exists by then.
        dialog_title.setText(title);
    }

    public interface OnConfirmListener {
        void confirm(int index, String date);
    }

}

/*
 * Keeps one DateTime value in step with an optional date button and time button. Each button opens
 * the matching platform picker seeded from the current value. This object is the listener for both
 * dialogs, and each callback builds a new DateTime and refreshes both labels through setDateTime.
 * setDate and setDateTime let callers load a value, and getDateTimeString exports it as text.
 */
package com.rendanex.android.equipmentlocator.utility;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeManager implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private Activity context;
    /**
     * Replaced as a whole on each update rather than edited in place.
     */
    DateTime dateTime;
    Button dateButton;
    Button timeButton;

    public DateTimeManager(Activity context) {
        this.context = context;
        dateTime = new DateTime();
    }

    public void setDateButton(final Button button) {
        this.dateButton = button;
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                dateClicked();
            }
        });
    }

    public void setTimeButton(final Button button) {
        this.timeButton = button;
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                timeClicked();
            }
        });
    }

    public String getDateTimeString() {
        // Uses the default time zone and writes no offset, with millisecond precision and a
        // literal T between date and time.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(dateTime.getDate());
    }

    public void setDate(Date date) {
        setDateTime(new DateTime(date));
    }

    public void setDateTime(DateTime dt) {
        this.dateTime = dt;
        // Either button may be unset; only attached buttons get new labels.
        if (dateButton != null)
            dateButton.setText(getDateText());
        if (timeButton != null)
            timeButton.setText(getTimeString());
    }

    public String getDateText() {
        return new SimpleDateFormat("MMM d yyyy", Locale.getDefault()).format(dateTime.getDate());
    }

    public void dateClicked() {
        new DatePickerDialog(context, this,  dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth()).show();
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Keeps the current hour, minute and second; only the date part changes.
        setDateTime(new DateTime(year, month, day, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute()));
    }

    public String getTimeString() {
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(dateTime.getDate());
    }

    public void timeClicked() {
        // false selects the 12-hour picker, matching the "h:mm a" label.
        new TimePickerDialog(context, this, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), false).show();
    }

    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Keeps the current date and resets seconds to 0.
        setDateTime(new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), hour, minute, 0));
    }
}

/*
 * Extends the platform date picker dialog so that a date earlier than now, or later than a
 * minimum-age limit, cannot stay selected, and so the day column can be hidden. Callers build it
 * only through the two newDateDialog factories. These convert the 1-based month of DateTime to the
 * picker's 0-based month and snapshot the current time into nowDate. onDateChanged turns the
 * picker's values back to 1-based and applies whichever limit the chosen factory set. hidDay must
 * be called after the dialog's views exist, and it depends on dateTime having been set by a
 * factory.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Date;

import lorridor.dancing.hzshupin.utils.DateTime;
import lorridor.dancing.hzshupin.utils.Utils;

public class CusDatePickDialog extends DatePickerDialog {

    private DateTime dateTime;
    private boolean isHideDay;
    private boolean canBeforeDateTime;
    private int minYear;
    private DateTime nowDate;
    /**
     * The two API levels that bound the hidDay cases. Versions below the first use one child path
     * and versions above the second use another. Versions from the first to the second, inclusive,
     * leave the day visible.
     */
    static final private int[] SDKVERSION = new int[] {11, 14};

    /**
     * Depth-first search of the view tree. It returns the first DatePicker it meets, or null when
     * there is none or when group is null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    /**
     * Hides the day column by walking fixed child indices of the picker. When it does, it sets
     * isHideDay so that later date changes keep the title in year-month form.
     */
    public void hidDay() {
        int SDKVersion = Utils.getSystemVersion();
        DatePicker dp = findDatePicker((ViewGroup) this.getWindow().getDecorView());

        if (dp != null) {
            if(SDKVersion < SDKVERSION[0]) {
                ((ViewGroup)dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                isHideDay = true;
            } else if (SDKVersion > SDKVERSION[1]) {
                ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                isHideDay = true;
            }
            if(isHideDay)
                setTitleInfo(dateTime.year, dateTime.month);
        }
    }

    /**
     * The title is the year, the character 年, a hyphen, the 1-based month, then 月.
     */
    private void setTitleInfo(final int year, final int month) {
        setTitle(year + "年-" + month + "月");
    }

    private CusDatePickDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    private CusDatePickDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
    }

    /**
     * Returns null when dateTime is null. minYear stays 0 here, so only the canBeforeDateTime rule
     * applies in onDateChanged.
     */
    public static CusDatePickDialog newDateDialog(Context mContext, DatePickerDialog.OnDateSetListener callBack, DateTime dateTime, boolean canBeforeDateTime) {
        CusDatePickDialog dialog = null;
        if (dateTime != null) {
            if (Utils.isHoneyComb()) {
                dialog = new CusDatePickDialog(mContext, 3, callBack, dateTime.year, dateTime.month - 1, dateTime.day);
            } else {
                dialog = new CusDatePickDialog(mContext, callBack, dateTime.year,
                        dateTime.month - 1, dateTime.day);
            }
            dialog.setDateTime(dateTime);
            dialog.canBeforeDateTime = canBeforeDateTime;
            dialog.nowDate = new DateTime(System.currentTimeMillis());
        }
        return dialog;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static CusDatePickDialog newDateDialog(Context mContext, DatePickerDialog.OnDateSetListener callBack, DateTime dateTime, int minYear) {
        CusDatePickDialog dialog = null;
        if (dateTime != null) {
            if (Utils.isHoneyComb()) {
                dialog = new CusDatePickDialog(mContext, 3, callBack, dateTime.year,  dateTime.month - 1, dateTime.day);
            } else {
                dialog = new CusDatePickDialog(mContext, callBack, dateTime.year,  dateTime.month - 1, dateTime.day);
            }
            dialog.setDateTime(dateTime);
            dialog.minYear = minYear;
            // Earlier dates are always allowed here, so onDateChanged uses the minYear branch
            // instead of the no-earlier-than-now branch.
            dialog.canBeforeDateTime = true;
            dialog.nowDate = new DateTime(System.currentTimeMillis());
            if(minYear > 0) {
                DateTime tmp = new DateTime(new Date());
                tmp.year = tmp.year - minYear;
                tmp.month = 12;
                tmp.day = 31;
                tmp.hour = 0;
                tmp.minute = 0;
                tmp.second = 0;
                if (Utils.isHoneyComb()) {
                    dialog.getDatePicker().setMaxDate(tmp.toDate().getTime());
                }
                // If the start date is too recent, only its year is pulled back, to the current
                // year minus minYear. For example, a start year of Y-10 with minYear 18 becomes
                // Y-18, keeping the month and day.
                if(minYear > 0 && dialog.nowDate.year - dateTime.year < minYear){
                    dialog.updateDate(dialog.nowDate.year - minYear, dateTime.month - 1, dateTime.day);
                }
            }
        }
        return dialog;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);

        // The picker reports a 0-based month. It is made 1-based here so it can be compared with
        // nowDate and used in the title.
        month++;
        if (month > 12) {
            month -= 12;
            year++;
        }

        if(!canBeforeDateTime) {
            // Dates are packed as year*10000 + month*100 + day, so a single comparison orders
            // them.
            if (nowDate.getYMD() > year*10000 + month*100 + day) {
                if(nowDate.year > year) {
                    year = nowDate.year;
                }
                // This raises the month and day toward today. With now at month 5 day 20 of year
                // Y, picking month 3 day 10 gives month 5 day 20, and picking month 5 day 10 gives
                // day 20.
                if (nowDate.month >= month) {
                    month = nowDate.month;
                    if(nowDate.day > day) {
                        day = nowDate.day;
                    }
                }
                updateDate(year, month - 1, day);
            }
        } else if(minYear > 0 && nowDate.year - year < minYear){
            year = nowDate.year - minYear;
            updateDate(year, month - 1, day);
        }
        if(isHideDay) {
            setTitleInfo(year, month);
        }
    }
}

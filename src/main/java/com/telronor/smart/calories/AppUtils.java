/*
 * Static helpers shared across the app: number rounding, storage and screen measurements, a daily
 * calorie estimate, date labels that shrink to fit their view, toasts, tab views, and building one
 * database file from numbered asset parts. None of them keeps state between calls, and the date
 * helpers use the default time zone and locale.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.StatFs;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class AppUtils
{
    /**
     * The five standard UTM campaign query parameter names.
     */
    public static final String[] utmParameterNames = { "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };
    
    /**
     * Scales by 10^digits, rounds to the nearest integer and scales back, so roundTo(3.14159f, 2)
     * gives round(314.159) = 314, then 3.14. A negative digits value truncates the factor to 0,
     * and the result is NaN.
     */
    static float roundTo(final float value, final int digits) {
        final int factor = (int)Math.pow(10.0, digits);
        return (float)Math.round(factor * value) / factor;
    }
    
    /**
     * Multiplies block size by free block count in long arithmetic so that large volumes do not
     * overflow int, then divides by 1048576 (2^20); 4096-byte blocks × 262144 free blocks give
     * 1024.0.
     */
    public static float getFreeSpaceMb(final File file) {
        final StatFs statFs = new StatFs(file.getPath());
        return (long)statFs.getBlockSize() * statFs.getAvailableBlocks() / 1048576.0f;
    }
    
    // Mifflin-St Jeor BMR multiplied by the activity factor; imperial input is converted from inches and pounds first
    public static int computeDailyCalories(final long birthDate, final long defaultAge, final boolean imperialUnits, float height, float weight, final float latestWeight, final boolean male, final int activityLevel) {
        if (latestWeight != 0.0f) {
            weight = latestWeight;
        }
        final Date now = Calendar.getInstance().getTime();
        final Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthDate);
        // Indexed by activityLevel, which must be 0, 1 or 2; any other value throws
        // ArrayIndexOutOfBoundsException at the return.
        final float[] activityFactors = { 1.2f, 1.375f, 1.55f };
        // Age is the difference of calendar years alone; month and day are not compared.
        final long yearDiff = now.getYear() - birth.getTime().getYear();
        long age = defaultAge;
        // defaultAge applies only when the birth year equals the current year, so yearDiff is 0.
        if (yearDiff != 0L) {
            age = yearDiff;
        }
        if (imperialUnits) {
            weight *= 0.453592f;
            height *= 2.54f;
        }
        float bmr;
        // Example for a male of 70 kg, 175 cm and age 30: 5 + 700 + 1093.75 − 150 = 1648.75, and
        // at activity level 0 × 1.2 = 1978.5, rounded to 1979. The female branch differs only by
        // the constant −161 in place of 5.
        if (male) {
            bmr = 5.0f + 10.0f * weight + 6.25f * height - 5L * age;
        }
        else {
            bmr = -161.0f + 10.0f * weight + 6.25f * height - 5L * age;
        }
        return Math.round(bmr * activityFactors[activityLevel]);
    }
    
    /**
     * Distance in pixels from the top of the visible display frame to the top of the content view,
     * which is whatever sits above the content, such as the status bar. The result is meaningful
     * only once the window has been laid out.
     */
    public static int getStatusBarHeight(final Activity activity) {
        final Rect rect = new Rect();
        final Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return window.findViewById(android.R.id.content).getTop() - rect.top;
    }
    
    /**
     * Uses the view's own paint, so the result follows its current typeface and text size; it is
     * the width in pixels of the glyphs' tight bounding box, which can differ from the advance
     * width.
     */
    public static int measureTextWidth(final TextView textView, final String text) {
        final Rect rect = new Rect();
        textView.getPaint().getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }
    
    /**
     * Truncates to 00:00:00.000 in the default time zone, so any two instants on the same local
     * day map to the same value.
     */
    public static long startOfDay(final long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }
    
    // Mode 0 shows a single day, 1 a week range and 2 a month range ending at the given date
    public static void setDateText(final int mode, final long date, final TextView textView, final Context context, final int densityDpi) {
        // Stays empty for a mode other than 0, 1 or 2.
        String text = "";
        switch (mode) {
            case 0: {
                final Calendar today = Calendar.getInstance();
                // Today at 00:00:00. Milliseconds are not cleared, which is why the comparisons
                // below use whole seconds.
                today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                final Calendar tomorrow = Calendar.getInstance();
                tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
                final Calendar yesterday = Calendar.getInstance();
                yesterday.set(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
                final Calendar selected = Calendar.getInstance();
                selected.setTimeInMillis(date);
                // Only a date at exact local midnight, to the second, can match; 09:00 today fails
                // all three checks and falls through to the formatted label. A value from
                // startOfDay meets this.
                if (today.getTimeInMillis() / 1000L == selected.getTimeInMillis() / 1000L) {
                    text = context.getResources().getString(com.telronor.smart.calories.R.string.date_today);
                    break;
                }
                if (tomorrow.getTimeInMillis() / 1000L == selected.getTimeInMillis() / 1000L) {
                    text = context.getResources().getString(com.telronor.smart.calories.R.string.date_tomorrow);
                    break;
                }
                if (yesterday.getTimeInMillis() / 1000L == selected.getTimeInMillis() / 1000L) {
                    text = context.getResources().getString(com.telronor.smart.calories.R.string.date_yesterday);
                    break;
                }
                // Abbreviated weekday, month and day in the default locale, without a year.
                text = new SimpleDateFormat("E, MMM d").format(date);
                break;
            }
            case 1: {
                final Calendar start = Calendar.getInstance();
                start.setTimeInMillis(date);
                // Going back one week and forward one day gives a 7-day span that includes date.
                start.add(Calendar.WEEK_OF_YEAR, -1);
                start.add(Calendar.DAY_OF_MONTH, 1);
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");
                // A date on the 14th gives a start on the 8th, so the label reads like "Mar 08-Mar
                // 14" with two-digit days.
                text = simpleDateFormat.format(start.getTimeInMillis()) + "-" + simpleDateFormat.format(date);
                break;
            }
            case 2: {
                final Calendar start = Calendar.getInstance();
                start.setTimeInMillis(date);
                // Going back one month and forward one day makes the span end on date inclusive.
                start.add(Calendar.MONTH, -1);
                start.add(Calendar.DAY_OF_MONTH, 1);
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");
                // A date on the 14th gives a start on the 15th of the previous month, as in "Feb
                // 15-Mar 14".
                text = simpleDateFormat.format(start.getTimeInMillis()) + "-" + simpleDateFormat.format(date);
                break;
            }
        }
        // Shrink the text until it fits the available width
        int width = measureTextWidth(textView, text);
        float textSize = textView.getTextSize();
        // Usable width is the layout width minus 20, times the integer density ratio; 240 dpi
        // gives 240 / 160 = 1, not 1.5. A MATCH_PARENT or WRAP_CONTENT width is negative, so the
        // loop shrinks the text down to 0.
        // getTextSize is in pixels, so the shrinking sets pixels too.
        for (int maxWidth = (textView.getLayoutParams().width - 20) * (densityDpi / 160); width > maxWidth && textSize > 0.0f; width = measureTextWidth(textView, text)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, --textSize);
        }
        // When shrinking reaches 0 or below, the text size falls back to 18 in the sp unit that
        // setTextSize(float) uses.
        if (textSize <= 0.0f) {
            textView.setTextSize(18);
        }
        textView.setText(text);
    }
    
    /**
     * The string for resId is looked up first; duration goes straight to Toast.makeText, so it
     * takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(final Context context, final int resId, final int xOffset, final int yOffset, final int duration) {
        final Toast toast = Toast.makeText(context, context.getResources().getString(resId), duration);
        // The offsets are in pixels from the horizontal centre.
        toast.setGravity(Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        toast.show();
    }
    
    // Concatenates the asset parts 1.db, 2.db, ... into one file
    public static void copyDatabases(final Context context, final String outputPath) throws IOException {
        final AssetManager assets = context.getAssets();
        // Opening the stream creates or truncates outputPath, so an asset set without 1.db leaves
        // an empty file.
        final OutputStream outputStream = new FileOutputStream(outputPath);
        try {
            final byte[] buffer = new byte[1024];
            final String[] list = assets.list("");
            // Sorting is required for the Arrays.binarySearch below to give correct answers.
            Arrays.sort(list);
            // Parts are appended in numeric order from 1.db up to at most 9.db, stopping at the
            // first missing number; with 1.db, 2.db and 4.db present, only the first two are
            // joined.
            for (int i = 1; i < 10; ++i) {
                final String fileName = String.format("%d.db", i);
                if (Arrays.binarySearch(list, fileName) < 0) {
                    break;
                }
                final InputStream input = assets.open(fileName);
                // Each part is closed before the next one opens, and the output is closed even if
                // a read or write throws.
                try {
                    while (true) {
                        final int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    input.close();
                }
            }
        } finally {
            outputStream.close();
        }
    }
    
    /**
     * Logs at info level under a fixed tag.
     */
    public static void logInfo(final String message) {
        Log.i("com.telronor.youcan1", message);
    }
    
    /**
     * Inflated without a parent, so layout parameters on the layout's root element are ignored.
     */
    public static View createTabView(final Context context, final String text) {
        final View view = LayoutInflater.from(context).inflate(com.telronor.smart.calories.R.layout.tabs_bg, null);
        ((TextView)view.findViewById(com.telronor.smart.calories.R.id.tabsText)).setText(text);
        return view;
    }
    
    /**
     * 0 counts as unset and gives the placeholder; otherwise the pattern gives a month, a
     * two-digit day, a comma and a four-digit year, with no space after the comma.
     */
    public static String formatBirthday(final long date) {
        if (date != 0L) {
            return new SimpleDateFormat("MMM dd,yyyy").format(date);
        }
        return "Your birthday";
    }
}

package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.StatFs;
import android.util.Log;
import android.util.TypedValue;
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

/**
 * Static helpers for calorie math, date labels, view measurement, toasts and asset copying.
 */
public class AppUtils
{
    public static final String[] utmParameterNames = { "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };
    
    /**
     * Rounds to the given number of decimal places. For example, roundTo(2.346f, 2) scales to
     * 234.6, rounds to 235 and returns 2.35. Keep digits small, because the factor is an int.
     */
    static float roundTo(final float value, final int digits) {
        final int factor = (int)Math.pow(10.0, digits);
        return (float)Math.round(factor * value) / factor;
    }
    
    /**
     * Free space on the file system holding file, in MiB (1048576 bytes). The long cast keeps the
     * block size times count product from overflowing an int.
     */
    public static float getFreeSpaceMb(final File file) {
        final StatFs statFs = new StatFs(file.getPath());
        return (long)statFs.getBlockSize() * statFs.getAvailableBlocks() / 1048576.0f;
    }
    
    // Mifflin-St Jeor BMR multiplied by the activity factor; imperial input is converted from inches and pounds first
    public static int computeDailyCalories(final long birthDate, final long defaultAge, final boolean imperialUnits, float height, float weight, final float latestWeight, final boolean male, final int activityLevel) {
        // A non-zero latest weight overrides the stored weight.
        if (latestWeight != 0.0f) {
            weight = latestWeight;
        }
        final Date now = Calendar.getInstance().getTime();
        final Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthDate);
        // Indexed by activityLevel, which must be 0, 1 or 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        final float[] activityFactors = { 1.2f, 1.375f, 1.55f };
        // Age is the plain difference in calendar years, whether or not the birthday has passed
        // this year.
        final long yearDiff = now.getYear() - birth.getTime().getYear();
        long age = defaultAge;
        // defaultAge applies only when the birth year equals the current year.
        if (yearDiff != 0L) {
            age = yearDiff;
        }
        if (imperialUnits) {
            // Converts pounds to kilograms and inches to centimetres.
            weight *= 0.453592f;
            height *= 2.54f;
        }
        float bmr;
        // Example: male, 80 kg, 180 cm, age 30 gives 5 + 800 + 1125 - 150 = 1780. At level 1, 1780
        // * 1.375 = 2447.5, which rounds to 2448.
        if (male) {
            bmr = 5.0f + 10.0f * weight + 6.25f * height - 5L * age;
        }
        else {
            bmr = -161.0f + 10.0f * weight + 6.25f * height - 5L * age;
        }
        return Math.round(bmr * activityFactors[activityLevel]);
    }
    
    /**
     * Pixels between the visible display frame top and the content view top; both come from the
     * current layout.
     */
    public static int getStatusBarHeight(final Activity activity) {
        final Rect rect = new Rect();
        final Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        final int top = rect.top;
        return window.findViewById(android.R.id.content).getTop() - top;
    }
    
    /**
     * Width in pixels of the text's tight bounds with the view's current paint, so it follows the
     * current text size.
     */
    public static int measureTextWidth(final TextView textView, final String text) {
        final Rect rect = new Rect();
        textView.getPaint().getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }
    
    public static long startOfDay(final long timeInMillis) {
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeInMillis);
        // Fields 14, 13, 12 and 11 are Calendar.MILLISECOND, SECOND, MINUTE and HOUR_OF_DAY.
        instance.set(14, 0);
        instance.set(13, 0);
        instance.set(12, 0);
        instance.set(11, 0);
        return instance.getTimeInMillis();
    }
    
    // Mode 0 shows a single day, 1 a week range and 2 a month range ending at the given date
    public static void setDateText(final int mode, final long date, final TextView textView, final Context context, final int densityDpi) {
        String text = "";
        switch (mode) {
            case 0: {
                final Calendar instance = Calendar.getInstance();
                // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so this is today at
                // 00:00:00. Milliseconds are not cleared, which is why the comparisons below use
                // whole seconds.
                instance.set(instance.get(1), instance.get(2), instance.get(5), 0, 0, 0);
                final Calendar instance2 = Calendar.getInstance();
                // Day + 1 and day - 1 roll over month and year ends because Calendar is lenient by
                // default.
                instance2.set(instance2.get(1), instance2.get(2), instance2.get(5) + 1, 0, 0, 0);
                final Calendar instance3 = Calendar.getInstance();
                instance3.set(instance3.get(1), instance3.get(2), instance3.get(5) - 1, 0, 0, 0);
                final Calendar instance4 = Calendar.getInstance();
                instance4.setTimeInMillis(date);
                // Matches only when date falls exactly on that midnight, to the second; any other
                // time of day falls through to the formatted date.
                if (instance.getTimeInMillis() / 1000L == instance4.getTimeInMillis() / 1000L) {
                    text = context.getResources().getString(com.telronor.smart.calories.R.string.date_today);
                    break;
                }
                if (instance2.getTimeInMillis() / 1000L == instance4.getTimeInMillis() / 1000L) {
                    text = context.getResources().getString(com.telronor.smart.calories.R.string.date_tomorrow);
                    break;
                }
                if (instance3.getTimeInMillis() / 1000L == instance4.getTimeInMillis() / 1000L) {
                    text = context.getResources().getString(com.telronor.smart.calories.R.string.date_yesterday);
                    break;
                }
                // Day-of-week and month abbreviations follow the default locale.
                text = new SimpleDateFormat("E, MMM d").format(date);
                break;
            }
            case 1: {
                final Calendar instance5 = Calendar.getInstance();
                instance5.setTimeInMillis(date);
                // Field 3 is WEEK_OF_YEAR. Going back one week and forward one day gives a 7-day
                // span that includes date.
                instance5.add(3, -1);
                instance5.add(5, 1);
                final long timeInMillis = instance5.getTimeInMillis();
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");
                text = new StringBuilder(String.valueOf(simpleDateFormat.format(timeInMillis))).append("-").append(simpleDateFormat.format(date)).toString();
                break;
            }
            case 2: {
                final Calendar instance6 = Calendar.getInstance();
                instance6.setTimeInMillis(date);
                // Field 2 is MONTH. Going back one month and forward one day makes the span end on
                // date inclusive.
                instance6.add(2, -1);
                instance6.add(5, 1);
                final long timeInMillis2 = instance6.getTimeInMillis();
                final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMM dd");
                text = new StringBuilder(String.valueOf(simpleDateFormat2.format(timeInMillis2))).append("-").append(simpleDateFormat2.format(date)).toString();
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
            textView.setTextSize((float)18);
        }
        textView.setText(text);
    }
    
    public static void showToast(final Context context, final int resId, final int xOffset, final int yOffset, final int duration) {
        final Toast makeText = Toast.makeText(context, context.getResources().getString(resId), duration);
        // Gravity 1 is Gravity.CENTER_HORIZONTAL; the offsets are in pixels from that position.
        makeText.setGravity(1, xOffset, yOffset);
        makeText.show();
    }
    
    // Concatenates the asset parts 1.db, 2.db, ... into one file
    public static void copyDatabases(final Context context, final String outputPath) throws IOException {
        final AssetManager assets = context.getAssets();
        // outputPath is created or truncated before any asset is read, so if 1.db is absent the
        // result is an empty file.
        final OutputStream outputStream = new FileOutputStream(outputPath);
        try {
            final byte[] buffer = new byte[1024];
            final String[] list = assets.list("");
            // Sorted so that binarySearch below can test whether each part exists.
            Arrays.sort(list);
            // Parts must be numbered contiguously from 1; the first missing number ends the copy,
            // and at most 9 parts are read.
            for (int i = 1; i < 10; ++i) {
                final String fileName = String.format("%d.db", i);
                if (Arrays.binarySearch(list, fileName) < 0) {
                    break;
                }
                final InputStream open = assets.open(fileName);
                try {
                    while (true) {
                        final int read = open.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    open.close();
                }
            }
        } finally {
            outputStream.close();
        }
    }
    
    public static void logInfo(final String message) {
        Log.i("com.telronor.youcan1", message);
    }
    
    public static View createTabView(final Context context, final String text) {
        // Inflated with no parent, so the layout_ attributes on the XML root are not applied.
        final View inflate = LayoutInflater.from(context).inflate(com.telronor.smart.calories.R.layout.tabs_bg, null);
        ((TextView)inflate.findViewById(com.telronor.smart.calories.R.id.tabsText)).setText(text);
        return inflate;
    }
    
    public static String formatBirthday(final long date) {
        // 0 means no birthday is set and returns placeholder text instead of a date.
        if (date != 0L) {
            return new SimpleDateFormat("MMM dd,yyyy").format(date);
        }
        return "Your birthday";
    }
}

/*
 * Static helpers for the chat screens: blank and version checks, conversions between "yyyy-MM-dd
 * HH:mm:ss" text and millisecond strings, relative-time labels, sticker rendering from files,
 * contact initials, a per-phone code countdown, MD5 hex digests and soft-keyboard measurement. The
 * helpers keep no fields of their own; the only stored values are the countdown entries in the
 * "count_down" preferences file. getDateToString3 builds on getDateToString, and
 * observeSoftKeyboard builds on getSupportSoftInputHeight, so a change to TIME_FORMAT or to the
 * height calculation carries through to both.
 */
package com.veltera.baseim.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class CommonUtil {

    /**
     * Parsing and formatting use the device's default time zone, so the milliseconds for a given
     * text depend on that zone.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isBlank(Object obj) {
        return obj == null || obj.toString().trim().length() == 0;
    }

    /** True when version a (dotted numbers) is newer than b. */
    public static boolean isHigherVersion(String a, String b) {
        // A missing trailing field counts as 0, so "1.2" against "1.2.0" gives false. For "1.10"
        // against "1.9", the second field gives 10 - 9 = 1, so the result is true. A non-numeric
        // field throws NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i].trim()) : 0) - (i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** "yyyy-MM-dd HH:mm:ss" → milliseconds, as text (a message's client id). */
    public static String getStringToDate(String time) {
        try {
            // Unparseable text falls back to the current time instead of throwing, so a caller
            // still gets a millisecond string.
            return String.valueOf(new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime());
        } catch (ParseException e) {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    /** milliseconds (as text) → "yyyy-MM-dd HH:mm:ss" */
    public static String getDateToString(String millis) {
        // Blank or non-numeric input throws NumberFormatException; surrounding spaces are trimmed
        // first.
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
    }

    /** A taking time ("yyyy-MM-dd HH:mm:ss" or milliseconds) → "MM-dd HH:mm". */
    public static String getDateToString3(String time) {
        if (isBlank(time)) {
            return "";
        }
        // An all-digit string is read as milliseconds and formatted first; anything else is taken
        // as already in TIME_FORMAT.
        String full = time.matches("\\d+") ? getDateToString(time) : time;
        // substring(5, 16) drops the "yyyy-" prefix and the ":ss" seconds, leaving "MM-dd HH:mm";
        // text shorter than 16 characters is returned as is.
        return full.length() >= 16 ? full.substring(5, 16) : full;
    }

    /** How long ago from happened at to, both "yyyy-MM-dd HH:mm:ss". */
    public static String getDuration(Context context, String from, String to) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
            // Integer division truncates, so 119 minutes gives "1小时前". If to is earlier than from,
            // the result is negative and falls into the first branch.
            long minutes = (df.parse(to).getTime() - df.parse(from).getTime()) / 60000;
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            } else if (minutes < 24 * 60) {
                return minutes / 60 + "小时前";
            } else if (minutes < 30 * 24 * 60) {
                return minutes / (24 * 60) + "天前";
            }
            // At 30 days or more, the label is the first 10 characters of from, its "yyyy-MM-dd"
            // part.
            return from.substring(0, 10);
        } catch (Exception e) {
            // A parse failure in either argument, or a from shorter than 10 characters, yields "".
            return "";
        }
    }

    public static boolean isPicture(String url) {
        if (isBlank(url)) {
            return false;
        }
        String path = url.toLowerCase(Locale.US);
        // Only the ending is checked, case-insensitively, so a URL with a query string after the
        // extension counts as not a picture.
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")
                || path.endsWith(".bmp") || path.endsWith(".webp");
    }

    public static void contentClipboard(Context context, ChatMessage message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("content", message.getContent()));
        ToastUtils.showShort(context, "已复制");
    }

    /** The text with each "[name]" of a sticker file (getExternalFilesDir(null)/emotions/name) shown as that sticker. */
    public static SpannableString getExpressionString(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // Each bracketed run with no inner brackets is a candidate tag, and group 1 is used as the
        // file name under emotions/.
        Matcher matcher = Pattern.compile("\\[([^\\[\\]]+)\\]").matcher(spannable);
        while (matcher.find()) {
            File file = new File(context.getExternalFilesDir(null), "emotions/" + matcher.group(1));
            // A tag with no matching file, or a file that does not decode, stays as plain text.
            Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            if (bitmap != null) {
                // 24dp is scaled by density, e.g. 48 px at density 2.0.
                int size = dip2px(context, 24);
                spannable.setSpan(new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, size, size, true)),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** The letter a user is listed under: the first letter of the name, or "#". */
    public static void setUserInitialLetter(UserInfo user) {
        String name = isBlank(user.getName()) ? "" : user.getName().trim();
        // Only A–Z after upper-casing pass, so a digit, symbol or CJK first character files the
        // user under "#".
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        user.setInitialLetter(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
    }

    /**
     * One preferences file keyed by phone number holds every countdown.
     */
    private static SharedPreferences countDown(Context context) {
        return context.getSharedPreferences("count_down", Context.MODE_PRIVATE);
    }

    /** "60" when no code countdown runs for this phone, else the time (milliseconds) it started. */
    public static String getCountDown(Context context, String phone) {
        return countDown(context).getString(phone, "60");
    }

    public static void setCountDown(Context context, String phone, String value) {
        countDown(context).edit().putString(phone, value).apply();
    }

    public static String payMD5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // b & 0xff makes the byte unsigned, so each byte gives exactly two lowercase hex
                // digits and the result is 32 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked digest and encoding exceptions are rethrown unchecked, so callers never
            // receive null.
            throw new IllegalStateException(e);
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 24dp at density 1.5 gives 36.5,
        // which becomes 36.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The height the soft keyboard covers now, 0 when it is hidden. */
    public static int getSupportSoftInputHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // rect.bottom is the bottom of the visible window area; the gap between it and the root
        // view's height is taken as the keyboard.
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        // Clamped so a visible area taller than the root view reports 0, never a negative height.
        return Math.max(0, screenHeight - rect.bottom);
    }

    public static void observeSoftKeyboard(final Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starting at -1 makes the first layout pass always report, even when the height is 0.
            int previousHeight = -1;

            @Override
            public void onGlobalLayout() {
                int height = getSupportSoftInputHeight(activity);
                // Only changes in height are reported; passing this lets the listener remove
                // itself from the ViewTreeObserver.
                if (height != previousHeight) {
                    previousHeight = height;
                    listener.onSoftKeyBoardChange(height, height > 0, this);
                }
            }
        });
    }

    /** True while a service of this class name runs in the app. */
    public static boolean isWorked(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 services returned are searched.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}

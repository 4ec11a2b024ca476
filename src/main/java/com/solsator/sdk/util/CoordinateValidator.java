/*
 * Gathers static helpers that screens call directly: coordinate and text checks, locale tests, one
 * shared ProgressDialog, view dialogs and sizing, time and size formatting, package and service
 * lookups, and the service web roots. Many public methods are only other names for one worker,
 * such as isValid, showLoading, hideLoading, createDialog, adjustHeight, formatDate, isChina,
 * isChinese or getBaseUrl. A change to a worker therefore reaches every name that calls it. The
 * only mutable state is the static progressDialog, which showLoading replaces and hideLoading
 * clears.
 */
package com.solsator.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solsator.sdk.SolsatorSdk;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: the coordinate and text checks, the device's language and region, the one
 * progress dialog the screens share, view sizes, formatting and the region's web addresses.
 */
public class CoordinateValidator {

    /**
     * Each unit is 1024 of the one before it; splitSize stops at the last unit, so sizes beyond TB
     * stay in TB.
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** The progress dialog on screen, shown by the show* methods and closed by the hide ones. */
    private static ProgressDialog progressDialog;

    // ---- coordinates and text

    /**
     * A coordinate is valid inside the latitude and longitude ranges, except 0,0, which is what a
     * missing location reads as.
     */
    public static boolean isValid(double latitude, double longitude) {
        // The bounds are inclusive, so 90,180 passes, and NaN fails every comparison, so it is
        // never valid. Only the exact pair 0,0 is refused; 0,10 still passes.
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }

    /**
     * For coordinates kept as text; text that is no number is not valid.
     */
    public static boolean isValid(String latitude, String longitude) {
        try {
            // parseDouble ignores surrounding whitespace and accepts "NaN", which the numeric
            // check then rejects. A null argument throws NullPointerException, which is caught
            // here and reported as not valid.
            return isValid(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isValidCoordinate(double latitude, double longitude) {
        return isValid(latitude, longitude);
    }

    public static boolean isBlank(String text) {
        // Text of whitespace only, such as "  ", counts as blank.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isSameString(String a, String b) {
        // Two nulls are equal here, but a null and an empty string are not.
        return TextUtils.equals(a, b);
    }

    public static boolean isValidPhone(String phone) {
        // matches needs the whole string to be 5 to 15 ASCII digits, so "12345" passes while
        // "+861234" and "123 456" fail.
        return phone != null && phone.matches("\\d{5,15}");
    }

    // ---- language and region

    public static String getLanguage() {
        // The language code of the default locale, read on every call so a locale change is picked
        // up.
        return Locale.getDefault().getLanguage();
    }

    public static boolean isChinese() {
        return LanguageUtil.isChinese();
    }

    public static boolean isChineseLocale() {
        return isChinese();
    }

    public static boolean isCnLocale() {
        return isChinese();
    }

    public static boolean isEnglish() {
        // Compares only the language, so English in any region passes.
        return "en".equals(getLanguage());
    }

    public static boolean isTraditionalChinese() {
        String country = Locale.getDefault().getCountry();
        // Needs both a Chinese language and one of three region codes; Chinese with CN or with no
        // region is not traditional here.
        return isChinese() && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country));
    }

    /**
     * Country names are kept in Chinese and English only.
     */
    public static boolean isLocalizedDisplay() {
        return isChinese() || isEnglish();
    }

    public static boolean isLocalizedLanguage() {
        return isLocalizedDisplay();
    }

    public static boolean isChina() {
        // The locale's region decides this, not the device's location or network.
        return "CN".equals(Locale.getDefault().getCountry());
    }

    public static boolean isChinaMainland() {
        return isChina();
    }

    public static boolean isChinaRegion() {
        return isChina();
    }

    public static boolean isChineseRegion() {
        return isChina();
    }

    public static boolean isInChina() {
        return isChina();
    }

    public static boolean isHongKong() {
        return "HK".equals(Locale.getDefault().getCountry());
    }

    /**
     * True for a device set to Chinese: its users get the Chinese share targets and card name.
     */
    public static boolean isChineseDevice() {
        return isChinese();
    }

    public static boolean isFallbackCard() {
        return isChinese();
    }

    /**
     * True for a device not set to China; the login's last fallback sends such a user to the AZ
     * service.
     */
    public static boolean isOverseas() {
        // Any region other than CN counts as overseas, including an empty one.
        return !isChina();
    }

    // ---- the shared progress dialog

    public static void showLoading(Context context, CharSequence title, CharSequence message,
                                   boolean indeterminate, boolean cancelable,
                                   DialogInterface.OnCancelListener listener) {
        // Dismissing first keeps at most one dialog alive; otherwise a replaced dialog would stay
        // on screen with no reference left to close it.
        hideLoading();
        // ProgressDialog.show builds and shows the dialog at once; the listener runs if the user
        // cancels it, which only a cancelable dialog allows.
        progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable, listener);
    }

    public static void showLoading(Context context, CharSequence title, int message,
                                   boolean indeterminate, boolean cancelable,
                                   DialogInterface.OnCancelListener listener) {
        // The int is a string resource id resolved with getString; an unknown id throws
        // Resources.NotFoundException.
        showLoading(context, title, context.getString(message), indeterminate, cancelable, listener);
    }

    /**
     * With a cancel listener the dialog can be cancelled.
     */
    public static void showLoading(Context context, CharSequence title, CharSequence message,
                                   boolean indeterminate, DialogInterface.OnCancelListener listener) {
        // Passes true for cancelable, as the other listener-taking overloads that leave it out
        // also do.
        showLoading(context, title, message, indeterminate, true, listener);
    }

    public static void showLoading(Context context, CharSequence title, int message,
                                   boolean indeterminate, DialogInterface.OnCancelListener listener) {
        showLoading(context, title, message, indeterminate, true, listener);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence message,
                                   boolean indeterminate) {
        // With no listener and cancelable false, the dialog stays until hideLoading or one of its
        // other names is called.
        showLoading(context, title, message, indeterminate, false, null);
    }

    public static void showLoading(Context context, CharSequence title, int message,
                                   boolean indeterminate) {
        showLoading(context, title, message, indeterminate, false, null);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence message) {
        // Defaults to a determinate dialog.
        showLoading(context, title, message, false);
    }

    public static void showLoading(Context context, CharSequence title, int message) {
        showLoading(context, title, message, false);
    }

    public static void show(Context context, CharSequence title, CharSequence message) {
        showLoading(context, title, message);
    }

    public static void showCancelableProgress(Context context, CharSequence title, CharSequence message,
                                              boolean indeterminate, DialogInterface.OnCancelListener listener) {
        showLoading(context, title, message, indeterminate, listener);
    }

    public static void showLoadingDialog(Context context, CharSequence title, int message,
                                         boolean indeterminate) {
        showLoading(context, title, message, indeterminate);
    }

    public static void showLoadingDialog(Context context, CharSequence title, CharSequence message,
                                         boolean indeterminate, DialogInterface.OnCancelListener listener) {
        showLoading(context, title, message, indeterminate, listener);
    }

    public static void showLoadingDialog(Context context, CharSequence title, int message,
                                         boolean indeterminate, boolean cancelable,
                                         DialogInterface.OnCancelListener listener) {
        showLoading(context, title, message, indeterminate, cancelable, listener);
    }

    public static void showLoadingDialogWithCancel(Context context, CharSequence title, int message,
                                                   boolean indeterminate, boolean cancelable,
                                                   DialogInterface.OnCancelListener listener) {
        showLoading(context, title, message, indeterminate, cancelable, listener);
    }

    public static void showProgress(Context context, CharSequence title, CharSequence message) {
        showLoading(context, title, message);
    }

    public static void showProgress(Context context, CharSequence title, int message) {
        showLoading(context, title, message);
    }

    public static void showProgress(Context context, CharSequence title, CharSequence message,
                                    boolean indeterminate) {
        showLoading(context, title, message, indeterminate);
    }

    public static void showProgress(Context context, CharSequence title, int message,
                                    boolean indeterminate) {
        showLoading(context, title, message, indeterminate);
    }

    public static void showProgressDialog(Context context, CharSequence title, CharSequence message) {
        showLoading(context, title, message);
    }

    public static void showProgressDialog(Context context, CharSequence title, int message) {
        showLoading(context, title, message);
    }

    public static void showProgressDialog(Context context, CharSequence title, CharSequence message,
                                          boolean indeterminate) {
        showLoading(context, title, message, indeterminate);
    }

    public static void showProgressDialog(Context context, CharSequence title, CharSequence message,
                                          boolean indeterminate, DialogInterface.OnCancelListener listener) {
        showLoading(context, title, message, indeterminate, listener);
    }

    public static void showProgressDialog(Context context, CharSequence title, int message,
                                          boolean indeterminate, DialogInterface.OnCancelListener listener) {
        showLoading(context, title, message, indeterminate, listener);
    }

    public static void showProgressDialog(Context context, CharSequence title, int message,
                                          boolean indeterminate, boolean cancelable,
                                          DialogInterface.OnCancelListener listener) {
        showLoading(context, title, message, indeterminate, cancelable, listener);
    }

    public static boolean isShowing() {
        // False after hideLoading, and also when the user has closed the dialog but the field has
        // not yet been cleared.
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Closes the progress dialog if one is shown; a second call does nothing.
     */
    public static void hideLoading() {
        if (progressDialog != null) {
            // Clearing the reference also lets the dialog's Context, often an Activity, be
            // released.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void dismiss() {
        hideLoading();
    }

    public static void dismissLoading() {
        hideLoading();
    }

    public static void dismissLoadingDialog() {
        hideLoading();
    }

    public static void dismissProgress() {
        hideLoading();
    }

    public static void dismissProgressDialog() {
        hideLoading();
    }

    public static void hideProgress() {
        hideLoading();
    }

    public static void reset() {
        hideLoading();
    }

    // ---- dialogs holding a view

    /**
     * Shows the view in a dialog of the given theme and returns the dialog.
     */
    public static Dialog createDialog(Context context, View view, int theme) {
        // The dialog is shown before it is returned and is not held in progressDialog, so the
        // caller must dismiss it.
        Dialog dialog = new Dialog(context, theme);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    public static Dialog createCustomDialog(Context context, View view, int theme) {
        return createDialog(context, view, theme);
    }

    public static Dialog showAnimatedDialog(Context context, View view, int theme) {
        return createDialog(context, view, theme);
    }

    public static Dialog showDialogView(Context context, View view, int theme) {
        return createDialog(context, view, theme);
    }

    public static Dialog showLayoutDialog(Context context, View view, int theme) {
        return createDialog(context, view, theme);
    }

    public static Dialog showViewDialog(Context context, View view, int theme) {
        return createDialog(context, view, theme);
    }

    // ---- views and screen

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density, and the cast drops the fraction: at
        // density 1.5, 10 dp is 15 px and 3 dp gives 4 px from 4.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimen by name; if it is missing, getIdentifier gives 0 and
        // the height reported is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getDrawableId(Context context, String name) {
        // Resolves one of this app's drawables by name at run time; an unknown name gives id 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static byte[] drawableToBytes(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable already holds its pixels, so its bitmap is used as is.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are drawn into a new bitmap. An intrinsic size of -1, used by
            // drawables with no size, is raised to 1 px so that createBitmap gets a positive size.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the whole canvas, because drawing uses the drawable's bounds.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored; the bytes are the encoded file, not
        // raw pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Makes a list inside a scrolling page as tall as all its rows, so it does not scroll itself.
     */
    public static void adjustHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built with a null convertView and measured without limits, so its own
            // preferred height counts; every row view is built on each call.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so n rows get n - 1 of them: three rows of 40 px with 2 px
        // dividers give 120 + 4 = 124. The list must already have layout params.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void fitListViewHeight(ListView listView) {
        adjustHeight(listView);
    }

    public static void fixListViewHeight(ListView listView) {
        adjustHeight(listView);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing happens.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * A tap on the phone-login page outside its fields closes the keyboard.
     */
    public static void handleLoginWithPhoneNumber(Activity activity) {
        hideKeyboard(activity);
    }

    // ---- formatting

    public static String formatDate(long seconds, String pattern) {
        // Seconds are scaled to the milliseconds Date expects; the pattern follows
        // SimpleDateFormat, and a bad pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    public static String formatTime(long seconds, String pattern) {
        return formatDate(seconds, pattern);
    }

    public static String formatTimestamp(long seconds, String pattern) {
        return formatDate(seconds, pattern);
    }

    /**
     * A date in the order the device's language writes it.
     */
    public static String formatTime(Time time) {
        // Time.format takes strftime codes: %Y is the four-digit year, %m and %d the two-digit
        // month and day, and %b the locale's short month name.
        return time.format(isChinese() ? "%Y年%m月%d日" : "%b %d, %Y");
    }

    /**
     * Seconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(double seconds) {
        // Rounds to whole seconds first, so 65.4 gives 1:05 and 3725 gives 1:02:05; Locale.US
        // keeps the digits ASCII in any device language.
        long total = Math.round(seconds);
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    private static final String[] TIME_UNITS = {"s", "min", "h", "d"};
    private static final long[] TIME_UNIT_SECONDS = {1, 60, 3600, 86400};

    /**
     * Seconds as a whole count of the largest unit they fill, and that unit, e.g. {"3", "h"} for
     * 3 hours 20 minutes.
     */
    public static String[] toDisplayParts(long seconds) {
        int unit = TIME_UNITS.length - 1;
        // Starts at days and steps down while the seconds fall short of the unit; 59 stops at s
        // and gives {"59", "s"}, and 0 or a negative value also ends at s.
        while (unit > 0 && seconds < TIME_UNIT_SECONDS[unit]) {
            unit--;
        }
        // Integer division drops the remainder, so 86399 seconds read as {"23", "h"}.
        return new String[]{String.valueOf(seconds / TIME_UNIT_SECONDS[unit]), TIME_UNITS[unit]};
    }

    /**
     * used as a whole percentage of total, e.g. "25%"; "0%" when total is 0.
     */
    public static String formatPercent(long used, long total) {
        // Integer division truncates, so 1 of 3 gives "33%"; a used value above total gives more
        // than 100%.
        long percent = total > 0 ? used * 100 / total : 0;
        return percent + "%";
    }

    /**
     * Bytes as a number with one decimal and its unit, e.g. {"2.5", "GB"}.
     */
    public static String[] splitSize(long bytes) {
        double size = bytes;
        int unit = 0;
        // 2,621,440 bytes are divided twice, to 2560 and then 2.5, giving {"2.5", "MB"}; a value
        // under 1024 stays in B, so 500 gives {"500.0", "B"}.
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal mark on every device.
        return new String[]{String.format(Locale.US, "%.1f", size), SIZE_UNITS[unit]};
    }

    public static String formatSize(long bytes) {
        String[] size = splitSize(bytes);
        // Number and unit are joined with no space, as in "2.5MB".
        return size[0] + size[1];
    }

    // ---- the app and the device

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty name instead of null.
            return "";
        }
    }

    /**
     * The guide shows once for each app version.
     */
    public static boolean isFirstGuideRun() {
        // This stays true until the current version name is saved under guide_first_in_string,
        // which this method does not do.
        return !TextUtils.equals(PreferenceUtil.getString("guide_first_in_string"),
                getVersionName(SolsatorSdk.appContext));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means the package is present; a package hidden by the platform's package
            // visibility rules also counts as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean isGooglePlayServicesAvailable() {
        // Checks only that the package is present, not its version or whether it can be used.
        return isPackageInstalled(SolsatorSdk.appContext, "com.google.android.gms");
    }

    public static boolean isPlayServiceAvailable() {
        return isGooglePlayServicesAvailable();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; since API 26 the platform returns only
        // the caller's own services to ordinary apps, so services of other apps are not seen.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Compares the full class name exactly, so a simple name without its package never
                // matches.
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a Context that is not an Activity, such as the application, start the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- the region's web pages

    public static boolean isTestEnv() {
        // Every environment other than ONLINE counts as a test environment.
        return SolsatorSdk.env != SolsatorSdk.Environment2.ONLINE;
    }

    /**
     * The web root of the AZ or the CN service.
     */
    public static String getBaseUrl(boolean az) {
        // true picks usServiceUrl and false picks cnServiceUrl; both are read from SolsatorSdk on
        // each call, so later changes to them show through.
        return az ? SolsatorSdk.usServiceUrl : SolsatorSdk.cnServiceUrl;
    }

    public static String getServerRoot(boolean az) {
        return getBaseUrl(az);
    }

    public static String getWebUrl(boolean az) {
        return getBaseUrl(az);
    }
}

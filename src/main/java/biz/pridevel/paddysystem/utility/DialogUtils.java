/*
 * Static helpers for choosing and parsing form values, showing a warning dialog, opening a date
 * picker preset to today, checking the network, converting images to and from Base64, remembering
 * the current tab and selecting a spinner row by a cursor column. The class holds no mutable
 * state. getCurrentTab reads and seeds the encrypted "current_tab" entry under the caller's
 * tabKey, the same entry TabPageChangeListener writes on each page change. The numeric helpers
 * hand strings straight to BigDecimal, so non-numeric text throws NumberFormatException.
 */
package biz.pridevel.paddysystem.utility;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Spinner;

import biz.pridevel.paddysystem.DateFormats;
import biz.pridevel.paddysystem.Resources2;
import biz.pridevel.paddysystem.fragment.DatePickerFragment;
import biz.pridevel.paddysystem.task.EncryptedPrefs;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.regex.Matcher;

public final class DialogUtils {

    private static final String TAG = DialogUtils.class.getSimpleName();

    /**
     * null, empty and the literal "-1" all fall back to def: pickValue("-1", "0") returns "0",
     * while pickValue("7", "0") returns "7".
     */
    public static String pickValue(final String value, final String def) {
        return (value == null || value.isEmpty() || value.equals("-1")) ? def : value;
    }

    // Units per piece as a factor or divisor: null, empty or zero counts as 1.
    public static BigDecimal unitsPerPiece(final String value) {
        // Because signum is tested, a zero in any scale such as "0.00" also gives 1, and "2.5"
        // gives 2.5. Text BigDecimal cannot parse throws NumberFormatException.
        return (value == null || value.isEmpty() || new BigDecimal(value).signum() == 0) ? BigDecimal.ONE : new BigDecimal(value);
    }

    public static void showAlert(final Context context, final String title, final String message) {
        new StringBuilder(String.valueOf(TAG)).append(" : stampaWarning() method");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Since the dialog is not cancelable, its neutral button is the only way out. The platform
        // dismisses the dialog on that click, and the listener adds nothing more.
        builder.setCancelable(false);

        // A null title falls back to the warn_title string resource, while an empty title is used
        // as given.
        if (title == null) {
            builder.setTitle(Resources2.StringResources.warn_title);
        } else {
            builder.setTitle(title);
        }

        builder.setMessage(message);

        builder.setNeutralButton(Resources2.StringResources.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                new StringBuilder(String.valueOf(TAG)).append(" : onClick() stampaWarning");
            }
        });

        builder.show();
    }

    /**
     * The value to save for a field whose stored value is shown as its hint: what was typed, else the
     * stored value, or null when neither is usable.
     */
    public static String validValue(final String typed, final String stored) {
        // Typed text is returned trimmed, but the stored value is returned untrimmed. For example,
        // (" 5 ", "3") gives "5", ("  ", "3") gives "3", and ("", "ND") gives null because "nd" is
        // matched in any case.
        if (typed != null && !typed.trim().isEmpty()) {
            return typed.trim();
        }
        return (stored == null || stored.trim().isEmpty() || stored.equalsIgnoreCase("nd")) ? null : stored;
    }

    /** The amount recorded against an item of the given total: what was paid, at most the total. */
    public static String calculateChange(final String paid, final String total) {
        BigDecimal paidAmount = new BigDecimal(paid);
        BigDecimal totalAmount = new BigDecimal(total);
        // Compares magnitudes only and returns whichever amount is smaller in absolute value,
        // keeping its sign, with ties going to paid. Paid "50" against total "30" gives "30", paid
        // "-10" gives "-10", and paid "-40" gives "30".
        return (paidAmount.abs().compareTo(totalAmount.abs()) > 0 ? totalAmount : paidAmount).toPlainString();
    }

    public static void showDatePicker(final FragmentManager fragmentManager, final DatePickerDialog.OnDateSetListener dateSetListener) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();

        // Presets the picker to today. The month is Calendar's zero-based value, so January is 0.
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        datePickerFragment.setArguments(args);
        // The listener is set on the fragment's field directly, not passed through the Bundle
        // arguments.
        datePickerFragment.dateSetListener = dateSetListener;
        datePickerFragment.show(fragmentManager, "fragment_date_picker");
    }

    public static boolean isConnected(final Context context) {
        new StringBuilder(String.valueOf(TAG)).append(" : checkConnection() method");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which yields false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isNumeric(final String input) {
        // matches() requires the whole string to fit DateFormats.DECIMAL_PATTERN, not just part of
        // it. A null input throws NullPointerException.
        Matcher matcher = DateFormats.DECIMAL_PATTERN.matcher(input);
        return matcher.matches();
    }

    public static String bitmapToBase64(final Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100, so any transparency is lost. The DEFAULT flag inserts
        // line breaks, which the DEFAULT decode in loadBitmap accepts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static Bitmap loadBitmap(final String base64String) {
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not an image make
        // decodeByteArray return null.
        byte[] imageAsBytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    public static int getCurrentTab(final Context context, final String tabKey) {
        new StringBuilder(String.valueOf(TAG)).append(" : getCurrentTab() method");
        int currentTab = 0;
        String key = "current_tab";

        // The result is assumed non-null because isEmpty is called on it right away.
        String saved = EncryptedPrefs.readEncrypted(tabKey, context, key);

        // A stored value is parsed with Integer.valueOf, so non-numeric text throws. On the first
        // read nothing is stored yet, so "0" is saved and tab 0 is returned.
        if (!saved.isEmpty()) {
            currentTab = Integer.valueOf(saved);
        } else {
            EncryptedPrefs.saveEncrypted(tabKey, context, key, "0");
        }

        return currentTab;
    }

    public static void setSpinnerValue(final Spinner spinner, final String column, final String param) {
        Cursor cursor;
        String string;

        // Each adapter item is cast to Cursor, so the spinner must be backed by a cursor adapter.
        // The first row whose column equals param is selected. If no row matches, the selection is
        // left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            cursor = (Cursor) spinner.getItemAtPosition(i);
            string = cursor.getString(cursor.getColumnIndex(column));

            if (string.equals(param)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}

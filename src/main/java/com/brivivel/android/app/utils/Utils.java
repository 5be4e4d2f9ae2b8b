package com.brivivel.android.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import okhttp3.OkHttpClient;
import rx.functions.Func0;

public final class Utils {

    private Utils() {
    }

    /**
     * text with span over the first occurrence of part; text is left plain when part is not in it.
     */
    public static CharSequence textSpan(CharSequence text, String part, Object span) {
        SpannableString spannable = new SpannableString(text);
        int start = text.toString().indexOf(part);
        if (start >= 0) {
            spannable.setSpan(span, start, start + part.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * text drawn in color.
     */
    public static CharSequence textTint(CharSequence text, @ColorInt int color) {
        return textSpan(text, text.toString(), new ForegroundColorSpan(color));
    }

    /**
     * A copy of the drawable tinted with color; the shared drawable keeps its own colors.
     */
    public static Drawable tintedDrawable(Context context, @DrawableRes int drawableRes, @ColorInt int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * The value of getter, or null when a null on its way throws NullPointerException.
     */
    public static <T> T nullSafe(Func0<T> getter) {
        return nullSafe(getter, null);
    }

    /**
     * The value of getter, or fallback when a null on its way throws NullPointerException.
     */
    public static <T> T nullSafe(Func0<T> getter, T fallback) {
        try {
            return getter.call();
        } catch (NullPointerException e) {
            return fallback;
        }
    }

    /**
     * The app's base HTTP client; callers derive theirs from it with newBuilder().
     */
    public static OkHttpClient buildOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }

    /**
     * A dialog over the activity with the title, the message and an OK button.
     */
    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

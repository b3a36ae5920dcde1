package com.lorlatia.methods;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Shared helpers: Persian digits, unit conversion, player name and token, dates and text bitmaps.
 */
public class Methods {

    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";

    /**
     * Writes every digit 0-9 of the text as its Persian digit; everything else stays.
     */
    public String ReplaceNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(PERSIAN_DIGITS.charAt(c - '0'));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public String ReplaceNumber(int number) {
        return ReplaceNumber(String.valueOf(number));
    }

    /**
     * Writes every Persian digit of the text back as 0-9.
     */
    public String ReverseNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int digit = PERSIAN_DIGITS.indexOf(c);
            if (digit >= 0) {
                builder.append((char) ('0' + digit));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public int DPtoPX(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public int PXtoDP(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * True on large and extra large screens.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A new player's name: "بازیکن" and five random digits, in Persian digits.
     */
    public String UserGenerator() {
        int number = 10000 + new SecureRandom().nextInt(90000);
        return ReplaceNumber("بازیکن " + number);
    }

    /**
     * A random token of 32 hexadecimal characters.
     */
    public String TokenGenerator() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Reads a date written by calendarToString with the same pattern; null if it does not parse.
     */
    public Date StringDateToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public String calendarToString(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /**
     * Draws one line of text in the given colour, size (sp) and asset font into a bitmap just
     * large enough to hold it.
     */
    public Bitmap getFontBitmap(Context context, String text, int color, int sizeSp, String fontName) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.LEFT);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}

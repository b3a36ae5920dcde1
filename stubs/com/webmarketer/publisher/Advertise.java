/*
 * Plain stand-in for an ad network's banner view. It loads no ads: it shows a fixed placeholder
 * box with the word "تبلیغ" so the layouts that hold it and the code that shows or hides it run.
 */
package com.webmarketer.publisher;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Advertise extends FrameLayout {

    public Advertise(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(255, 224, 130));
        TextView label = new TextView(context);
        label.setText("تبلیغ");
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        label.setPadding(16, 16, 16, 16);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initialize(Context context, String appId) {
    }
}

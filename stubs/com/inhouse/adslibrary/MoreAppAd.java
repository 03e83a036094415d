// Stand-in for the in-house more-apps widget (not served here): its title and an empty-list line;
// nothing is loaded from any server.
package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppAd extends LinearLayout {
    public TextView otherapps;
    private final TextView list;

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        otherapps = new TextView(context);
        otherapps.setText("More apps");
        addView(otherapps);
        list = new TextView(context);
        list.setText("No apps to show");
        addView(list);
    }

    public void load(String devName) {
    }

    public void requestandload(String packageName, String applicationId, String secretKey, String devName) {
    }

    public void settextcolor(int color) {
        list.setTextColor(color);
    }

    public void settypeface(Typeface typeface, int style) {
        list.setTypeface(typeface, style);
    }
}

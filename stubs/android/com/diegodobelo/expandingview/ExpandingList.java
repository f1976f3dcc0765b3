// Stand-in for com.diegodobelo.expandingview.ExpandingList (android-expanding-view): a plain
// vertical LinearLayout; the code calls none of its own members.
package com.diegodobelo.expandingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandingList extends LinearLayout {

    public ExpandingList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandingList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}

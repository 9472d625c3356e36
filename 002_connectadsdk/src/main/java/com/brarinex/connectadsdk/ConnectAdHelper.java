/*
 * Builds layout parameters for a banner in the content frame.
 */
package com.brarinex.connectadsdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ConnectAdHelper {

    /**
     * Layout params for a banner added with Activity.addContentView: full width, as tall as its
     * content, placed at position, a Gravity such as Gravity.BOTTOM.
     */
    public static ViewGroup.LayoutParams getLayoutParams(int position, Activity activity) {
        // The third constructor argument is the gravity. The result is a FrameLayout.LayoutParams,
        // which the banner test casts back to.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position);
    }
}

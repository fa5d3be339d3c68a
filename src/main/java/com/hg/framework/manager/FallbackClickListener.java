/*
 * Click listener that opens the border's clickUrl.
 */
package com.hg.framework.manager;

import android.view.View;

import com.hg.framework.FrameworkWrapper;

class FallbackClickListener implements View.OnClickListener {
    private final AdBorder border;

    FallbackClickListener(AdBorder border) {
        this.border = border;
    }

    @Override
    public void onClick(View view) {
        // The URL is read when the click happens, not at construction, so later changes to
        // clickUrl take effect.
        FrameworkWrapper.openURL(border.clickUrl);
    }
}

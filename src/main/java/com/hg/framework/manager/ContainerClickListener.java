/*
 * Click listener that opens the border's clickUrl.
 */
package com.hg.framework.manager;

import android.view.View;

import com.hg.framework.FrameworkWrapper;

class ContainerClickListener implements View.OnClickListener {
    private final AdBorder border;

    ContainerClickListener(AdBorder border) {
        this.border = border;
    }

    @Override
    public void onClick(View view) {
        // The URL is read at click time, so a clickUrl changed after construction is the one
        // opened.
        FrameworkWrapper.openURL(border.clickUrl);
    }
}

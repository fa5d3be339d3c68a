/*
 * Click listener for a remove-ad button: a click passes the bannerId of its AdBorder to
 * AdManager.fireOnPressRemoveAdButton.
 */
package com.hg.framework.manager;

import android.view.View;

class RemoveAdClickListener implements View.OnClickListener {
    private final AdBorder border;

    RemoveAdClickListener(AdBorder border) {
        this.border = border;
    }

    @Override
    public void onClick(View view) {
        AdManager.fireOnPressRemoveAdButton(border.bannerId);
    }
}

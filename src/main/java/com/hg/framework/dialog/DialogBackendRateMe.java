/*
 * Decides when to ask the user for a rating, using a sorted list of waiting times that grows with
 * each "later". Three values form the state: whether the user has rated, the next allowed time in
 * epoch milliseconds, and the current timeout index. They are kept in the "frameworkData"
 * preferences under "dialog.rateme.*", with properties used only as initial values. The
 * constructor parses the timeouts, falls back to defaults, sorts them, and then loads the state.
 * "Later" moves to the next timeout and saves, while "rate" sets the rated flag, saves and opens
 * the rate URL. Default requests are allowed only when the user has not rated and the saved time
 * has passed.
 */
package com.hg.framework.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DialogBackendRateMe implements DialogBackend {
    private final String name;
    private final boolean debugLogs;
    private final String rateUrl;
    /**
     * Timeouts in seconds, in ascending order after construction and never empty.
     */
    private final ArrayList<Integer> timeouts;
    private volatile boolean hasRated;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis() in checkShowDialog.
     */
    private volatile long nextNotificationTime;
    /**
     * -1 means no timeout has been applied yet; otherwise it is a valid index into timeouts.
     */
    private volatile int timeoutIndex;

    final String title;
    final String message;
    final String rateButton;
    final String laterButton;

    /**
     * Creates a new {@link DialogBackendRateMe} with the given name and properties. The name is used
     * for logging and callbacks.
     * <p>
     * The rate me dialog provides the following properties:
     * <ul>
     * <li>rateme.title</li>
     * <li>rateme.message</li>
     * <li>rateme.rate.button</li>
     * <li>rateme.later.button</li>
     * <li>rateme.url</li>
     * <li>rateme.has.rated</li>
     * <li>rateme.next.notification.time</li>
     * <li>rateme.timeout.index</li>
     * <li>rateme.timeout</li>
     * <li>rateme.debug.logs</li>
     * </ul>
     * <p>
     * The <code>rateme.timeout</code> property denotes the time span until the next rate me dialog
     * is shown. The value must be an integer, denoting minutes. To specify multiple timeouts,
     * separate them with a ";".
     * <p>
     * The properties <code>rateme.has.rated</code>, <code>rateme.timeout.index</code> and
     * <code>rateme.next.notification.time</code> are ignored, if a rate me state already exists in
     * the shared preferences on the device.
     * 
     * @param name
     *            The name of this DialogBackendRateMe instance.
     * @param properties
     *            The properties.
     */
    public DialogBackendRateMe(final String name, final HashMap<String, String> properties) {
        this.name = name;
        this.debugLogs = FrameworkWrapper.getBooleanProperty("rateme.debug.logs", properties, false);
        this.title = FrameworkWrapper.getStringProperty("rateme.title", properties, "");
        this.message = FrameworkWrapper.getStringProperty("rateme.message", properties, "");
        this.rateButton = FrameworkWrapper.getStringProperty("rateme.rate.button", properties, "");
        this.laterButton = FrameworkWrapper.getStringProperty("rateme.later.button", properties, "");
        this.rateUrl = FrameworkWrapper.getStringProperty("rateme.url", properties, null);
        this.timeouts = new ArrayList<Integer>();
        // initialize timeouts
        try {
            // With the property missing, "" splits to a single empty string and Integer.valueOf
            // throws, which selects the defaults. "10;60" gives 600 and 3600 seconds. A single bad
            // entry, as in "10;x", discards the whole list.
            final String[] stringTimes = FrameworkWrapper.getStringProperty("rateme.timeout", properties, "").split(";");
            for (final String str : stringTimes) {
                final Integer time = Integer.valueOf(str) * 60;
                this.timeouts.add(time);
            }
        } catch (final Exception ex) {
            // ensure that the list is empty
            this.timeouts.clear();
        }
        // apply default timeouts (in seconds) if needed
        if (this.timeouts.size() == 0) {
            // Defaults in seconds: 15 minutes, 1 day, 3 days and 7 days.
            this.timeouts.add(900);
            this.timeouts.add(86400);
            this.timeouts.add(259200);
            this.timeouts.add(604800);
        }
        // ensure that all values are in ascending order
        Collections.sort(this.timeouts);
        // loads the current rateme state from the shared preferences
        loadState(properties);
    }

    final void onBackClicked() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendRateMe");
            sb.append('(');
            sb.append(this.name);
            sb.append("): onBackClicked()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // The new time is saved before DialogManager is notified, so a following request already
        // sees the postponed time.
        advanceNotificationTime();
        saveState();
        DialogManager.fireOnDialogButtonPressed(this.name, 1);
    }

    private void loadState(final HashMap<String, String> properties) {
        final SharedPreferences frameworkData = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
        this.hasRated = frameworkData.getBoolean("dialog.rateme.has.rated", false);
        this.nextNotificationTime = frameworkData.getLong("dialog.rateme.next.notification.time", 0);
        this.timeoutIndex = frameworkData.getInt("dialog.rateme.timeout.index", -1);

        // Properties are consulted only when preferences hold no rated flag and no index, that is,
        // when there is no saved state.
        if (!this.hasRated && (this.timeoutIndex == -1)) {
            this.hasRated = FrameworkWrapper.getBooleanProperty("rateme.has.rated", properties, false);
            this.timeoutIndex = FrameworkWrapper.getIntegerProperty("rateme.timeout.index", properties, -1);
            this.nextNotificationTime = FrameworkWrapper.getLongProperty("rateme.next.notification.time", properties, 0);
            // save state, if it's changed
            if (this.hasRated || (this.timeoutIndex != -1) || (this.nextNotificationTime != 0)) {
                saveState();
            }
        }
        // Index -1 advances to 0. With the defaults the next time becomes now plus 900,000 ms,
        // replacing any time given by the properties. This advance is not saved here, so without
        // saved state the first timeout starts again on every construction.
        if (this.timeoutIndex == -1) {
            advanceNotificationTime();
        }
    }

    final void onRateClicked() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendRateMe");
            sb.append('(');
            sb.append(this.name);
            sb.append("): onRatemeClicked()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // The flag is set and saved before the callback and before the rate URL is opened.
        this.hasRated = true;
        saveState();
        DialogManager.fireOnDialogButtonPressed(this.name, 0);
        FrameworkWrapper.openRateMe(this.rateUrl);
    }

    private void saveState() {
        final SharedPreferences frameworkData = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = frameworkData.edit();
        edit.putBoolean("dialog.rateme.has.rated", this.hasRated);
        edit.putLong("dialog.rateme.next.notification.time", this.nextNotificationTime);
        edit.putInt("dialog.rateme.timeout.index", this.timeoutIndex);
        edit.commit();
    }

    /**
     * Walks up the sorted list and stays on the last entry. With the defaults, index 2 becomes 3,
     * giving now plus 604,800,000 ms. From index 3 it clamps back to 3, so every later press waits
     * 7 days again.
     */
    private void advanceNotificationTime() {
        // prolonging the notification time every time
        this.timeoutIndex++;
        // if the last timeout was reached, repeat the last
        // timeout every time
        if (this.timeoutIndex >= this.timeouts.size()) {
            this.timeoutIndex = this.timeouts.size() - 1;
        }
        // 1000L makes the multiplication long. An int product would overflow for timeouts above
        // 2,147,483 seconds, about 24.8 days.
        this.nextNotificationTime = System.currentTimeMillis() + (this.timeouts.get(this.timeoutIndex) * 1000L);
    }

    @Override
    public boolean checkShowDialog(final DialogRequestType requestType) {
        // Switching on a null requestType throws NullPointerException.
        switch (requestType) {
        case DIALOG_REQUEST_TYPE_DEFAULT:
            return !this.hasRated && (System.currentTimeMillis() >= this.nextNotificationTime);
        case DIALOG_REQUEST_TYPE_FORCED:
            return true;
        case DIALOG_REQUEST_TYPE_CUSTOM:
            // Custom requests ignore the waiting time but still stop once the user has rated.
            return !this.hasRated;
        default:
            // Any other request type is always shown.
            return true;
        }
    }

    @Override
    public void dispose() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendRateMe");
            sb.append('(');
            sb.append(this.name);
            sb.append("): dispose()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
    }

    @Override
    public void init() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendRateMe");
            sb.append('(');
            sb.append(this.name);
            sb.append("): init()\n");
            sb.append("    Title: ");
            sb.append(this.title);
            sb.append('\n');
            sb.append("    Message: ");
            sb.append(this.message);
            sb.append('\n');
            sb.append("    Rate Now Button: ");
            sb.append(this.rateButton);
            sb.append('\n');
            sb.append("    Rate Later Button: ");
            sb.append(this.laterButton);
            sb.append('\n');
            sb.append("    Rateme URL: ");
            sb.append(this.rateUrl);
            sb.append('\n');
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
    }

    @Override
    public boolean requestDialog(final DialogRequestType requestType) {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendRateMe");
            sb.append('(');
            sb.append(this.name);
            sb.append("): requestDialog()\n");
            sb.append("    RequestType: ");
            sb.append(requestType);
            sb.append('\n');
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        if (!checkShowDialog(requestType)) {
            return false;
        }
        FrameworkWrapper.getActivity().runOnUiThread(new RateMeDialogTask(this));
        return true;
    }

    @Override
    public void sendDialogButtonPressed(final int dialogButton) {
        // Only 0 counts as rate. Every other index, including invalid ones, is handled as "later",
        // with no error log.
        if (dialogButton == 0) {
            onRateClicked();
        } else {
            onBackClicked();
        }
    }
}

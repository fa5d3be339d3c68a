/*
 * Shows a prompt asking the user to like a page and remembers in shared preferences whether the
 * like button was ever pressed. The constructor reads the texts and the URL and loads the liked
 * flag, taking a stored value over the property. It throws when no URL is configured.
 * requestDialog asks checkShowDialog and, if allowed, posts a FacebookLikeDialogTask to the UI
 * thread. Button presses passed to sendDialogButtonPressed are routed to the like or back handler,
 * and each handler reports to DialogManager under this backend's name. Once liked, only forced
 * requests show the dialog again.
 */
package com.hg.framework.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendFacebookLike implements DialogBackend {
    private final String name;
    private final boolean debugLogs;
    /**
     * Volatile so that a change made by onLikeClicked on one thread is seen by checkShowDialog
     * running on another; it only ever goes from false to true.
     */
    private volatile boolean hasLiked;
    private final String likeUrl;

    /**
     * Package-private so other classes in this package can read the dialog texts; each is the
     * empty string when its property is absent.
     */
    final String title;
    final String message;
    final String backButton;
    final String likeButton;

    /**
     * Creates a new {@link DialogBackendFacebookLike} with the given name and properties. The name
     * is used for logging and callbacks.
     * <p>
     * The facebook like dialog provides the following properties:
     * <ul>
     * <li>facebook.title</li>
     * <li>facebook.message</li>
     * <li>facebook.back.button</li>
     * <li>facebook.like.button</li>
     * <li>facebook.like.url</li>
     * <li>facebook.has.liked</li>
     * <li>facebook.debug.logs</li>
     * </ul>
     * 
     * @param name
     *            The name of this DialogBackendFacebookLike instance.
     * @param properties
     *            The properties.
     */
    public DialogBackendFacebookLike(final String name, final HashMap<String, String> properties) {
        this.name = name;
        this.debugLogs = FrameworkWrapper.getBooleanProperty("facebook.debug.logs", properties, false);
        this.title = FrameworkWrapper.getStringProperty("facebook.title", properties, "");
        this.message = FrameworkWrapper.getStringProperty("facebook.message", properties, "");
        this.backButton = FrameworkWrapper.getStringProperty("facebook.back.button", properties, "");
        this.likeButton = FrameworkWrapper.getStringProperty("facebook.like.button", properties, "");
        // A null default, unlike the empty-string defaults above, marks the URL as missing and
        // triggers the failure below.
        this.likeUrl = FrameworkWrapper.getStringProperty("facebook.like.url", properties, null);
        // Runs before the URL check, so a liked flag given by the properties is already written to
        // preferences even if construction then throws. It also needs
        // FrameworkWrapper.getActivity() to be usable at construction time.
        this.hasLiked = loadHasLiked(properties);
        if (this.likeUrl == null) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendFacebook");
            sb.append('(');
            sb.append(this.name);
            sb.append("): ctor()\n");
            sb.append("    ERROR creating the plugin");
            if (this.likeUrl == null) {
                sb.append("\n    Missing facebook url, use ");
                sb.append("facebook.like.url");
                sb.append(" to set an URL");
            }
            FrameworkWrapper.logError(sb.toString());
            // Logging the details first and then throwing means a backend without a URL is never
            // created.
            throw new IllegalArgumentException("Failed to create DialogBackend-Facebook module: " + this.name);
        }
    }

    /**
     * Reports button 1 and leaves hasLiked unchanged, so default requests keep showing the dialog.
     */
    final void onBackClicked() {
        DialogManager.fireOnDialogButtonPressed(this.name, 1);
    }

    /**
     * Saves the has liked flag to the shared preferences.
     * 
     * @param hasLiked
     *            The has liked flag.
     */
    private void saveHasLiked(final boolean hasLiked) {
        // Uses the same "frameworkData" preferences file as loadHasLiked. commit writes
        // synchronously, so the flag is stored before the caller continues.
        final SharedPreferences frameworkData = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = frameworkData.edit();
        editor.putBoolean("dialog.facebook.has.liked", hasLiked);
        editor.commit();
    }

    /**
     * A stored true always wins. A stored false falls back to the "facebook.has.liked" property. A
     * property value of true is written back, so later launches keep it even if the property is
     * removed.
     */
    private boolean loadHasLiked(final HashMap<String, String> properties) {
        final SharedPreferences frameworkData = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
        boolean hasLiked = frameworkData.getBoolean("dialog.facebook.has.liked", false);
        if (!hasLiked) {
            hasLiked = FrameworkWrapper.getBooleanProperty("facebook.has.liked", properties, false);
            // persist a liked state that was given by the properties
            if (hasLiked) {
                saveHasLiked(hasLiked);
            }
        }
        return hasLiked;
    }

    final void onLikeClicked() {
        // Writes to preferences only on the first like; repeated presses just reopen the URL.
        if (!this.hasLiked) {
            this.hasLiked = true;
            saveHasLiked(this.hasLiked);
        }
        // The URL is opened before DialogManager is told that button 0 was pressed.
        FrameworkWrapper.openURL(this.likeUrl);
        DialogManager.fireOnDialogButtonPressed(this.name, 0);
    }

    @Override
    public boolean checkShowDialog(final DialogRequestType requestType) {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendFacebook");
            sb.append('(');
            sb.append(this.name);
            sb.append("): checkShowDialog()\n");
            sb.append("    RequestType: ");
            sb.append(requestType);
            sb.append('\n');
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // Forced requests bypass the liked state entirely.
        if (requestType == DialogRequestType.DIALOG_REQUEST_TYPE_FORCED) {
            return true;
        }
        // Every other request type is shown only until the user has liked.
        return !this.hasLiked;
    }

    @Override
    public void dispose() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendFacebook");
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
            sb.append("DialogBackendFacebook");
            sb.append('(');
            sb.append(this.name);
            sb.append("): init()\n");
            sb.append("    Title: ");
            sb.append(this.title);
            sb.append('\n');
            sb.append("    Message: ");
            sb.append(this.message);
            sb.append('\n');
            sb.append("    Back Button: ");
            sb.append(this.backButton);
            sb.append('\n');
            sb.append("    Like Button: ");
            sb.append(this.likeButton);
            sb.append('\n');
            sb.append("    Like URL: ");
            sb.append(this.likeUrl);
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
            sb.append("DialogBackendFacebook");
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
        // Reuses the same decision as checkShowDialog, so a refusal here means no task is posted.
        if (!checkShowDialog(requestType)) {
            return false;
        }
        // The dialog is built on the UI thread. Returning true only means the task was scheduled,
        // not that the dialog is already visible.
        FrameworkWrapper.getActivity().runOnUiThread(new FacebookLikeDialogTask(this));
        return true;
    }

    @Override
    public void sendDialogButtonPressed(final int dialogButton) {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendFacebook");
            sb.append('(');
            sb.append(this.name);
            sb.append("): sendDialogButtonPressed()\n");
            sb.append("    Button: ");
            sb.append(dialogButton);
            sb.append('\n');
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // Index 0 is like and 1 is back. Any other index is only logged and no DialogManager
        // callback fires.
        if (dialogButton == 0) {
            onLikeClicked();
        } else if (dialogButton == 1) {
            onBackClicked();
        } else {
            FrameworkWrapper.logError("DialogBackendFacebook: Invalid Button Number: " + dialogButton);
        }
    }
}

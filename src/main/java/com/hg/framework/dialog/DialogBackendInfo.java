/*
 * Shows an information dialog with a back button and an optional policy button that opens a
 * configured URL. The constructor reads texts and flags from the properties and throws if
 * "info.policy.url" is absent. It requires this URL even when the policy button is disabled.
 * checkShowDialog keeps no state and always allows the dialog, so each requestDialog posts an
 * InfoDialogTask to the UI thread. sendDialogButtonPressed maps incoming indices to the policy or
 * back handler depending on policyDisabled. The handlers report fixed indices to DialogManager.
 */
package com.hg.framework.dialog;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendInfo implements DialogBackend {
    private final String name;
    private final boolean debugLogs;
    private final String policyUrl;

    final String title;
    final String message;
    final String backButton;
    final String policyButton;
    /**
     * Decides the button layout: when true there is no policy button, and the back button moves to
     * index 0 in sendDialogButtonPressed.
     */
    final boolean policyDisabled;

    /**
     * Creates a new {@link DialogBackendInfo} with the given name and properties. The name is used
     * for logging and callbacks.
     * <p>
     * The info dialog provides the following properties:
     * <ul>
     * <li>info.title</li>
     * <li>info.message</li>
     * <li>info.back.button</li>
     * <li>info.policy.button</li>
     * <li>info.policy.url</li>
     * <li>info.disable.policy</li>
     * <li>info.debug.logs</li>
     * </ul>
     * 
     * @param name
     *            The name of this DialogBackendInfo instance.
     * @param properties
     *            The properties.
     */
    public DialogBackendInfo(final String name, final HashMap<String, String> properties) {
        this.name = name;
        this.debugLogs = FrameworkWrapper.getBooleanProperty("info.debug.logs", properties, false);
        this.title = FrameworkWrapper.getStringProperty("info.title", properties, "");
        this.message = FrameworkWrapper.getStringProperty("info.message", properties, "");
        this.backButton = FrameworkWrapper.getStringProperty("info.back.button", properties, "");
        this.policyButton = FrameworkWrapper.getStringProperty("info.policy.button", properties, "");
        this.policyDisabled = FrameworkWrapper.getBooleanProperty("info.disable.policy", properties, false);
        // Checked below regardless of policyDisabled, so a URL must be configured even for a
        // dialog without a policy button.
        this.policyUrl = FrameworkWrapper.getStringProperty("info.policy.url", properties, null);
        if (this.policyUrl == null) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendInfo");
            sb.append('(');
            sb.append(this.name);
            sb.append("): ctor()\n");
            sb.append("    ERROR creating the plugin");
            if (this.policyUrl == null) {
                sb.append("\n    Missing policy url, use ");
                sb.append("info.policy.url");
                sb.append(" to set an URL");
            }
            FrameworkWrapper.logError(sb.toString());
            // Thrown after logging, so construction fails and no backend exists for this name.
            throw new IllegalArgumentException("Failed to create DialogBackend-Info module: " + this.name);
        }
    }

    final void onBackClicked() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendInfo");
            sb.append('(');
            sb.append(this.name);
            sb.append("): onBackClicked()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // Always reports index 1, even when the policy button is disabled and the press arrived as
        // index 0.
        DialogManager.fireOnDialogButtonPressed(this.name, 1);
    }

    final void onPolicyClicked() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendInfo");
            sb.append('(');
            sb.append(this.name);
            sb.append("): onPolicyClicked()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // Opens the policy page before reporting button 0 to DialogManager.
        FrameworkWrapper.openURL(this.policyUrl);
        DialogManager.fireOnDialogButtonPressed(this.name, 0);
    }

    @Override
    public boolean checkShowDialog(final DialogRequestType requestType) {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendInfo");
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
        // The info dialog has no shown or dismissed state, so every request type, including the
        // default one, is allowed.
        return true;
    }

    @Override
    public void dispose() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendInfo");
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
            sb.append("DialogBackendInfo");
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
            sb.append("    Policy Button: ");
            sb.append(this.policyButton);
            sb.append('\n');
            sb.append("    Policy URL: ");
            sb.append(this.policyUrl);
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
            sb.append("DialogBackendInfo");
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
        // The return value only says the task was posted; the dialog itself appears later on the
        // UI thread.
        FrameworkWrapper.getActivity().runOnUiThread(new InfoDialogTask(this));
        return true;
    }

    @Override
    public void sendDialogButtonPressed(final int dialogButton) {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendInfo");
            sb.append('(');
            sb.append(this.name);
            sb.append("): checkShowDialog()\n");
            sb.append("    Button: ");
            sb.append(dialogButton);
            sb.append('\n');
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // without a policy button the back button is the first one
        final int backButtonIndex = this.policyDisabled ? 0 : 1;
        // -1 marks the policy button as absent. Enabled: 0 goes to policy, 1 to back. Disabled: 0
        // goes to back, and 1 is logged as invalid.
        final int policyButtonIndex = this.policyDisabled ? -1 : 0;
        if (dialogButton == policyButtonIndex) {
            onPolicyClicked();
        } else if (dialogButton == backButtonIndex) {
            onBackClicked();
        } else {
            // Unknown indices are only logged; DialogManager is not notified.
            FrameworkWrapper.logError("Invalid Button Number: " + dialogButton);
        }
    }
}

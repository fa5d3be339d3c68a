/*
 * Shows a dialog that offers one store item and hands the purchase to BillingManager. The
 * constructor requires both "purchase.store.item" and "purchase.store.module", and reports every
 * missing one before throwing. checkShowDialog asks BillingManager whether the item is already
 * purchased, and it does so for every request type. requestDialog posts a PurchaseItemDialogTask
 * to the UI thread only when that check passes. In sendDialogButtonPressed, incoming 0 is the
 * store button and 1 is back. The handlers report these to DialogManager the other way round: the
 * store handler reports 1 and the back handler reports 0.
 */
package com.hg.framework.dialog;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendPurchaseItem implements DialogBackend {
    private final String name;
    private final boolean debugLogs;
    private final String storeItem;
    private final String storeModule;

    final String title;
    final String message;
    final String backButton;
    final String storeButton;

    /**
     * Creates a new {@link DialogBackendPurchaseItem} with the given name and properties. The name
     * is used for logging and callbacks.
     * <p>
     * The purchase item dialog provides the following properties:
     * <ul>
     * <li>purchase.title</li>
     * <li>purchase.message</li>
     * <li>purchase.back.button</li>
     * <li>purchase.store.button</li>
     * <li>purchase.store.item</li>
     * <li>purchase.store.module</li>
     * <li>purchase.debug.logs</li>
     * </ul>
     * 
     * @param name
     *            The name of this DialogBackendPurchaseItem instance.
     * @param properties
     *            The properties.
     */
    public DialogBackendPurchaseItem(final String name, final HashMap<String, String> properties) {
        this.name = name;
        this.debugLogs = FrameworkWrapper.getBooleanProperty("purchase.debug.logs", properties, false);
        this.title = FrameworkWrapper.getStringProperty("purchase.title", properties, "");
        this.message = FrameworkWrapper.getStringProperty("purchase.message", properties, "");
        this.backButton = FrameworkWrapper.getStringProperty("purchase.back.button", properties, "");
        this.storeButton = FrameworkWrapper.getStringProperty("purchase.store.button", properties, "");
        this.storeItem = FrameworkWrapper.getStringProperty("purchase.store.item", properties, null);
        this.storeModule = FrameworkWrapper.getStringProperty("purchase.store.module", properties, null);
        // Both identifiers are needed to address the item in BillingManager. If, for example, only
        // the module is missing, the log gets one extra line naming "purchase.store.module".
        if ((this.storeItem == null) || (this.storeModule == null)) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendPurchaseItem");
            sb.append('(');
            sb.append(this.name);
            sb.append("): ctor()\n");
            sb.append("    ERROR creating the plugin");
            if (this.storeItem == null) {
                sb.append("\n    Missing item identifier use ");
                sb.append("purchase.store.item");
                sb.append(" to set an item");
            }
            if (this.storeModule == null) {
                sb.append("\n    Missing store module use ");
                sb.append("purchase.store.module");
                sb.append(" to set a store module");
            }
            FrameworkWrapper.logError(sb.toString());
            // Thrown after logging, so no backend exists without both store identifiers.
            throw new IllegalArgumentException("Failed to create DialogBackend-PurchaseItem module: " + this.name);
        }
    }

    final void onBackClicked() {
        // Reports index 0 even though this handler is reached by incoming button 1.
        DialogManager.fireOnDialogButtonPressed(this.name, 0);
    }

    final void onStoreClicked() {
        // DialogManager is notified first; the purchase request to BillingManager follows with the
        // module and item read at construction.
        DialogManager.fireOnDialogButtonPressed(this.name, 1);
        BillingManager.requestPurchase(this.storeModule, this.storeItem);
    }

    @Override
    public boolean checkShowDialog(final DialogRequestType requestType) {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendPurchaseItem");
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
        // The request type is ignored, so once BillingManager reports the item as purchased, even
        // forced requests are refused.
        return !BillingManager.isItemPurchased(this.storeModule, this.storeItem);
    }

    @Override
    public void dispose() {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendPurchaseItem");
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
            sb.append("DialogBackendPurchaseItem");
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
            sb.append("    Store Button: ");
            sb.append(this.storeButton);
            sb.append('\n');
            sb.append("    Store Item: ");
            sb.append(this.storeItem);
            sb.append('\n');
            sb.append("    Store Module: ");
            sb.append(this.storeModule);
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
            sb.append("DialogBackendPurchaseItem");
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
        // Returning true means the task was posted, not that the dialog is already shown.
        FrameworkWrapper.getActivity().runOnUiThread(new PurchaseItemDialogTask(this));
        return true;
    }

    @Override
    public void sendDialogButtonPressed(final int dialogButton) {
        if (this.debugLogs) {
            final StringBuffer sb = new StringBuffer();
            sb.append("DialogBackendPurchaseItem");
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
        // Incoming 0 is the store button and 1 is back; other indices are only logged.
        if (dialogButton == 0) {
            onStoreClicked();
        } else if (dialogButton == 1) {
            onBackClicked();
        } else {
            FrameworkWrapper.logError("Invalid Button Number: " + dialogButton);
        }
    }
}

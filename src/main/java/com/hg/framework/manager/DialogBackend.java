/*
 * Contract a dialog backend implements; DialogManager calls checkShowDialog and requestDialog
 * directly, and the other methods through posted tasks.
 */
package com.hg.framework.manager;

public interface DialogBackend
{
	public void init();
	public void dispose();
	public boolean checkShowDialog(DialogRequestType requestType);
	public boolean requestDialog(DialogRequestType requestType);
	public void sendDialogButtonPressed(int dialogButton);
}

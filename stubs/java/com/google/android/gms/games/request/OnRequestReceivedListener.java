// Stand-in for the Play Games request listener (the Play services SDK is not available here).
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener
{
	void onRequestReceived(GameRequest request);

	void onRequestRemoved(String requestId);
}

// Stand-in for Play services' result callback (the Play services SDK is not available here).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result>
{
	void onResult(R result);
}

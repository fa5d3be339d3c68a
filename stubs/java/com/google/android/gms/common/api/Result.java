// Stand-in for Play services' result type (the Play services SDK is not available here).
package com.google.android.gms.common.api;

public interface Result
{
	Status getStatus();
}

// Stand-in for the Fyber SDK's ad format: the offer wall is the one used here.
package com.fyber.ads;

public enum AdFormat
{
	OFFER_WALL
}

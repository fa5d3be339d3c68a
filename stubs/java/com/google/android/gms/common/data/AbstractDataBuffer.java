// Stand-in for Play services' data buffer (the Play services SDK is not available here): a list
// of what the server answered.
package com.google.android.gms.common.data;

import java.util.List;

public class AbstractDataBuffer<T>
{
	private final List<T> mItems;

	public AbstractDataBuffer(List<T> items)
	{
		mItems = items;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public T get(int position)
	{
		return mItems.get(position);
	}

	/** Holds no native memory here, so there is nothing to release. */
	public void close()
	{
	}
}

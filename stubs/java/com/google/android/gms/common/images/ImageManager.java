// Stand-in for Play services' image manager (the Play services SDK is not available here): reads
// the image through the content resolver and hands the drawable (null on failure) over later on
// the main thread.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class ImageManager
{
	public interface OnImageLoadedListener
	{
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context mContext;

	private ImageManager(Context context)
	{
		mContext = context;
	}

	public static ImageManager create(Context context)
	{
		return new ImageManager(context);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri)
	{
		Drawable drawable = null;
		try
		{
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null)
				drawable = new BitmapDrawable(mContext.getResources(), bitmap);
		}
		catch (Exception e)
		{
			drawable = null;
		}
		final Drawable loaded = drawable;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onImageLoaded(uri, loaded, true);
			}
		});
	}
}

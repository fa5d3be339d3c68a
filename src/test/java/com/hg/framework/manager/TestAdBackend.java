package com.hg.framework.manager;

import android.graphics.Point;
import android.view.View;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * A small ad backend for tests and scripts. Its ad is a coloured view inside an AdBorder, so what
 * the manager asks of it can be seen. Properties: width, height (dp), align, background, padding,
 * clickurl, removeads. setFill(id, false) makes that id's requests fail with no fill.
 */
public class TestAdBackend implements AdBackend
{
	private static final HashSet<String> noFill = new HashSet<String>();

	private final String id;
	private final HashMap<String, String> properties;
	private final Point size;
	private AdBorder border;

	public TestAdBackend(String id, HashMap<String, String> properties)
	{
		this.id = id;
		this.properties = properties;
		size = new Point(FrameworkWrapper.getIntegerProperty("width", properties, 320), FrameworkWrapper.getIntegerProperty("height", properties, 50));
	}

	public static void setFill(String id, boolean fill)
	{
		if (fill)
			noFill.remove(id);
		else
			noFill.add(id);
	}

	private void log(String call)
	{
		FrameworkWrapper.logDebug("TestAdBackend(" + id + "): " + call);
	}

	@Override
	public void init()
	{
		// AdBorder scales size to pixels in place.
		border = new AdBorder(FrameworkWrapper.getActivity(), size, FrameworkWrapper.getStringProperty("align", properties, "bottom"),
				FrameworkWrapper.getStringProperty("background", properties, "0xFF000000"), FrameworkWrapper.getIntegerProperty("padding", properties, 0),
				FrameworkWrapper.getStringProperty("clickurl", properties, null), id, FrameworkWrapper.getBooleanProperty("removeads", properties, true), false);
		log("init " + size.x + "x" + size.y);
	}

	@Override
	public void dispose()
	{
		log("dispose");
		border.removeFromSuperView();
	}

	@Override
	public void requestAd()
	{
		log("requestAd");
		if (noFill.contains(id))
		{
			border.setAdView(null);
			border.adFailed();
			AdManager.fireOnRequestAdFailure(id, AdError.AD_ERROR_NO_FILL);
		}
		else
		{
			View ad = new View(FrameworkWrapper.getActivity());
			ad.setBackgroundColor(0xFF3366CC);
			border.setAdView(ad);
			border.adReceived();
			AdManager.fireOnRequestAdSuccess(id);
		}
	}

	@Override
	public void setAdVisibility(boolean visible)
	{
		log("setAdVisibility " + visible);
		border.setVisible(visible);
	}

	@Override
	public void startRemoveAdButtonAnimation()
	{
		log("startRemoveAdButtonAnimation");
		border.startRemoveAdButtonAnimation();
	}

	@Override
	public void stopRemoveAdButtonAnimation(boolean hide)
	{
		log("stopRemoveAdButtonAnimation " + hide);
		border.stopRemoveAdButtonAnimation(!hide);
	}

	@Override
	public int getAdWidth()
	{
		return size.x;
	}

	@Override
	public int getAdHeight()
	{
		return size.y;
	}
}

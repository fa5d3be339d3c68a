/*
 * Runnable that requests an image for a player identifier and URL from its social gaming backend,
 * turning the int type into an ImageRequestType by ordinal.
 */
package com.hg.framework.manager;

class RequestImageTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String identifier;
	private final int imageType;
	private final String url;

	RequestImageTask(SocialGamingBackend backend, String identifier, int imageType, String url)
	{
		this.backend = backend;
		this.identifier = identifier;
		this.imageType = imageType;
		this.url = url;
	}

	@Override
	public void run()
	{
		// An imageType outside the enum's range throws ArrayIndexOutOfBoundsException here.
		backend.requestImage(identifier, SocialGamingManager.ImageRequestType.values()[imageType], url);
	}
}

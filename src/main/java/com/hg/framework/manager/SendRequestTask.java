/*
 * Runnable that sends a social gaming request with payload bytes, icon image bytes and a message.
 */
package com.hg.framework.manager;

class SendRequestTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final int type;
	private final byte[] payload;
	private final byte[] imageData;
	private final String message;

	SendRequestTask(SocialGamingBackend backend, int type, byte[] payload, byte[] imageData, String message)
	{
		this.backend = backend;
		this.type = type;
		this.payload = payload;
		this.imageData = imageData;
		this.message = message;
	}

	@Override
	public void run()
	{
		// type is used as a RequestType ordinal; a value outside its range throws
		// ArrayIndexOutOfBoundsException.
		backend.sendRequest(SocialGamingRequest.RequestType.values()[type], payload, imageData, message);
	}
}

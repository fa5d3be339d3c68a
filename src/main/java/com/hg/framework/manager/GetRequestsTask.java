package com.hg.framework.manager;

class GetRequestsTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final boolean unassignedAndroidTVController;

	GetRequestsTask(SocialGamingBackend backend, boolean unassignedAndroidTVController)
	{
		this.backend = backend;
		this.unassignedAndroidTVController = unassignedAndroidTVController;
	}

	@Override
	public void run()
	{
		backend.getRequests(unassignedAndroidTVController);
	}
}

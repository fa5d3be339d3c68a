/*
 * Plain holder for one achievement's state; the constructor stores the four values as given, so
 * how current progress, total progress and isUnlocked relate is up to the caller.
 */
package com.hg.framework.manager;

public class SocialGamingAchievement
{
	public String achievementIdentifier;
	public int currentProgress;
	public int totalProgress;
	public boolean isUnlocked;

	public SocialGamingAchievement(String achievementIdentifier, int currentProgress, int totalProgress, boolean isUnlocked)
	{
		this.achievementIdentifier = achievementIdentifier;
		this.currentProgress = currentProgress;
		this.totalProgress = totalProgress;
		this.isUnlocked = isUnlocked;
	}
}

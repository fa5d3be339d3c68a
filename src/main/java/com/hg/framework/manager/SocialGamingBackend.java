/*
 * Contract a social gaming provider implements: sign-in, achievements, leaderboards, quests,
 * requests and player images. Every method returns void, so results have to reach callers by some
 * route other than the return value. Runnables in this package such as LoginTask and SendScoreTask
 * each wrap one of these calls.
 */
package com.hg.framework.manager;

public interface SocialGamingBackend
{
	public void init();
	public void dispose();
	public void login();
	public void logout();
	public void requestAchievements();
	public void showAchievements();
	public void unlockAchievement(String achievementId, boolean forceUnlock);
	/**
	 * steps counts progress out of totalsteps; SetAchievementProgressTask passes 100 as the total.
	 */
	public void setAchievementProgress(String achievementId, int steps, int totalsteps, boolean forceSend);
	public void sendScore(String scoreId, long score);
	public void requestScores(String scoreId, SocialGamingScore.Context context, SocialGamingScore.Timescope timespan, boolean includePlayerInList);
	public void showLeaderboard(String scoreId, SocialGamingScore.Context context, SocialGamingScore.Timescope timespan);
	public void loadQuests();
	public void showQuests(String questId);
	public void sendQuestEvent(String eventId, int increment);
	public void acceptQuest(String questId);
	public void claimQuest(String questId, String milestoneId);
	public void getRequests(boolean reload);
	public void sendRequest(SocialGamingRequest.RequestType type, byte[] data, byte[] contentIconData, String message);
	public void acceptRequest(String requestId);
	public void dismissRequest(String requestId);
	public void showRequests();
	public void requestImage(String playerId, SocialGamingManager.ImageRequestType type, String imageUrl);
}

package com.hg.android.cocos2dx.hgutil;

import android.net.Uri;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ScoreHelper {
	
	private GameHelper helper;
	private HashMap<String, String> leaderboardMappings;
	
	public ScoreHelper() {
		leaderboardMappings = new HashMap<String, String>();
	}
	
	public void setGameHelper(GameHelper helper) {
		this.helper = helper;
	}
		
	/**
	 * Sets the leaderboard mapping. This is only a mapping of leaderboard IDs to be able to use other leaderboards for the ranking.
	 * 
	 * We scan each backend entry for a leaderboard mapping. The mapping would be:<br>
	 *  [leaderboard ID] -> [ID of real leaderboard]
	 *  
	 * @param moduleIdentifier
	 * @param backendData
	 */
	public void generateScoreMappings(String moduleIdentifier, HashMap<String, String> backendData) {
		Set<String> backendKeys = backendData.keySet();
		final String SPECIAL_LEADERBOARD_KEY_WORD = "googleplay.map.leaderboard.";
		for (String key : backendKeys) {
			if (key.contains(SPECIAL_LEADERBOARD_KEY_WORD)) {
				//This is a mapping for a leaderboard
				final int keyWordLen = SPECIAL_LEADERBOARD_KEY_WORD.length();
				final int identifierStartIndex = key.indexOf(SPECIAL_LEADERBOARD_KEY_WORD);
				final String mappedLeaderboardIndentifier = moduleIdentifier + "." + key.substring(identifierStartIndex);
				final String mappedLeaderboard = (String)Utility.getStringProperty(mappedLeaderboardIndentifier, backendData, true, null);
				if (mappedLeaderboard != null) {
					//We have a mapping - create mapping
					final String originalLeaderboard = key.substring(identifierStartIndex + keyWordLen);
					leaderboardMappings.put(originalLeaderboard, mappedLeaderboard);
				}
			}
		}
	}
	
	/**
	 * Sends a score.
	 * @param moduleIdentifier
	 * @param boardId The leaderboard ID that should be used.
	 * @param points The current score that should be submitted
	 */
	public void sendScore(String moduleIdentifier, String boardId, long points) {
	
		final String mappedLeaderboardId = getMappedLeaderboardId(boardId);
		
		helper.getGamesClient().submitScore(mappedLeaderboardId, points);
		
		//Fire callback
		SocialGamingManager.fireOnScoreSubmitted(moduleIdentifier, boardId, points, false);
		
	}
	
	public void requestScores(final String moduleIdentifier, final String leaderboardId, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope timeScope, boolean includePlayerInList) {
		final String mappedLeaderboardId = getMappedLeaderboardId(leaderboardId);
		
		// collection: 1 = social, 0 = public
		int ctx;
		switch (leaderboardContext) {
		case Leaderboard_Context_UserOnly:
		case Leaderboard_Context_Friends:
			ctx = 1;
			break;
		default:
			ctx = 0;
			break;
		}
		
		// time span: 0 = daily, 1 = weekly, 2 = all time
		int scope;
		switch (timeScope) {
		case Leaderboard_TimeScope_Day:
			scope = 0;
			break;
		case Leaderboard_TimeScope_Week:
			scope = 1;
			break;
		default:
			scope = 2;
			break;
		}
		
		GamesClient gc = helper.getGamesClient();
		int pageSize = 25;
		OnLeaderboardScoresLoadedListener listener = new OnScoreboardLoadedListener(moduleIdentifier, leaderboardId, gc.getCurrentPlayerId(),
				gc.getCurrentPlayer().getDisplayName(), includePlayerInList);
		
		gc.loadPlayerCenteredScores(listener, mappedLeaderboardId, scope, ctx, pageSize);
	}
	
	private class OnScoreboardLoadedListener implements OnLeaderboardScoresLoadedListener {

		private String playerIdentifier, playerName, leaderboardIdentifier, moduleIdentifier;
		private boolean includePlayer;
		
		public OnScoreboardLoadedListener(String moduleIdentifier, String leaderboardId, String playerIdentifier, String playerName, boolean includePlayer) {
			this.playerIdentifier = playerIdentifier;
			this.playerName = playerName;
			this.leaderboardIdentifier = leaderboardId;
			this.includePlayer = includePlayer;
			this.moduleIdentifier = moduleIdentifier;
		}
		
		@Override
		public void onLeaderboardScoresLoaded(int statusCode, Leaderboard leaderboard,
				LeaderboardScoreBuffer scores) {
			boolean foundPlayer = false;
			
			if (statusCode == GamesClient.STATUS_OK) {
			
				int scoreCount = scores.getCount();
				ArrayList<SocialGamingScore> scoreList = new ArrayList<SocialGamingScore>(scoreCount);
				SocialGamingScore s;
					
				for (int i = 0; i < scoreCount; i++) {
					LeaderboardScore sc = scores.get(i);
					
					boolean isPlayerScore = playerIdentifier.equals(sc.getScoreHolder().getPlayerId());
					if (includePlayer || !isPlayerScore) {
						if (isPlayerScore)
							foundPlayer = true;
						
						Uri uri = sc.getScoreHolderIconImageUri();
						String uriAsString = "";
						if (uri != null)
							uriAsString = uri.toString();
						SocialGamingManager.createPlayer(sc.getScoreHolder().getPlayerId(), sc.getScoreHolder().getDisplayName(), uriAsString);
						s = new SocialGamingScore(sc.getScoreHolder().getPlayerId(), 
								sc.getScoreHolder().getDisplayName(),
								sc.getRawScore());
						scoreList.add(s);
					}
				}
				
				if (!foundPlayer && includePlayer) {
					//The current player has no score on his current leaderboard via google play. We add at this point in any case a 0 Score so the player appears in the list
					s = new SocialGamingScore(playerIdentifier, playerName, 0L);
					scoreList.add(s);
				}
					
				scores.close();
				
				SocialGamingManager.fireOnReceivedScores(moduleIdentifier, leaderboardIdentifier, scoreList);
			} else {
				SocialGamingManager.fireOnFailedToReceiveScores(moduleIdentifier, leaderboardIdentifier);
				
				if (scores != null)
					scores.close();
			}
			
		}
		
	}
	
	public void showLeaderboard(String moduleIdentifier, String boardId, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope timeScope) {
		final String mappedLeaderboardId = getMappedLeaderboardId(boardId);
		if (boardId != null && !"".equals(boardId)) {
			Cocos2dxActivity.getInstance().startActivityForResult(helper.getGamesClient().getLeaderboardIntent(mappedLeaderboardId), GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
		} else {
			Cocos2dxActivity.getInstance().startActivityForResult(helper.getGamesClient().getAllLeaderboardsIntent(), GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
		}
	}
	
	/**
	 * Gets the mapped leaderboard ID.
	 * @param originalLeaderboardId
	 * @return reference to the value on the same key, if existing, originalLeaderboardId is returned otherwise
	 */
	private String getMappedLeaderboardId(String originalLeaderboardId) {
		String mappedLeaderboard = leaderboardMappings.get(originalLeaderboardId);
		if (mappedLeaderboard != null) {
			return mappedLeaderboard;
		} else {
			//no mapping - return original ID
			return originalLeaderboardId;
		}
	}
	
	/**
	 * Reverse lookup of leaderboardIDs from mapped to original leaderboard string ID.
	 * @param mappedLeaderboardId
	 * @return the original ID, or mappedLeaderboardId if no mapping matches
	 */
	private String getOriginalLeaderboardId(String mappedLeaderboardId) {
		Set<String> keys = leaderboardMappings.keySet();
		
		for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
			String s = i.next();
			
			if (leaderboardMappings.get(s).equals(mappedLeaderboardId)) {
				return s;
			}
		}
		
		return mappedLeaderboardId;
	}
	
}

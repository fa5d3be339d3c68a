package com.hg.framework;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ScoreHelper {
	
	private SocialGamingBackendGooglePlay mBackend;
	private HashMap<String, String> leaderboardMappings;
	
	/**
	 * Sets the leaderboard mapping. This is only a mapping of leaderboard IDs to be able to use other leaderboards for the ranking.
	 * 
	 * We scan each backend entry for a leaderboard mapping. The mapping would be:<br>
	 *  [leaderboard ID] -> [ID of real leaderboard]
	 *  
	 * @param backend
	 * @param backendData
	 * @param enableDebugLogs
	 */
	public ScoreHelper(SocialGamingBackendGooglePlay backend, HashMap<String, String> backendData, boolean enableDebugLogs) {
		mBackend = backend;
		leaderboardMappings = new HashMap<String, String>();
		Set<String> backendKeys = backendData.keySet();
		final String SPECIAL_LEADERBOARD_KEY_WORD = "googleplay.map.leaderboard.";
		for (String key : backendKeys) {
			if (key.contains(SPECIAL_LEADERBOARD_KEY_WORD)) {
				//This is a mapping for a leaderboard
				final int keyWordLen = SPECIAL_LEADERBOARD_KEY_WORD.length();
				final int identifierStartIndex = key.indexOf(SPECIAL_LEADERBOARD_KEY_WORD);
				final String mappedLeaderboard = FrameworkWrapper.getStringProperty(key.substring(identifierStartIndex), backendData, null);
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
	 * @param boardId The leaderboard ID that should be used.
	 * @param points The current score that should be submitted
	 */
	public void sendScore(String boardId, long points) {
	
		final String mappedLeaderboardId = getMappedLeaderboardId(boardId);
		
		Games.Leaderboards.submitScore(mBackend.getApiClient(), mappedLeaderboardId, points);
		
		//Fire callback
		SocialGamingManager.fireOnScoreSubmitted(mBackend.getModuleIdentifier(), boardId, points);
		
	}
	
	public void requestScores(final String leaderboardId, SocialGamingScore.Context leaderboardContext, SocialGamingScore.Timescope timeScope, boolean includePlayerInList) {
		final String mappedLeaderboardId = getMappedLeaderboardId(leaderboardId);
		
		// collection: 1 = social, 0 = public
		int ctx;
		switch (leaderboardContext) {
		case USER_ONLY:
		case FRIENDS:
			ctx = LeaderboardVariant.COLLECTION_SOCIAL;
			break;
		default:
			ctx = LeaderboardVariant.COLLECTION_PUBLIC;
			break;
		}
		
		// time span: 0 = daily, 1 = weekly, 2 = all time
		int scope;
		switch (timeScope) {
		case DAY:
			scope = LeaderboardVariant.TIME_SPAN_DAILY;
			break;
		case WEEK:
			scope = LeaderboardVariant.TIME_SPAN_WEEKLY;
			break;
		default:
			scope = LeaderboardVariant.TIME_SPAN_ALL_TIME;
			break;
		}
		
		GoogleApiClient gc = mBackend.getApiClient();
		int pageSize = 25;
		ResultCallback<Leaderboards.LoadScoresResult> listener = new OnScoreboardLoadedListener(leaderboardId, Games.Players.getCurrentPlayerId(gc),
				Games.Players.getCurrentPlayer(gc).getDisplayName(), includePlayerInList);
		
		Games.Leaderboards.loadPlayerCenteredScores(gc, mappedLeaderboardId, scope, ctx, pageSize).setResultCallback(listener);
	}
	
	private class OnScoreboardLoadedListener implements ResultCallback<Leaderboards.LoadScoresResult> {

		private String playerIdentifier, playerName, leaderboardIdentifier;
		private boolean includePlayer;
		
		public OnScoreboardLoadedListener(String leaderboardId, String playerIdentifier, String playerName, boolean includePlayer) {
			this.playerIdentifier = playerIdentifier;
			this.playerName = playerName;
			this.leaderboardIdentifier = leaderboardId;
			this.includePlayer = includePlayer;
		}
		
		@Override
		public void onResult(Leaderboards.LoadScoresResult result) {
			final int statusCode = result.getStatus().getStatusCode();
			final LeaderboardScoreBuffer scores = result.getScores();
			boolean foundPlayer = false;
			
			if (statusCode == GamesStatusCodes.STATUS_OK) {
			
				int scoreCount = scores.getCount();
				ArrayList<SocialGamingScore> scoreList = new ArrayList<SocialGamingScore>(scoreCount);
				SocialGamingScore s;
					
				for (int i = 0; i < scoreCount; i++) {
					LeaderboardScore sc = scores.get(i);
					
					boolean isPlayerScore = playerIdentifier.equals(sc.getScoreHolder().getPlayerId());
					if (includePlayer || !isPlayerScore) {
						if (isPlayerScore)
							foundPlayer = true;
						
						mBackend.createNativePlayer(sc.getScoreHolder());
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
				
				SocialGamingManager.fireOnScoresReceived(mBackend.getModuleIdentifier(), leaderboardIdentifier, scoreList);
			} else {
				SocialGamingManager.fireOnFailedToReceiveScores(mBackend.getModuleIdentifier(), leaderboardIdentifier);
				
				if (scores != null)
					scores.close();
			}
			
		}
		
	}
	
	public void showLeaderboard(String boardId, SocialGamingScore.Context leaderboardContext, SocialGamingScore.Timescope timeScope) {
		final String mappedLeaderboardId = getMappedLeaderboardId(boardId);
		if (boardId != null && !"".equals(boardId)) {
			FrameworkWrapper.getActivity().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mBackend.getApiClient(), mappedLeaderboardId), GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
		} else {
			FrameworkWrapper.getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mBackend.getApiClient()), GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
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

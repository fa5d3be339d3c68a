/*
 * Mirrors the signed-in player's Google Play Games achievements into a local cache and routes the
 * game's achievement calls through it. The constructor builds a map from game-side ids to Google
 * ids out of the properties. The first request or progress call starts one asynchronous load, and
 * calls made before that load succeeds are queued and replayed in order afterwards. Once loaded,
 * progress calls are checked against the cached state, so Google is only sent an unlock or a step
 * count when the achievement is not yet unlocked and the new progress goes further, and the
 * manager is told of each submission and unlock.
 */
package com.hg.framework;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.hg.framework.manager.SocialGamingAchievement;
import com.hg.framework.manager.SocialGamingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AchievementHelper {
	private static final String TAG = "SocialGamingBackend-GooglePlay";
	private static final String ACHIEVEMENT_MAPPING_PREFIX = "googleplay.map.achievement.";

	private boolean mEnableDebugLogs = false;
	/**
	 * True only after a successful load; together with a null or non-null cache it tells apart
	 * "not started or failed", "load in flight" (non-null but not loaded) and "ready".
	 */
	private boolean mAchievementCacheLoaded = false;
	private ArrayList<SocialGamingAchievement> mAchievementCache = null;
	/**
	 * Calls made before the load finishes; replayed in arrival order and emptied after a
	 * successful load, and dropped by clearAchievementCache.
	 */
	private ArrayList<CachedAchievmentCall> mPendingSetAchievementProgressCalls	= new ArrayList<CachedAchievmentCall>();
	/**
	 * Remembers that requestAchievements arrived early, so the load callback can answer it once
	 * the cache is filled.
	 */
	private boolean mHasPendingRequestAchievementCall = false;
	/**
	 * Keyed by the game-side id, valued by the Google id.
	 */
	private HashMap<String,String> mAchievementMappings	= new HashMap<String,String>();
	private SocialGamingBackendGooglePlay mBackend;
	
    /**
     * Holds the arguments of a deferred progress call and later feeds them back through
     * setAchievementProgress.
     */
    private class CachedAchievmentCall{
    	private final String mAchievementId;
    	private final int mSteps;
    	private final int mTotalSteps;
    	
    	public CachedAchievmentCall(String achievementId, int steps, int totalSteps){
    		mAchievementId = achievementId;
    		mSteps = steps;
    		mTotalSteps = totalSteps;
    	}
    	
    	public void execute(){
    		AchievementHelper.this.setAchievementProgress(mAchievementId, mSteps, mTotalSteps);
    	}
    }
	
	private class GooglePlayAchievement extends SocialGamingAchievement{
		private int mAchievementType;
		public GooglePlayAchievement(final Achievement achievement, int initialProgress, int maxProgress){
			// The stored id is turned back into the game-side id, so setAchievementProgress can
			// match it against the ids the game passes in.
			super(getOriginalAchievementId(achievement.getAchievementId()), initialProgress, maxProgress, achievement.getState() == Achievement.STATE_UNLOCKED);
			mAchievementType = achievement.getType();
		}
		public String getAchievementId(){
			return achievementIdentifier;
		}
		public int getAchievementType(){
			return mAchievementType;
		}
	}
	
	public AchievementHelper(SocialGamingBackendGooglePlay backend, HashMap<String,String> properties, boolean enableDebugLogs){
		mBackend = backend;
		mEnableDebugLogs = enableDebugLogs;
		
		if (mEnableDebugLogs) Log.i(TAG, "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): Achievement Mappings:");
		for(String key : properties.keySet()){
			if (key.contains(ACHIEVEMENT_MAPPING_PREFIX)){
				final int prefixLength = ACHIEVEMENT_MAPPING_PREFIX.length();
				final int prefixIndex = key.indexOf(ACHIEVEMENT_MAPPING_PREFIX);
				
				// The value is looked up under the key starting at the prefix, and the game-side
				// id is whatever follows it, e.g. "googleplay.map.achievement.ach1" yields "ach1".
				String googleAchievementID = FrameworkWrapper.getStringProperty(key.substring(prefixIndex), properties, null);
				if (googleAchievementID != null){
					final String hgAchievementId = key.substring(prefixIndex + prefixLength);
					mAchievementMappings.put(hgAchievementId, googleAchievementID);
					if (mEnableDebugLogs) Log.i(TAG, "    " + hgAchievementId + " -> " + googleAchievementID);
				}
			}
		}		
	}
	
	private void generateAchievementCache(){
		// The list is created before the asynchronous load so later null checks see a load in
		// flight and don't start a second one.
		mAchievementCache = new ArrayList<SocialGamingAchievement>();
		Games.Achievements.load(mBackend.getApiClient(), true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
			@Override
			public void onResult(Achievements.LoadAchievementsResult result) {
				if (mEnableDebugLogs){
					Log.i(TAG, "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onAchievementsLoaded()");
					Log.i(TAG, "    StatusCode: " + result.getStatus().getStatusCode());
					Log.i(TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
				
				final int statusCode = result.getStatus().getStatusCode();
				AchievementBuffer buffer = result.getAchievements();
				Achievement achievement;
				
				// clearAchievementCache ran while loading, so the result is discarded.
				if (mAchievementCache == null){
					buffer.close();
					return;
				}
				
				if(statusCode == GamesStatusCodes.STATUS_OK){
					final int numAchievements = buffer.getCount();
					if (mEnableDebugLogs) Log.i(TAG, "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): AchievementCount: " + numAchievements);
					
					int i = 0;
					GooglePlayAchievement a;
					for(i=0;i<numAchievements;i++){
						achievement = buffer.get(i);
						if(achievement.getType() == Achievement.TYPE_INCREMENTAL){
							a = new GooglePlayAchievement(achievement, achievement.getCurrentSteps(), achievement.getTotalSteps());
							if (mEnableDebugLogs) Log.i(TAG, "    Incremental Achievement: "
										+ achievement.getName() + " ("+achievement.getAchievementId()+") Progress: "
										+ achievement.getCurrentSteps() + "/" + achievement.getTotalSteps()
										+ " State: " + achievement.getState());
						}else{
							// Non-incremental achievements are modelled as a single step: 1/1 when
							// unlocked, 0/1 otherwise.
							int progress = ((achievement.getState() == Achievement.STATE_UNLOCKED)?1:0);
							a = new GooglePlayAchievement(achievement, progress, 1);
							if (mEnableDebugLogs) Log.i(TAG, "    Standard Achievement: "
									+ achievement.getName() + " ("+achievement.getAchievementId()+") State: " + achievement.getState());
						}
						a.isUnlocked = (achievement.getState() == Achievement.STATE_UNLOCKED);
						mAchievementCache.add(a);
					}
					
					// Set before the replay so each queued call takes the loaded branch instead of
					// queueing itself again.
					mAchievementCacheLoaded = true;
					for(i=0;i<mPendingSetAchievementProgressCalls.size();i++){
						mPendingSetAchievementProgressCalls.get(i).execute();
					}
					mPendingSetAchievementProgressCalls.clear();
					// Fires the received event with the freshly filled cache, since the flag's
					// caller got no answer earlier.
					if(mHasPendingRequestAchievementCall) requestAchievements();
					mHasPendingRequestAchievementCall = false;
				}else{
					// A failed load leaves nothing cached, so the next call loads again and then
					// replays the queued calls.
					mAchievementCache = null;
				}
				
				// The buffer is closed on every path after its entries have been copied.
				buffer.close();
			}
		});
	}
	
	private String getMappedAchievmentId(String achievmentId){
		String googleId = mAchievementMappings.get(achievmentId);
		// Ids without a mapping are used as Google ids unchanged.
		return (googleId != null)?googleId:achievmentId;
	}
	
	private String getOriginalAchievementId(String googleAchievementId){
		Iterator<String> iter = mAchievementMappings.keySet().iterator();
		String hgID;
		while(iter.hasNext()){
			hgID = iter.next();
			// Reverse lookup by linear scan; if several game ids map to the same Google id, which
			// one is returned depends on HashMap iteration order.
			if (mAchievementMappings.get(hgID).equals(googleAchievementId)){
				return hgID;
			}
		}
		return googleAchievementId;
	}
	
	public void clearAchievementCache(){
		mBackend.assertUIThread();
		// A load still in flight will find the cache null in its callback and discard its result.
		mAchievementCache = null;
		mAchievementCacheLoaded = false;
		mHasPendingRequestAchievementCall = false;
		mPendingSetAchievementProgressCalls.clear();
	}
	
	/**
	 * Answers at once from the cache when loaded; otherwise sets the pending flag and starts a
	 * load only if none is already running.
	 */
	public void requestAchievements(){
		if (!mAchievementCacheLoaded){
			// delay request until we received the achievements
			mHasPendingRequestAchievementCall = true;
			if (mAchievementCache == null) generateAchievementCache();
		}else{
			SocialGamingManager.fireOnAchievementsReceived(mBackend.getModuleIdentifier(), mAchievementCache);
		}
	}
	
	public void setAchievementProgress(String achievementID, int numSteps, int totalSteps){		
		if(mAchievementCacheLoaded){			
			GooglePlayAchievement a;
			final String googleAchievementId = getMappedAchievmentId(achievementID);
			// If no cached achievement matches the id, the loop ends and the call returns without
			// firing any event.
			int i, length = mAchievementCache.size();
			for(i=0;i<length;i++){
				a = (GooglePlayAchievement)mAchievementCache.get(i);				
				if (achievementID.equals(a.getAchievementId())){
					
					// already unlocked achievement? (fire submitted event only)
					if (a.isUnlocked){
						SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementID);
						return;
					}
					
					switch(a.getAchievementType()){
						case Achievement.TYPE_STANDARD:{
							// notify manager
							SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementID);
							// do we actually report completion to google (check internal progress)
							if (numSteps >= totalSteps){
								if (mEnableDebugLogs){
									Log.i(TAG, "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): Games.Achievements.unlock()");
									Log.i(TAG, "    AchievementID: " + achievementID);
									Log.i(TAG, "    Google AchievementID: " + googleAchievementId);
									Log.i(TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
								}
								// Marked unlocked locally so repeated calls only fire the
								// submitted event.
								a.isUnlocked = true;
								Games.Achievements.unlock(mBackend.getApiClient(), googleAchievementId);
								SocialGamingManager.fireOnAchievementUnlocked(mBackend.getModuleIdentifier(), achievementID);						
							}
						}
						return;
						case Achievement.TYPE_INCREMENTAL:{
							// notify manager
							SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementID);
							// calculate interpolated progress
							int numInterpolatedSteps = numSteps;
							if(totalSteps != a.totalProgress){
								// Rescales the game's progress to Google's step count, e.g. 3 of 4
								// against a Google total of 10 gives 0.75 * 10 = 7.5, truncated to
								// 7.
								numInterpolatedSteps = (int)(((float)numSteps / totalSteps) * a.totalProgress);
							}
							// do we actually report progress increase to google (check internal progress)
							if(numInterpolatedSteps > a.currentProgress){
								if (mEnableDebugLogs){
									Log.i(TAG, "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): Games.Achievements.increment()");
									Log.i(TAG, "    AchievementID: " + achievementID );
									Log.i(TAG, "    Google AchievementID: " + googleAchievementId );
									Log.i(TAG, "    NumSteps: " + numSteps);
									Log.i(TAG, "    NumInterpolatedSteps: " + numInterpolatedSteps);
									Log.i(TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
								}								
								// report progress to google and update internal achievement progress
								Games.Achievements.setSteps(mBackend.getApiClient(), googleAchievementId, numInterpolatedSteps);
								// Cached progress only ever rises, so a lower or equal report
								// later sends nothing to Google.
								a.currentProgress = numInterpolatedSteps;
								// did the incremental achievement reach completion?
								if (numSteps >= totalSteps){
									// Unlock is judged on the game's own counts, not the
									// interpolated steps.
									a.isUnlocked = true;
									SocialGamingManager.fireOnAchievementUnlocked(mBackend.getModuleIdentifier(), achievementID);
								}
							}
						}
						return;
					}
					// simply fire submitted event by default 
					SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementID);
					return;
				}
			}
		}else{
			// cache setAchievement calls while we not fully initialised
			mPendingSetAchievementProgressCalls.add(new CachedAchievmentCall(achievementID, numSteps, totalSteps));
			// Starts a load only if none is running; the queued call runs when it succeeds.
			if (mAchievementCache == null) generateAchievementCache();
		}
	}
	
	public void showAchievements(){
		Intent intent = Games.Achievements.getAchievementsIntent(mBackend.getApiClient());
		
		// The request code comes from the shared wrapper, so the result of this activity can be
		// told apart from other requests started through it.
		FrameworkWrapper.getActivity().startActivityForResult(intent, GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
	}
	
	public void unlockAchievement(String achievementId){
		// Reporting 1 of 1 unlocks a standard achievement outright, and for an incremental one
		// interpolates to Google's full step total.
		setAchievementProgress(achievementId, 1, 1);
	}
}

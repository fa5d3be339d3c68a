package com.hg.android.cocos2dx.hgutil;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 
 * Handles achievement requests sent by Game Center backend and Google Play
 * To be used only internally from within the Game Center and Google Play
 * backends
 * 
 * Achievement unlocking is implemented in a cached way since we need to look up
 * the progress of achievements on Android in order to only submit new progress
 * values or to be able to detect once it is unlocked.
 * The achievement list is loaded from Google Play asynchronously either on
 * first usage of requestAchievements or setAchievementProgress
 * 
 */
public class AchievementHelper {
	
	/**
	 * GameHelper to access the Play Services library
	 */
	private GameHelper helper;
		
	/**
	 * A list of achievements which were requested to be unlocked/updated
	 * before the achievement cache was generated
	 */
	private ArrayList<CachedAchievmentCall> cachedAchievmentCalls = new ArrayList<CachedAchievmentCall>();

	/**
	 * Multiple requestAchievements calls sent out from C++ before the achievement
	 * cache is generated have to be stored so we can handle them later.
	 */
	private ArrayList<String> cachedRequestCalls = new ArrayList<String>();
	
	/**
	 * Achievement mapping that can map one achievement ID to another
	 */
	private HashMap<String, String> achievementMappings = new HashMap<String, String>();
	
	/**
	 * The achievement cache
	 */
	private ArrayList<SocialGamingAchievement> achievement_cache = null;
	
	/**
	 * Set once the achievement cache is filled from Google Play
	 */
	private boolean achievement_cache_loaded = false;
	
	/**
	 * Sets the game helper used to access the Play Services library
	 * 
	 * @param helper
	 */
	public void setGameHelper(GameHelper helper)
	{
		this.helper = helper;
	}
	
	/**
	 * Generates the achievement mappings that allows the user to submit different achievement IDs than defined in C++
	 * 
	 * @param moduleIdentifier Module Identifier provided by C++
	 * @param backendData Backend properties provided by C++
	 */
	public void generateAchievementMappings(String moduleIdentifier, HashMap<String, String> backendData)
	{
		// A key qualifies if the prefix appears anywhere in it. For key
		// "x.googleplay.map.achievement.ach1" with module "m", the lookup key is
		// "m.googleplay.map.achievement.ach1" and the original ID stored is "ach1".
		Set<String> backendKeys = backendData.keySet();
		for(String key: backendKeys)
		{
			if( key.contains("googleplay.map.achievement.") )
			{
				int keyLen = "googleplay.map.achievement.".length();
				int index = key.indexOf("googleplay.map.achievement.");
				
				String mappedAchievement = Utility.getStringProperty(moduleIdentifier+"."+key.substring(index), backendData,true,null);
				
				if( mappedAchievement != null )
				{
					String originalAchievement = key.substring(index+keyLen);
					// A later key with the same original ID overwrites the earlier mapping.
					achievementMappings.put(originalAchievement, mappedAchievement);
				}
			}
		}
	}
	
	/**
	 * Clears the achievement cache
	 */
	public void clearAchievementCache()
	{
		achievement_cache = null;
		achievement_cache_loaded = false;
	}
	
	/**
	 * Unlocks the achievement if it is not notified before and calls the achievement
	 * feedback method if the user didn't receive the achievement before
	 * 
	 * @param moduleIdentifier Module Identifier provided by C++
	 * @param achievmentIdentifier Achievement identifier as defined in C++
	 */
	public void unlockAchievement(String moduleIdentifier, String achievmentIdentifier)
	{
		setAchievementProgress(moduleIdentifier,achievmentIdentifier,1,1);
	}
	
	/**
	 * Updates the achievement if it is not notified before and calls the achievement
	 * feedback method if the user didn't receive the achievement before.
	 * 
	 * 
	 * @param moduleIdentifier Module Identifier provided by C++
	 * @param achievmentIdentifier Achievement identifier as defined in C++
	 * @param steps The step to which the achievement progress should be set
	 * @param total_steps The total step to unlock the achievement
	 */
	public void setAchievementProgress(String moduleIdentifier, String achievmentIdentifier, int steps, int total_steps)
	{
		// Grab the user mapped achievement ID
		String mappedAchievementId = getMappedAchievmentId(achievmentIdentifier);
		
		// null means no load is running or done. Until a load has filled the cache, calls are
		// queued and replayed once it is.
		if( !achievement_cache_loaded )
		{
			// This sets the cache to an empty list before the load starts, so later calls don't
			// load again.
			if( achievement_cache == null )
			{
				generateAchievementCache(moduleIdentifier);
			}
			
			// Add this as a pending unlock call, with the ID as C++ gave it, since the replay maps it
			cachedAchievmentCalls.add(new CachedAchievmentCall(achievmentIdentifier, steps, total_steps));
		}
		else if( achievement_cache.isEmpty() )
		{
			// Don't unlock anything if the cache is empty
			// Note: This happens if Google Play has no achievements
		}
		else
		{
			// Use the cache to determine if we need to submit an achievement call
			// or simply skip it since the user already notified an achievement before
			for( int i=0 ; i<achievement_cache.size() ; ++i )
			{
				// The cast holds because only generateAchievementCache fills the cache, and it
				// adds only GooglePlayAchievement entries.
				GooglePlayAchievement achievementPlusSteps = (GooglePlayAchievement)achievement_cache.get(i);
				
				// If we find the achievement in our cache, either notify the game framework
				// or update the progress accordingly
				if( mappedAchievementId.equals(achievementPlusSteps.achievement.getAchievementId()) )
				{
					// Only unlock it if it is not already unlocked
					if( achievementPlusSteps.isUnlocked == false )
					{
						// Handle achievements with single steps and multiple steps accordingly
						switch (achievementPlusSteps.achievement.getType()) 
						{
							// Submitted fires on every call, but earned and the Play unlock happen
							// only when steps >= total_steps. Setting isUnlocked stops later calls
							// from unlocking again.
							case Achievement.TYPE_STANDARD:
								SocialGamingManager.fireOnAchievementSubmitted(moduleIdentifier,achievmentIdentifier);
								
								// Only grant the user the achievement once we reached a sufficient amount of steps
								if( steps >= total_steps )
								{
									achievementPlusSteps.isUnlocked = true;
									helper.getGamesClient().unlockAchievement(mappedAchievementId);
									SocialGamingManager.fireOnAchievementEarned(moduleIdentifier,achievmentIdentifier);
								}
								
								break;
							// For incremental achievements, Play takes a delta, so only the gain
							// over the cached progress is sent. Cached 3 and steps 5 sends 2 and
							// stores 5. Steps of 5 or less send nothing, and earned fires only on
							// a positive delta.
							case Achievement.TYPE_INCREMENTAL:
								SocialGamingManager.fireOnAchievementSubmitted(moduleIdentifier,achievmentIdentifier);
								
								// Only push to the Play backend as soon as we have done any progress
								int diff = steps - achievementPlusSteps.currentProgress;
								if( diff > 0 )
								{
									helper.getGamesClient().incrementAchievement(mappedAchievementId, diff);
									achievementPlusSteps.currentProgress = steps;
									
									// Only fire the earned once we actually reached our goal
									if( steps >= total_steps )
									{
										achievementPlusSteps.isUnlocked = true;
										SocialGamingManager.fireOnAchievementEarned(moduleIdentifier,achievmentIdentifier);
									}
								}
								break;
							default:
								SocialGamingManager.fireOnAchievementSubmitted(moduleIdentifier,achievmentIdentifier);
								break;
						}
					}
					else
					{
						SocialGamingManager.fireOnAchievementSubmitted(moduleIdentifier,achievmentIdentifier);
					}						
					// Only the first cached entry with a matching ID is handled.
					break;
				}
			}
		}
	}
	
	/**
	 * Shows the Google Play Achievement Screen
	 * 
	 * @param moduleIdentifier Module Identifier provided by C++
	 */
	public void showAchievements(String moduleIdentifier)
	{
		Cocos2dxActivity.getInstance().startActivityForResult(
				helper.getGamesClient().getAchievementsIntent(), 
				GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
	}
	
	/**
	 * Main request achievements method
	 * Sends all unlocked achievement IDs by the user to C++
	 * 
	 * @param moduleIdentifier Module Identifier provided by C++
	 */
	public void requestAchievements(String moduleIdentifier)
	{
		// Check if the achievements are not loaded yet
		if( !achievement_cache_loaded )
		{
			// If no load runs, load them from the Google Play backend
			if( achievement_cache == null )
			{
				generateAchievementCache(moduleIdentifier);
			}
			
			// If another method called requestAchievements first we need to store us
			// For now we make sure that we only store us once
			if( !cachedRequestCalls.contains(moduleIdentifier) )
			{
				// Each module is queued at most once and answered once the load has filled the
				// cache.
				cachedRequestCalls.add(moduleIdentifier);
			}
		}
		else
		{
			// If we already have achievements loaded simply return them right away
			SocialGamingManager.fireOnReceivedAchievements(moduleIdentifier, achievement_cache);
		}
	}
	
	/**
	 * Creates the achievement cache by loading achievements from Google Play
	 * Creation includes processing of pending achievement unlocking calls, achievement request calls
	 * 
	 * @param moduleIdentifier
	 */
	private void generateAchievementCache(final String moduleIdentifier)
	{
		
		// Mark as generating achievements cache (null means not generated)
		// so a second call doesn't start another load while the
		// achievements are loaded asynchronously
		achievement_cache = new ArrayList<SocialGamingAchievement>();
				
		// Start loading the achievement in the background
		helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener()
		{
			// Achievements are loaded here
			@Override
			public void onAchievementsLoaded(int statusCode, AchievementBuffer data)
			{
				boolean dataAvailable = statusCode == GamesClient.STATUS_OK;
				// A clearAchievementCache call during the load sets the cache to null, and the
				// result is then discarded.
				if( achievement_cache != null )
				{
					// If the status is not OK or data is null, the cache goes back to null and both
					// pending queues are kept, so the next call loads again.
					if( dataAvailable && data != null )
					{
						// Fill the internal cache from the received data
						// Incremental achievements get their current steps as progress and totalProgress 0
						// All other achievements get progress 0 and totalProgress 1
						int num_achievements = data.getCount();
						for( int achievement_idx=0 ; achievement_idx<num_achievements ; ++achievement_idx )
						{
							// Store the achievement as is in the backend
							Achievement achievement = data.get(achievement_idx);
							
							// Determine some additional properties for this achievement and store them
							if( achievement.getType() == Achievement.TYPE_INCREMENTAL )
							{
								achievement_cache.add(
										new GooglePlayAchievement(
												achievement, 
												achievement.getCurrentSteps(), 
												0));
							}
							else
							{
								achievement_cache.add(
										new GooglePlayAchievement(
												achievement,
												0,
												1));
							}
						}
						
						// Now we can handle all pending achievement update calls
						achievement_cache_loaded = true;
						for( int i=0 ; i<cachedAchievmentCalls.size() ; ++i )
						{
							// The cache is loaded now, so each replayed call takes the lookup
							// branch. If Play returned no achievements, every replayed call is
							// dropped. The queued ID is the original one, mapped again here.
							CachedAchievmentCall achievmentCall = cachedAchievmentCalls.get(i);
							setAchievementProgress(moduleIdentifier, achievmentCall.achievement_id, achievmentCall.steps, achievmentCall.total_steps);
						}
						cachedAchievmentCalls.clear();
						
						// Now that the cache is filled we can handle the pending achievement requests
						for( int i=0 ; i<cachedRequestCalls.size() ; ++i )
						{
							String requestIdentifier = cachedRequestCalls.get(i);
							// The cache is loaded here, so this reports the filled cache instead
							// of queueing again.
							requestAchievements(requestIdentifier);
						}
						cachedRequestCalls.clear();
					}
					else
					{
						achievement_cache = null;
					}
				}
				
				if( data != null )
				{
					data.close();
				}
			}
		}, true);
	}
	
	/**
	 * Returns the mapped achievement ID for an achievement if mapped
	 * otherwise simply returns the original achievement Id
	 * 
	 * @param originalAchievementId
	 * @return mapped achievement ID
	 */
	private String getMappedAchievmentId(String originalAchievementId)
	{
		// IDs without a mapping pass through unchanged.
		String mappedId = achievementMappings.get(originalAchievementId);
		if( mappedId != null )
		{
			return mappedId;
		}
		return originalAchievementId;
	}
	
	/**
	 * Reverse mapping procedure, maps mapped Achievement ID back to original achievement ID
	 * 
	 * @param mappedAchievementId The mapped Achievement ID
	 * @return originalAchievementId Original Achievement ID
	 */
	private String getOriginalAchievementId(String mappedAchievementId)
	{
		// This is a linear scan. If several originals map to the same ID, which one is returned
		// depends on HashMap iteration order.
		Set<String> keySet = achievementMappings.keySet();
		for(String key:keySet)
		{
			String value = achievementMappings.get(key);
			if( value.equals(mappedAchievementId) )
			{
				return key;
			}
		}
		return mappedAchievementId;
	}
	
	/**
	 * A simple wrapper class to keep track of achievement update calls
	 * which were issued before the achievement cache is loaded
	 */
	private class CachedAchievmentCall
	{
		public final String achievement_id;
		public final int steps;
		public final int total_steps;
		
		public CachedAchievmentCall(
			String achievement_id, 
			int steps,
			int total_steps)
		{
			this.achievement_id = achievement_id;
			this.steps = steps;
			this.total_steps = total_steps;
		}
	}
	
	/**
	 * A wrapper class around the Google Play achievment type
	 */
	private class GooglePlayAchievement extends SocialGamingAchievement
	{
		public final Achievement achievement;
		
		public GooglePlayAchievement(
			Achievement achievement,
			int currentProgress,
			int totalProgress)
		{
			// The cache reports original IDs so that C++ receives the IDs it defined. The unlocked
			// flag comes from the Play state at load time.
			super(
				getOriginalAchievementId(achievement.getAchievementId()), // Remove the mapping in the achievement ID
				currentProgress, 
				totalProgress,
				achievement.getState() == Achievement.STATE_UNLOCKED );
			
			this.achievement = achievement;
		}
	}
}

/*
 * Holds a static registry of social-gaming backends keyed by module identifier and routes calls
 * between it and native code. init creates the backend by reflection from a class name, registers
 * it, and initializes it. Every other request looks the module up and forwards to its backend; an
 * unknown identifier is silently ignored. Leaderboard context and timescope arrive as integers and
 * are turned into enums by position. The fire methods and createPlayer pass backend results to
 * native methods, turning lists into arrays on the way.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialGamingManager 
{		
	public enum SocialGamingState {
		SocialGaming_Uninitialized, /**< The client wasn't initialized yet. */
		SocialGaming_Unauthorized,	/**< The client is not authorized yet or authorization was revoked. */
		SocialGaming_Authorized 	/**< The client is authorized and ready to use. */
	};
	
	/**
	 * The order here is part of the contract: mapLeaderboardContext picks by position, so 0 is
	 * Global, 1 is Friends and 2 is UserOnly. Reordering changes what incoming integers mean.
	 */
	enum LeaderboardContext {
		Leaderboard_Context_Global, Leaderboard_Context_Friends, Leaderboard_Context_UserOnly
	};
	
	/**
	 * Chosen by position in the same way: 0 is Day, 1 Week, 2 Month, 3 Year and 4 Complete.
	 */
	public enum LeaderboardTimescope {
		Leaderboard_TimeScope_Day, Leaderboard_TimeScope_Week,
		Leaderboard_TimeScope_Month, Leaderboard_TimeScope_Year, Leaderboard_TimeScope_Complete
	};

	/**
	 * If the class cannot be loaded or created, nothing is registered, and every later call for
	 * this identifier is a no-op.
	 */
	public static void init(String moduleType, String moduleIdentifier, HashMap<String, String> backendData) {
		SocialGamingBackend backend = createBackend(moduleType);
		if (backend != null) {
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, backendData);
		}
	}
	/**
	 * dispose does not remove the map entry, so later calls for this identifier still reach the
	 * disposed backend. The Google Play backend answers them through its not-signed-in paths.
	 */
	public static void dispose(String moduleIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.dispose(moduleIdentifier);
		}
	}
	static void login(String moduleIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.login(moduleIdentifier);
		}
	}
	static void logout(String moduleIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.logout(moduleIdentifier);
		}
	}

	static void sendScore(String moduleIdentifier, String leaderboardId, long score) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.sendScore(moduleIdentifier, leaderboardId, score);
		}
	}
	static void unlockAchievement(String moduleIdentifier, String achievementId) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.unlockAchievement(moduleIdentifier, achievementId);
		}
	}
	static void setAchievementProgress(String moduleIdentifier, String achievementId, int steps, int totalSteps) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.setAchievementProgress(moduleIdentifier, achievementId, steps, totalSteps);
		}
	}
	/**
	 * Out-of-range integers fall back to defaults. For example, context 1 with timescope 7 becomes
	 * Friends with Complete.
	 */
	static void requestScores(String moduleIdentifier, String leaderboardId, int leaderboardContext, int leaderboardTimescope, boolean includePlayersInList) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestScores(moduleIdentifier, leaderboardId, mapLeaderboardContext(leaderboardContext), mapLeaderboardTimescope(leaderboardTimescope), includePlayersInList);
		}
	}
	static void showLeaderboard(String moduleIdentifier, String leaderboardId, int leaderboardContext, int leaderboardTimescope) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.showLeaderboard(moduleIdentifier, leaderboardId, mapLeaderboardContext(leaderboardContext), mapLeaderboardTimescope(leaderboardTimescope));
		}
	}
	public static void showAchievements(String moduleIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.showAchievements(moduleIdentifier);
		}
	}
	static void requestAchievements(String moduleIdentifier) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestAchievements(moduleIdentifier);
		}
	}
	static void requestAvatar(String moduleIdentifier, String playerIdentifier, String url) {
		SocialGamingBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestAvatar(moduleIdentifier, playerIdentifier, url);
		}
	}
	
	/**
	 * moduleClass must be a fully qualified class name with an accessible no-argument constructor.
	 * Because the generic cast is unchecked, a class that is not a SocialGamingBackend is still
	 * instantiated, and the ClassCastException comes from assigning the new object to backend.
	 * Each caught failure is printed, and null is returned.
	 */
	private static SocialGamingBackend createBackend(String moduleClass) {
		SocialGamingBackend backend = null;
		
		try {
			@SuppressWarnings("unchecked")
			Class<? extends SocialGamingBackend> backendClass = (Class<? extends SocialGamingBackend>) Class.forName(moduleClass);
			backend = backendClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		return backend;
	}
	
	/**
	 * The value is used as an index when it is in range, and anything else gives Global. For
	 * example, 2 gives UserOnly, while -1 or 3 give Global.
	 */
	private static LeaderboardContext mapLeaderboardContext(int value) {
		LeaderboardContext[] contexts = LeaderboardContext.values();
		return (value >= 0 && value < contexts.length) ? contexts[value] : LeaderboardContext.Leaderboard_Context_Global;
	}
    /**
     * Out-of-range values default to Complete rather than to the first entry. For example, 0 gives
     * Day, while 5 gives Complete.
     */
    private static LeaderboardTimescope mapLeaderboardTimescope(int value) {
    	LeaderboardTimescope[] scopes = LeaderboardTimescope.values();
    	return (value >= 0 && value < scopes.length) ? scopes[value] : LeaderboardTimescope.Leaderboard_TimeScope_Complete;
	}
	
	/**
	 * Each module identifier maps to one backend, shared by all the static entry points above.
	 */
	private static HashMap<String, SocialGamingBackend> backends = new HashMap<String, SocialGamingBackend>();
	
	/* native interface */
	public static void fireOnLogin(String moduleId, String playerIdentifier) {
		jniFireOnLogin(moduleId, playerIdentifier);
	}
	
	public static void fireOnLoginFailed(String moduleId) {
		jniFireOnLoginFailed(moduleId);
	}
	
	public static void fireOnLogout(String moduleId) {
		jniFireOnLogout(moduleId);
	}
	
	public static void fireOnFailedToSubmitScore(String moduleId, String leaderboardId, long score) {
		jniFireOnFailedToSubmitScore(moduleId, leaderboardId, score);
	}
	
	public static void fireOnScoreSubmitted(String moduleId, String leaderboardId, long score, boolean isHighscore) {
		jniFireOnScoreSubmitted(moduleId, leaderboardId, score, isHighscore);
	}
	
	/**
	 * toArray fills the presized array and returns it, so the native side gets an array exactly as
	 * long as the list. An empty list gives a zero-length array.
	 */
	public static void fireOnReceivedScores(String moduleId, String leaderboardId, ArrayList<SocialGamingScore> scores) {
		SocialGamingScore[] scoreArray = new SocialGamingScore[scores.size()];
		jniFireOnReceivedScores(moduleId, leaderboardId, scores.toArray(scoreArray));
	}
	
	public static void fireOnFailedToReceiveScores(String moduleId, String leaderboardId) {
		jniFireOnFailedToReceiveScores(moduleId, leaderboardId);
	}
	
	public static void fireOnFailedToSubmitAchievement(String moduleId, String achievement) {
		jniFireOnFailedToSubmitAchievement(moduleId, achievement);
	}
	
	public static void fireOnAchievementSubmitted(String moduleId, String achievement) {
		jniFireOnAchievementSubmitted(moduleId, achievement);
	}
	
	public static void fireOnAchievementEarned(String moduleId, String achievement) {
		jniFireOnAchievementEarned(moduleId, achievement);
	}
	
	public static void fireOnFailedToReceiveAchievements(String moduleId) {
		jniFireOnFailedToReceiveAchievements(moduleId);
	}
	
	public static void fireOnReceivedAchievements(String moduleId, ArrayList<SocialGamingAchievement> achievements) {
		// Achievements are converted the same way as scores: a presized array that toArray fills.
		SocialGamingAchievement[] achievementArray = new SocialGamingAchievement[achievements.size()];
		jniFireOnReceivedAchievements(moduleId, achievements.toArray(achievementArray));
	}
	
	public static void createPlayer(String playerIdentifier, String playerName, String playerAvatarUrl) {
		jniCreatePlayer(playerIdentifier, playerName, playerAvatarUrl);
	}
	
	public static void fireOnAvatarLoaded(String moduleIdentifier, String playerIdentifier, byte[] pngData) {
		jniFireOnAvatarLoaded(moduleIdentifier, playerIdentifier, pngData);
	}
	
	/**
	 * These natives are implemented in the native library. Calling one before that library has
	 * been loaded and its symbols resolved throws UnsatisfiedLinkError.
	 */
	private static native void jniCreatePlayer(String playerIdentifier, String playerName, String playerAvatarUrl);
	
	private static native void jniFireOnAvatarLoaded(String moduleIdentifier, String playerIdentifier, byte[] pngData);
	
	private static native void jniFireOnLogin(String moduleIdentifier, String playerIdentifier);
	private static native void jniFireOnLoginFailed(String moduleIdentifier);
	private static native void jniFireOnLogout(String moduleIdentifier);
	
	private static native void jniFireOnReceivedScores(String moduleIdentifier, String leaderboardId, SocialGamingScore[] scores);
	private static native void jniFireOnFailedToReceiveScores(String moduleIdentifier, String identifier);
	private static native void jniFireOnFailedToSubmitScore(String moduleIdentifier, String leaderboardId, long score);
	private static native void jniFireOnScoreSubmitted(String moduleIdentifier, String leaderboardId, long score, boolean isHighscore);
	
	private static native void jniFireOnReceivedAchievements(String moduleIdentifier, SocialGamingAchievement[] achievements);
	private static native void jniFireOnFailedToReceiveAchievements(String moduleIdentifier);
	private static native void jniFireOnFailedToSubmitAchievement(String moduleIdentifier, String achievement);
	private static native void jniFireOnAchievementEarned(String moduleIdentifier, String achievement);
	private static native void jniFireOnAchievementSubmitted(String moduleIdentifier, String achievement);
}

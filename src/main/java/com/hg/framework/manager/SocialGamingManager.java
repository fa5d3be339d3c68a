/*
 * Bridges a native game layer and pluggable social-gaming backends on Android. Backends are built
 * by reflection in create and kept in a static map under a string identifier. Every command method
 * looks its backend up by that identifier and posts a task object to the activity's UI thread, so
 * the work runs after the call returns rather than inside it. The fireOn methods go the other way:
 * each flattens its arguments into a string array, plus a separate byte array where there is
 * binary data, and passes them to NativeMessageHandler.fireNativeCallback with the shared
 * callbackId and the ordinal of a CallbackType constant. Call configure before any fireOn method,
 * since callbackId stays 0 until then.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialGamingManager {
	/**
	 * Native code receives each constant's ordinal(), not its name, so the order here sets the
	 * numbers it sees: CALLBACK_FIRE_ON_LOGIN is 0, CALLBACK_FIRE_ON_LOGIN_FAILED is 1, and
	 * CALLBACK_FIRE_ON_QUEST_COMPLETED, the last of 36, is 35. Inserting or reordering a constant
	 * renumbers every constant after it.
	 */
	private static enum CallbackType {
		CALLBACK_FIRE_ON_LOGIN,
		CALLBACK_FIRE_ON_LOGIN_FAILED,
		CALLBACK_FIRE_ON_LOGOUT,
		CALLBACK_FIRE_ON_CREATE_PLAYER,
		CALLBACK_FIRE_ON_IMAGE_LOADED,
		CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED,
		CALLBACK_FIRE_ON_SCORE_SUBMITTED,
		CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE,
		CALLBACK_FIRE_ON_SCORES_RECEIVED,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES,
		CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS,
		CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED,
		CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED,
		CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT,
		CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST,
		CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT,
		CALLBACK_FIRE_ON_REQUEST_SENT,
		CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST,
		CALLBACK_FIRE_ON_REQUEST_ACCEPTED,
		CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST,
		CALLBACK_FIRE_ON_REQUEST_DISMISSED,
		CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST,
		CALLBACK_FIRE_ON_RECEIVED_REQUESTS,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS,
		CALLBACK_FIRE_ON_REQUEST_RECEIVED,
		CALLBACK_FIRE_ON_REQUEST_REMOVED,
		CALLBACK_FIRE_ON_REQUESTS_SELECTED,
		CALLBACK_FIRE_ON_QUEST_ACCEPTED,
		CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST,
		CALLBACK_FIRE_ON_QUEST_CLAIMED,
		CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST,
		CALLBACK_FIRE_ON_QUEST_RECEIVED,
		CALLBACK_FIRE_ON_QUESTS_LOADED,
		CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS,
		CALLBACK_FIRE_ON_QUEST_COMPLETED
	};
	
	/**
	 * fireOnImageLoaded sends ordinal() of this enum, so PLAYER_AVATAR goes out as 0, QUEST_ICON
	 * as 1 and QUEST_BANNER as 2, and reordering the constants changes those numbers.
	 */
	public static enum ImageRequestType {
		PLAYER_AVATAR,
		QUEST_ICON,
		QUEST_BANNER
	};
	
	/**
	 * Registry of live backends, keyed by the identifier passed to create. Every command and
	 * dispose finds its target here, and an identifier with no entry makes the command do nothing.
	 * It is a plain HashMap with no locking.
	 */
	private static HashMap<String, SocialGamingBackend> backends = new HashMap<String, SocialGamingBackend>();
	/**
	 * Sent as the first argument of every native callback. Only configure sets it, and it is 0
	 * until then.
	 */
	private static int callbackId = 0;
	
	/**
	 * Instantiates backendName reflectively through its public (String, HashMap) constructor and
	 * passes the identifier and parameters through unchanged. Any failure on the way is caught
	 * here, including a missing class, no matching constructor, a throwing constructor or a class
	 * that is not a SocialGamingBackend. The stack trace is printed and null is returned, which
	 * create turns into false.
	 */
	private static SocialGamingBackend createBackend(String backendIdentifier, String backendName, HashMap<String, String> parameters)
	{
		SocialGamingBackend backend;
		
		try {
			Class<?> backendClass = Class.forName(backendName);
			Constructor<?> constructor = backendClass.getConstructor(String.class, HashMap.class);
			backend = (SocialGamingBackend) constructor.newInstance(backendIdentifier, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			backend = null;
		}
		
		return backend;
	}

	/**
	 * Like the other command methods below, it returns at once and the quest is accepted later on
	 * the UI thread inside AcceptQuestTask. This method fires no callback for an unknown
	 * backendIdentifier; it simply returns.
	 */
	public static void acceptQuest(final String backendIdentifier, final String questIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new AcceptQuestTask(backend, questIdentifier)
			);
		}
	}

	public static void acceptRequest(final String backendIdentifier, final String requestIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new AcceptRequestTask(backend, requestIdentifier)
			);
		}
	}

	public static void claimQuest(final String backendIdentifier, final String questIdentifier, final String milestoneIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new ClaimQuestTask(backend, questIdentifier, milestoneIdentifier)
			);
		}
	}
	
	/**
	 * Stores the id stamped on all later native callbacks. The field is shared, so calling this
	 * again changes the id for every backend.
	 */
	public static void configure(int callbackId) {
		SocialGamingManager.callbackId = callbackId;
	}
	
	/**
	 * Returns true only if reflection produced a backend. On success, put replaces any backend
	 * already stored under the same identifier. On failure the map is left untouched, so an
	 * earlier backend with that identifier stays registered.
	 */
	public static boolean create(String backendIdentifier, String backendClass, HashMap<String, String> parameters) {
		SocialGamingBackend backend = createBackend(backendIdentifier, backendClass, parameters);
		
		if (backend != null) {
			backends.put(backendIdentifier, backend);
			return true;
		} else {
			return false;
		}
	}

	public static void dismissRequest(String backendIdentifier, String requestIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new DismissRequestTask(backend, requestIdentifier)
			);
		}
	}
	
	/**
	 * The backend is removed from the map before its DisposeTask is queued, so commands issued
	 * after this call no longer reach it, even though disposal itself runs later on the UI thread.
	 * Disposing an unknown identifier does nothing.
	 */
	public static void dispose(String backendIdentifier) {
		final SocialGamingBackend backend = backends.remove(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new DisposeTask(backend)
			);
		}
	}

	/**
	 * Every fireOn method follows this shape: the shared callbackId, the CallbackType ordinal, the
	 * backend identifier, then the event's arguments as a string array in which each position has
	 * a fixed meaning. Here the array holds only the achievement key.
	 */
	public static void fireOnAchievementSubmitted(final String identifier, final String key) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED.ordinal(), identifier, new String[] { key });
	}

	public static void fireOnAchievementUnlocked(String identifier, String key) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED.ordinal(), identifier, new String[] { key });
	}
	
	/**
	 * Flattens the list into four strings per achievement, in this order: identifier, current
	 * progress, total progress, and an unlocked flag of "1" or "0". With two achievements the
	 * array has 8 entries, and the second achievement fills indices 4 to 7. An empty list sends an
	 * empty array, not null.
	 */
	public static void fireOnAchievementsReceived(String identifier, ArrayList<SocialGamingAchievement> achievements) {
		String parameters[] = new String[achievements.size() * 4];
		SocialGamingAchievement achievement;
		
		for (int i = 0, size = achievements.size(); i < size; ++i) {
			achievement = achievements.get(i);
			parameters[i * 4 + 0] = achievement.achievementIdentifier;
			parameters[i * 4 + 1] = String.valueOf(achievement.currentProgress);
			parameters[i * 4 + 2] = String.valueOf(achievement.totalProgress);
			parameters[i * 4 + 3] = String.valueOf(achievement.isUnlocked ? 1 : 0);
		}
		
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED.ordinal(), identifier, parameters);
	}
	
	/**
	 * Booleans and enums travel as text. status becomes its RecipientStatus ordinal ("0" for
	 * pending, "1" for accepted), and notify becomes "1" or "0".
	 * SocialGamingRequest.createNativeRequest calls this once per recipient, after the create
	 * event.
	 */
	public static void fireOnAddNativeRequestRecipient(String backendIdentifier, String requestIdentifier, String recipientIdentifier, SocialGamingRequest.RecipientStatus status, boolean notify) {
		NativeMessageHandler.fireNativeCallback(
			callbackId, 
			CallbackType.CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT.ordinal(),
			backendIdentifier,
			new String[] {
				requestIdentifier,
				recipientIdentifier,
				String.valueOf(status.ordinal()),
				notify ? "1" : "0"
			}
		);
	}

	/**
	 * Sends the request identifier, the sender and the RequestType ordinal ("0" for GIFT, "1" for
	 * WISH) as strings. The payload bytes go as the separate byte argument instead of being
	 * encoded into the array.
	 */
	public static void fireOnCreateNativeRequest(String backendIdentifier, String requestIdentifier, String senderIdentifier, SocialGamingRequest.RequestType type, byte[] payload) {
		NativeMessageHandler.fireNativeCallback(
			callbackId,
			CallbackType.CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST.ordinal(),
			backendIdentifier,
			new String[] {
				requestIdentifier,
				senderIdentifier,
				String.valueOf(type.ordinal())
			},
			payload
		);
	}
	
	/**
	 * Sends three strings in order: player id, display name and avatar id.
	 */
	public static void fireOnCreatePlayer(String identifier, String playerIdentifier, String playerName, String avatarIdentifier) {
		NativeMessageHandler.fireNativeCallback(
			callbackId,
			CallbackType.CALLBACK_FIRE_ON_CREATE_PLAYER.ordinal(),
			identifier,
			new String[] {
				playerIdentifier,
				playerName,
				avatarIdentifier
			}
		);
	}
	
	public static void fireOnFailedToAcceptQuest(String backendIdentifier, String questIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST.ordinal(), backendIdentifier, new String[] { questIdentifier });
	}

	public static void fireOnFailedToAcceptRequest(String backendIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST.ordinal(), backendIdentifier, new String[] { requestIdentifier });
	}

	public static void fireOnFailedToClaimQuest(String backendIdentifier, String questIdentifier, String milestoneIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST.ordinal(), backendIdentifier, new String[] { questIdentifier, milestoneIdentifier });
	}

	public static void fireOnFailedToDismissRequest(String backendIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST.ordinal(), backendIdentifier, new String[] { requestIdentifier });
	}

	/**
	 * Events here that carry no arguments pass a null parameter array, whereas fireOnLoginFailed
	 * and fireOnLogout use the overload that takes no array at all.
	 */
	public static void fireOnFailedToLoadQuests(String backendIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS.ordinal(), backendIdentifier, null);
	}
	
	public static void fireOnFailedToReceiveAchievements(String identifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS.ordinal(), identifier, null);
	}

	/**
	 * The boolean is the only parameter and is encoded as "1" or "0".
	 */
	public static void fireOnFailedToReceiveRequests(String backendIdentifier, boolean success) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS.ordinal(), backendIdentifier, new String[] { String.valueOf(success ? 1 : 0) });
	}
	
	public static void fireOnFailedToReceiveScores(String identifier, String key) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES.ordinal(), identifier, new String[] { key });
	}

	public static void fireOnFailedToSendRequest(String backendIdentifier, boolean success) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST.ordinal(), backendIdentifier, new String[] { String.valueOf(success ? 1 : 0) });
	}
	
	public static void fireOnFailedToSubmitAchievement(final String identifier, final String key) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT.ordinal(), identifier, new String[] { key });
	}
	
	/**
	 * The key comes first and the value second, as in fireOnScoreSubmitted. The value is sent as
	 * decimal text, so the full long range is kept.
	 */
	public static void fireOnFailedToSubmitScore(final String identifier, final String key, final long value) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE.ordinal(), identifier, new String[] { key, String.valueOf(value) });
	}
	
	/**
	 * Parameter order is object identifier, request type ordinal, width and height; the image bytes
	 * travel separately.
	 */
	public static void fireOnImageLoaded(String identifier, String objectIdentifier, ImageRequestType requestType, int width, int height, byte[] data) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_IMAGE_LOADED.ordinal(), identifier, new String[] { objectIdentifier, String.valueOf(requestType.ordinal()), String.valueOf(width), String.valueOf(height) }, data);
	}
	
	public static void fireOnLogin(String identifier, String playerIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_LOGIN.ordinal(), identifier, new String[] { playerIdentifier });
	}
	
	public static void fireOnLoginFailed(String identifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_LOGIN_FAILED.ordinal(), identifier);
	}
	
	public static void fireOnLogout(String identifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_LOGOUT.ordinal(), identifier);
	}

	public static void fireOnQuestAccepted(String backendIdentifier, String questIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_QUEST_ACCEPTED.ordinal(), backendIdentifier, new String[] { questIdentifier });
	}

	/**
	 * Only the milestone identifier is sent here, while fireOnFailedToClaimQuest sends the quest
	 * identifier followed by the milestone.
	 */
	public static void fireOnQuestClaimed(String backendIdentifier, String milestoneIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_QUEST_CLAIMED.ordinal(), backendIdentifier, new String[] { milestoneIdentifier });
	}

	public static void fireOnQuestCompleted(String backendIdentifier, String questIdentifier, String milestoneIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_QUEST_COMPLETED.ordinal(), backendIdentifier, new String[] { questIdentifier, milestoneIdentifier });
	}
	
	/**
	 * Sends eleven strings in fixed order: identifier, name, description, category, activeFrom,
	 * activeTo, icon URL, banner URL, repetition interval, max completions and flags, with each
	 * number as decimal text. The milestone data stays binary and goes as the separate byte array.
	 */
	public static void fireOnQuestReceived(String backendIdentifier, String questIdentifier, String name, String description, String category, long activeFrom, long activeTo, String iconUrl, String bannerUrl, long repetitionInterval, long maxCompletions, int flags, byte[] milestones) {
		NativeMessageHandler.fireNativeCallback(
			callbackId,
			CallbackType.CALLBACK_FIRE_ON_QUEST_RECEIVED.ordinal(),
			backendIdentifier, 
			new String[] {
				questIdentifier,
				name,
				description,
				category,
				String.valueOf(activeFrom),
				String.valueOf(activeTo),
				iconUrl,
				bannerUrl,
				String.valueOf(repetitionInterval),
				String.valueOf(maxCompletions),
				String.valueOf(flags)
			},
			milestones
		);
	}

	public static void fireOnQuestsLoaded(String backendIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_QUESTS_LOADED.ordinal(), backendIdentifier, null);
	}
	
	/**
	 * Position 0 holds the reload flag as "1" or "0", and the request identifiers follow from
	 * position 1, so three requests give a four-entry array. Each request's createNativeRequest
	 * runs inside the loop, so its create and recipient callbacks fire before this summary
	 * callback, which refers to the request only by identifier.
	 */
	public static void fireOnReceivedRequests(String backendIdentifier, boolean reload, ArrayList<SocialGamingRequest> requests) {
		String[] parameters = new String[requests.size() + 1];
		SocialGamingRequest request;
		
		parameters[0] = String.valueOf(reload ? 1 : 0);
		
		for (int i = 0, size = requests.size(); i < size; ++i) {
			request = requests.get(i);
			request.createNativeRequest();
			parameters[i + 1] = request.getRequestIdentifier();
		}
		
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_RECEIVED_REQUESTS.ordinal(), backendIdentifier, parameters);
	}
	
	public static void fireOnRequestAccepted(String backendIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_ACCEPTED.ordinal(), backendIdentifier, new String[] { requestIdentifier });
	}

	public static void fireOnRequestDismissed(String backendIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_DISMISSED.ordinal(), backendIdentifier, new String[] { requestIdentifier });
	}
	
	/**
	 * The create and recipient callbacks for the request go out first, so the identifier in this
	 * callback names a request that has already been announced.
	 */
	public static void fireOnRequestReceived(String backendIdentifier, SocialGamingRequest request) {
		request.createNativeRequest();
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_RECEIVED.ordinal(), backendIdentifier, new String[] { request.getRequestIdentifier() });
	}
	
	public static void fireOnRequestRemoved(String backendIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_REMOVED.ordinal(), backendIdentifier, new String[] { requestIdentifier });
	}
	
	public static void fireOnRequestSent(String backendIdentifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_SENT.ordinal(), backendIdentifier, null);
	}
	
	/**
	 * Uses the same layout as fireOnReceivedRequests, except that position 0 holds the fromSignIn
	 * flag.
	 */
	public static void fireOnRequestsSelected(String backendIdentifier, ArrayList<SocialGamingRequest> requests, boolean fromSignIn) {
		String[] parameters = new String[requests.size() + 1];
		SocialGamingRequest request;
		
		parameters[0] = String.valueOf(fromSignIn ? 1 : 0);
		
		for (int i = 0, size = requests.size(); i < size; ++i) {
			request = requests.get(i);
			request.createNativeRequest();
			parameters[i + 1] = request.getRequestIdentifier();
		}
		
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_REQUESTS_SELECTED.ordinal(), backendIdentifier, parameters);
	}
	
	public static void fireOnScoreSubmitted(final String identifier, final String key, final long value) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_SCORE_SUBMITTED.ordinal(), identifier, new String[] { key, String.valueOf(value) });
	}
	
	/**
	 * Position 0 is the leaderboard key, followed by two strings per score: player identifier,
	 * then value. For three scores the array has 1 + 3 × 2 = 7 entries, with the third score at
	 * indices 5 and 6. An empty list still sends the key alone.
	 */
	public static void fireOnScoresReceived(String identifier, String key, ArrayList<SocialGamingScore> scores) {
		String parameters[] = new String[1 + scores.size() * 2];
		SocialGamingScore score;
		
		parameters[0] = key;
		
		for (int i = 0, size = scores.size(); i < size; ++i) {
			score = scores.get(i);
			parameters[1 + i * 2 + 0] = score.playerIdentifier;
			parameters[1 + i * 2 + 1] = String.valueOf(score.value);
		}
		
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_SCORES_RECEIVED.ordinal(), identifier, parameters);
	}
	
	public static void fireOnSocialGamingUIClosed(String identifier) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED.ordinal(), identifier, null);
	}

	public static void getRequests(final String backendIdentifier, final boolean reload) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new GetRequestsTask(backend, reload)
			);
		}
	}

	public static void init(final String backendIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		FrameworkWrapper.getActivity().runOnUiThread(
			new InitTask(backend)
		);
	}

	public static void loadQuests(final String backendIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new LoadQuestsTask(backend)
			);
		}
	}
	
	public static void login(final String backendIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new LoginTask(backend)
			);
		}
	}
	
	public static void logout(final String backendIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new LogoutTask(backend)
			);
		}
	}
	
	public static void requestAchievements(final String backendIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new RequestAchievementsTask(backend)
			);
		}
	}
	
	public static void requestImage(final String backendIdentifier, final String identifier, final int imageType, final String url) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new RequestImageTask(backend, identifier, imageType, url)
			);
		}
	}
	
	/**
	 * Here identifier is the backend identifier used for the lookup. timeSpan and playerCollection
	 * are passed to RequestScoresTask as raw ints, with no check in this method.
	 */
	public static void requestScores(final String identifier, final String key, final int timeSpan, final int playerCollection, final boolean includePlayerInList) {
		final SocialGamingBackend backend = backends.get(identifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new RequestScoresTask(backend, key, timeSpan, playerCollection, includePlayerInList)
			);
		}
	}
	
	public static void sendQuestEvent(String backendIdentifier, String eventIdentifier, float progress) {
	}
	
	public static void sendQuestEvent(String backendIdentifier, String eventIdentifier, int progress) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new SendQuestEventTask(backend, eventIdentifier, progress)
			);
		}
	}

	public static void sendRequest(final String backendIdentifier, final int type, final byte[] payload, final byte[] imageData, final String message) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new SendRequestTask(backend, type, payload, imageData, message)
			);
		}
	}
	
	public static void sendScore(final String identifier, final String key, final long value) {
		final SocialGamingBackend backend = backends.get(identifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new SendScoreTask(backend, key, value)
			);
		}
	}

	/**
	 * progress and forceSend go to SetAchievementProgressTask unchanged; this method does not
	 * check their range.
	 */
	public static void setAchievementProgress(final String identifier, final String key, final int progress, final boolean forceSend) {
		final SocialGamingBackend backend = backends.get(identifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new SetAchievementProgressTask(backend, key, progress, forceSend)
			);
		}
	}
	
	public static void showAchievements(final String identifier) {
		final SocialGamingBackend backend = backends.get(identifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new ShowAchievementsTask(backend)
			);
		}
	}
	
	public static void showLeaderboard(final String identifier, final String key, final int timeSpan, final int playerCollection) {
		final SocialGamingBackend backend = backends.get(identifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new ShowLeaderboardTask(backend, key, timeSpan, playerCollection)
			);
		}
	}

	public static void showQuests(final String backendIdentifier, final String questIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new ShowQuestsTask(backend, questIdentifier)
			);
		}
	}

	public static void showRequests(final String backendIdentifier) {
		final SocialGamingBackend backend = backends.get(backendIdentifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new ShowRequestsTask(backend)
			);
		}
	}

	/**
	 * Like every other command method, it needs a backend registered through create; otherwise the
	 * call is dropped.
	 */
	public static void unlockAchievement(final String identifier, final String key, final boolean forceUnlock) {
		final SocialGamingBackend backend = backends.get(identifier);
		
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(
				new UnlockAchievementTask(backend, key, forceUnlock)
			);
		}
	}
}

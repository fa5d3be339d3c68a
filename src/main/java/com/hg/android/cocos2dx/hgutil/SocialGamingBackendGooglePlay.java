/*
 * Connects Google Play games services to the SocialGamingBackend calls, reporting every result
 * back through SocialGamingManager's static fire methods. init reads popup gravity and id mappings
 * from backendData, then on the UI thread attaches a GameHelper and hands it to the achievement
 * and score helpers. Until that runnable has run, and again after dispose, helper is null, so
 * isAuthorized is false. In that state most calls fire their failure event at once, while the two
 * show calls do nothing. Sign-in callbacks from GameHelper register the current player and fire
 * login events. Avatar requests are loaded through ImageManager, and the listener list keeps each
 * listener referenced until its image callback has run.
 */
package com.hg.android.cocos2dx.hgutil;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;

import com.google.android.gms.common.images.ImageManager;
import com.google.games.GameHelper;
import com.hg.android.cocos2dx.hgutil.SocialGamingManager.LeaderboardContext;
import com.hg.android.cocos2dx.hgutil.SocialGamingManager.LeaderboardTimescope;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SocialGamingBackendGooglePlay extends SocialGamingBackend implements GameHelper.GameHelperListener {
	public static final String BACKEND_KEY_MAP_ACHIEVEMENT = "googleplay.map.achievement.";
	public static final String BACKEND_KEY_MAP_LEADERBOARD = "googleplay.map.leaderboard.";
	public static final String BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL = "googleplay.popup.gravity.horizontal";
	public static final String BACKEND_KEY_POPUP_GRAVITY_VERTICAL = "googleplay.popup.gravity.vertical";
	
	/**
	 * Stored by init so that the sign-in callbacks, which take no arguments, can name the module
	 * in their events.
	 */
	private String moduleIdentifier;
	private GameHelper helper;		
	
	private AchievementHelper achievementHelper;
	private ScoreHelper scoreHelper;
	/**
	 * Each listener is added before its load starts and removes itself in onImageLoaded.
	 */
	private ArrayList<LoadAvatarListener> avatarListeners;
	
	public SocialGamingBackendGooglePlay() {
		super();

		achievementHelper = new AchievementHelper();
		scoreHelper = new ScoreHelper();
		avatarListeners = new ArrayList<SocialGamingBackendGooglePlay.LoadAvatarListener>();
	}
	
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendData) {
		this.moduleIdentifier = moduleIdentifier;
		final int popupGravity;
		{
			String horizontal = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL, backendData, true, "center");
			String vertical = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_POPUP_GRAVITY_VERTICAL, backendData, true, "top");

			int gravity = 0;
			if ("left".equals(horizontal)) {
				gravity |= Gravity.LEFT;
			} else if ("right".equals(horizontal)) {
				gravity |= Gravity.RIGHT;
			} else {
				gravity |= Gravity.CENTER_HORIZONTAL;
			}
			
			if ("top".equals(vertical)) {
				gravity |= Gravity.TOP;
			} else if ("bottom".equals(vertical)) {
				gravity |= Gravity.BOTTOM;
			} else {
				gravity |= Gravity.CENTER_VERTICAL;
			}
			
			popupGravity = gravity;
		}
		
		// The mappings are built synchronously, before the helper exists, so they are ready by the
		// time setGameHelper is called.
		achievementHelper.generateAchievementMappings(moduleIdentifier, backendData);
		scoreHelper.generateScoreMappings(moduleIdentifier, backendData);
		
		// The helper is attached later, on the UI thread, so it is not yet set when init returns.
		// A login made before this runnable runs takes the fireOnLoginFailed path.
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				helper = GooglePlayServicesWrapper.getInstance().attachClient(1, SocialGamingBackendGooglePlay.this);
				helper.getGamesClient().setGravityForPopups(popupGravity);
				
				achievementHelper.setGameHelper(helper);
				scoreHelper.setGameHelper(helper);
			}
		});
	}
	
	@Override
	public void dispose(String moduleIdentifier) {
		// Once detached and nulled, later calls take the not-signed-in branches.
		GooglePlayServicesWrapper.getInstance().detachClient(this);
		helper = null;
	}
	
	@Override
	public void login(final String moduleIdentifier) {
		if (helper != null) {
			Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					helper.beginUserInitiatedSignIn();
				}
			});
		} else {
			SocialGamingManager.fireOnLoginFailed(moduleIdentifier);
		}
	}
	
	@Override
	public void logout(String moduleIdentifier) {
		// When not signed in, nothing happens and no event fires.
		if (isAuthorized()) {
			Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					helper.signOut();
				}
			});
		}
	}
	
	@Override
	public void requestAvatar(final String moduleIdentifier, final String playerIdentifier, final String imageUrl) {
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				// The listener holds the module and player ids, because the image callback only
				// receives the URI.
				LoadAvatarListener lal = new LoadAvatarListener(moduleIdentifier, playerIdentifier);
				avatarListeners.add(lal);
				ImageManager.create(Cocos2dxActivity.getInstance()).loadImage(lal, Uri.parse(imageUrl));
			}
		});
	}
	
	@Override
	public void unlockAchievement(String moduleIdentifier, String achievementId) {
		// Failing at once when not signed in gives the native side its answer without a round
		// trip. Otherwise the reply comes from the helper.
		if (achievementHelper != null && isAuthorized()) {
			achievementHelper.unlockAchievement(moduleIdentifier, achievementId);
		} else {
			SocialGamingManager.fireOnFailedToSubmitAchievement(moduleIdentifier, achievementId);
		}
	}
	
	@Override
	public void setAchievementProgress(String moduleIdentifier, String achievementId, int steps, int totalSteps) {
		if (achievementHelper != null && isAuthorized()) {
			achievementHelper.setAchievementProgress(moduleIdentifier, achievementId, steps, totalSteps);
		} else {
			SocialGamingManager.fireOnFailedToSubmitAchievement(moduleIdentifier, achievementId);
		}
	}
	
	@Override
	public void showAchievements(String moduleIdentifier) {
		// No failure event exists for showing UI, so unauthorized calls are dropped silently.
		if (achievementHelper != null && isAuthorized()) {
			achievementHelper.showAchievements(moduleIdentifier);
		}
	}
	
	@Override
	public void requestAchievements(String moduleIdentifier) {
		if (achievementHelper != null && isAuthorized()) {
			achievementHelper.requestAchievements(moduleIdentifier);
		} else {
			SocialGamingManager.fireOnFailedToReceiveAchievements(moduleIdentifier);
		}
	}
	
	@Override
	public void sendScore(String moduleIdentifier, String leaderboardId, long score) {
		if (isAuthorized()) {
			scoreHelper.sendScore(moduleIdentifier, leaderboardId, score);
		} else {
			SocialGamingManager.fireOnFailedToSubmitScore(moduleIdentifier, leaderboardId, score);
		}
	}

	@Override
	public void requestScores(String moduleIdentifier,
			String leaderboardId,
			LeaderboardContext leaderboardContext,
			LeaderboardTimescope timeScope,
			boolean includePlayerInList) {
		
		if (isAuthorized()) {
			scoreHelper.requestScores(moduleIdentifier, leaderboardId, leaderboardContext, timeScope, includePlayerInList);
		} else {
			SocialGamingManager.fireOnFailedToReceiveScores(moduleIdentifier, leaderboardId);
		}
	}
	
	@Override
	public void showLeaderboard(String moduleIdentifier, String leaderboardId, LeaderboardContext boardContext, LeaderboardTimescope timeScope) {
		if (isAuthorized()) {
			scoreHelper.showLeaderboard(moduleIdentifier, leaderboardId, boardContext, timeScope);
		}
	}
	
	/**
	 * This is false while the helper is unattached or disposed, or when it has no games client,
	 * and true only when GameHelper reports a signed-in user.
	 */
	private boolean isAuthorized() {
		if (helper != null && helper.getGamesClient() != null) {
			return helper.isSignedIn();
		} else {
			return false;
		}
	}
	
	@Override
	public void onSignInFailed() {
		SocialGamingManager.fireOnLoginFailed(moduleIdentifier);
	}
	
	@Override
	public void onSignInSucceeded() {
		// The cache is emptied on each successful sign-in, so achievement data does not carry over
		// between sign-ins.
		achievementHelper.clearAchievementCache();
		String playerId = helper.getGamesClient().getCurrentPlayerId();

		String playerName = helper.getGamesClient().getCurrentPlayer().getDisplayName();
		Uri iconUrl = helper.getGamesClient().getCurrentPlayer().getIconImageUri();
		// When the player has no icon, the URL is an empty string, so createPlayer gets a string
		// rather than null here.
		String iconString = "";
		if (iconUrl != null) {
			iconString = iconUrl.toString();
		}

		// The player is created before the login event, so the native side already has the record
		// for the id that event carries.
		SocialGamingManager.createPlayer(playerId, playerName, iconString);
		
		SocialGamingManager.fireOnLogin(moduleIdentifier, playerId);
	}
	
	
	/**
	 * One instance exists per avatar request and routes the decoded image to the player who asked
	 * for it.
	 */
	private class LoadAvatarListener implements ImageManager.OnImageLoadedListener {
		private String moduleIdentifier;
		private String playerIdentifier;
		
		public LoadAvatarListener(String moduleId, String playerId) {
			moduleIdentifier = moduleId;
			playerIdentifier = playerId;
		}
		
		@Override
		public void onImageLoaded(Uri url, Drawable drawable, boolean isRequestedDrawable) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			BitmapDrawable bitmap = (BitmapDrawable)drawable;
			// The avatar is reported only if an image arrived and PNG encoding succeeds. The
			// listener is removed either way. PNG is lossless, so the quality of 100 has no effect.
			if (bitmap != null && bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bout)) {
				SocialGamingManager.fireOnAvatarLoaded(moduleIdentifier, playerIdentifier, bout.toByteArray());
				
			}
			avatarListeners.remove(this);
		}
		
	}
}

/*
 * Connects the framework's social gaming interface to Google Play Games. Each public backend call
 * is checked against the sign-in state, then either handed to an achievement, score, quest or
 * request helper or answered at once with a failure event through SocialGamingManager. A
 * GameHelper obtained from GooglePlayServicesWrapper drives sign-in and calls back into the
 * listener methods below, where the player is announced and the process-wide request and quest
 * listeners are registered with the Games API. Those two listeners are static, so several backend
 * instances share them and each adds its own helper. Callers must run init before any other method
 * and dispose at the end; results of launched activities come back through onActivityResult, keyed
 * by request codes taken in init.
 */
package com.hg.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.games.GameHelper;
import com.hg.framework.manager.SocialGamingBackend;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingManager.ImageRequestType;
import com.hg.framework.manager.SocialGamingRequest.RequestType;
import com.hg.framework.manager.SocialGamingScore.Context;
import com.hg.framework.manager.SocialGamingScore.Timescope;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays three roles: the backend contract used by the framework, the GameHelper listener that
 * receives sign-in events, and an activity result listener registered four times with
 * PluginRegistry.
 */
public class SocialGamingBackendGooglePlay implements SocialGamingBackend, GameHelper.GameHelperListener, IActivityResultListener
{
    public static final String LOG_TAG = "SocialGamingBackend-GooglePlay";
    
    /**
     * Read once in the constructor with a default of false. Besides verbose logging it also
     * switches on the main-thread check in assertUIThread, so calling from the wrong thread only
     * throws when this flag is set.
     */
    public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";
    
    /**
     * Both keys are prefixes ending in a dot. The backend data map that may hold them is handed to
     * the achievement and score helpers in init.
     */
    public static final String BACKEND_KEY_MAP_ACHIEVEMENT = "googleplay.map.achievement.";
    
    public static final String BACKEND_KEY_MAP_LEADERBOARD = "googleplay.map.leaderboard.";
    
    /**
     * Only left and right are recognised, and anything else or a missing key centers horizontally.
     * The vertical key accepts top and bottom, defaults to top, and any other value centers
     * vertically; see getPopupGravity.
     */
    public static final String BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL = "googleplay.popup.gravity.horizontal";
    
    public static final String BACKEND_KEY_POPUP_GRAVITY_VERTICAL = "googleplay.popup.gravity.vertical";
    
    private final String mModuleIdentifier;
    
    /**
     * The sign-in helper is returned by GooglePlayServicesWrapper in init and set to null in
     * dispose. Most methods treat null here as not signed in.
     */
    private GameHelper mGameHelper;

    /**
     * Created in init. Before init isAuthorized is false, so the backend methods never reach these
     * helpers through their signed-in branches.
     */
    private AchievementHelper achievementHelper;
    private ScoreHelper scoreHelper;
    private QuestHelper questHelper;
    private RequestHelper requestHelper;
    
    private final boolean mEnableDebugLogs;
    
    /**
     * A Gravity bit mask computed once at construction and applied to the Games popups on every
     * successful sign-in.
     */
    private final int mPopupGravity;
    
    /**
     * Keeps a strong reference to each pending image listener until its own onImageLoaded removes
     * it.
     */
    private ArrayList<LoadAvatarListener> avatarListeners;

    /**
     * One request listener per process, shared by all backend instances. RequestReceivedListener
     * is an inner class, so its debug logging follows the flag of the instance that created it.
     */
    private static RequestReceivedListener sRequestListener;
    /**
     * True while the shared listener is registered with Games.Requests. It is static so that a
     * second instance does not register the listener again.
     */
    private static boolean sRequestListenerAttached;
    
    /**
     * The shared quest update listener. Its registration flag lives in the static field
     * QuestHelper.UpdateListener.isAttached rather than beside it here.
     */
    private static QuestHelper.UpdateListener sQuestUpdateListener;
    
    private final HashMap<String, String> mBackendData;
    
    /**
     * PluginRegistry hands out these request codes in init. onActivityResult compares against them
     * to route each closed activity, and the getters below expose the send, inbox and quests
     * codes.
     */
    private int mSendRequestRequestCode;
    private int mShowRequestInboxRequestCode;
    private int mShowQuestsRequestCode;
    private int mShowQuestRequestCode;
    
    public SocialGamingBackendGooglePlay(final String moduleIdentifier, final HashMap<String, String> backendData)
    {
        // Only configuration is read here. The helpers, request codes and GameHelper connection
        // are set up in init, so the object does nothing useful until then.
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
        mPopupGravity = getPopupGravity(backendData);
        mBackendData = backendData;
    }
    
    private void attachGameListeners()
    {
        // Called from onSignInSucceeded and onPlayServicesWillStop paths. The thread check only
        // throws when debug logs are enabled.
        assertUIThread();
        
        // Each listener is registered once per process. The static flag stops a second instance or
        // a repeated sign-in from registering it again, and a null listener skips registration
        // entirely.
        if(sRequestListenerAttached == false && sRequestListener != null)
        {
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): attach Request Listener");
                Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            }
            
            Games.Requests.registerRequestListener(getApiClient(), sRequestListener);
            sRequestListenerAttached = true;
        }

        if(QuestHelper.UpdateListener.isAttached == false && sQuestUpdateListener != null)
        {
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): attach Quest Listener");
                Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            }
            
            Games.Quests.registerQuestUpdateListener(getApiClient(), sQuestUpdateListener);
            // The flag is set on QuestHelper's static field, so every instance sees the same quest
            // registration state.
            QuestHelper.UpdateListener.isAttached = true;
        }
    }
    
    private void detachGameListeners()
    {
        assertUIThread();
        
        if(sRequestListenerAttached == true && sRequestListener != null)
        {
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): detach Request Listener");
                Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            }
            
            final GoogleApiClient client = getApiClient();
            // Unregistering is only attempted on a connected client. The flag is cleared either
            // way, so the next successful sign-in registers the listener anew.
            if(client != null && client.isConnected() == true)
            {
                Games.Requests.unregisterRequestListener(getApiClient());
            }
            sRequestListenerAttached = false;
        }
        
        if(QuestHelper.UpdateListener.isAttached == true && sQuestUpdateListener != null)
        {
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): detach Quest Listener");
                Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            }
            
            final GoogleApiClient client = getApiClient();
            if(client != null && client.isConnected() == true)
            {
                Games.Quests.unregisterQuestUpdateListener(getApiClient());
            }
            QuestHelper.UpdateListener.isAttached = false;
        }
    }
    
    private int getPopupGravity(final HashMap<String, String> backendData)
    {
        final String horizontal = FrameworkWrapper.getStringProperty(BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL, backendData, "center");
        final String vertical = FrameworkWrapper.getStringProperty(BACKEND_KEY_POPUP_GRAVITY_VERTICAL, backendData, "top");
        
        // Example: horizontal "right" with no vertical key gives Gravity.RIGHT | Gravity.TOP, and
        // the defaults give CENTER_HORIZONTAL | TOP. An unrecognised value such as "middle" falls
        // to the centered branch. The comparisons are case-sensitive, so "Left" also centers.
        int gravity = 0;
        
        if("left".equals(horizontal) == true)
        {
            gravity |= Gravity.LEFT;
        }
        else if("right".equals(horizontal) == true)
        {
            gravity |= Gravity.RIGHT;
        }
        else
        {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        
        if("top".equals(vertical) == true)
        {
            gravity |= Gravity.TOP;
        }
        else if("bottom".equals(vertical) == true)
        {
            gravity |= Gravity.BOTTOM;
        }
        else
        {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        
        return gravity;
    
    }
    
    // **********************************************************
    // *************** SocialGamingBackend Impl  ****************
    // **********************************************************    
    @Override
    public void init()
    {
        // The helpers are built first because the end of init attaches requestHelper and
        // questHelper to the shared listeners. Each helper receives this backend so it can call
        // back into it.
        avatarListeners = new ArrayList<LoadAvatarListener>();
        achievementHelper = new AchievementHelper(this, mBackendData, mEnableDebugLogs);
        scoreHelper = new ScoreHelper(this, mBackendData, mEnableDebugLogs);
        requestHelper = new RequestHelper(this, mEnableDebugLogs);
        questHelper = new QuestHelper(this, mEnableDebugLogs);
       
        // Four separate registrations of this same listener yield four request codes, one per
        // activity type, so onActivityResult can tell which UI closed.
        mSendRequestRequestCode = PluginRegistry.registerActivityResultListener(this);
        mShowRequestInboxRequestCode = PluginRegistry.registerActivityResultListener(this);
        mShowQuestsRequestCode = PluginRegistry.registerActivityResultListener(this);
        mShowQuestRequestCode = PluginRegistry.registerActivityResultListener(this);
        
        // Passes this backend, which is a GameHelperListener, to the shared wrapper and keeps the
        // GameHelper it returns. Sign-in events then come back through the callback methods below.
        mGameHelper = GooglePlayServicesWrapper.getInstance().attachClient(this);
        
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): init()");
            Log.i(LOG_TAG, "    PopupGravity: " + mPopupGravity);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // The first instance in the process creates each shared listener, and later instances
        // reuse it and only add their own helper. The attached flag is reset because a freshly
        // created listener is not yet registered.
        if(sRequestListener == null)
        {
            sRequestListener = new RequestReceivedListener();
            sRequestListenerAttached = false;
        }

        if(sQuestUpdateListener == null)
        {
            sQuestUpdateListener = new QuestHelper.UpdateListener(mEnableDebugLogs);
            QuestHelper.UpdateListener.isAttached = false;
        }

        // attachListener ignores null and a helper that is already attached.
        sRequestListener.attachListener(requestHelper);
        sQuestUpdateListener.attachListener(questHelper);
    }
    
    @Override
    public void dispose()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): dispose()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
      
        // This instance's helpers are removed first. Only when no request helpers remain are both
        // API listeners unregistered, so other live instances keep receiving events. The quest
        // listener's detach is also decided by the request listener count.
        sRequestListener.removeListener(requestHelper);
        sQuestUpdateListener.removeListener(questHelper);
        if(sRequestListener.getListenerCount() == 0)
        {
            detachGameListeners();
        }
        
        // Frees the four request codes so that PluginRegistry no longer routes results to this
        // backend.
        PluginRegistry.unregisterActivityResultListener(mSendRequestRequestCode);
        PluginRegistry.unregisterActivityResultListener(mShowRequestInboxRequestCode);
        PluginRegistry.unregisterActivityResultListener(mShowQuestsRequestCode);
        PluginRegistry.unregisterActivityResultListener(mShowQuestRequestCode);
        
        GooglePlayServicesWrapper.getInstance().detachClient(this);
        
        // With the helper gone, isAuthorized returns false, so later backend calls take their
        // failure or do-nothing branches and login reports failure.
        mGameHelper = null;
    }
    
    @Override
    public void login()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): login()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Helper: " + mGameHelper);
        }
        // Before init or after dispose there is no helper, so a login failure is reported at once
        // instead of starting the sign-in flow.
        if(mGameHelper != null)
        {
            mGameHelper.beginUserInitiatedSignIn();
        }
        else
        {
            SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
        }
    }

    @Override
    public void logout()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): logout()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        // Sign-out is only requested while signed in, but the logout event fires in both cases, so
        // the caller always gets an answer.
        if(isAuthorized() == true)
        {
            mGameHelper.signOut();
        }
        SocialGamingManager.fireOnLogout(mModuleIdentifier);
    }

    
    @Override
    public void requestAchievements()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): requestAchievements()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        // When not signed in this path reports a failure event, whereas the show methods simply do
        // nothing.
        if(isAuthorized() == true)
        {
            achievementHelper.requestAchievements();
        }
        else
        {
            SocialGamingManager.fireOnFailedToReceiveAchievements(mModuleIdentifier);
        }
    }
    
    @Override
    public void showAchievements()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): showAchievements()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        // When not signed in nothing is shown and no event is fired.
        if(isAuthorized() == true)
        {
            achievementHelper.showAchievements();
        }
    }

    @Override
    public void unlockAchievement(String achievementId, boolean forceUnlock)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): unlockAchievement()");
            Log.i(LOG_TAG, "    AchievementId: " + achievementId);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            // A failure carries the achievement id so the caller can match it to the attempted
            // unlock.
            achievementHelper.unlockAchievement(achievementId);
        }
        else
        {
            SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementId);
        }
    }

    @Override
    public void setAchievementProgress(String achievementId, int steps, int totalsteps, boolean forceSend)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): setAchievementProgress()");
            Log.i(LOG_TAG, "    AchievementId: " + achievementId);
            Log.i(LOG_TAG, "    Steps: " + steps);
            Log.i(LOG_TAG, "    Total Steps: " + totalsteps);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            // steps and totalsteps go to the helper as given, with no range check made here.
            achievementHelper.setAchievementProgress(achievementId, steps, totalsteps);
        }
        else
        {
            SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementId);
        }
    }
    
    @Override
    public void sendScore(String scoreId, long score)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): sendScore()");
            Log.i(LOG_TAG, "    Leaderboard: " + scoreId);
            Log.i(LOG_TAG, "    Score: " + score);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            scoreHelper.sendScore(scoreId, score);
        }
        else
        {
            // The failure event echoes both the leaderboard id and the score value.
            SocialGamingManager.fireOnFailedToSubmitScore(mModuleIdentifier, scoreId, score);
        }
    }
    
    @Override
    public void requestScores(String scoreId, Context context, Timescope timespan, boolean includePlayerInList)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): requestScores()");
            Log.i(LOG_TAG, "    Leaderboard: " + scoreId);
            Log.i(LOG_TAG, "    Leaderboard Context: " + context);
            Log.i(LOG_TAG, "    Leaderboard Timescope: " + timespan);
            Log.i(LOG_TAG, "    Include Player: " + includePlayerInList);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            // Context, timescope and includePlayerInList are passed unchanged to ScoreHelper. The
            // failure event below carries only the leaderboard id.
            scoreHelper.requestScores(scoreId, context, timespan, includePlayerInList);
        }
        else
        {
            SocialGamingManager.fireOnFailedToReceiveScores(mModuleIdentifier, scoreId);
        }
    }
    
    @Override
    public void showLeaderboard(String scoreId, Context context, Timescope timespan)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): showLeaderboard()");
            Log.i(LOG_TAG, "    Leaderboard: " + scoreId);
            Log.i(LOG_TAG, "    Leaderboard Context: " + context);
            Log.i(LOG_TAG, "    Leaderboard Timescope: " + timespan);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            scoreHelper.showLeaderboard(scoreId, context, timespan);
        }
    }
    
    @Override
    public void loadQuests()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): getQuests()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        // The quest and request methods from here on share one pattern: forward to the helper when
        // signed in, otherwise return silently without any event.
        if(isAuthorized() == true)
        {
            questHelper.loadQuests();
        }
    }

    @Override
    public void showQuests(final String questId)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): showQuest()");
            Log.i(LOG_TAG, "    Quest Id: " + questId);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            questHelper.showQuests(questId);
        }
    }

    @Override
    public void sendQuestEvent(final String eventId, final int increment)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): sendQuestEvent()");
            Log.i(LOG_TAG, "    Event Id: " + eventId);
            Log.i(LOG_TAG, "    Increment: " + increment);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            questHelper.sendQuestEvent(eventId, increment);
        }
    }

    @Override
    public void acceptQuest(final String questId)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): acceptQuest()");
            Log.i(LOG_TAG, "    Quest Id: " + questId);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            questHelper.acceptQuest(questId);
        }
    }

    @Override
    public void claimQuest(final String questId, final String milestoneId)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): claimQuest()");
            Log.i(LOG_TAG, "    Quest Id: " + questId);
            Log.i(LOG_TAG, "    Milestone Id: " + milestoneId);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            questHelper.claimQuest(questId, milestoneId);
        }
    }

    @Override
    public void getRequests(final boolean reload)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): getRequests()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            requestHelper.getRequests(reload);
        }
    }

    @Override
    public void sendRequest(RequestType type, byte[] data, byte[] contentIconData, String message)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): sendRequest()");
            // Any type other than GIFT is logged as TYPE_WISH.
            Log.i(LOG_TAG, "    RequestType: " + (type == RequestType.GIFT ? "TYPE_GIFT" : "TYPE_WISH"));
            // Null data is logged as size 0; the arrays themselves go to the helper unchanged.
            Log.i(LOG_TAG, "    Data Size: " + (data != null ? data.length : 0));
            Log.i(LOG_TAG, "    Description: " + message);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            requestHelper.sendRequest(type, data, contentIconData, message);
        }
    }

    @Override
    public void acceptRequest(final String requestId)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): acceptRequest()");
            Log.i(LOG_TAG, "    Request Id: " + requestId);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            requestHelper.acceptRequest(requestId);
        }
    }

    @Override
    public void dismissRequest(final String requestId)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): dismissRequest()");
            Log.i(LOG_TAG, "    Request Id: " + requestId);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            requestHelper.dismissRequest(requestId);
        }
    }

    @Override
    public void showRequests()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): showRequests()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            Log.i(LOG_TAG, "    Authorized: " + isAuthorized());
        }
        
        if(isAuthorized() == true)
        {
            requestHelper.showRequests();
        }
    }
    
    @Override
    public void requestImage(String playerId, ImageRequestType type, String imageUrl)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): requestAvatar()");
            Log.i(LOG_TAG, "    PlayerIdentifier: " + playerId);
            Log.i(LOG_TAG, "    ImageURL: " + imageUrl);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());            
        }
     
        // A new listener is created for each call, even for the same player, and stays in
        // avatarListeners until its callback removes it.
        LoadAvatarListener listener = new LoadAvatarListener(mModuleIdentifier, playerId, type);
        avatarListeners.add(listener);
        
        // imageUrl must not be null, since startsWith is called on it. A content URI is loaded
        // through ImageManager, and any other string is downloaded by DownloadImageTask. Both
        // paths end in the same onImageLoaded.
        if(imageUrl.startsWith("content://"))
        {
            ImageManager.create(FrameworkWrapper.getActivity()).loadImage(listener, Uri.parse(imageUrl));
        }
        else
        {
            new DownloadImageTask(listener).execute(imageUrl);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The codes are compared in field order and the first match wins. The null checks keep a
        // result that arrives before init from reaching a helper. Both quest codes end in the same
        // onQuestsUIClosed handler.
        if(requestCode == mSendRequestRequestCode && requestHelper != null)
        {
            requestHelper.onSendRequestUIClosed(resultCode, intent);
        } 
        else if(requestCode == mShowRequestInboxRequestCode && requestHelper != null)
        {
            requestHelper.onRequestInboxClosed(resultCode, intent);
        }
        else if(requestCode == mShowQuestsRequestCode && questHelper != null)
        {
            questHelper.onQuestsUIClosed(resultCode, intent);
        }
        else if(requestCode == mShowQuestRequestCode && questHelper != null)
        {
            questHelper.onQuestsUIClosed(resultCode, intent);
        }
        
        // Runs for every result, including codes this backend did not register, and lets
        // GameHelper inspect the result code for a sign-out.
        mGameHelper.checkForSignOut(resultCode);
    }

    // ****************** Download Image Task ********************
    
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        private LoadAvatarListener mListener;
        private Bitmap mBitmap;
        /**
         * Set in doInBackground before the download starts, so onPostExecute has the URI even when
         * the fetch fails.
         */
        private Uri mImageUrl;
        
        public DownloadImageTask(LoadAvatarListener loadAvatarListener)
        {
            mListener = loadAvatarListener;
        }

        @Override
        protected Bitmap doInBackground(String... urls) 
        {       
            // Only the first URL is used; requestImage always calls execute with exactly one.
            String url = urls[0];
            mImageUrl = Uri.parse(url);
            try
            {              
                // try-with-resources closes the stream whether or not decoding succeeds.
                // decodeStream returns null for data it cannot decode, which leaves mBitmap null.
                try (InputStream in = new URL(url).openStream())
                {
                    mBitmap = BitmapFactory.decodeStream(in);
                }
            }
            catch(Exception e) 
            {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return mBitmap;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Bitmap result) 
        {
            // Runs on the UI thread. A failed download hands over a BitmapDrawable with no bitmap,
            // which onImageLoaded turns into the -1/-1/null failure event. isRequestedDrawable is
            // always true on this path.
            mListener.onImageLoaded(mImageUrl, new BitmapDrawable(FrameworkWrapper.getActivity().getResources(), mBitmap), true);
        }
    }


    // **********************************************************
    // *********************** Callbacks ************************
    // **********************************************************   
    @Override
    public void onClosedUI()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): onClosedUI()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        SocialGamingManager.fireOnSocialGamingUIClosed(mModuleIdentifier);
    }

    @Override
    public void onSignInFailed()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): onSignInFailed()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Sends the same failure event as a login attempt without a helper, so callers see one
        // outcome for both cases.
        SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
    }

    @Override
    public void onSignInSucceeded(GameHelper helper)
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): onSignInSucceeded()");
        }
        
        // set popup gravity
        Games.setGravityForPopups(helper.getApiClient(), mPopupGravity);
        
        // Listeners are registered only once connected; attachGameListeners skips any that are
        // already registered.
        attachGameListeners();

        // Cached achievement data is dropped so that state from before this sign-in is not reused.
        achievementHelper.clearAchievementCache();
        
        final String playerId = Games.Players.getCurrentPlayerId(helper.getApiClient());
        final String playerName = Games.Players.getCurrentPlayer(helper.getApiClient()).getDisplayName();
        final Uri avatarUri = Games.Players.getCurrentPlayer(helper.getApiClient()).getIconImageUri();

        // A player without an icon is reported with an empty avatar string rather than null.
        String avatarUriString = "";
        if(avatarUri != null)
        {
            avatarUriString = avatarUri.toString();
        }
        
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "    PlayerID: " + playerId);
            Log.i(LOG_TAG, "    PlayerName: " + playerName);
            Log.i(LOG_TAG, "    Avatar URL: " + avatarUri);
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // The player is created before requests and the login event are passed on, so listeners of
        // those events can already resolve the player id.
        SocialGamingManager.fireOnCreatePlayer(mModuleIdentifier, playerId, playerName, avatarUriString);

        // Requests delivered with the sign-in go to RequestHelper before fireOnLogin is sent.
        requestHelper.onRequestsSelected(helper.getRequests(), true);
        SocialGamingManager.fireOnLogin(mModuleIdentifier, playerId);

        // Any quest delivered with the sign-in is passed on after login and then cleared from
        // GameHelper, so it is handed over once.
        questHelper.onQuestSelected(helper.getQuest());
        helper.clearQuest();
    }
    
    @Override
    public void onSignOut()
    {
        if(mEnableDebugLogs == true)
        {
            Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): onSignOut()");
            Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        SocialGamingManager.fireOnLogout(mModuleIdentifier);
    }
    
    @Override
    public void onPlayServicesWillStop()
    {
        // Unregisters the shared listeners that are still attached. The flags are cleared even if
        // the client is already disconnected.
        detachGameListeners();
    }

    public void assertUIThread()
    {
        // The check only runs when debug logs are enabled; otherwise every thread passes.
        if(mEnableDebugLogs == true)
        {
            if(FrameworkWrapper.isRunningOnMainThread() == false)
            {
                throw new IllegalStateException("This method must be called from the main UI thread.");
            }
        }
    }
 
    public void createNativePlayer(Player player)
    {
        // A null player is ignored without any event. A missing icon becomes an empty URL,
        // matching onSignInSucceeded.
        if(player != null)
        {
            final Uri imageUri = player.getIconImageUri();
            final String imageUrl = imageUri != null ? imageUri.toString() : "";
            SocialGamingManager.fireOnCreatePlayer(mModuleIdentifier, player.getPlayerId(), player.getDisplayName(), imageUrl);
        }
    }
    
    public String getModuleIdentifier() 
    {
        return mModuleIdentifier;
    }
    
    public boolean isAuthorized() 
    {
        // Returns false before init, after dispose, or while GameHelper has no API client. Only
        // otherwise is isSignedIn consulted.
        return (mGameHelper != null && mGameHelper.getApiClient() != null) ? mGameHelper.isSignedIn() : false;
    }
    
    public GoogleApiClient getApiClient()
    {
        // Both this getter and getGameRequests return null when there is no GameHelper, so callers
        // must check the result.
        return (mGameHelper != null) ? mGameHelper.getApiClient() : null;
    }

    public ArrayList<GameRequest> getGameRequests()
    {
        return (mGameHelper != null) ? mGameHelper.getRequests() : null;
    }

    public int getShowRequestInboxRequestCode()
    {
        return mShowRequestInboxRequestCode;
    }
    
    public int getSendRequestRequestCode()
    {
        return mSendRequestRequestCode;
    }

    public int getShowQuestsRequestCode()
    {
        return mShowQuestsRequestCode;
    }
    
    // Single request receiver to multiple attached request helpers
    private class RequestReceivedListener implements OnRequestReceivedListener 
    {
        /**
         * Holds the request helpers of every live backend instance; attachListener refuses
         * duplicates and null.
         */
        private ArrayList<RequestHelper> mAttachedListeners;

        public RequestReceivedListener()
        {
            mAttachedListeners  = new ArrayList<RequestHelper>();
        }
        
        public void attachListener(RequestHelper listener)
        {
            if(mAttachedListeners.contains(listener) == false && listener != null)
            {
                mAttachedListeners.add(listener);
            }
        }
        
        public void removeListener(RequestHelper listener)
        {
            // Removing a helper that is not in the list does nothing.
            mAttachedListeners.remove(listener);
        }
        
        public int getListenerCount()
        {
            // dispose uses this count to decide whether the API listeners can be unregistered.
            return mAttachedListeners.size();
        }
        
        @Override
        public void onRequestReceived(GameRequest request)
        {
            // Null requests are dropped before fan-out. onRequestRemoved has no such check and
            // forwards every id.
            if(request != null)
            {
                if(mEnableDebugLogs == true)
                {
                    Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(): onRequestReceived");
                    Log.i(LOG_TAG, "    RequestID: " + request.getRequestId());
                    Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                // Each attached helper receives the same GameRequest object, in the order the
                // helpers were attached.
                for (RequestHelper listener : mAttachedListeners)
                {
                    listener.onRequestReceived(request);
                }
            }
        }

        @Override
        public void onRequestRemoved(String requestId)
        {
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(): onRequestRemoved");
                Log.i(LOG_TAG, "    RequestID: " + requestId);
                Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            }
            
            for (RequestHelper listener : mAttachedListeners) 
            {
                listener.onRequestRemoved(requestId);
            }
        }
    }

    // ****************** Avatar Image Loader ********************
    
    private class LoadAvatarListener implements ImageManager.OnImageLoadedListener
    {
        /**
         * Shadows the outer field of the same name and holds the module id given at creation.
         */
        private String mModuleIdentifier;
        private String mObjectIdentifier;
        /**
         * Echoed back in fireOnImageLoaded together with the object id, so the manager can match
         * the result to its request.
         */
        private ImageRequestType mRequestType;
        
        public LoadAvatarListener(String moduleIdentifier, String objectIdentifier, ImageRequestType requestType)
        {
            mModuleIdentifier = moduleIdentifier;
            mObjectIdentifier = objectIdentifier;
            mRequestType = requestType;
        }
        
        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
        {
            if(mEnableDebugLogs == true)
            {
                Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): onImageLoaded()");
                Log.i(LOG_TAG, "    URI: " + uri);
                Log.i(LOG_TAG, "    Drawable: " + drawable);
                Log.i(LOG_TAG, "    Is requested drawable: " + isRequestedDrawable);
                Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            }
            
            if(drawable != null)
            {
                try
                {
                    // A drawable that is not a BitmapDrawable throws ClassCastException here, and
                    // the catch below turns it into the failure event.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    
                    // PNG is lossless, so the quality value of 100 does not change the output. On
                    // success the event carries the bitmap width, height and PNG bytes.
                    if(bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream))
                    {
                        SocialGamingManager.fireOnImageLoaded(mModuleIdentifier, mObjectIdentifier, mRequestType, bitmap.getWidth(), bitmap.getHeight(), stream.toByteArray());
                        avatarListeners.remove(this);
                        // Returns early so that the failure event below is not sent as well.
                        return;
                    }
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG, "Failed to process avatar image: " + e.getMessage());
                    e.printStackTrace();
                }
            }            
            
            // Reached for a null drawable, a null bitmap, a failed compression or an exception. A
            // width and height of -1 with null data signal failure, and the listener removes
            // itself in every case.
            SocialGamingManager.fireOnImageLoaded(mModuleIdentifier, mObjectIdentifier, mRequestType, -1, -1, null);
            avatarListeners.remove(this);
        }    
    }
}

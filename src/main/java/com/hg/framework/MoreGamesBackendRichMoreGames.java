/*
 * Shows a catalog of other games in MoreGamesActivity. The web content comes either straight from
 * a configured http(s) URL or from a zip package that MoreGamesCacheUpdater downloads and unpacks
 * into the app cache. The constructor fixes the mode from the moregames.platform property, and
 * init registers this object for activity results to obtain a request code. displayMoreGames
 * starts the activity when content is available; otherwise it starts a cache download and fires
 * MoreGamesManager.fireOnPlayButtonClicked right away, the same event sent once an activity result
 * comes back.
 */
package com.hg.framework;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.hg.framework.manager.MoreGamesBackend;
import com.hg.framework.manager.MoreGamesManager;

import java.io.File;
import java.util.HashMap;

public class MoreGamesBackendRichMoreGames implements IActivityResultListener, MoreGamesBackend {

    public static final String LOG_TAG = "MoreGamesBackend-RichMoreGames";

    /**
     * Keys under which displayMoreGames puts the content size, the URL and the load mode into the
     * MoreGamesActivity intent.
     */
    public static final String INTENT_EXTRA_VIEW_WIDTH = "com.hg.moregames.extra.view.width";
    public static final String INTENT_EXTRA_VIEW_HEIGHT = "com.hg.moregames.extra.view.height";
    public static final String INTENT_EXTRA_WEBVIEW_URL = "com.hg.moregames.extra.url";
    public static final String INTENT_EXTRA_LOAD_WITH_URL = "com.hg.moregames.extra.loadwithUrl";

    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "moregames.debug.logs";
    private static final String BACKEND_KEY_PLATFORM = "moregames.platform";

    private final String mModuleIdentifier;
    private final boolean mEnableDebugLogs;
    private final String mMoreGamesPlatform;
    private final boolean mLoadFromUrl;
    /**
     * Set by init from PluginRegistry; it stays 0 until then and is what onActivityResult matches
     * against.
     */
    private int mMoregamesActivityRequestCode;

    public MoreGamesBackendRichMoreGames(String moduleIdentifier, HashMap<String, String> properties) {
        mModuleIdentifier = moduleIdentifier;

        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);

        String platform = FrameworkWrapper.getStringProperty(BACKEND_KEY_PLATFORM, properties, "android");
        // A plain value such as "android" is treated as a package name and turned into a .zip URL
        // on the catalog host, which selects cache mode; a full http or https URL selects direct
        // mode.
        if (platform.startsWith("http://") || platform.startsWith("https://")) {
            // load directly from platform
            mLoadFromUrl = true;
        } else {
            // load the zipped platform package into the local cache
            platform = "https://catalog.example/" + platform + ".zip";
            mLoadFromUrl = false;
        }
        mMoreGamesPlatform = platform;

        if (mMoreGamesPlatform == null) {
            String module = "MoreGamesBackend-RichMoreGames(" + mModuleIdentifier + ")";
            Log.e(LOG_TAG, module + ": init()");
            Log.e(LOG_TAG, "    ERROR initializing the plugin");
            if (mMoreGamesPlatform == null) {
                Log.e(LOG_TAG, "    Missing moregames url, use moregames.platform to set the url");
            }
            throw new IllegalArgumentException("Failed to create " + LOG_TAG + " module: " + mModuleIdentifier);
        }
    }

    private static final String CACHE_SUBDIR = "moregames";
    /**
     * Static, so all instances share one updater thread and one isAlive check.
     */
    private static MoreGamesCacheUpdater sCacheUpdater;

    private static File getMoreGamesCacheDir() {
        // Null when the activity reports no cache directory; in that case no download starts and
        // the cache counts as absent.
        File dir = FrameworkWrapper.getActivity().getCacheDir();
        if (dir != null) {
            dir = new File(dir, CACHE_SUBDIR);
        }
        return dir;
    }

    private static boolean isCacheAvailable() {
        File dir = getMoreGamesCacheDir();
        // The cache counts as present only once index.html has been extracted; the stored md5 file
        // is not checked here.
        return dir != null && dir.exists() && new File(dir, "index.html").exists();
    }

    /**
     * No-op in direct URL mode, or while an earlier update still runs. Otherwise the download runs
     * on a separate low-priority thread, so this returns immediately.
     */
    private void updateMoreGamesCache() {
        if (mLoadFromUrl) {
            return;
        }
        if (mEnableDebugLogs) {
            String module = "MoreGamesBackend-RichMoreGames(" + mModuleIdentifier + ")";
            Log.i(LOG_TAG, module + ": updateMoreGamesCache()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        File cacheDir = getMoreGamesCacheDir();
        // A finished Thread cannot be started again, so a fresh updater is created for each run.
        if (cacheDir != null && (sCacheUpdater == null || !sCacheUpdater.isAlive())) {
            sCacheUpdater = new MoreGamesCacheUpdater(mModuleIdentifier, mEnableDebugLogs, mMoreGamesPlatform, cacheDir);
            sCacheUpdater.start();
        }
    }

    @Override
    public void displayMoreGames() {
        if (mEnableDebugLogs) {
            String module = "MoreGamesBackend-RichMoreGames(" + mModuleIdentifier + ")";
            Log.i(LOG_TAG, module + ": displayMoreGames()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // check whether platform is available
        // (load it from remote if not)
        if (mLoadFromUrl || isCacheAvailable()) {
            String url = mMoreGamesPlatform;
            if (!mLoadFromUrl) {
                url = "file://" + getMoreGamesCacheDir() + "/";
            }

            // calculate view bounds
            Resources resources = FrameworkWrapper.getActivity().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            // prefer the size of the content view where available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, the content view's size replaces the full display metrics
                // whenever that view is found.
                View view = FrameworkWrapper.getActivity().findViewById(android.R.id.content);
                if (view != null) {
                    height = view.getHeight(); 
                    width = view.getWidth();
                }
            }

            Intent intent = new Intent(FrameworkWrapper.getActivity(), MoreGamesActivity.class);
            intent.putExtra(INTENT_EXTRA_LOAD_WITH_URL, mLoadFromUrl);
            intent.putExtra(INTENT_EXTRA_WEBVIEW_URL, url);
            intent.putExtra(INTENT_EXTRA_VIEW_WIDTH, width);
            intent.putExtra(INTENT_EXTRA_VIEW_HEIGHT, height);
            // The result comes back through onActivityResult under this request code, which only
            // has a meaningful value after init.
            FrameworkWrapper.getActivity().startActivityForResult(intent, mMoregamesActivityRequestCode);
        } else {
            // start download
            updateMoreGamesCache();

            // notify there was no more games available
            MoreGamesManager.fireOnPlayButtonClicked(mModuleIdentifier);
        }
    }

    @Override
    public void dispose() {
        if (mEnableDebugLogs) {
            String module = "MoreGamesBackend-RichMoreGames(" + mModuleIdentifier + ")";
            Log.i(LOG_TAG, module + ": dispose()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    @Override
    public void init() {
        // This must run before displayMoreGames, or the activity is started with request code 0.
        mMoregamesActivityRequestCode = PluginRegistry.registerActivityResultListener(this);

        if (mEnableDebugLogs) {
            String module = "MoreGamesBackend-RichMoreGames(" + mModuleIdentifier + ")";
            Log.i(LOG_TAG, module + ": init()");
            Log.i(LOG_TAG, "    URL: " + mMoreGamesPlatform);
            Log.i(LOG_TAG, "    Load URL: " + mLoadFromUrl);
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results meant for other registered listeners also arrive here and are ignored; the
        // result code itself is never checked.
        if (requestCode == mMoregamesActivityRequestCode) {
            if (mEnableDebugLogs) {
                String module = "MoreGamesBackend-RichMoreGames(" + mModuleIdentifier + ")";
                Log.i(LOG_TAG, module + ": onActivityResult()");
                Log.i(LOG_TAG, "    Request Code: " + requestCode);
                Log.i(LOG_TAG, "    Result Code: " + resultCode);
                Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            // Runs after every showing, so each close of the screen checks for a newer package
            // before the caller is notified.
            updateMoreGamesCache();
            MoreGamesManager.fireOnPlayButtonClicked(mModuleIdentifier);
        }
    }
}

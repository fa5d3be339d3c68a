package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.hg.android.cocos2dx.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MoreGames implements IActivityLifecycleListener {
	public static final String TAG = "MoreGames";
	
	public static final String BACKEND_KEY_PLATFORM = "moregames.platform";
	
	public static final String CACHE_SUBDIR = "moregames";
	
	private static MoreGames moreGamesInstance = null;
	
	private static WebView webView;
	private static ViewGroup moreGamesLayout;
	private static ImageButton playButton;
	private static String platform;
	
	public static void init(String moduleType, String moduleIdentifier, HashMap<String, String> backendData) {
		
		if (moreGamesInstance == null) {
			moreGamesInstance = new MoreGames();
		}
		
		PluginRegistry.registerActivityLifecycleListener(moreGamesInstance);
		
		platform = Utility.getStringProperty(moduleIdentifier +"."+ BACKEND_KEY_PLATFORM, backendData, true, "android");
	}
	
	public static void dispose(String moduleIdentifier)
	{
		PluginRegistry.unregisterActivityLifecycleListener(moreGamesInstance);
		
		moreGamesInstance = null;
    }

	public static void displayMoreGames(String moduleIdentifier) {
		
		final String fmoduleIdentifier = moduleIdentifier;
		
		final Activity mainActivity = Application.getInstance();
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				String webviewURL = String.format(Locale.US,"http://games-catalog.example/"+platform+".zip",mainActivity.getPackageName());
				boolean useCache = false;
				if (webviewURL.toLowerCase(Locale.US).endsWith(".zip")) {
					if (!isCacheAvailable()) {
						onPlayButtonClicked(fmoduleIdentifier);
						MoreGamesCacheUpdater updater = new MoreGamesCacheUpdater(webviewURL);
						updater.start();
						return;
					} else {
						useCache = true;
					}
				}
				
				RelativeLayout mainLayout = (RelativeLayout) mainActivity.findViewById(R.id.layout);
				
				LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				moreGamesLayout = (ViewGroup) inflater.inflate(R.layout.moregames, null, false);
				playButton = (ImageButton) moreGamesLayout.findViewById(R.id.playButton);
				//rescale button to fits the current screen
				
				DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
				int displayWidth = dm.widthPixels;
				int displayHeight = dm.heightPixels;
				if (Build.VERSION.SDK_INT >= 19) { //KitKat
					//There is this black bar for immersive mode which isn't reported in displayMetrics. So check the GLSurfaceview
				    View v  = (View) Application.getInstance().findViewById(R.id.gl_surfaceview);
				    if(v != null){
						displayHeight = v.getHeight();
						displayWidth = v.getWidth();
				    }
				}
				
				if (displayWidth > displayHeight) {
					// landscape
					LayoutParams params = new LayoutParams(
							Math.round(
									(float)(playButton.getBackground().getIntrinsicWidth() * 
									displayHeight) / playButton.getBackground().getIntrinsicHeight()
									), 
							displayHeight);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					playButton.setLayoutParams(params);
				}
				else {
					// portrait
					LayoutParams params = new LayoutParams(
							displayWidth,
							Math.round(
									(float)(playButton.getBackground().getIntrinsicHeight() * 
									displayWidth) / playButton.getBackground().getIntrinsicWidth()
									));
					playButton.setLayoutParams(params);
				}
				
				playButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onPlayButtonClicked(fmoduleIdentifier);
					}
				});
				
				playButton.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						  switch (keyCode) {
						  	case KeyEvent.KEYCODE_BACK:
							case KeyEvent.KEYCODE_BUTTON_A:
							case KeyEvent.KEYCODE_BUTTON_B:
							case KeyEvent.KEYCODE_BUTTON_C:
							case KeyEvent.KEYCODE_BUTTON_X:
							case KeyEvent.KEYCODE_BUTTON_Y:
							case KeyEvent.KEYCODE_BUTTON_Z:
							case KeyEvent.KEYCODE_BUTTON_START:
							case KeyEvent.KEYCODE_BUTTON_SELECT:
						      onPlayButtonClicked(fmoduleIdentifier);
						      return true;
						  }
						return false;
					}
				});
				
				playButton.setFocusableInTouchMode(true);
				playButton.requestFocus();
				
				webView = (WebView) moreGamesLayout.findViewById(R.id.webView);
				WebSettings webViewSettings = webView.getSettings();
				webViewSettings.setJavaScriptEnabled(true);
				webView.setVerticalScrollbarOverlay(true);
				webView.setHorizontalScrollbarOverlay(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
						Toast.makeText(mainActivity, description, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url != null && url.startsWith("file://")) {
							return false;
						}
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	//launch the Intent in a new Activity-History
						
						try {
							mainActivity.startActivity(intent);
							return true;
						} catch (ActivityNotFoundException e) {
							// workaround: handle market:// URIs explicitly if so
							// and no activity could be found to handle them
							if (url != null && url.startsWith("market://")) {
								url = url.replace("market://", "http://");
								
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								try {
									mainActivity.startActivity(intent);
									return true;
								} catch (ActivityNotFoundException e1) {
								}
							}
						}
						return false;
					}
				});
				
				webView.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						  switch (keyCode) {
						  	case KeyEvent.KEYCODE_BACK:
						      onPlayButtonClicked(fmoduleIdentifier);
						      return true;
						  }
						return false;
					}
				});
				mainLayout.addView(moreGamesLayout);
				
				if (!useCache) {
					webView.loadUrl(webviewURL);
				}
				else {
					String url = "index.html?source="+mainActivity.getPackageName();
					String data = "<html><head><meta http-equiv=\"refresh\" content=\"0 ; URL="+url+"\"></head><body style=\"background-image: url('back.gif');\"></body></html>";
					webView.loadDataWithBaseURL("file://"+getMoreGamesCacheDir()+"/", data, "text/html", "UTF-8", null);
				}
				
				//set keyevent navigation
				webView.setNextFocusLeftId(R.id.playButton);
				playButton.setNextFocusRightId(R.id.webView);
				
			}
		});
	}
	
	private static void onPlayButtonClicked(String mid) {
		fireOnPlayButtonClicked(mid);

		Activity mainActivity = Application.getInstance();
		
		if (moreGamesLayout != null) {
			RelativeLayout mainLayout = (RelativeLayout) mainActivity.findViewById(R.id.layout);
			mainLayout.removeView(moreGamesLayout);
			
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			
			playButton = null;
			moreGamesLayout = null;
		}
		
		//After removing the webview give the focus back to the GL surface view to get keyevents again
		View v  = (View) mainActivity.findViewById(R.id.gl_surfaceview);
	    if (v != null){
	    	v.requestFocus();
	    }
	}

	private static boolean isCacheAvailable() {
		File cacheDir = getMoreGamesCacheDir();
		if  (!cacheDir.exists()) {
			return false;
		} else {
			File index = new File(cacheDir, "index.html");
			return index.exists();
		}
	}
	
	private static File getMoreGamesCacheDir() {
		Activity mainActivity = Application.getInstance();
		return new File(mainActivity.getCacheDir(), CACHE_SUBDIR);
	}
	
	/**
	 * Retrieve the MD5 hash of the cached zip archive.
	 * 
	 * @return hash or empty string, if no cache available.
	 */
	public static String getCachedHash() {
		final File cachedir = getMoreGamesCacheDir();
		if (!cachedir.exists()) {
			return "";
		} else {
			try {
				FileInputStream fis = new FileInputStream(new File(cachedir, "md5"));
				byte[] b = readFromStream(fis);
				fis.close();
				return new String(b).toLowerCase(Locale.US).trim();
			} catch (IOException e) {
				Log.e(TAG, "get cached hash", e);
			}
		}
		return "";
	}
	
	private static byte[] readFromStream(InputStream is) throws IOException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) > 0) {
			bos.write(buf, 0, len);
		}
		final byte[] b = bos.toByteArray();
		bos.close();
		return b;
	}
	
	/**
	 * Download content directly into memory and return it.
	 * 
	 * @param url
	 * @return data or null, if failed
	 */
	private static byte[] download(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection)(new URL(url).openConnection());
			c.setRequestMethod("GET");
			c.connect();
			InputStream is = c.getInputStream();
			
			byte[] b = readFromStream(is);
			is.close();
			return b;
			
		} catch (IOException e) {
			Log.e(TAG, "MoreGames WebActivity: download "+url, e);
		}
		return null;
	}
	
	private static String computeMd5(byte[] b) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(b);
			byte digest[] = md5.digest();
			
			StringBuilder sb = new StringBuilder();
			for (byte d : digest) {
				sb.append(String.format("%02x", d));
			}
			return sb.toString();
			
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "compute MD5 Hash", e);
		}
		return "";
	}
	
	private static class MoreGamesCacheUpdater extends Thread {
		
		private final String url;
		
		public MoreGamesCacheUpdater(String url) {
			super();
			setPriority(MIN_PRIORITY);
			this.url = url;
		}
		
		public void run() {
								
			Log.i(TAG, "start downloading "+url);
			
			// first download the md5 hash file..
			byte[] md5data = MoreGames.download(url.toLowerCase(Locale.US).replace(".zip", ".md5"));
			if (md5data == null) {
				Log.e(TAG, "failed to load moregames md5 hash.");
				return;
			}
			String md5_expected = new String(md5data).toLowerCase(Locale.US).trim();
			
			// md5 hashes match already - no need to download zip
			if (md5_expected.equals(MoreGames.getCachedHash())) {
				Log.i(TAG, "moregames hash is up to date.");
				return;
			}
			
			// download moregames zip archive
			byte[] zipdata = MoreGames.download(url);
			if (zipdata == null) {
				Log.e(TAG, "failed to load moregames cache.");
				return;
			}
			
			// do the hash match?
			String md5_computed = MoreGames.computeMd5(zipdata).toLowerCase(Locale.US).trim();
			if (!md5_expected.equals(md5_computed)) {
				Log.e(TAG, "md5 hash failed. Has "+md5_computed+", expected: "+md5_expected);
				return;
			}
			
			// clear cache dir
			final File cachedir = getMoreGamesCacheDir();
			if (cachedir.exists()) {
				for (File f : cachedir.listFiles()) {
					f.delete();
				}
				cachedir.delete();
			}
			cachedir.mkdirs();
			
			// unpack zip into cache dir
			try {
				ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipdata));
				ZipEntry entry;
				
				final byte[] buf = new byte[1024];
				int len;
				
				while ((entry = zis.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						try {
							File file = new File(cachedir, entry.getName());
							if (!isInsideDirectory(cachedir, file)) {
								Log.e(TAG, "skip moregames zip entry outside cache dir #"+entry.getName());
							} else {
								FileOutputStream fos = new FileOutputStream(file);
								while ((len = zis.read(buf)) > 0) {
									fos.write(buf, 0, len);
								}
								fos.close();
							}
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "store moregames zip #"+entry.getName(), e);
						} catch (IOException e) {
							Log.e(TAG, "store moregames zip #"+entry.getName(), e);
						}
					}
					zis.closeEntry();
				}
			} catch (IOException e) {
				Log.e(TAG, "store moregames zip", e);
				return;
			}
			
			// store md5 file into cachedir
			try {
				FileOutputStream fos = new FileOutputStream(new File(cachedir, "md5"));
				fos.write(md5data);
				fos.close();
			} catch (IOException e) {
				Log.e(TAG, "store moregames md5", e);
				return;
			}
			
			Log.i(TAG, "stored moregames cache. hash="+md5_computed+", size="+zipdata.length);
		}
		
		private static boolean isInsideDirectory(File dir, File file) throws IOException {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
	}
    
    private static native void jniFireOnPlayButtonClicked(String moduleIdentifier);
    
    @Override
    public void onCreate() {}
    @Override
    public void onStart() {}
    @Override
    public void onRestart() {}
    @Override
    public void onResume() { 
    	//To support keyevent navigation we have to give the focus back to the playbutton
    	if (playButton != null)
    		playButton.requestFocus();
    }
    @Override
    public void onPause() { }
    @Override
    public void onStop() { }
    @Override
    public void onDestroy() {}

	//Fire local events
	public static void fireOnPlayButtonClicked(String moduleIdentifier){
		jniFireOnPlayButtonClicked(moduleIdentifier);
	}
}

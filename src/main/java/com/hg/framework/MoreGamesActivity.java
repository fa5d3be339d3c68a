package com.hg.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

public class MoreGamesActivity extends Activity {
	public static final String TAG = "MoreGames";
	
	private WebView webView;
	private ImageButton playButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Activity activity = this;
		Intent intent = getIntent();
		String webviewURL = intent.getStringExtra(MoreGamesBackendRichMoreGames.INTENT_EXTRA_WEBVIEW_URL);
		// Without the LOAD_WITH_URL extra (default false), the local page is loaded through a
		// stub. With the extra set, the URL is loaded directly.
		boolean useCache = !intent.getBooleanExtra(MoreGamesBackendRichMoreGames.INTENT_EXTRA_LOAD_WITH_URL, false);
		
		setContentView(R.layout.moregames);
		playButton = findViewById(R.id.playButton);
		//rescale button to fits the current screen
		
		int displayWidth = intent.getIntExtra(MoreGamesBackendRichMoreGames.INTENT_EXTRA_VIEW_WIDTH, 0);
		int displayHeight = intent.getIntExtra(MoreGamesBackendRichMoreGames.INTENT_EXTRA_VIEW_HEIGHT, 0);
		
		// Landscape example: 1280x720 with a 100x400 drawable gives a button 720 high and
		// round(100*720/400)=180 wide. If both size extras are missing, they default to 0, which
		// is not landscape, so the portrait branch runs with width 0.
		if (displayWidth > displayHeight) {
			// landscape
			LayoutParams params = new LayoutParams(
					Math.round(
							(float)(playButton.getBackground().getIntrinsicWidth() * 
							displayHeight) / playButton.getBackground().getIntrinsicHeight()
							), 
					displayHeight);
			// Pinned to the parent's right edge. The portrait branch sets no rule.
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
			// Portrait example: width 720 with a 400x100 drawable gives a button 720 wide and
			// round(100*720/400)=180 high.
			playButton.setLayoutParams(params);
		}
		
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Back and the gamepad face, start and select buttons all close the screen. Returning true
		// consumes them, and any other key is passed on.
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
				      finish();
				      return true;
				  }
				return false;
			}
		});
		
		// Focusable in touch mode, so the button can take focus at start and receive these keys
		// even after touch input.
		playButton.setFocusableInTouchMode(true);
		playButton.requestFocus();
		
		webView = findViewById(R.id.webView);
		WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				// The load error's description appears as a short toast, and the activity stays
				// open.
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("file://")) {
					return false;
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	//launch the Intent in a new Activity-History
				
				try {
					activity.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					// workaround: handle market:// URIs explicitly if so
					// and no activity could be found to handle them
					if (url != null && url.startsWith("market://")) {
						// Only the scheme text is swapped, and the rest of the URL is kept as it
						// is.
						url = url.replace("market://", "http://");
						
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						try {
							activity.startActivity(intent);
							return true;
						} catch (ActivityNotFoundException e1) {
						}
					}
				}
				// Neither start succeeded, so returning false lets the web view load the URL
				// itself.
				return false;
			}
		});
		
		// Back on the web view also closes the screen rather than stepping back through the web
		// history.
		webView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				  switch (keyCode) {
				  	case KeyEvent.KEYCODE_BACK:
				      finish();
				      return true;
				  }
				return false;
			}
		});
		
		if (!useCache) {
			webView.loadUrl(webviewURL);
		}
		else {
			// A meta refresh inside a small stub, loaded at the given base URL, makes the relative
			// index.html and back.gif resolve against webviewURL. The package name goes along as
			// the source parameter.
			String url = "index.html?source="+activity.getPackageName();
			String data = "<html><head><meta http-equiv=\"refresh\" content=\"0 ; URL="+url+"\"></head><body style=\"background-image: url('back.gif');\"></body></html>";
			webView.loadDataWithBaseURL(webviewURL, data, "text/html", "UTF-8", null);
		}
		
		//set keyevent navigation
		webView.setNextFocusLeftId(R.id.playButton);
		// For D-pad moves, left from the web view reaches the button and right from the button
		// reaches the web view.
		playButton.setNextFocusRightId(R.id.webView);
		
	}
	
	@Override
	protected void onDestroy() {
		// Releases the WebView's resources. Nulling the field keeps a destroyed view from being
		// used again.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
    
    @Override
    public void onResume() { 
    	super.onResume();
    	//To support keyevent navigation we have to give the focus back to the playbutton
    	if (playButton != null)
    		playButton.requestFocus();
    }
}

/*
 * An activity that the SDK starts with intents to show one of several screens: a full-screen ad in
 * a display web view with a Menu button and a sliding action panel, an in-app browser around a
 * shared web view with Done and Back buttons, a progress spinner, or a boot step that finishes at
 * once. onCreate closes any earlier instance, records this one in currentInstance, makes the
 * window full-screen and passes the launching intent to onNewIntent, which picks the screen from
 * the first matching extra. Static state (the action button map and the locked orientation) is set
 * by package code and read when screens are built. Key and touch events toggle the action panel
 * only in ad mode.
 */
package com.braneria.android.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdView extends Activity implements View.OnKeyListener,
		View.OnTouchListener {

	public static final Logger log = new Logger(AdView.class, Log.ERROR);

	/**
	 * onNewIntent checks these extras in the order boot, browser, spinner, display ad, and the
	 * first one present wins; the std actions extra only qualifies the display ad case.
	 */
	public static final String INTENT_EXTRA_BOOT_INIT = "bootInit";
	public static final String INTENT_EXTRA_BROWSER_WEB_VIEW_ID = "browserWebViewId";
	public static final String INTENT_EXTRA_DISPLAY_AD = "displayAd";
	public static final String INTENT_EXTRA_SPINNER_MSG = "spinnerMsg";
	public static final String INTENT_EXTRA_STD_ACTIONS = "stdActions";

	/**
	 * Passed to getIntExtra, which returns it when the browser extra is present but does not hold
	 * an int.
	 */
	public static final int DEFAULT_BROWSER_WEB_VIEW_ID = 999;

	/**
	 * The most recently created AdView; onCreate closes the previous one before replacing it, and
	 * closeView does not clear this field.
	 */
	private static AdView currentInstance;
	/**
	 * Set only by setOrientation; while false, updateScreenOrientation overwrites orientation from
	 * the current configuration on every call.
	 */
	private static boolean orientationLocked = false;
	private static int orientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Button label to event name, kept in insertion order so panel buttons appear in the order
	 * they were added; re-adding a label replaces its event but keeps its position. Guarded by
	 * synchronizing on the map itself.
	 */
	private static LinkedHashMap<String, String> actionButtons = new LinkedHashMap<String, String>();

	private Activity activity;
	private AccelerometerController accelerometerController;
	private WebView browserWebView;
	/**
	 * True while the browser screen is showing; it makes onKeyDown pass keys through and lets
	 * onConfigurationChanged reapply orientation.
	 */
	private boolean browserViewActive;
	PageLoadWebView displayWebView;
	FrameLayout rootLayout;
	LinearLayout contentLayout;
	private LinearLayout actionPanel;
	LinearLayout menuPanel;
	FullscreenChromeClient chromeClient;
	View customView;
	VideoController videoController;
	private ProgressDialog spinner;
	/**
	 * When true, touches on the ad and the Menu, Back and centre keys drive the action panel.
	 */
	private boolean stdActions;

	static void addActionButton(String label, String eventName) {
		log.debug("addActionButton(%s, %s)", label, eventName);
		synchronized (actionButtons) {
			actionButtons.put(label, eventName);
		}
	}

	static void clearActionButtons() {
		log.debug("clearActionButtons()");
		synchronized (actionButtons) {
			actionButtons.clear();
		}
	}

	/**
	 * Builds a browser toolbar button; the fixed height of 45 is in raw pixels and replaces the
	 * WRAP_CONTENT height given in the constructor.
	 */
	private Button createButton(String text) {
		Button b = new Button(this);
		LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		newParams.leftMargin = 4;
		newParams.topMargin = 2;
		newParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		newParams.height = 45;

		b.setLayoutParams(newParams);
		b.setText(text);

		b.setGravity(Gravity.CENTER);
		b.setClickable(true);
		return b;
	}

	static AdView getCurrentInstance() {
		return currentInstance;
	}

	private boolean isActionPanelVisible() {
		synchronized (this) {
			return actionPanel != null
					&& actionPanel.getVisibility() == View.VISIBLE;
		}
	}

	/**
	 * Accepts only portrait or landscape and locks that choice; no method here clears
	 * orientationLocked again, so later screens keep the locked value.
	 */
	static void setOrientation(int orientation) {
		log.verbose("setOrientation(%d)", orientation);
		if (orientation != Configuration.ORIENTATION_PORTRAIT
				&& orientation != Configuration.ORIENTATION_LANDSCAPE) {
			throw new IllegalArgumentException(
					"Invalid orientation value: " + orientation);
		}
		AdView.orientation = orientation;
		AdView.orientationLocked = true;
	}

	/**
	 * Builds the hidden gray action panel at the bottom of the ad's frame layout with one
	 * full-width button per entry of actionButtons, each wired to report its label and event name.
	 */
	private void setupButtonPanel(FrameLayout rootLayout) {
		log.verbose("setupButtonPanel()");

		actionPanel = new LinearLayout(this);
		actionPanel.setBackgroundColor(
				Color.GRAY);
		actionPanel.setOrientation(LinearLayout.VERTICAL);
		actionPanel.setEnabled(true);
		actionPanel.setClickable(true);
		actionPanel.setVisibility(View.INVISIBLE);

		LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		newParams.gravity = Gravity.BOTTOM;
		actionPanel.setLayoutParams(newParams);
		rootLayout.addView(actionPanel);

		synchronized (actionButtons) {
			// The default Skip entry goes into the shared static map, so it stays for later ads
			// until clearActionButtons runs.
			if (actionButtons.size() == 0) {
				addActionButton("Skip", "onSkip()");
			}

			int index = 0;
			for (Iterator<Map.Entry<String, String>> itr = actionButtons.entrySet().iterator(); itr
					.hasNext(); index++) {
				Map.Entry<String, String> entry = itr.next();
				String name = entry.getKey();
				String eventName = entry.getValue();

				// Spacing gives the first button a 16 top margin and the rest 8, and only the last
				// a 16 bottom margin; with three buttons: (16,0), (8,0), (8,16); with one button:
				// (16,16).
				int topM = (index == 0) ? 16 : 8;
				int bottomM = (index < actionButtons.size() - 1) ? 0 : 16;

				Button b = new Button(this);
				LinearLayout.LayoutParams newParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				newParams2.leftMargin = 8;
				newParams2.rightMargin = 8;
				newParams2.topMargin = topM;
				newParams2.bottomMargin = bottomM;

				newParams2.gravity = Gravity.CENTER;
				b.setLayoutParams(newParams2);
				b.setText(name);
				b.setTextSize(
						TypedValue.COMPLEX_UNIT_PT, 10.0F);

				b.setGravity(Gravity.CENTER);
				b.setClickable(true);

				b.setOnClickListener(new AdClickListener(this, name, eventName));

				actionPanel.addView(b);
			}
		}
	}

	/**
	 * Shows the SDK's web view with the given id under a toolbar of Done, Back and a spinner;
	 * returns false without changing the screen when the SDK has no such view, so the caller can
	 * report the browser as done.
	 */
	private boolean setupBrowserView(int browserWebViewId) {
		boolean ret;
		synchronized (this) {
			log.verbose("setupBrowserView(%d)", browserWebViewId);
			WebView webView = GSSDKImpl.getInstance().getWebView(
					browserWebViewId, true);
			if (webView == null) {
				log.error("unable to load WebView %s in browser view",
						browserWebViewId);
				ret = false;
			} else {
				// A view can have only one parent, so it is detached first; removeAllViews drops
				// every child of that parent, not just this web view.
				if (webView.getParent() != null) {
					ViewGroup par = (ViewGroup) webView.getParent();
					par.removeAllViews();
				}

				// History is cleared so the back stack starts from the page shown now, matching
				// the Back button that starts disabled.
				webView.clearHistory();
				webView.clearFocus();
				webView.getSettings().setBuiltInZoomControls(true);
				this.browserViewActive = true;
				this.browserWebView = webView;

				LinearLayout rootLayout = new LinearLayout(this);
				rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				rootLayout.setOrientation(LinearLayout.VERTICAL);
				rootLayout.setEnabled(true);
				rootLayout.setClickable(true);

				LinearLayout buttonLayout = new LinearLayout(this);
				buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
				buttonLayout.setBackgroundColor(
						Color.GRAY);
				buttonLayout.setEnabled(true);
				buttonLayout.setClickable(true);

				Button done = createButton("Done");
				done.setEnabled(true);
				done.setOnClickListener(new DoneClickListener(this, webView));

				Button back = createButton("Back");
				back.setEnabled(false);
				back.setOnClickListener(new BackClickListener(this, webView));

				LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				progressParams.gravity = Gravity.CENTER_VERTICAL
						| Gravity.RIGHT;

				ProgressBar progress = new ProgressBar(this);
				progress.setIndeterminate(true);
				progress.setLayoutParams(progressParams);

				WebViewClient wvc = new AdWebViewClient(this, progress, back,
						webView);
				webView.setWebViewClient(wvc);
				// A page that has already finished loading will send no further onPageFinished, so
				// the client is given that event by hand to match the toolbar to the loaded state.
				if (webView.getProgress() == 100) {
					wvc.onPageFinished(webView, webView.getUrl());
				}

				buttonLayout.addView(done);
				buttonLayout.addView(back);
				buttonLayout.addView(progress);

				LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Weight 1 lets the web view take all height left below the toolbar.
				wvParams.weight = 1.0F;
				wvParams.gravity = Gravity.CENTER;
				webView.setLayoutParams(wvParams);
				webView.setVerticalScrollBarEnabled(true);
				webView.setHorizontalScrollBarEnabled(true);

				rootLayout.addView(buttonLayout);
				rootLayout.addView(webView);

				setContentView(rootLayout);
				ret = true;
			}
		}
		return ret;
	}

	final void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Stops both web views and the accelerometer, reports the result and finishes; fields are
	 * nulled so a second call skips those steps.
	 */
	final void closeView() {
		log.verbose("closeView()");
		if (this.browserWebView != null) {
			this.browserWebView.stopLoading();
			this.browserWebView = null;
		}
		if (this.accelerometerController != null) {
			this.accelerometerController.stop();
		}
		if (this.displayWebView != null) {
			this.displayWebView.stopLoading();
			this.displayWebView = null;
		}
		// The result code reaches whichever activity started this one for a result.
		setResult(GSSDK.GS_ACTIVITY_RESULT);

		finish();
		if (this.activity != null) {
			this.activity = null;
		}
	}

	/**
	 * Does nothing when no spinner is showing, so it can be called before every new intent.
	 */
	final void dismissSpinner() {
		if (this.spinner != null) {
			this.spinner.dismiss();
			this.spinner = null;
		}
	}

	final Activity getActivity() {
		return this.activity;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		log.verbose("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		// Only the browser screen reacts; an open hardware keyboard forces landscape there.
		if (this.browserViewActive) {
			updateScreenOrientation(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.debug("onCreate(%s)", this);
		super.onCreate(savedInstanceState);
		// Only one AdView is kept alive: an older one is closed before this one takes its place.
		if (currentInstance != null) {
			currentInstance.closeView();
		}
		currentInstance = this;

		// Window features must be requested before any content view is set, which is why this
		// comes before onNewIntent builds a screen.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without an initialized SDK there is nothing to show, so the activity finishes at once.
		if (GSSDKImpl.getInstance() == null) {
			log.info("AdView resumed without GSSDK initialized.");
			closeView();
		} else {
			onNewIntent(getIntent());
		}
	}

	/**
	 * The display web view sends its keys here; only key-down is forwarded to onKeyDown, other
	 * actions return false so the view handles them.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int action = event.getAction();
		log.verbose("onKey(%d, %d)", keyCode, action);
		if (action == KeyEvent.ACTION_DOWN) {
			return onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * In browser mode, or for any key other than Menu, Back or DPAD centre, returns false so
	 * normal handling applies. In ad mode those three keys are always consumed; with std actions
	 * Menu and centre toggle the panel, while Back toggles only when the panel is hidden, so Back
	 * opens it but never closes it. Without std actions they are swallowed with no effect.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		log.verbose("onKeyDown(%d)", keyCode);
		if ((this.browserViewActive) || ((keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_BACK)
				&& (keyCode != KeyEvent.KEYCODE_DPAD_CENTER))) {
			return false;
		}
		if (this.stdActions) {

			if ((keyCode != KeyEvent.KEYCODE_BACK) || (!isActionPanelVisible())) {
				toggleActionPanel();
			}

		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back released while a custom view is showing asks the chrome client to hide it; the
		// event is still reported as unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.customView != null)
				&& (this.chromeClient != null)) {
			this.chromeClient.onHideCustomView();
		}
		return false;
	}

	/**
	 * Each new request first resets orientation as if the keyboard were closed and dismisses any
	 * spinner, so a later intent replaces a shown spinner; a null intent just closes the activity.
	 */
	protected void onNewIntent(Intent intent) {
		log.debug("onNewIntent()");
		updateScreenOrientation(false);
		dismissSpinner();
		if (intent == null) {
			closeView();
		} else if (intent.hasExtra(INTENT_EXTRA_BOOT_INIT)) {
			GSSDKImpl.getInstance().bootInit();
			closeView();
		} else if (intent.hasExtra(INTENT_EXTRA_BROWSER_WEB_VIEW_ID)) {
			int browserViewId = intent.getIntExtra(INTENT_EXTRA_BROWSER_WEB_VIEW_ID, DEFAULT_BROWSER_WEB_VIEW_ID);
			if (!setupBrowserView(browserViewId)) {
				// When the browser cannot be set up the client page is told the browser is done,
				// while this activity stays open.
				BridgeLib.clientExecJavascript("onBrowserDone()");
			}
		} else if (intent.hasExtra(INTENT_EXTRA_SPINNER_MSG)) {
			this.spinner = ProgressDialog.show(this, "",
					intent.getStringExtra(INTENT_EXTRA_SPINNER_MSG), true);
		} else if (intent.hasExtra(INTENT_EXTRA_DISPLAY_AD)) {
			// std actions default to true when the extra is absent.
			setupAdView(intent.getBooleanExtra(INTENT_EXTRA_STD_ACTIONS, true));
		} else {
			log.warn("Unexpected intent: %s", intent);
		}
	}

	@Override
	public void onPause() {
		log.verbose("onPause()");
		super.onPause();
		// Any custom view is hidden whenever the activity leaves the foreground.
		if (this.chromeClient != null) {
			this.chromeClient.onHideCustomView();
		}
	}

	/**
	 * Builds the ad screen: a frame layout holding the content layout with the display web view,
	 * then an optional Menu panel, then the action panel. The activity and the video and
	 * accelerometer controllers are exposed to page script under the names given, and the page's
	 * internalDisplayAd is called last, once the view tree is set.
	 */
	private void setupAdView(boolean stdActions) {
		log.verbose("setupAdView(%b)", stdActions);
		this.stdActions = stdActions;

		this.browserViewActive = false;

		this.rootLayout = new FrameLayout(this);

		LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The same params object is shared by the root, content and web view layouts.
		newParams.weight = 1.0F;

		this.rootLayout.setLayoutParams(newParams);

		this.contentLayout = new LinearLayout(this);
		this.contentLayout.setLayoutParams(newParams);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.contentLayout.setEnabled(true);
		this.contentLayout.setClickable(true);

		this.rootLayout.addView(this.contentLayout);

		this.videoController = new VideoController();

		this.displayWebView = GSSDKImpl.getInstance()
				.createDisplayWebView(this);
		this.displayWebView.addJavascriptInterface(this, "AdView");
		this.displayWebView.addJavascriptInterface(this.videoController,
				"VideoController");
		this.accelerometerController = new AccelerometerController(
				this, this.displayWebView);

		this.displayWebView.addJavascriptInterface(
				this.accelerometerController, "AccelerometerController");

		this.chromeClient = new FullscreenChromeClient(this);
		this.displayWebView.setWebChromeClient(this.chromeClient);

		this.displayWebView.setLayoutParams(newParams);
		this.displayWebView.setVerticalScrollBarEnabled(false);
		this.displayWebView.setHorizontalScrollBarEnabled(false);
		this.contentLayout.addView(this.displayWebView);

		this.displayWebView.setOnKeyListener(this);
		this.displayWebView.setOnTouchListener(this);

		FrameLayout rootLayout = this.rootLayout;

		// a negative delay disables the menu button
		long menuDelayTime = GSSDKImpl.getInstance().getBridge()
				.getLongPropertyWithDefault("menuDelayTime", 5000L);
		// The Menu panel is built only for a delay of zero or more; FadeInRunnable is posted to
		// run after that many milliseconds, 5000 by default.
		if (menuDelayTime >= 0L) {
			this.menuPanel = new LinearLayout(this);
			// Color 0 is fully transparent, so only the button shows over the ad.
			this.menuPanel.setBackgroundColor(0);

			this.menuPanel.setOrientation(LinearLayout.VERTICAL);
			this.menuPanel.setEnabled(true);
			this.menuPanel.setClickable(true);
			this.menuPanel.setVisibility(View.INVISIBLE);

			FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			menuParams.gravity = Gravity.BOTTOM;
			menuParams.setMargins(0, 0, 0, 0);

			this.menuPanel.setLayoutParams(menuParams);
			rootLayout.addView(this.menuPanel);

			Button b = new Button(this);
			b.setText("Menu");
			b.setTextSize(
					TypedValue.COMPLEX_UNIT_PT, 6.0F);

			b.setGravity(Gravity.CENTER);
			b.setClickable(true);
			b.setPadding(18, 0, 18, 0);

			b.setOnClickListener(new MenuClickListener(this));

			this.menuPanel.addView(b);

			FadeInRunnable fadeInRunnable = new FadeInRunnable(this);

			this.menuPanel.postDelayed(fadeInRunnable, menuDelayTime);
		}
		// The action panel is added after the Menu panel, so the frame layout draws it on top.
		setupButtonPanel(this.rootLayout);

		FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) this.actionPanel
				.getLayoutParams();
		panelParams.gravity = Gravity.BOTTOM;
		setContentView(this.rootLayout);
		// The try/catch lets a page without internalDisplayAd, or one that throws in it, load
		// without a script error.
		this.displayWebView
				.executeJavascript("try{internalDisplayAd();}catch(e){}");
	}

	/**
	 * In std actions mode every touch is consumed, so the page never sees it, and each finger lift
	 * toggles the panel; otherwise touches go on to the web view.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		log.verbose("onTouch()");

		if (this.stdActions) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				toggleActionPanel();
			}
			return true;
		}
		return false;
	}

	public void setStdActions(boolean stdActions) {
		log.debug("setStdActions(%b)", stdActions);
		this.stdActions = stdActions;
	}

	/**
	 * Does nothing without an action panel, as on the browser and spinner screens. Showing makes
	 * the panel visible first and slides it up from one panel height below over 100 ms; hiding
	 * starts the slide down and sets it invisible right away.
	 */
	final void toggleActionPanel() {
		synchronized (this) {
			log.debug("toggleActionPanel()");
			if (this.actionPanel == null) {
				return;
			}
			TranslateAnimation actionAnimation;
			if (this.actionPanel.getVisibility() == View.INVISIBLE) {
				this.actionPanel.setVisibility(View.VISIBLE);

				actionAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, 1.0F,
						Animation.RELATIVE_TO_SELF, 0.0F);
				actionAnimation.setDuration(100L);
				this.actionPanel.startAnimation(actionAnimation);
			} else {
				actionAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, 1.0F);
				actionAnimation.setDuration(100L);
				this.actionPanel.startAnimation(actionAnimation);
				this.actionPanel.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateScreenOrientation(boolean isHKeyboardOpen) {
		log.verbose("updateScreenOrientation(%b)", isHKeyboardOpen);
		// A sensorRotate property of true in any case lets the sensor decide and skips the
		// keyboard and lock rules.
		if ("true".equalsIgnoreCase(GSSDKImpl.getInstance().getBridge()
				.getPropertyWithDefault("sensorRotate", "false"))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			return;
		}
		if (!orientationLocked) {
			// Unlocked, the static orientation follows the current configuration, so later calls
			// also see the new value.
			orientation = getApplicationContext()
					.getResources().getConfiguration().orientation;
		}
		// an open hardware keyboard forces landscape
		if ((isHKeyboardOpen) || (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}

/*
 * Base activity for a card game: it builds the table screen and a menu and lobby overlay, and
 * routes taps, menu picks, stored preferences and server messages into a shared CardTableView and
 * a GameService. onCreate wires the buttons, applies saved preferences by calling
 * onSharedPreferenceChanged once per key, starts a once-a-day version check on a background task
 * and prepares the Facebook-based online flow. Online play runs startOnlineGame, then Facebook
 * authorization, then a profile fetch, then facebookAutherized and loggedIn, which asks the
 * service to start a remote game. The service answers through gameList, status, pendingGameUpdate,
 * onData and onError, which hop to the UI thread with runOnUiThread. Nothing here assigns
 * mGameService; createGameService and the lifecycle methods attach this activity to whatever
 * service has been set, and detach it on pause and destroy.
 */
package com.allatra.android.cardgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allatra.android.adengine.AdMediator;
import com.allatra.android.adengine.InterstialMediator;
import com.allatra.android.logger.AppLog;
import com.allatra.android.net.GameInfo;
import com.allatra.android.net.MessageData;
import com.allatra.android.net.RemoteGameInterface;
import com.allatra.common.game.GameStrategy;
import com.allatra.gameengine.CardDebug;
import com.allatra.gameengine.ConnectionListener;
import com.allatra.gameengine.EfficientAdapter;
import com.allatra.gameengine.GameService;
import com.allatra.gameengine.HelpActivity;
import com.allatra.gameengine.PendingGameView;
import com.allatra.gameengine.PreferencesActivity;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.Renderable.ClickListener;
import com.allatra.graphicsengine.ScreenDensity;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.nullwire.trace.DefaultExceptionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Subclasses must supply startNewGame and getFacebookId, and may override the empty hooks
 * handleClick, hidePrompts, setupGameViews, suggest and gamePlay; they can also change
 * mainLayoutId and prefClass before onCreate reads them.
 */
public abstract class GameActivity extends Activity implements OnSharedPreferenceChangeListener, ConnectionListener, RemoteGameInterface {
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; UPDATE_DIALOG and
	 * MUST_UPDATE share one builder branch.
	 */
	private static final int EULA_DIALOG = 1;
	private static final int ABOUT_DIALOG = 2;
	public static final int UPDATE_DIALOG = 4;
	public static final int SERVER_DIALOG = 6;
	public static final int MUST_UPDATE = 7;
	
	static final int USER_DIALOG = 100;
	/**
	 * Running version-check task, kept so onPause can cancel it and clear its activity reference.
	 */
	CheckUpdateTask check;
	
	// Menu Constants
	protected static final int MENU_NEWGAME = 0;
	protected static final int MENU_CHAT=21;
	protected static final int MENU_UNDO=20;
	protected static final int MENU_SHOWLEGAL=22;
	private static final int MENU_OPTIONS = 1;
	private static final int MENU_HELP = 2;
	private static final int MENU_ABOUT = 3;
	private static final int MENU_HISTORY=4;
	private static final int MENU_SUGGEST = 5;
	public static final int MENU_TRUNCATE=6;
	public static final int MENU_REPORT=7;
	protected CardTableView mCardView;
	protected View mMainFrame;
	
	/**
	 * Identifier of the lobby game the user tapped, set just before joinGame is called.
	 */
	protected String waitingGame;

	Thread update;
	
	public String crashString = "http://www.cardgames.example/crash/crash.php";

	public GameService mGameService;
	
	
	
	protected GameStrategy mStrategy;

	/**
	 * When true, onCreate starts method tracing and onDestroy stops it.
	 */
	boolean profile=false;

	
	/**
	 * Screen density is stored in ScreenDensity before super.onCreate and setContentView, so views
	 * inflated from the layout can read it; requestWindowFeature must also come before
	 * setContentView or the platform rejects it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		if(profile){
			Debug.startMethodTracing("spades");
		}
		Log.d("GameActivity","onCreate");
		DisplayMetrics met =new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(met);
		ScreenDensity.Scale=met.density;
		ScreenDensity.metrics=met;
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Fullscreen is chosen only once, from the orientation at creation time.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		
		AdMediator.init(this, R.raw.admediator_config);
		// Only VerifyError is caught and logged here; any other inflation error propagates out of
		// onCreate.
		try{
			setContentView(mainLayoutId);
		}
		catch(VerifyError e){
			Log.e("exception",e.toString());
		}
		// The layout must contain a CardTableView with id cardTable; every later step of onCreate
		// dereferences it. Renderable clicks are forwarded to handleClick.
		mCardView=(CardTableView) findViewById(R.id.cardTable);
		
		mCardView.mClickListener=new ClickListener() {

			@Override
			public void onClick(Renderable renderable) {
				handleClick(renderable);
			}
		};
		
		// mainView is the menu and lobby overlay; it starts GONE and is shown later by showLocal,
		// showMain or showRemoteLobby.
		mMainFrame = findViewById(R.id.mainView);
		findViewById(R.id.mainView).setVisibility(View.GONE);

		Button startButton;
		
		startButton= (Button) findViewById(R.id.startGame);
		if(startButton!=null){
			startButton.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					newGame();
				}
			});
		}
        if(startButton!=null)startButton= (Button) findViewById(R.id.Settings);
        if(startButton!=null)startButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
		
		    	Intent settingsActivity = new Intent(getBaseContext(), prefClass);
		        startActivity(settingsActivity);
							
			}
        });
        
        if(startButton!=null)startButton= (Button) findViewById(R.id.onlineGameButton);
        if(startButton!=null)startButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				startOnlineGame();
											
			}
        });
        
        // Each optional button is null-checked, so a layout may omit it.
        Button helpButton=(Button)findViewById(R.id.helpButton);
        if(helpButton!=null)helpButton.setOnClickListener(new OnClickListener(){

        	public void onClick(View v) {
        		Intent settingsActivity = new Intent(getBaseContext(), HelpActivity.class);
        		startActivity(settingsActivity);
        	}
        });

        Button statsButton=(Button)findViewById(R.id.statsButton);
        if(statsButton!=null)statsButton.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){}
        });

        
        // Get preferences, update the table or lobby if preferences have changed
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The EULA dialog appears on every launch until accepted_eula is stored as true; any
		// exception from showDialog is ignored.
		if (!prefs.getBoolean("accepted_eula", false)) {
			try{
				showDialog(EULA_DIALOG);
			}
			catch(Exception e){}
		}
		// Opens a store search; any failure, such as no app able to handle the intent, is
		// swallowed.
		Button moreButton=((Button)findViewById(R.id.moreGamesButton));
		if(moreButton!=null){
			moreButton.setOnClickListener(new OnClickListener(){
	
				public void onClick(View v) {
					try{
					Intent shareIntent = 
						new Intent (Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:cardgames.example"));
					GameActivity.this.startActivity(shareIntent);
					}
					catch(Exception e){
						
					}
				}
				
			});
		}
 	

		// Builds a plain-text share message from the app name and a store link for this package,
		// offered through a chooser.
		final Button shareButton = (Button) findViewById(R.id.shareButton);
        if (shareButton != null) {
        	shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent shareIntent = new Intent (android.content.Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I found an app I thought you would like");
					Resources res = getResources();
					shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(
							 "I thought you might like  to play %s.  Click  %s to see the market entry.",
							res.getString(R.string.app_name),
							String.format("http://market.android.com/details?id=%s", getPackageName())
							));
					shareIntent.setType("text/plain");
					GameActivity.this.startActivity(Intent.createChooser(shareIntent, "Email / SMS / Tweet ?"));
				}
        	});
        }

		// checkUpdate contacts the server at most once per 24 hours.
		checkUpdate();
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Calling the listener by hand for each key applies saved values at startup; every branch
		// writes to mCardView, so the card view must already exist. The card deck index is set
		// directly on CardBitmapFactory instead, and orientation is not applied at this point.
		onSharedPreferenceChanged(prefs,"speed_preference");
		onSharedPreferenceChanged(prefs, "sound");
		onSharedPreferenceChanged(prefs, "background");
		onSharedPreferenceChanged(prefs,"descendingSort");
		onSharedPreferenceChanged(prefs, "suitOrder");
		CardBitmapFactory.mDeck=Integer.parseInt(prefs.getString("cardAppearence", "0"));
		setupOnline();
		inter=AdMediator.getInterstialMediator(this);
    }
	
	
	
	/**
	 * Slides the overlay upward by its bottom coordinate over 800 ms and only marks it INVISIBLE
	 * in onAnimationEnd, so until the animation finishes the overlay still counts as visible to
	 * onPrepareOptionsMenu and handleMessage.
	 */
	protected void hideMainView(){
		TranslateAnimation anim = new TranslateAnimation(0,0,0,-1*mMainFrame.getBottom());
		anim.setDuration(800);
		anim.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainFrame.setVisibility(View.INVISIBLE);				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}});
		mMainFrame.startAnimation(anim);
		
	}
	
	protected void handleClick(Renderable renderable) {
		
	}

	public void hidePrompts(){
		
	}
	public void gamePlay(JSONObject json){}
	
	/**
	 * Order of teardown: pending card moves are cleared, then the service and the view end the
	 * game, prompts are hidden and an interstitial is shown. A remote game that ended normally
	 * returns to the lobby, fetching it first if the list is empty; any other ending returns to
	 * the local menu with the lobby list cleared.
	 */
	public void endGame(boolean interrupt){
		mCardView.mCardMover.clearAll();
		mGameService.endGame(interrupt);
		mCardView.endGame();
		 hidePrompts();
		showLocal();
		showInterstitialAd();
		if(!interrupt && mGameService.isRemoteGame()){
			// An empty list means no lobby has arrived yet; getLobby asks for one, and the answer
			// comes back through gameList.
			if(gameList.size()==0){
				mGameService.getLobby();
			}
			showRemoteLobby();
			return;
		}
		showLocal();
		gameList(new ArrayList<GameInfo>());
	}
	
	/**
	 * The overlay holds four panels: remote, pending, local and progressFrame; this shows only the
	 * remote lobby panel.
	 */
	private void showRemoteLobby(){
		mMainFrame.setVisibility(View.VISIBLE);
		findViewById(R.id.remote).setVisibility(View.VISIBLE);
		findViewById(R.id.pending).setVisibility(View.INVISIBLE);
		findViewById(R.id.local).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);		
	}
	
    /**
     * Passes every activity result to the Facebook client so a pending authorize call can
     * complete; exceptions are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       try{  facebook.authorizeCallback(requestCode, resultCode, data);}
       catch(Exception e){
    	   Log.e("error","Exception logging into facebook");
       }
    }

    /**
     * Confirmation step before reportProblem opens the mail chooser.
     */
    void reportProblemPrompt(Activity act) {
    	  AlertDialog.Builder ad= new AlertDialog.Builder(act);
    	  ad.setIcon(android.R.drawable.ic_dialog_alert);
    	  ad.setTitle("Report a Problem");
    	  ad.setMessage("This will sent and email to the developer. Please write a couple of sentences describing your problem. If you are writing about an AI issue, please hit report after the hand is complete.");
    	  ad.setPositiveButton("Report", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				reportProblem();
			}
    	  });
    	  ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
    	  });
    	  ad.create().show();
    }
    /**
     * Builds a mail intent to the support address with the app version in the subject (empty if
     * the package lookup fails) and, when a service exists, its log in the body.
     */
    void reportProblem(){
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("plain/text");
        it.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@cardgames.example" });      
        String versionName = ""; 
        
        try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {}
        it.putExtra(Intent.EXTRA_SUBJECT, "Issue with Spades "+versionName);
        if(mGameService!=null){
            String log = mGameService.getLog();
           it.putExtra(Intent.EXTRA_TEXT, "Log Data \n" + log);
        }
    	startActivity(Intent.createChooser(it, "Email:"));
    }
	/**
	 * Attaches this activity to an existing service and restores its saved state. If a game was
	 * running, the game views are rebuilt and the overlay is hidden, and rejoinGame is posted to
	 * the card view's queue so it runs after the current UI work finishes.
	 */
	protected void createGameService(){
		if(mGameService!=null){
			mGameService.setListener(this);
			mGameService.setUIListener(this);
			mGameService.restore();
    		if(mGameService.isGameRunning() && mCardView!=null){
    			setupGameViews();
    			View v=findViewById(R.id.mainView);
    			v.setVisibility(View.INVISIBLE);
    			mCardView.post(new Runnable(){
					@Override
					public void run() {
		    			mGameService.rejoinGame();						
					}});
    		}
		}
	}
	
	protected void setupGameViews() {
		
	}

	/**
	 * Any exception thrown while dispatching a touch is reported through DefaultExceptionHandler,
	 * with the event and exception text, and the event is reported as not consumed instead of
	 * crashing the activity.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.dispatchTouchEvent(ev);
        }
        catch (Exception e) {

            DefaultExceptionHandler def =new DefaultExceptionHandler(null);
            StringBuilder sb=new StringBuilder();
            if(ev!=null){sb.append(ev.toString());}
            sb.append("\n");
            if (e != null) {
				sb.append(e.toString());
			}
            String crashString=sb.toString();
            if(crashString==null){crashString="no String";}
            Exception ex=new Exception(crashString);
            def.caughtException(Thread.currentThread(), ex, "GameActivy::dispatchTouchEvent");
            return false;
        }
    }
	/**
	 * These are managed dialogs: the Activity creates each id once and reuses it, so texts
	 * computed here are fixed when the dialog is first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case EULA_DIALOG:
				builder.setIcon(R.drawable.icon);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.eula);
				builder.setPositiveButton(R.string.accept_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences prefs =
								PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
							// Accepting stores the flag that stops onCreate from showing this
							// dialog again.
							Editor editor = prefs.edit();
							editor.putBoolean("accepted_eula", true);
							editor.commit();
						}
					});
				builder.setNegativeButton(R.string.cancel_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
	    					// Declining stores false and finishes the activity, so the game cannot
	    					// be used without acceptance.
	    					SharedPreferences prefs =
	    						PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
							Editor editor = prefs.edit();
							editor.putBoolean("accepted_eula", false);
							editor.commit();
							finish();
						}
					});
				break;
			case UPDATE_DIALOG:
			case MUST_UPDATE:{
				   builder.setIcon(R.drawable.icon);
        		   builder.setTitle(R.string.app_name);
        		   // MUST_UPDATE says an update is required to play online, and its Later button
        		   // returns to the local menu; plain UPDATE_DIALOG says one is available, and its
        		   // Later button does nothing.
        		   String format = (id==MUST_UPDATE) ? "A new version of %s is required to play online." : "A new version of %s is available.";
    			   String ms=String.format(format,this.getResources().getString(R.string.app_name));
    			   // The update button opens this package's own store entry.
    			   final String u=String.format("market://details?id=%s", getPackageName());
        	       builder.setMessage(ms);
        	       builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener(){
        				public void onClick(DialogInterface dialog, int which) {
        					Intent shareIntent = 
        						new Intent (Intent.ACTION_VIEW, Uri.parse(u));
        					GameActivity.this.startActivity(shareIntent);
        					
        				}});
					if(id==MUST_UPDATE){
	        	       builder.setNegativeButton(R.string.later_button, new DialogInterface.OnClickListener(){
	        				public void onClick(DialogInterface dialog, int which) {showLocal();}});
					}
					else{
						   
	        	       builder.setNegativeButton(R.string.later_button, new DialogInterface.OnClickListener(){
	        				public void onClick(DialogInterface dialog, int which) {}});
						
					}
			}
				break;
			// Unlike the update branch, this opens a fixed store entry rather than one built from
			// getPackageName.
			case SERVER_DIALOG:{
				   builder.setIcon(R.drawable.icon);
        		   builder.setTitle(R.string.app_name);        	       
        	       builder.setMessage("This version is incomptable");
        	       builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener(){
        				public void onClick(DialogInterface dialog, int which) {
        					Intent shareIntent = 
        						new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cardgames.hearts_ads"));
        					GameActivity.this.startActivity(shareIntent);
        					
        				}});
        	       builder.setNegativeButton(R.string.later_button, new DialogInterface.OnClickListener(){
        				public void onClick(DialogInterface dialog, int which) {}});

			}
				break;
			// The about text gets clickable web and email links; the negative button reopens the
			// EULA dialog.
			case ABOUT_DIALOG:
				View about = LayoutInflater.from(this).inflate(R.layout.about_dialog, null);
				TextView linkTextView = (TextView) about.findViewById(R.id.about_text_view);
				linkTextView.setLinksClickable(true);
				linkTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
				linkTextView.setText(getText(R.string.about_text));

				builder.setIcon(R.drawable.icon);
				builder.setTitle(R.string.about_title);
				builder.setView(about);
				builder.setPositiveButton(R.string.ok_button,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

				builder.setNegativeButton(R.string.eula_button,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDialog(EULA_DIALOG);
					}
				});
				break;
			default:
				return super.onCreateDialog(id);
		}
		return builder.create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Layout inflated by onCreate; it must provide every view id that this class looks up.
	 */
	protected int mainLayoutId=R.layout.main;
	protected Class<?> prefClass=PreferencesActivity.class;

	/**
	 * Static nested class, so it holds no hidden reference to the activity; its explicit mActivity
	 * is cleared by onPause. Returns the server's latestVersion, or -1 on any failure.
	 */
	private static class CheckUpdateTask extends AsyncTask<GameActivity, Integer, Integer>{
		String Address;

		GameActivity mActivity;
		
		CheckUpdateTask(GameActivity a, long u,long l,String url){
			 Address=url;
			 mActivity=a;
		}
		@Override
		protected Integer doInBackground(GameActivity... params) {
	       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
	       Editor ed = prefs.edit();
	       // The check time is written before the download, so a failed or offline check still
	       // waits a full day before retrying.
	       ed.putLong("lastUpdate", (new Date()).getTime());
	       ed.commit();

			try{
				URL url = new URL(Address);
				InputStream is =url.openStream();
        		if (is != null){
               		StringBuilder sb =new StringBuilder();
               		try{
                		BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                		String lineString;
                		while ((lineString = in.readLine()) != null) {
                    		sb.append(lineString).append("\n");
                		}
                		}finally {
                			is.close();
                		}
              		JSONObject jo = new JSONObject(sb.toString());
              		// A missing latestVersion key throws JSONException, which leads to the -1
              		// result.
              		return jo.getInt("latestVersion");
        		}
				
			}catch(MalformedURLException e){}
        	 catch (IOException e) {}

         	 catch (JSONException e) {
				e.printStackTrace();
			}
			return -1;
		}
		
		@Override
		protected void onPostExecute(Integer latestVersion){
			if(mActivity!=null){
				try {
					int v = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
					if( v <  latestVersion && latestVersion > 0){
						AppLog.log("Show upgrade Dialog");
						mActivity.showDialog(UPDATE_DIALOG);
					}
				} catch (NameNotFoundException e) {}
            	
			}
		}
	}
	/**
	 * Example: lastUpdate defaults to 0 on first launch, so 0 + 86,400,000 ms is always earlier
	 * than now and the check runs. The address can be overridden with the spades.updateUrl system
	 * property.
	 */
	void checkUpdate(){
       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long rt=prefs.getLong("lastUpdate", 0l);
		Date d=new Date();
		long l=d.getTime();
		if(rt + 24*60*60*1000 < l){
			check=new CheckUpdateTask(this,rt,l,System.getProperty("spades.updateUrl", "http://www.cardgames.example/com.cardgames.spades_ads.json"));
			check.execute(this);
			
		}	
	}

	/**
	 * Posting defers startNewGame until the current click handling has returned.
	 */
	protected void newGame(){
		mMainFrame.post(new Runnable(){

			@Override
			public void run() {
				startNewGame();
			}});
	}

	protected abstract void startNewGame();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// MENU_NEWGAME must stay the first order-0 item, because onPrepareOptionsMenu fetches it
		// by position with getItem(0).
		menu.add(0, MENU_NEWGAME, 0, R.string.menu_endgame).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MENU_CHAT, 0, R.string.menu_chat).setIcon(android.R.drawable.ic_menu_send);
		// The order values 7 to 10 place options, help, about and report after the order-0 items.
		menu.add(0, MENU_OPTIONS, 7, R.string.menu_options).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_REPORT, 10, R.string.menu_report).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, MENU_HELP, 8, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_ABOUT, 9, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);

		if(CardDebug.SUGGESTION){
			menu.add(0, MENU_SUGGEST, 0, "SUGGEST").setIcon(android.R.drawable.ic_menu_info_details);
		}
		return true;
	}

	/**
	 * End game is hidden while the overlay is visible; chat shows only during play and only when a
	 * service exists that supports chat.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem endGameItem = menu.getItem(0);
		if(mMainFrame.getVisibility()==View.VISIBLE){
			endGameItem.setVisible(false);
		}
		else{
			endGameItem.setVisible(true);
		}

		
		MenuItem chatItem=menu.findItem(MENU_CHAT);
		if(mMainFrame.getVisibility()==View.VISIBLE || mGameService==null || !mGameService.supportChat() ){			
			chatItem.setVisible(false);
		}
		else{
			chatItem.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_NEWGAME:
			// Ending as interrupted always lands on the local menu rather than the remote lobby.
			endGame(true);
			return true;
		case MENU_OPTIONS:
			startActivity(new Intent(this, prefClass));
			break;
		case MENU_HELP:
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		case MENU_ABOUT:
			showDialog(ABOUT_DIALOG);
			return true;

		case MENU_SUGGEST:
			suggest();
			return true;
		case MENU_CHAT:
			showChat();
			break;
		case MENU_REPORT:
			this.reportProblemPrompt(this);
			return true;
		}
		return false;
	}


	public void suggest() {
		
	}

	/**
	 * The service is saved only when isGameRunning returns true. Listeners are then detached
	 * before disconnect(false), so callbacks cannot reach a paused activity.
	 */
	@Override
	public void onPause() {

		AppLog.log("GameActivity:OnPause");
		boolean gameRunning = false;
		
		if(mGameService!=null){ 
			gameRunning = !mGameService.isGameRunning();
			if(!gameRunning){mGameService.save();}
		}
		super.onPause();
		
    	if(mGameService!=null){
    		mGameService.setListener(null);
    		mGameService.setUIListener(null);
			mGameService.disconnect(false);
    	}

		// Cancelling the task and clearing its activity keeps onPostExecute from showing a dialog
		// on a paused activity.
		if(check!=null){
			check.cancel(true);
			check.mActivity=null;
		}
		AdMediator.onPause(this);
	}

	/**
	 * Mirrors onPause: it reattaches the listeners, reconnects and rejoins any running game, then
	 * asks for a redraw. mCardView is assumed to be non-null.
	 */
	@Override
	public void onResume() {
		AppLog.log("GameActivity:onResume");
		super.onResume();
    	if(mGameService!=null){
        	mGameService.setListener(this);
        	mGameService.setUIListener(this);
        	mGameService.connect();
        	if(mGameService.isGameRunning()){
        		mGameService.rejoinGame();
        	}
    	}
    	mCardView.requestRender();
		AdMediator.onResume(this);
	}

	/**
	 * Creates the Facebook client with the subclass's app id and the lobby adapter. A tap on a row
	 * at or beyond gameList's size is ignored; any other tap joins that game and switches to the
	 * pending panel.
	 */
	void setupOnline(){
		facebook=new Facebook(getFacebookId());
		adapter=new EfficientAdapter(this);
		ListView lv=(ListView)findViewById(R.id.gameList);
		if(lv!=null){
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position>=gameList.size()){
						return;
					}
					GameInfo info=gameList.get(position);
					waitingGame=info.identifier;
					mGameService.joinGame(info.identifier);
					showJoining();
				}});
		}
		// Passing an empty list makes the gameList field non-null before any service callback or
		// endGame reads it.
		gameList(new ArrayList<GameInfo>());
		Button unjoinButton=(Button)findViewById(R.id.unjoin);
		if(unjoinButton!=null){
			unjoinButton.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					// Cancels the join and returns from the pending panel to the lobby.
					mGameService.cancelJoin();
					findViewById(R.id.remote).setVisibility(View.VISIBLE);
					findViewById(R.id.pending).setVisibility(View.INVISIBLE);
				}});
		}
		Button showMainButton=(Button)findViewById(R.id.show_main);
		if(showMainButton!=null){
			showMainButton.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					if(mCardView!=null){
						// Leaves the remote lobby with disconnect(true) and shows the local menu.
						mGameService.disconnect(true);
						showLocal();
					}
				}});
		}
		View awayView=findViewById(R.id.away);
		if(awayView!=null){
			awayView.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					// A tap on the away overlay calls the service's back.
					mGameService.back();
				}});
		}
	}

	/**
	 * Synchronized on this, the same monitor handleMessage holds, so teardown and message handling
	 * do not interleave. Listeners are cleared before endGame(false) and cleanup, so callbacks
	 * raised during teardown do not reach the activity.
	 */
	@Override
	protected void onDestroy() {
		synchronized (this) {

			AppLog.log("GameActivity:onDestroy");
			AdMediator.onDestroyView();
			AdMediator.onDestroy(this);

			SharedPreferences preferences =
				PreferenceManager.getDefaultSharedPreferences(this);
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			if(mGameService!=null){
				mGameService.setListener(null);
				mGameService.setUIListener(null);
			}
			if (mGameService != null) {
				mGameService.endGame(false);
				mGameService.cleanup();
			}
			if(mCardView!=null)mCardView.clearEvent();
			super.onDestroy();
			if(profile){
				Debug.stopMethodTracing();
			}
		}
	}

	/**
	 * Each key is handled on its own. String-valued preferences are parsed, so a non-numeric value
	 * throws NumberFormatException.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
    	if (key.equals("speed_preference")) {
			float speed = Float.parseFloat(sharedPreferences.getString(key, "1.0"));
			mCardView.mSpeed=speed;
			
		}
    	if (key.equals("sound")) {
    		 mCardView.mPlaySound=sharedPreferences.getBoolean("sound", true);
		}
    	if (key.equals("cardAppearence")) {
			mCardView.loadCards(Integer.parseInt(sharedPreferences.getString("cardAppearence", "0")));
		}
    	if (key.equals("suitOrder")) {			
			mCardView.setSuitOrder(Integer.parseInt(sharedPreferences.getString("suitOrder","0")));
			mCardView.postUpdateBoard();
		}

    	if (key.equals("background")) {
			// The stored index selects one of four images: "1" picks bluefelt. An index outside 0
			// to 3 throws ArrayIndexOutOfBoundsException.
			int pos=Integer.parseInt(sharedPreferences.getString(key, "0"));
    		int bgimages[] = {
    				R.drawable.felt,
    				R.drawable.bluefelt,
    				R.drawable.darkblue,
    				R.drawable.bamboe
    				};
    		
			
			int bid=bgimages[pos];
			mCardView.setBackground(bid);
			mCardView.requestRender();
    	}
    	if (key.equals("descendingSort")) {
    		mCardView.setSortOrder(sharedPreferences.getBoolean("descendingSort", true));
    	}
    	if (key.equals("orientation")) {
			// 0 selects sensor, 1 portrait and 2 landscape; any other value keeps sensor. The
			// orientation is set only when it differs, since setRequestedOrientation can recreate
			// the activity.
			int o = Integer.decode(sharedPreferences.getString("orientation", "0"));
			int orientation=ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			switch(o){
			case 0:
				orientation=ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				break;
			case 1:
				orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case 2:
				orientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
			if(getRequestedOrientation() != orientation){
				setRequestedOrientation(orientation);
			}
		}
	}

	/**
	 * May be called off the UI thread, so the work runs through runOnUiThread. Codes 1 to 3 get
	 * fixed texts; any other code shows as "Code  n", for example "Code  5".
	 */
	public void status(int code, String status) {
		final int fcode=code;

		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				View v= findViewById(R.id.progressFrame);
				TextView tv=(TextView)findViewById(R.id.progressText);
				String ss="Code  "+fcode;
				
				switch(fcode){
				case 1:
					ss="Connecting";
					break;
				case 2:
					ss="Signing in...";
					break;			
				case 3:
					ss="Fetching game list";
					break;
				}
				
				v.setVisibility(View.VISIBLE);
				tv.setText(ss);
				
			}});
	}

	public void connected(boolean silent) {}

	/**
	 * In CardDebug.AUTOPLAY mode a new game starts instead. Otherwise the overlay slides down from
	 * above over 800 ms, the reverse of hideMainView.
	 */
	public void showMain(){
		if(CardDebug.AUTOPLAY){
			newGame();
			return;
		}
		mMainFrame.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0,0,-1*mMainFrame.getBottom(),0);
		anim.setDuration(800);
		mMainFrame.startAnimation(anim);
		
	}

	public void showScoreSummary(JSONObject json) {}



	public void showInterstitialAd() {
		if(inter!=null)inter.showInterstial();		
	}



	public void disconnected() {
		
	}

	/**
	 * Service callback; the dialog must be shown on the UI thread.
	 */
	public void mustUpgrade(){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				showDialog(MUST_UPDATE);
			}
			
		});		
	}
	/**
	 * AUTOPLAY mode again starts a game directly; otherwise only the local panel of the overlay is
	 * shown.
	 */
	public void showLocal(){
		if(CardDebug.AUTOPLAY){
			newGame();
			return;
		}
		findViewById(R.id.mainView).setVisibility(View.VISIBLE);
		findViewById(R.id.mainView).requestLayout();
		findViewById(R.id.remote).setVisibility(View.INVISIBLE);

		findViewById(R.id.pending).setVisibility(View.INVISIBLE);
		findViewById(R.id.local).setVisibility(View.VISIBLE);
		findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);		
	}
	/**
	 * Shows the pending-join panel and makes sure the overlay itself is visible.
	 */
	void showJoining(){

		findViewById(R.id.remote).setVisibility(View.INVISIBLE);
		findViewById(R.id.local).setVisibility(View.INVISIBLE);
		findViewById(R.id.pending).setVisibility(View.VISIBLE);
		mMainFrame.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Switches to the remote panel with a "Connecting" status, then asks the service to start
	 * remote play.
	 */
	void facebookAutherized(){
		View v= findViewById(R.id.remote);
		View l=findViewById(R.id.local);
		v.setVisibility(View.VISIBLE);
		l.setVisibility(View.INVISIBLE);
		status(1,"Connecting");
		loggedIn();
	}
	
	/**
	 * Given an access token, reads the user's profile from the Graph endpoint (overridable with
	 * spades.profileUrl) and stores the id as uuid and the first name as online_name. Gender and
	 * birthday are stored only when present. onPostExecute calls facebookAutherized even if the
	 * fetch failed.
	 */
	private class fetchFacebookData extends AsyncTask<String,Integer,Void>{
		
		@Override
		protected Void doInBackground(String... params) {
			String accessToken=params[0];
			String addressString=System.getProperty("spades.profileUrl", "https://graph.facebook.com/me")+"?access_token="+accessToken;

			try (BufferedReader br =  new BufferedReader(new InputStreamReader(new URL(addressString).openStream()))) {
				StringBuilder sb = new StringBuilder();
				String readLine;
				while((readLine  = br.readLine())!=null){
					sb.append(readLine);
				}
				JSONTokener tk=new JSONTokener(sb.toString());
				JSONObject json=new JSONObject(tk);
				// getString throws if id or first_name is missing, so nothing is saved in that
				// case.
				String id = json.getString("id");
				String name = json.getString("first_name");
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
				Editor edt = prefs.edit();
				edt.putString("uuid", id);
				edt.putString("online_name", name);
				edt.commit();
				if(json.has("gender")){
					edt = prefs.edit();
					String g=json.getString("gender");
					// A value starting with m stores sex 1 and demo_Sex 0, and one starting with f
					// stores 2 and 1; any other value leaves both unset.
					if(g.startsWith("m")){
						edt.putInt("sex", 1);
						edt.putInt("demo_Sex", 0);
					}
					if(g.startsWith("f")){
						edt.putInt("sex", 2);
						edt.putInt("demo_Sex", 1);						
					}
					edt.commit();
						
					}

				if(json.has("birthday")){
					 String birthday = json.getString("birthday");
					 SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
					try {
						Date d = sdf.parse(birthday);
						GregorianCalendar gc=new GregorianCalendar();
						gc.setTime(d);
						 // Age is counted in whole 365-day years. Example: someone born 30 years
						 // ago gives age 30 and code 1002. Ages over 64 keep 1006, and a birthday
						 // today or in the future gives -1. A birthday that fails MM/dd/yyyy
						 // parsing is skipped without any message.
						 int ageid=1006;
						long now=(new Date()).getTime();
						long xxx=now-gc.getTimeInMillis();
						// milliseconds in a year
						long ms= 365L*24*60*60*1000;
						long age=xxx/ms;
						if(age<=0){
							ageid=-1;
						}
						else if(age<=17){
							ageid=1000;
						}
						else if(age<=24)ageid=1001;
						else if(age<=34)ageid=1002;
						else if(age<=44)ageid=1003;
						else if(age<=54)ageid=1004;
						else if(age<=64)ageid=1005;
						 Editor e = prefs.edit();
	                	 e.putInt("age", ageid);
	                	 e.putLong("demo_birthDate", gc.getTimeInMillis());
		                 e.commit();

					} catch (Exception e) {
					}
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			facebookAutherized();
		}
		
	}
	/**
	 * Logs out on a background thread; with restart set, startOnlineGame runs again afterward on
	 * the UI thread.
	 */
	private class FacebookLogout extends AsyncTask<String, Integer,Void>{

		boolean restart=false;
		FacebookLogout(boolean restart){
			this.restart=restart; 
		}
		@Override
		protected Void doInBackground(String... params) {
			try {
				facebook.logout(GameActivity.this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void v){
			if(restart)startOnlineGame();
		}
		
	}
	Facebook facebook;
	/**
	 * A valid Facebook session with no stored uuid is logged out first and the flow restarts, so
	 * the profile is fetched again. A valid session or a stored uuid skips authorization;
	 * otherwise the user authorizes with the about_me and birthday permissions.
	 */
	protected void startOnlineGame() {
		int activitycode=-1;

		gameList(new ArrayList<GameInfo>());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String t=prefs.getString("uuid", null);

        if(t==null && facebook.isSessionValid()){
        	FacebookLogout f=new FacebookLogout(true);
			f.execute("");
			return;
			}

		// While disableSS is true the request code is 1881; after it is cleared, -1 is passed.
		if(disableSS)activitycode=1881;

		if (facebook.isSessionValid()) {
			facebookAutherized();
			return;
		}
		if(t!=null){
			facebookAutherized();
			return;
		}

		// On success the token goes to fetchFacebookData; on error or cancel the local menu
		// returns.
		facebook.authorize(this, new String[] { "user_about_me", "user_birthday" }, activitycode, new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                String token = values.getString("access_token");
                fetchFacebookData f=new fetchFacebookData();
    			f.execute(token);
            }

			

            @Override
            public void onFacebookError(FacebookError e) {
            	// Only the first Facebook error clears disableSS and retries with code -1; a later
            	// error just shows the local menu.
            	if(disableSS){
            		disableSS=false;
            		startOnlineGame();            		
            	}
                showLocal();
            }

            @Override
            public void onError(DialogError e) {
                showLocal();
            }

            @Override
            public void onCancel() {
                showLocal();
            }
        });
		}
	public abstract String getFacebookId();
	/**
	 * May be called off the UI thread; when away, the overlay is brought to the front above the
	 * table.
	 */
	public void showAwayPrompt(boolean away){
		final boolean fAway=away;

		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				View view = findViewById(R.id.away);
				if(fAway){
					view.setVisibility(View.VISIBLE);		
					view.bringToFront();
					view.requestLayout();
					}
				else view.setVisibility(View.INVISIBLE);		
			}});
		
	}
	
	
	/**
	 * Reattaches the listeners before starting remote play, since onPause may have cleared them.
	 */
	protected void loggedIn(){
		if(mGameService!=null){
			mGameService.setListener(this);
			mGameService.setUIListener(this);
			mGameService.startRemoteGame(null);
		}
	}

	protected EfficientAdapter adapter;

	public boolean mPlayCard = false;

	/**
	 * Starts true and is cleared after the first Facebook error, so that error's retry uses
	 * request code -1.
	 */
	boolean disableSS=true;
	InterstialMediator inter;

	/**
	 * Hands service messages to the UI thread. DebugLog is reset for each message, so a crash
	 * report carries only this message's trace; an exception is reported rather than thrown.
	 */
	public void onData(JSONObject json) {
		final JSONObject msg=json;
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
			try{
			DebugLog.reset();
			DebugLog.log("onData");
				handleMessage(msg);
			}
	    	catch(Exception e){
                DefaultExceptionHandler def =new DefaultExceptionHandler(null);
                StringBuilder sb=new StringBuilder();
                sb.append(DebugLog.sb.toString());
                sb.append("\n");
                if (e != null) {
    				sb.append(e.toString());
    			}
                String crashString=sb.toString();
                if(crashString==null){crashString="no String";}
                Exception ex=new Exception(crashString);
                def.caughtException(Thread.currentThread(), ex, "GameActivity::OnData");
                return;
	    	}
			}});
		}

    /**
     * Fixed phrases; the picked index selects the text that is sent through the service.
     */
    public void showChat(){
    	final String items[]={
    			"Good Luck",
    			"Nice Play",
    			"Good Hand",
    			"Yes!",
    			"No!",
    			"Thanks",
    			"Sorry",
    			"They bid Nil",
    			"I bid Nil"
    	};
   	  AlertDialog.Builder ad= new AlertDialog.Builder(this);
  	  ad.setTitle("Say");
	  ad.setItems(items, new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			GameActivity.this.mGameService.sendChat(items[which]);
		}});
  	  ad.create().show();
    }


	public void receivedChat(String string, String chat) {
		if(mCardView!=null)mCardView.updateChat(string,chat);
		
	}

	/**
	 * Codes 1 to 3 replace the generic message. Pending card moves are cleared at once; OK hides
	 * the progress panel and returns to the local menu.
	 */
	@Override
	public void onError(int errCode, String message) {
		final int ecode=errCode;
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
	    	  AlertDialog.Builder ad= new AlertDialog.Builder(GameActivity.this);
	    	  ad.setTitle("Network Error");
	    	  ad.setMessage("Unable to connect to server");
	    	  ad.setIcon(android.R.drawable.ic_dialog_alert);
	    	if ( ecode == 1){
			      ad.setMessage("Unable to establish a data connection.");
			}
			if (ecode == 2){
			      ad.setMessage("Unable to connect to server. Try again later.");
			}
			if (ecode == 3){
			      ad.setMessage("Lost connection  to Server.");
			}
			
	  	  ad.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);
	    			showLocal();
					
				}
	  	  });
	  	  ad.create().show();
	  	mCardView.mCardMover.clearAll();
			}});
		
	}
	/**
	 * Only boardState and play messages are acted on; any other type is ignored, and a message
	 * without a type throws JSONException, which is swallowed. The first such message while the
	 * overlay is visible resets the pending panel to the remote one and hides the overlay.
	 */
	public void handleMessage(final JSONObject json) {
		synchronized (this) {
			if (mCardView!=null && mGameService!=null) {
				DebugLog.log("handleMessage 0");
				if(mGameService!=null){
					DebugLog.log("handleMessage 0.01");
					if(json!=null){
						try{
							String type=json.getString("type");
							DebugLog.log("handleMessage 0.1");
							if(type.equals("boardState") || type.equals(MessageData.COMMAND_PLAY)){
								DebugLog.log("handleMessage 0.2");
								if(mMainFrame.getVisibility()==View.VISIBLE){
									View pending=findViewById(R.id.pending);
									DebugLog.log("handleMessage 0.3");
									if(pending.getVisibility()==View.VISIBLE){
										pending.setVisibility(View.INVISIBLE);
										findViewById(R.id.remote).setVisibility(View.VISIBLE);
									}
									mMainFrame.setVisibility(View.INVISIBLE);
								}
								DebugLog.log("handleMessage 1");
								mCardView.playerId=mGameService.getId();
								DebugLog.log("handleMessage 2");
								if(mCardView!=null && json.has("currentPlayer") && json.has("away")){
									int current=json.getInt("currentPlayer");
									if(current>=0 && json.getJSONArray("away").getBoolean(current)){
										json.getJSONArray("mIds").getString(current).equals(mCardView.playerId);
									}
								}
								// apply the received board state on the render queue
								DisplayAction action=new DisplayAction(new Runnable(){

									@Override
									public void run() {
										if(mCardView!=null && mCardView.model!=null){
											try{
												long lastPlayTime=json.getLong("lastPlayTime");
												long receivedTime=json.getLong("recevied_time");
												// Server play time and local receipt time are paired
												// only when lastPlayTime changes. Example: a
												// repeated message with the same lastPlayTime keeps
												// the first receipt time.
												if(mCardView.lastModelTime!=lastPlayTime){
													mCardView.lastClientTime=receivedTime;
													mCardView.lastModelTime=lastPlayTime;
												}
											}
											catch(JSONException e){
												e.printStackTrace();
											}
											try{
												mCardView.model.deserialize(json);
												if(mCardView!=null){
													mCardView.model.deserialize(json);
													// After deserializing, the user's strategy, if any,
													// is given this player's id and run on the model
													// before the board is redrawn.
													mStrategy=mGameService.getUserStrategy();
													if(mStrategy!=null){
														mStrategy.mId=mCardView.playerId;
														mStrategy.makePlay(mCardView.model, null);
													}
													mCardView.updateBoard();
												}
											}
											catch(JSONException e){
												e.printStackTrace();
												return;
											}
										}
									}}, false, false, "EuchreActivity -Message");
								DebugLog.log("handleMessage 3");
								if(mCardView.mCardMover!=null){
									mCardView.mCardMover.addPending(action);
									DebugLog.log("handleMessage 3.5");
									mCardView.requestRender();
								}
								DebugLog.log("handleMessage 4");
							}
						}
						catch(JSONException e){}
					}
				}
			}
			else {
				Log.e("OnData", "mCardView ==null");
			}
		}
		
	}

	/**
	 * The pending view is updated first; the progress panel is then hidden and the joining panel
	 * shown on the UI thread.
	 */
	public void pendingGameUpdate(JSONObject json) {
		
		
		PendingGameView pgv=(PendingGameView)findViewById(R.id.pendingView);
		pgv.update(json);
		pgv.postInvalidate();
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);
		    	showJoining();
			}});
	}

	@Override
	public void pendingGameLeave() {
		
	}

	/**
	 * The runnable reads the field rather than the argument, so a newer list set before it runs is
	 * the one displayed. An empty list, as passed by setupOnline, startOnlineGame and endGame,
	 * only clears the adapter without switching panels; a non-empty one also shows the lobby.
	 */
	public void gameList(List<GameInfo> games) {
		this.gameList=games;
		if( games.size()>=0){
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					View v;
					
					v= findViewById(R.id.progressFrame);
					if(v!=null){
						v.setVisibility(View.INVISIBLE);	
					}
					adapter.setList(gameList);
						if(gameList.size()>0){
							showRemoteLobby();
						
				}}});
		}
	}
	/**
	 * Current lobby games, indexed by row position in onItemClick and read by endGame to decide
	 * whether to fetch the lobby.
	 */
	List<GameInfo> gameList;
}

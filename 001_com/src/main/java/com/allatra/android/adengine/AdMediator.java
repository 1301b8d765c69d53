/*
 * Static hub for the ad engine. init starts a background check for remote settings at most once a
 * day, then parses the settings text from the given raw resource into mSettings, which AdLayouts
 * and interstitial mediators read when they are created. Registered AdLayouts are kept as weak
 * references, and the lifecycle methods forward only to layouts whose context is the given
 * activity. The remote check also saves the downloaded text to a private file and offers an
 * upgrade dialog when a newer version code is advertised. A cross-promotion dialog and
 * file-reading helpers complete the class.
 */
package com.allatra.android.adengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.allatra.android.logger.AppLog;
import com.facebook.android.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMediator {
	static boolean initialized = false;
	/**
	 * Parsed settings shared by every AdLayout and interstitial mediator; null until init
	 * succeeds.
	 */
	static JSONObject mSettings;
	static boolean test = false;
	Activity activity;
	/**
	 * Weak references let the registry hold views without keeping them alive; entries are removed
	 * only through unregisterView.
	 */
	static ArrayList<WeakReference<AdLayout>> sViews = new ArrayList<WeakReference<AdLayout>>();
	HashMap<String, ArrayList<AdHandlerInterface>> mAdHandlers = new HashMap<String, ArrayList<AdHandlerInterface>>();

	public AdMediator(Activity activity) {

	}

	/**
	 * Sends a browser-style User-agent header and decodes the response body into a Bitmap; the
	 * connection is disconnected even when reading throws.
	 */
	static Bitmap bitmapFromUrl(String url) throws MalformedURLException, IOException {
		HttpURLConnection connection;
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("User-agent", "Mozilla/4.0");

		connection.connect();
		try (InputStream input = connection.getInputStream()) {
			return BitmapFactory.decodeStream(input);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * With getSysPackages false, packages without a versionName are skipped; the remaining package
	 * names are only logged.
	 */
	private static void getInstalledApps(Activity activity, boolean getSysPackages) {
		List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (!getSysPackages && (p.versionName == null)) {
				continue;
			}
			Log.e("Package", p.packageName);
		}
	}

	/**
	 * Builds a new mediator on each call; a JSONException during its configuration is printed and
	 * the mediator is still returned.
	 */
	public static InterstialMediator getInterstialMediator(Activity activity) {
		InterstialMediator mediator = new InterstialMediator(activity);
		try {
			mediator.init(mSettings);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mediator;
	}

	/**
	 * The text returned is the content of the raw resource resid.
	 */
	static String getSettingsString(Activity activity, int resid) throws IOException {
		String responseText = null;

		if (false) {
			if (!test) {
				return responseText;
			}
		}
		responseText = readRawTextFile(activity, resid);

		return responseText;
	}

	/**
	 * updateSettings only starts a background thread, so it does not delay loading. The settings
	 * come from the raw resource, not from the downloaded file. On a parse or read error mSettings
	 * keeps its previous value.
	 */
	public static void init(Activity activity, int resid) {
		updateSettings(activity);
		try {
			mSettings = new JSONObject(getSettingsString(activity, resid));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Iterates a clone because AdLayout.onDestroy calls unregisterView, which removes from sViews;
	 * looping over the live list would throw ConcurrentModificationException.
	 */
	public static void onDestroy(Context context) {
		for (WeakReference<AdLayout> viewRef : (ArrayList<WeakReference<AdLayout>>) sViews.clone()) {
			AdLayout adLayout = viewRef.get();
			if (adLayout != null) {
				if (adLayout.getContext() == context) {
					adLayout.onDestroy();
				}
			}
		}
	}

	public static void onDestroyView() {
	}

	/**
	 * The live list is safe to iterate here because AdLayout.onPause does not change the registry.
	 */
	public static void onPause(Context context) {
		for (WeakReference<AdLayout> viewRef : sViews) {
			AdLayout adLayout = viewRef.get();
			if (adLayout != null) {
				if (adLayout.getContext() == context) {
					adLayout.onPause();
				}
			}
		}
	}

	public static void onResume(Context context) {
		for (WeakReference<AdLayout> viewRef : sViews) {
			AdLayout adLayout = viewRef.get();
			if (adLayout != null) {
				if (adLayout.getContext() == context) {
					adLayout.onResume();
				}
			}
		}
	}

	/**
	 * Sizes the buffer from available() and decodes it with the default charset in a single read;
	 * any error returns null.
	 */
	static String readFile(Context c, String file) {
		String returnValue = null;
		try {
			InputStream in = c.openFileInput(file);
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			returnValue = new String(buffer);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Same single-read approach as readFile for a raw resource; the stream is closed by
	 * try-with-resources and IO errors propagate to the caller.
	 */
	static String readRawTextFile(Context ctx, int resId) throws IOException {

		try (InputStream inputStream = ctx.getResources().openRawResource(resId)) {
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			return new String(buffer);
		}
	}

	/**
	 * Adding the same layout twice creates two entries; unregisterView removes one per call.
	 */
	public static void registerViewHandler(AdLayout adLayout) {
		sViews.add(new WeakReference<AdLayout>(adLayout));
	}

	/**
	 * The icon is downloaded on the calling thread, and a download failure only leaves the dialog
	 * without an icon. The body is HTML rendered in a WebView. The positive button opens the store
	 * page for this app's own package. After the dialog is shown, non-system packages are logged.
	 */
	static void showCrossPromotion(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		try {
			Bitmap bitmap = bitmapFromUrl("http://www.publisher.example/android/spades/icon.png");
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			builder.setIcon(drawable);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		builder.setTitle("Download Spades!");
		// app name string resource
		final String app_name = activity.getResources().getString(R.string.app_name);
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = "market://details?id=" + activity.getPackageName();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(i);
			}
		};
		builder.setPositiveButton("Tell me more.", cl);
		DialogInterface.OnClickListener neutral = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		builder.setNeutralButton("Later", neutral);
		DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		builder.setNegativeButton("No Thanks.", no);
		WebView view = new WebView(activity);

		String html = "<html><body>Spades is a fast paced trick taking card game that provides hours of "
				+ "entertainment for the whole family<li>Partner, Solo, Suicide, Whiz, and Mirror game "
				+ "options<li>Custom the game rules to your liking<li>online play<li>Free!</body></html>";
		view.loadData(html, "text/html", "UTF-8");
		builder.setView(view);
		AlertDialog adialog = builder.create();
		adialog.show();

		getInstalledApps(activity, false); /* false = no system packages */
	}

	/**
	 * Scans a copy and removes only the first entry whose referent is this exact layout.
	 */
	public static void unregisterView(AdLayout adLayout) {
		ArrayList<WeakReference<AdLayout>> tempList = (ArrayList<WeakReference<AdLayout>>) sViews.clone();
		for (WeakReference<AdLayout> viewRef : tempList) {
			if (viewRef.get() == adLayout) {
				sViews.remove(viewRef);
				break;
			}
		}
	}

	/**
	 * The remote address is the "spades.publisherUrl" property (or the default) followed by the
	 * package name with dots turned to underscores and ".json"; for example com.example.app
	 * becomes com_example_app.json. The "lastUpdate" preference limits the check to once per
	 * 86,400,000 ms.
	 */
	static void updateSettings(final Activity activity) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final long daylong = 1000 * 60 * 60 * 24;
		final long currentTime = System.currentTimeMillis();
		final String address = System.getProperty("spades.publisherUrl", "http://www.publisher.example/") + activity.getPackageName().replace(".", "_") + ".json";
		// Example: with lastUpdate 0, the difference is the current epoch time, far above one day,
		// so the first run always checks.
		if (currentTime - prefs.getLong("lastUpdate", 0) >= daylong) {
			
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					int latestVersion = 0;
					try {
						URL url = new URL(address);
						InputStream is = url.openStream();
						if (is != null) {
							StringBuilder builder = new StringBuilder();
							BufferedReader reader = null;
							try {
								reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
								for (String line = null; (line = reader.readLine()) != null;) {
									builder.append(line).append("\n");
								}
							} finally {
								is.close();
							}
							String settingsString = builder.toString();
							JSONObject settings = new JSONObject(settingsString);
							// A missing "latestVersion" throws JSONException and returns before
							// the file or the timestamp is written, so the next init retries.
							latestVersion = settings.getInt("latestVersion");
							FileOutputStream stream = activity.openFileOutput("adengine_settings", Context.MODE_PRIVATE);
							OutputStreamWriter writer = new OutputStreamWriter(stream);
							writer.append(settingsString);
							writer.close();
						}
					} catch (MalformedURLException e) {
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						return;
					} catch (StringIndexOutOfBoundsException e) {
						return;
					} catch (Exception e) {
						return;
					}
					// Reached only after a successful download and save. The timestamp is stored
					// here, so failed attempts are retried on the next init, while a successful
					// check waits a day even when no upgrade is offered.
					try {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("lastUpdate", currentTime);
						editor.commit();
						PackageManager pm = activity.getPackageManager();
						// Compares the installed versionCode with the advertised one; with the
						// default of 0 no dialog is shown.
						if (pm.getPackageInfo(activity.getPackageName(), 0).versionCode < latestVersion) {
							// Dialogs must be built and shown on the UI thread, while this code
							// runs on the background thread.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									try {
										AppLog.log("Show upgrade Dialog");
										AlertDialog.Builder updateDialog = new AlertDialog.Builder(activity);
										updateDialog.setIcon(R.drawable.bluebutton);
										// app name string resource
										updateDialog.setTitle(R.string.app_name);
										final String appName = activity.getResources().getString(R.string.app_name);
										updateDialog.setMessage("A new version of " + appName + " is available.");
										updateDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												String url = "market://details?id=" + activity.getPackageName();
												Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
												activity.startActivity(i);
											}
										});
										updateDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										updateDialog.create().show();
									} catch (Exception e) {

									}
								}
							});
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (StringIndexOutOfBoundsException e) {

					} catch (Exception e) {

					}
				}
			}, "AdMediator Update");
			thread.start();
		}
	}
}

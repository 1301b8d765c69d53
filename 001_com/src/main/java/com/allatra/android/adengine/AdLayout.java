/*
 * ViewFlipper that rotates banner ads supplied by handler objects built from the shared settings.
 * On construction it reads the "adapters" array, creates each named adapter class by reflection,
 * keeps only the active ones, registers with AdMediator and schedules a periodic refresh. Each
 * refresh copies the handler list and rolls over it. It picks the best-priority handler by
 * weighted chance and asks it to load, moving to the next candidate when loading returns false.
 * Handlers flip to their view through showView. The posted runnables hold only weak references to
 * the layout.
 */
package com.allatra.android.adengine;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.allatra.android.logger.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLayout extends ViewFlipper {
	final static int kBanner320x50 = 1;
	final static int kBanner728x90 = 2;
	final static int kBanner300x250 = 3;
	final static int kBanner468x60 = 4;
	int mAdSize = kBanner320x50;
	String mLocationName = "default";
	ArrayList<AdViewHandler> mHandlers = new ArrayList<AdViewHandler>();
	Random random = new Random();
	/**
	 * Seconds between refreshes, replaced by the "refresh" settings key (default 60) and converted
	 * to milliseconds as 1000 * value wherever it is posted.
	 */
	int mRefreshRateInSec = 60;

	/**
	 * Reads AdMediator.mSettings, so AdMediator.init must have run before this view is inflated; a
	 * JSONException is only printed, leaving the layout with whatever init completed before the
	 * failure.
	 */
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			init(AdMediator.mSettings);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instantiates the class named by "adapterClass" through its no-argument constructor and lets
	 * it configure itself from its JSON entry; an adapter that reports itself inactive after init
	 * is discarded by returning null.
	 */
	private AdViewHandler createAdapter(JSONObject jobject) throws JSONException, InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		String className = jobject.getString("adapterClass");
		Class<?> someClass = Class.forName(className);
		AdViewHandler adapter = (AdViewHandler) someClass.newInstance();
		adapter.init(this, jobject);
		if (adapter.mActive == false) {
			return null;
		} else {
			return adapter;
		}
	}

	@Override
	protected void finalize() {

	}

	/**
	 * Sorts ascending, so the smallest priority value is tried first, then draws one handler among
	 * those tied at that value with chance proportional to weight. The chosen handler is removed,
	 * so one rollover never retries it. Example: priorities 1,1,2 with weights 3,1,5 give
	 * totalWeight 4; a draw of 0–2 drops below zero at the first handler, a draw of 3 becomes 0
	 * and then -1 at the second. An empty list yields null.
	 */
	private AdViewHandler getNextHandler(ArrayList<AdViewHandler> handlers) {
		if (handlers.size() == 0) {
			return null;
		}
		Collections.sort(handlers, new Comparator<AdViewHandler>() {

			@Override
			public int compare(AdViewHandler lhs, AdViewHandler rhs) {
				if (lhs.priority < rhs.priority) {
					return -1;
				} else if (lhs.priority > rhs.priority) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		// pick a weighted random handler among those sharing the best priority
		int priority = handlers.get(0).priority;
		int totalWeight = 0;
		for (AdViewHandler h : handlers) {
			if (h.priority == priority) {
				totalWeight += h.weight;
			}
		}

		int selection = 0;
		// Random.nextInt rejects a bound of zero, so when every tied weight is 0 the draw is
		// skipped and selection stays 0.
		if (totalWeight > 0) {
			selection = random.nextInt(totalWeight);
		}
		for (int pos = 0; pos < handlers.size(); pos++) {
			AdViewHandler h = handlers.get(pos);
			if (h.priority == priority) {
				selection = selection - h.weight;
				if (selection < 0) {
					return handlers.remove(pos);
				}
			}
		}
		// Reached when no tied handler pushed selection below zero, for instance when all their
		// weights are 0; the first sorted handler is then taken.
		return handlers.remove(0);
	}

	/**
	 * Both runnables are created before the adapters are read, so they exist even when the
	 * "adapters" key is missing and getJSONArray throws. Errors from a single adapter, including
	 * NoClassDefFoundError, are swallowed, so that entry is skipped and the rest still load. A
	 * missing "adapters" array aborts before registration and before any refresh is scheduled.
	 */
	public void init(JSONObject jobject) throws JSONException {
		mRefreshRateInSec = jobject.optInt("refresh", 60);
		mRefresh = new RefreshRunnable(this);
		mShowRunnable = new ShowRunnable(this);
		JSONArray adapters = jobject.getJSONArray("adapters");
		AdViewHandler adapter;
		for (int i = 0; i < adapters.length(); i++) {
			JSONObject adapterJson = adapters.getJSONObject(i);
			try {
				adapter = createAdapter(adapterJson);
				if (adapter != null) {
					mHandlers.add(adapter);
				}
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (ClassNotFoundException e) {
			} catch (NoClassDefFoundError e) {
				
			} catch (Exception e) {
				
			}
		}
		// Registration lets AdMediator route pause, resume and destroy calls for the owning
		// activity to this layout.
		AdMediator.registerViewHandler(this);
		scheduleRefresh();
	}

	/**
	 * Working copy for the current refresh; getNextHandler removes each handler it returns, so the
	 * list shrinks as rollover proceeds.
	 */
	ArrayList<AdViewHandler> mRollOverList;
	Runnable mRefresh;

	/**
	 * Posted with a delay for the next refresh; the weak reference keeps a pending callback from
	 * holding a discarded layout, and runtime errors during loading are swallowed.
	 */
	private static class RefreshRunnable implements Runnable {
		private WeakReference<AdLayout> adLayoutRef;

		public RefreshRunnable(AdLayout adLayout) {
			adLayoutRef = new WeakReference<AdLayout>(adLayout);
		}

		@Override
		public void run() {
			try {
				AppLog.log("Loading new Ad");
				AdLayout adLayout = adLayoutRef.get();
				if (adLayout != null) {
					adLayout.loadAd();
				}
			} catch (RuntimeException e) {

			}
		}
	}

	/**
	 * A single shared instance: showView stores the target view in v before posting, so a second
	 * call before it runs replaces the target. The child is matched by identity; if the view is
	 * not a child, nothing changes.
	 */
	private static class ShowRunnable implements Runnable {
		private WeakReference<AdLayout> adLayoutRef;
		View v;

		public ShowRunnable(AdLayout adLayout) {
			adLayoutRef = new WeakReference<AdLayout>(adLayout);
		}

		@Override
		public void run() {
			AppLog.log("Showing new Ad");
			AdLayout adLayout = adLayoutRef.get();
			if (adLayout != null) {
				int selection = -1;
				for (int i = 0; i < adLayout.getChildCount(); i++) {
					if (adLayout.getChildAt(i) == v) {
						selection = i;
					}
				}

				if (selection >= 0) {
					adLayout.setDisplayedChild(selection);
				}
			}
		}
	}
	
	/**
	 * Time of the last load in milliseconds; 0 marks the ad as stale, so the next time the window
	 * becomes visible a reload is forced.
	 */
	long mLastRefresh = 0;

	/**
	 * Does nothing while hidden. A shallow clone is used so rollover removals never shrink
	 * mHandlers itself, and the next refresh is rescheduled from now.
	 */
	void loadAd() {
		if (getVisibility() == VISIBLE) {
			mRollOverList = (ArrayList<AdViewHandler>) mHandlers.clone();
			mLastRefresh = System.currentTimeMillis();
			rollOver();
			scheduleRefresh();
		}
	}

	/**
	 * Removing the pending refresh first ensures no refresh fires after the handlers are
	 * destroyed; unregistering drops the layout from AdMediator's list.
	 */
	public void onDestroy() {
		for (AdViewHandler handler : mHandlers) {
			handler.onDestroy();
		}
		removeCallbacks(mRefresh);
		mRefresh = null;
		AdMediator.unregisterView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// called stopFlipping so it wont happen again
			stopFlipping();
		}
	}

	/**
	 * Only cancels the pending refresh; onResume does nothing, so refreshing restarts when the
	 * window becomes visible again.
	 */
	public void onPause() {
		removeCallbacks(mRefresh);
	}

	public void onResume() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		AppLog.log("onTouchEvent " + ev.toString());
		return super.onTouchEvent(ev);
	}

	/**
	 * Example with the default 60 s rate: if the last load was 70 s ago, 60,000 ms have elapsed,
	 * so a load runs after 500 ms. If it was 30 s ago, a full 60 s refresh is scheduled. When the
	 * window is hidden, the pending refresh is cancelled.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			if (mLastRefresh + (1000 * mRefreshRateInSec) < System.currentTimeMillis()) {

				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						loadAd();
					}
				}, 500);
			} else {
				scheduleRefresh();
			}
		} else {
			removeCallbacks(mRefresh);
		}
	}

	public void refresh() {
		if (getVisibility() == VISIBLE) {
			loadAd();
		}
	}

	/**
	 * Runs on the UI thread, which requires the context to be an Activity. The refresh is
	 * rescheduled before each load attempt so the layout retries later even if loading stalls. A
	 * handler that returns false triggers another posted pass with the next candidate. Running out
	 * of candidates sets mLastRefresh to 0.
	 */
	void rollOver() {
		Activity a = (Activity) getContext();
		a.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					AdViewHandler handler = getNextHandler(mRollOverList);
					if (handler != null) {
						scheduleRefresh();
						if (!handler.loadNewAd()) {
							rollOver();
						}
					} else {
						mLastRefresh = 0;
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Removing first keeps at most one refresh pending, however often this is called.
	 */
	void scheduleRefresh() {
		removeCallbacks(mRefresh);
		postDelayed(mRefresh, 1000 * mRefreshRateInSec);
	}

	ShowRunnable mShowRunnable;

	/**
	 * Flips to the given view on the UI thread via the shared ShowRunnable.
	 */
	public void showView(View sview) {
		Activity activity = (Activity) getContext();
		mShowRunnable.v = sview;
		activity.runOnUiThread(mShowRunnable);
	}

}

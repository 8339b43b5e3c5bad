/*
 * Stand-in for the old Android analytics SDK's tracker, which no registry serves. It has only the
 * members the app calls and sends nothing anywhere: it writes each call to the log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
  private static final String TAG = "GoogleAnalyticsTracker";
  private static GoogleAnalyticsTracker instance;

  public static GoogleAnalyticsTracker getInstance() {
    if (instance == null) instance = new GoogleAnalyticsTracker();
    return instance;
  }

  /**
   * Only accountId is used, for the log; dispatchPeriod and context are ignored, unlike the real
   * tracker.
   */
  public void start(String accountId, int dispatchPeriod, Context context) {
    Log.i(TAG, "start " + accountId);
  }

  public void trackPageView(String page) {
    Log.i(TAG, "page view " + page);
  }

  public void dispatch() {
    Log.i(TAG, "dispatch");
  }

  public void stop() {
    Log.i(TAG, "stop");
  }
}

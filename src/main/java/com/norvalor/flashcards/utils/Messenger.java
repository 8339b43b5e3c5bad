/*
 * Builds a new main-looper Handler on every call. The toast is created only when the main thread
 * runs the posted task, so the call returns before the toast appears.
 */
package com.norvalor.flashcards.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Messenger {
  /**
   * Shows the message as a toast. It may be called from any thread: the toast is posted to the
   * main thread.
   */
  public static void showMessage(final Context context, final String message) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }
    });
  }
}

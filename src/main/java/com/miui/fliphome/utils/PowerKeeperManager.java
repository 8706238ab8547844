/*
 * Singleton that reports gesture and navigation states to a power-management content provider. It
 * calls the provider method "notifyPowerKeeperGesture" with the status string in a bundle. Each
 * call runs on the background thread handler and is skipped, with a log line, unless
 * setPowerKeeperPermissionGranted(true) was called beforehand. mCallingPowerKeeper is true only
 * during a provider call, and notifyPowerKeeperGesture posts nothing while it is set.
 */
package com.miui.fliphome.utils;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.common.BackgroundThread;

import java.util.concurrent.atomic.AtomicBoolean;

public class PowerKeeperManager {
   public static final String PERMISSION_POWERKEEPER_HIDDEN_MODE_PROVIDER = "miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER";
   public static final String TAG = "PowerKeeperManager";
   private static PowerKeeperManager sInstance = new PowerKeeperManager();
   private AtomicBoolean mCallingPowerKeeper = new AtomicBoolean(false);
   private boolean mIsPowerKeeperPermissionGranted = false;
   private static final String EXTREME_POWER_MODE_URI_PATH = "content://com.miui.powerkeeper.configure";

   public static PowerKeeperManager getInstance() {
      return sInstance;
   }

   public void setPowerKeeperPermissionGranted(boolean granted) {
      this.mIsPowerKeeperPermissionGranted = granted;
   }

   public void notifyPowerKeeperGesture(final PowerKeeperManager.Status status) {
      // The flag is tested on the caller's thread at posting time but set inside the posted task,
      // so notifications posted before that task runs are all queued.
      if (!this.mCallingPowerKeeper.get()) {
         BackgroundThread.getHandler().post(() -> {
            if (mIsPowerKeeperPermissionGranted) {
               try {
                  Bundle extras = new Bundle();
                  // The enum's string value, not its name, is what the provider receives.
                  extras.putString("status", status.value);
                  this.mCallingPowerKeeper.set(true);
                  // Also needs FlipApplication.getLauncher() to be non-null; if it is null, the
                  // exception is caught below and logged.
                  FlipApplication.getLauncher().getContentResolver().call(Uri.parse("content://com.miui.powerkeeper.configure"), "notifyPowerKeeperGesture", null, extras);
                  this.mCallingPowerKeeper.set(false);
                  Log.i("PowerKeeperManager", "notifyPowerKeeperGesture status: " + status);
               } catch (Exception e) {
                  // Cleared on failure too, otherwise one failed call would block every later
                  // notification.
                  this.mCallingPowerKeeper.set(false);
                  Log.e("PowerKeeperManager", "notifyPowerKeeperGesture: ", e);
               }
            } else {
               Log.i("PowerKeeperManager", "notifyPowerKeeperGesture, hasn't permissino:miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER");
            }
         });
      }
   }

   public static enum Status {
      GESTURE_START("gesture_start"),
      GESTURE_END("gesture_end"),
      TO_HOME("to_home"),
      TO_RECENT("to_recent"),
      TO_APP("to_app"),
      TO_ASSISTANT("to_assistant"),
      TO_ONE_HAND("to_one_hand");

      private String value;

      private Status(String value) {
         this.value = value;
      }
   }
}

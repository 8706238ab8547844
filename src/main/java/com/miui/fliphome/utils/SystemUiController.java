/*
 * Switches the light or dark look of a window's status and navigation bars by editing its decor
 * view's system UI visibility bits. Callers pass either a light/dark boolean or a mask built from
 * the FLAG_ constants.
 */
package com.miui.fliphome.utils;

import android.view.Window;

import com.miui.fliphome.FlipApplication;

public class SystemUiController {
   public static final int FLAG_LIGHT_NAV = 1;
   public static final int FLAG_DARK_NAV = 2;
   public static final int FLAG_LIGHT_STATUS = 4;
   public static final int FLAG_DARK_STATUS = 8;
   private final Window mWindow;

   public SystemUiController(Window window) {
      this.mWindow = window;
   }

   public void updateUiState(boolean showSysUiAnimAndParams) {
      FlipApplication.getLauncher();
      // true maps to 5 (LIGHT_NAV|LIGHT_STATUS) and false maps to 10 (DARK_NAV|DARK_STATUS).
      this.updateUiState(showSysUiAnimAndParams ? 5 : 10);
   }

   public void updateUiState(int mask) {
      final int oldVis = this.mWindow.getDecorView().getSystemUiVisibility();
      int vis = oldVis;
      // The navigation bar bit changes only on Oreo and later; if both nav flags are set, light
      // wins.
      if(Utilities.ATLEAST_OREO) {
         if((mask & 1) != 0) {
            vis |= 16;
         } else if((mask & 2) != 0) {
            vis = vis & -17;
         }
      }

      if((mask & 4) != 0) {
         vis |= 8192;
      } else if((mask & 8) != 0) {
         vis &= -8193;
      }

      // Skips the call when no bit changed.
      if(vis != oldVis) {
         this.mWindow.getDecorView().setSystemUiVisibility(vis);
      }

   }
}

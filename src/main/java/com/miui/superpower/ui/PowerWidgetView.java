package com.miui.superpower.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.miui.superpower.util.SuperPowerUtils;
import com.miui.superpower.util.Utils;

/**
 * The cover-screen widget of power-save mode, shown instead of the widget pager: the time, the
 * battery level and how long the battery lasts in this mode. It follows the battery while
 * attached.
 */
public class PowerWidgetView extends LinearLayout {
    private static final String TAG = "SUPERPOWER_PowerWidgetView";

    private final TextClock mClock;
    private final TextView mBatteryInfo;

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBatteryInfo();
        }
    };

    public PowerWidgetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mClock = new TextClock(context);
        mClock.setTextSize(48);
        mBatteryInfo = new TextView(context);
        mBatteryInfo.setTextSize(14);
        mBatteryInfo.setGravity(Gravity.CENTER);
        addView(mClock, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mBatteryInfo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updatePowerWidgetBackGround(true, false, true);
    }

    /**
     * Over the desk the wallpaper shows through; full screen over an app the widget is opaque.
     * isDark picks light text on a dark ground.
     */
    public void updatePowerWidgetBackGround(boolean isDesk, boolean isFullScreen, boolean isDark) {
        int textColor = isDark ? Color.WHITE : Color.BLACK;
        mClock.setTextColor(textColor);
        mBatteryInfo.setTextColor(textColor);
        setBackgroundColor(!isDesk && isFullScreen ? (isDark ? Color.BLACK : Color.WHITE)
                : Color.TRANSPARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        updateBatteryInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mBatteryReceiver);
    }

    private void updateBatteryInfo() {
        String text = Utils.getBatteryPercent(getContext()) + "%";
        try {
            text += "  " + SuperPowerUtils.getSuperPowerEnduranceTime(getContext());
        } catch (RuntimeException e) {
            // The power center that estimates the endurance is not reachable.
            Log.w(TAG, "getSuperPowerEnduranceTime failed", e);
        }
        mBatteryInfo.setText(text);
    }
}

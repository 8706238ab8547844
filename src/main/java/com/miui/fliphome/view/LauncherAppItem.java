package com.miui.fliphome.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.fliphome.R;
import com.miui.fliphome.shortcut.ShortcutInfo;

/**
 * One cell of the app grid (root of R.layout.fliplauncher_item): the icon (R.id.app_icon), the
 * title (R.id.app_title) and the message badge (R.id.app_msgcount).
 */
public class LauncherAppItem extends LinearLayout {
    private static final float LONG_PRESS_SCALE = 0.9f;
    private static final long LONG_PRESS_DURATION = 150;

    public View mAppIcon;
    private TextView mTitle;
    private TextView mMessage;
    private ShortcutInfo mInfo;

    public LauncherAppItem(Context context) {
        super(context);
    }

    public LauncherAppItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAppIcon = findViewById(R.id.app_icon);
        mTitle = findViewById(R.id.app_title);
        mMessage = findViewById(R.id.app_msgcount);
    }

    public void bindItem(ShortcutInfo info) {
        mInfo = info;
        if (mTitle != null) {
            mTitle.setText(info.getTitle());
        }
        if (mMessage != null) {
            String message = info.getMessage();
            mMessage.setText(message);
            mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        bindImageDrawable();
    }

    /** Sets the bound item's current icon drawable again, after it was replaced. */
    public void bindImageDrawable() {
        if (mInfo != null && mAppIcon instanceof ImageView) {
            ((ImageView) mAppIcon).setImageDrawable(mInfo.getIconDrawable());
        }
    }

    /** White titles over a dark wallpaper, black ones otherwise. */
    public void onAppTitleColorChange(boolean isWhite) {
        if (mTitle != null) {
            mTitle.setTextColor(isWhite ? Color.WHITE : Color.BLACK);
        }
    }

    /** Shrinks the icon while the item is held for a drag, and restores it on release. */
    public void startLongPressAnim(boolean start) {
        if (mAppIcon == null) {
            return;
        }
        float scale = start ? LONG_PRESS_SCALE : 1f;
        mAppIcon.animate().scaleX(scale).scaleY(scale).setDuration(LONG_PRESS_DURATION).start();
    }

    public View getAppIcon() {
        return mAppIcon;
    }
}

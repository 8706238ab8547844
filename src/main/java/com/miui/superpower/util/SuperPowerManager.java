/*
 * Process-wide singleton that tracks the superpower mode and its enter and exit transitions, and
 * sends each change to registered listeners. After init, a settings observer reports entered or
 * quit, and a broadcast receiver maps a progress extra to in-progress, complete, entered or quit.
 * Both run on the main thread and funnel into onStateChanged, which drops a repeat of the last
 * state delivered. While a transition runs, a timeout runnable reports a timeout unless an end
 * broadcast cancels it first.
 */
package com.miui.superpower.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.miui.superpower.ui.PowerWidgetView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SuperPowerManager {
	private static final String TAG = "SUPERPOWER_StateManager";

	private static final String ACTION_SUPERPOWER_STATUS_CHANGED = "com.miui.powercenter.SUPER_POWER";
	private static final String ACTION_SUPERPOWER_APP_LIST_CHANGED = "com.miui.superpower.APP_LIST_CHANGED";
	private static final String EXTRA_PROGRESS_KEY = "progress";

	/**
	 * Values of the progress extra in the status broadcast, translated by
	 * handleSuperpowerStatusChanged into the listener states below.
	 */
	public static final int EXTRA_START_ENTER_PROGRESS = 0;
	public static final int EXTRA_END_ENTER_PROGRESS = 1;
	public static final int EXTRA_END_EXIT_PROGRESS = 2;
	public static final int EXTRA_START_EXIT_PROGRESS = 3;
	public static final int EXTRA_ENTER_SUPERPOWER_VIEW = 4;
	public static final int EXTRA_EXIT_FLIP_VIEW = 5;


	public static final int SUPER_POWER_IN_PROGRESS = 1;
	public static final int SUPER_POWER_COMPLETE_ENTER_PROGRESS = 2;
	public static final int SUPER_POWER_COMPLETE_EXIT_PROGRESS = 3;

	public static final int SUPER_POWER_MODE_ENTERED = 4;
	public static final int SUPER_POWER_QUITED = 5;

	/**
	 * Marks an unmapped progress value. It is never delivered to listeners.
	 */
	public static final int SUPER_POWER_STATE_INVALID = -1;
	public static final int SUPER_POWER_PROGRESS_TIMEOUT = 6;

	/**
	 * Flags argument to registerReceiver, letting broadcasts from other apps in, subject to the
	 * permission passed with it.
	 */
	public static final int RECEIVER_EXPORTED = 2;

	public static final String KEY_SETTINGS_SUPERSAVE_MODE = "power_supersave_mode_open";

	/**
	 * Delays in milliseconds before mTimeoutRunnable fires: 6750 after an enter starts, 4000 after
	 * an exit starts.
	 */
	public static final int MSG_SUPERPOWER_ENTER_PROGRESS_TIMEOUT = 6750;
	public static final int MSG_SUPERPOWER_EXIT_PROGRESS_TIMEOUT = 4000;

	private Context mContext;
	/**
	 * Settings中记录节电模式是否正在进入或退出的key，初始化时读取一次。
	 */
	public static final String KEY_SUPERPOWER_SWITCHING_STATE = "superpower_switching_state";
	/**
	 * Called in registration order, and duplicates are each called. A listener that registers or
	 * unregisters inside its callback makes the loop in onStateChanged throw
	 * ConcurrentModificationException.
	 */
	private final List<SuperPowerChangeListener> mSuperPowerChangeListeners = new ArrayList<>();

	/**
	 * 节电模式正在进入或退出时为true。
	 */
	private boolean isInStateSwitching = false;

	private final Runnable mTimeoutRunnable = () -> {
		isInStateSwitching = false;
		onStateChanged(SUPER_POWER_PROGRESS_TIMEOUT);
	};

	private Handler mMainHandler;

	/**
	 * MIN_VALUE matches no state, so the first state is always delivered.
	 */
	private int mCurrentState = Integer.MIN_VALUE;

	/**
	 * Weakly held, so once the listener is collected, app-list broadcasts only log.
	 */
	private WeakReference<ISuperpowerAppListChangedListener> mISuperpowerAppListChangedListenerRef;

	public static String progressStateToString(int state) {
		String stateString = "unknown";
		switch (state) {
			case EXTRA_START_ENTER_PROGRESS:
				stateString = "EXTRA_START_ENTER_PROGRESS";
				break;
			case EXTRA_END_ENTER_PROGRESS:
				stateString = "EXTRA_END_ENTER_PROGRESS";
				break;
			case EXTRA_END_EXIT_PROGRESS:
				stateString = "EXTRA_END_EXIT_PROGRESS";
				break;
			case EXTRA_START_EXIT_PROGRESS:
				stateString = "EXTRA_START_EXIT_PROGRESS";
				break;
			case EXTRA_ENTER_SUPERPOWER_VIEW:
				stateString = "EXTRA_SHOW_SUPERPOWER_VIEW";
				break;
			case EXTRA_EXIT_FLIP_VIEW:
				stateString = "EXTRA_SHOW_FLIP_VIEW";
				break;
			case SUPER_POWER_PROGRESS_TIMEOUT:
				stateString = "SUPER_POWER_PROGRESS_TIMEOUT";
				break;
		}
		return stateString;
	}

	public static String stateToString(int state) {
		String stateString = "unknown";
		switch (state) {
			case SUPER_POWER_IN_PROGRESS:
				stateString = "SUPER_POWER_IN_PROGRESS";
				break;

			case SUPER_POWER_COMPLETE_ENTER_PROGRESS:
				stateString = "SUPER_POWER_COMPLETE_ENTER_PROGRESS";
				break;
			case SUPER_POWER_COMPLETE_EXIT_PROGRESS:
				stateString = "SUPER_POWER_COMPLETE_EXIT_PROGRESS";
				break;

			case SUPER_POWER_MODE_ENTERED:
				stateString = "SUPER_POWER_MODE_ENTERED";
				break;
			case SUPER_POWER_QUITED:
				stateString = "SUPER_POWER_QUITED";
				break;
			case SUPER_POWER_PROGRESS_TIMEOUT:
				stateString = "SUPER_POWER_PROGRESS_TIMEOUT";
				break;
			default:
				stateString = "unknown(" + state + ")";
				break;
		}
		return stateString;
	}


	private static class SuperPowerManagerHolder {
		private static final SuperPowerManager instance = new SuperPowerManager();
	}

	private SuperPowerManager() {
	}

	public static SuperPowerManager getInstance() {
		return SuperPowerManagerHolder.instance;
	}

	private boolean isInitialized;

	/**
	 * Every call replaces mContext and mMainHandler, but the observer and receiver are registered
	 * only once. Reading the switching flag lets a process started mid-transition report
	 * in-progress; a failed read leaves it false. A failed receiver registration is swallowed, so
	 * init still completes.
	 */
	public synchronized void init(Context context) {
		mContext = context.getApplicationContext();
		mMainHandler = new Handler(Looper.getMainLooper());

		if (isInitialized) {
			Log.i(TAG, "Superpower state manager already init returned!!!");
			return;
		}

		try {
			int switchState = Settings.System.getInt(context.getContentResolver(),
					KEY_SUPERPOWER_SWITCHING_STATE, 0);
			isInStateSwitching = switchState == 1;
			Log.i(TAG, "init: isInStateSwitching=" + isInStateSwitching);
		} catch (Exception ignored) {
		}

		mContext.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(KEY_SETTINGS_SUPERSAVE_MODE), false,
				mSuperPowerObserver);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SUPERPOWER_STATUS_CHANGED);
		filter.addAction(ACTION_SUPERPOWER_APP_LIST_CHANGED);
		try {
			mContext.registerReceiver(mSupperPowerBroadcastReceiver, filter,
					"miui.permission.USE_INTERNAL_GENERAL_API", null, RECEIVER_EXPORTED);

		} catch (Exception ignored) {
		}

		isInitialized = true;

		Log.i(TAG, "Superpower state manger init successful.");
	}

	/**
	 * Reads the setting back, so it reports the current value whatever change triggered the
	 * callback.
	 */
	private final ContentObserver mSuperPowerObserver = new ContentObserver(new Handler(
			Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			final boolean newState = SuperPowerUtils.isSuperSaveModeOn(mContext);

			Log.i(TAG, "SuperPowerModeChanged: new state=" + newState
					+ "\t" + "isInProgressIng=" + isInStateSwitching);

			onStateChanged(newState ? SUPER_POWER_MODE_ENTERED : SUPER_POWER_QUITED);

		}
	};

	/**
	 * Registered without a scheduler, so onReceive runs on the main thread, the same thread as the
	 * timeout runnable.
	 */
	private final BroadcastReceiver mSupperPowerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) return;
			switch (action) {
				case ACTION_SUPERPOWER_STATUS_CHANGED:
					handleSuperpowerStatusChanged(intent);
					break;
				case ACTION_SUPERPOWER_APP_LIST_CHANGED:
					handleSuperpowerAppListChanged();
					break;
				default:
					Log.e(TAG, "onReceive: invalid action");
					break;
			}
		}
	};

	/**
	 * A listener added mid-transition gets SUPER_POWER_IN_PROGRESS at once, bypassing the repeat
	 * check in onStateChanged.
	 */
	public void registerSuperPowerListener(SuperPowerChangeListener listener) {
		mSuperPowerChangeListeners.add(listener);

		if (listener != null && isInStateSwitching) {
			Log.i(TAG, "registerSuperPowerListener: In switching superpower state, notify listener immediately once.");
			listener.onPowerStateChange(SUPER_POWER_IN_PROGRESS);
		}
	}

	public void unregisterStateListener(SuperPowerChangeListener listener) {
		mSuperPowerChangeListeners.remove(listener);
	}

	public void setISuperpowerAppListChangedListener(ISuperpowerAppListChangedListener listener) {
		if (listener == null) {
			mISuperpowerAppListChangedListenerRef = null;
		} else {
			mISuperpowerAppListChangedListenerRef = new WeakReference<>(listener);
		}
	}

	private void handleSuperpowerAppListChanged() {
		if (mISuperpowerAppListChangedListenerRef == null) {
			Log.i(TAG, "handleSuperpowerAppListChanged: listener is not set.");
			return;
		}
		ISuperpowerAppListChangedListener listener = mISuperpowerAppListChangedListenerRef.get();
		Log.i(TAG, "handleSuperpowerAppListChanged: listener=" + listener);
		if (listener != null) {
			listener.onSuperpowerAppListChanged();
		}
	}

	/**
	 * @see #progressStateToString(int)
	 */
	private void handleSuperpowerStatusChanged(Intent intent) {
		// A missing extra reads as -1, which maps to the invalid state and is ignored.
		int progressState = intent.getIntExtra(EXTRA_PROGRESS_KEY, -1);
		Log.i(TAG, "handleSuperpowerStatusChanged, State=" + progressStateToString(progressState));

		// Only a start event sets the flag. Every other value, including end events, clears it.
		isInStateSwitching = progressState == EXTRA_START_ENTER_PROGRESS
				|| EXTRA_START_EXIT_PROGRESS == progressState;

		int stateChange;
		switch (progressState) {
			case EXTRA_START_ENTER_PROGRESS:
			case EXTRA_START_EXIT_PROGRESS:
				stateChange = SUPER_POWER_IN_PROGRESS;

				// Cancelling before posting means back-to-back starts leave one timer, measured
				// from the latest start.
				mMainHandler.removeCallbacks(mTimeoutRunnable);
				int timeout = MSG_SUPERPOWER_ENTER_PROGRESS_TIMEOUT;
				if (progressState != EXTRA_START_ENTER_PROGRESS) {
					timeout = MSG_SUPERPOWER_EXIT_PROGRESS_TIMEOUT;
				}
				mMainHandler.postDelayed(mTimeoutRunnable, timeout);

				break;
			case EXTRA_END_ENTER_PROGRESS:
				mMainHandler.removeCallbacks(mTimeoutRunnable);
				stateChange = SUPER_POWER_COMPLETE_ENTER_PROGRESS;
				break;
			case EXTRA_END_EXIT_PROGRESS:
				mMainHandler.removeCallbacks(mTimeoutRunnable);
				stateChange = SUPER_POWER_COMPLETE_EXIT_PROGRESS;
				break;
			// View events leave the timer alone, so a pending timeout still fires unless an end
			// event cancels it.
			case EXTRA_ENTER_SUPERPOWER_VIEW:
				stateChange = SUPER_POWER_MODE_ENTERED;
				break;
			case EXTRA_EXIT_FLIP_VIEW:
				stateChange = SUPER_POWER_QUITED;
				break;
			default:
				stateChange = SUPER_POWER_STATE_INVALID;
				break;
		}
		if (stateChange != SUPER_POWER_STATE_INVALID) {
			onStateChanged(stateChange);
		}
	}

	/**
	 * A state equal to the last one delivered is dropped. For example, SUPER_POWER_MODE_ENTERED
	 * from the observer followed by the same state from EXTRA_ENTER_SUPERPOWER_VIEW notifies only
	 * once.
	 */
	private void onStateChanged(int state) {
		Log.i(TAG, "onStateChanged: state=" + stateToString(state));
		if (mCurrentState == state) {
			return;
		}

		for (SuperPowerChangeListener listener : mSuperPowerChangeListeners) {
			listener.onPowerStateChange(state);
		}
		mCurrentState = state;
	}

	public PowerWidgetView getPowerWidgetView(Context ctx) {
		return new PowerWidgetView(ctx);
	}

	public interface SuperPowerChangeListener {
		void onPowerStateChange(int state);
	}

	public interface ISuperpowerAppListChangedListener {
		void onSuperpowerAppListChanged();
	}
}

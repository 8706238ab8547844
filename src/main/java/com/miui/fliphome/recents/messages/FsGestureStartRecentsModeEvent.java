package com.miui.fliphome.recents.messages;

/** EventBus message without data. */
public class FsGestureStartRecentsModeEvent {
}

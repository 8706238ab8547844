package com.miui.fliphome.recents;

/** Something that calls back registered listeners of type T. */
public interface CallbackController<T> {
    void addCallback(T listener);

    void removeCallback(T listener);
}

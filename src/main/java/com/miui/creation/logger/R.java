package com.miui.creation.logger;

public final class R {
    private R() {
    }
}

package com.miui.creation.logger.inner;

import org.slf4j.Logger;
import org.slf4j.helpers.SubstituteLogger;

/**
 * Stands for an app logger handed out before logback is configured: every call is forwarded to
 * the given delegate (a SubstituteLogger, which records events until slf4j binds and then
 * replays them).
 */
class RedirectLogger extends SubstituteLogger {
    RedirectLogger(Logger delegate) {
        super(delegate.getName(), null, true);
        setDelegate(delegate);
    }
}

package com.miui.creation.logger.inner;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.spi.FilterReply;

import java.util.List;

import org.slf4j.Marker;

/**
 * Keeps the logs of other libraries' loggers (outside the app's "FlipHome" tree) below WARN out of
 * logcat and the file. App events are left to the level check.
 */
class LogcatTurboFilter extends TurboFilter {
    private static final String APP_LOGGER_PREFIX = Constants.APPLICATION_TAG;

    @Override
    public FilterReply decide(List<Marker> markers, Logger logger, Level level, String format,
            Object[] params, Throwable t) {
        if (logger == null || level == null || level.isGreaterOrEqual(Level.WARN)) {
            return FilterReply.NEUTRAL;
        }
        String name = logger.getName();
        if (name.equals(APP_LOGGER_PREFIX) || name.startsWith(APP_LOGGER_PREFIX + ".")) {
            return FilterReply.NEUTRAL;
        }
        return FilterReply.DENY;
    }
}

package com.miui.creation.logger.inner;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.spi.FilterReply;

import java.util.List;

import org.slf4j.Marker;

/**
 * File-marked events pass whatever the logger level, so they reach the file appender; the logcat
 * appender's own level filter still keeps them out of logcat. Everything else is left to the
 * level check.
 */
class LogcatTurboFilter extends TurboFilter {
    @Override
    public FilterReply decide(List<Marker> markers, Logger logger, Level level, String format,
            Object[] params, Throwable t) {
        if (markers != null && markers.contains(Markers.getFileMarker())) {
            return FilterReply.ACCEPT;
        }
        return FilterReply.NEUTRAL;
    }
}

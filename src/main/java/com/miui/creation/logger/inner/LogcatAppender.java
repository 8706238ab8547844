/*
 * Sends each logback event to the Android log. start refuses to run without a body layout. append
 * builds the tag and the message from the two encoders' layouts and maps the logback level to a
 * log priority.
 */
package com.miui.creation.logger.inner;

import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;

/** Writes events to android.util.Log; the tag and the body each come from a layout. */
class LogcatAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {
    private LayoutWrappingEncoder<ILoggingEvent> mEncoder;
    private LayoutWrappingEncoder<ILoggingEvent> mTagEncoder;

    public void setEncoder(LayoutWrappingEncoder<ILoggingEvent> encoder) {
        mEncoder = encoder;
    }

    public void setTagEncoder(LayoutWrappingEncoder<ILoggingEvent> tagEncoder) {
        mTagEncoder = tagEncoder;
    }

    @Override
    public void start() {
        // The body layout is required and the tag layout is not. When this returns before
        // super.start(), isStarted stays false, so append drops every event.
        if (mEncoder == null || mEncoder.getLayout() == null) {
            addError("No layout set for the appender named [" + name + "].");
            return;
        }
        super.start();
    }

    @Override
    protected void append(ILoggingEvent event) {
        if (!isStarted()) {
            return;
        }
        // Without a tag encoder or tag layout, the logger name is used as the tag.
        String tag = mTagEncoder != null && mTagEncoder.getLayout() != null
                ? mTagEncoder.getLayout().doLayout(event) : event.getLoggerName();
        String msg = mEncoder.getLayout().doLayout(event);
        Log.println(priority(event.getLevel()), tag, msg);
    }

    /**
     * TRACE and any level not listed fall through to VERBOSE; for example, WARN_INT maps to
     * Log.WARN.
     */
    private static int priority(Level level) {
        switch (level.toInt()) {
            case Level.ERROR_INT:
                return Log.ERROR;
            case Level.WARN_INT:
                return Log.WARN;
            case Level.INFO_INT:
                return Log.INFO;
            case Level.DEBUG_INT:
                return Log.DEBUG;
            default:
                return Log.VERBOSE;
        }
    }
}

/*
 * Logback filter that answers NEUTRAL for events at or above the set level, leaving the decision
 * to later filters, and DENY for the rest.
 */
package com.miui.creation.logger.inner;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

/** Keeps events below the logcat level out of logcat. */
class LogcatFilter extends Filter<ILoggingEvent> {
    /**
     * DEBUG until setLevel changes it, so TRACE is denied by default.
     */
    private Level mLevel = Level.DEBUG;

    public void setLevel(Level level) {
        mLevel = level;
    }

    @Override
    public FilterReply decide(ILoggingEvent event) {
        return event.getLevel().isGreaterOrEqual(mLevel) ? FilterReply.NEUTRAL : FilterReply.DENY;
    }
}

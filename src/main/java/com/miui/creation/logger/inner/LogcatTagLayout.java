package com.miui.creation.logger.inner;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;

/** Logcat tag layout: the logger name, "FlipHome.<tag>". */
class LogcatTagLayout extends LayoutBase<ILoggingEvent> {
    @Override
    public String doLayout(ILoggingEvent event) {
        return event.getLoggerName();
    }
}

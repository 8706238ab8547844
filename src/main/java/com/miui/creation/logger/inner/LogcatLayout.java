/*
 * Formats each event for logcat as "[thread] - message", masking dotted IPv4 addresses in the
 * message as *.*.*.*, and appends the exception's stack trace when one is attached.
 */
package com.miui.creation.logger.inner;

import androidx.core.util.PatternsCompat;

import ch.qos.logback.classic.pattern.ThrowableProxyConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.LayoutBase;

class LogcatLayout extends LayoutBase<ILoggingEvent> {
    private static final String IP_ADDRESS_REPLACEMENT = "*.*.*.*";

    private final ThrowableProxyConverter throwableConverter = new ThrowableProxyConverter();

    /**
     * The throwable converter must be started before use, so it is started ahead of the layout
     * itself.
     */
    @Override
    public void start() {
        throwableConverter.start();
        super.start();
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        // Before start() the layout yields an empty string rather than a partial line.
        if (!isStarted()) {
            return "";
        }
        StringBuilder builder = new StringBuilder("[");
        builder.append(event.getThreadName());
        builder.append("] - ");
        builder.append(PatternsCompat.IP_ADDRESS.matcher(event.getFormattedMessage())
                .replaceAll(IP_ADDRESS_REPLACEMENT));
        builder.append(CoreConstants.LINE_SEPARATOR);
        if (event.getThrowableProxy() != null) {
            builder.append(throwableConverter.convert(event));
        }
        return builder.toString();
    }
}

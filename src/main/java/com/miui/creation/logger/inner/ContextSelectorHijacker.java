/*
 * Logback context selector that, once constructed with the default context, applies the factory's
 * appender setup to it through doInit.
 */
package com.miui.creation.logger.inner;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.selector.DefaultContextSelector;

public class ContextSelectorHijacker extends DefaultContextSelector {
    public ContextSelectorHijacker(LoggerContext context) {
        super(context);
        initLogger(context);
    }

    private void initLogger(LoggerContext context) {
        FLauncherLoggerFactory.instance().doInit(context);
    }
}

package org.slf4j;

/**
 * Reads LoggerFactory's package-private initialization state, so the app can hand out loggers
 * without starting slf4j initialization on the calling thread.
 */
public final class LoggerFactoryHijacker {
    private LoggerFactoryHijacker() {
    }

    public static boolean isInitializeStarted() {
        return LoggerFactory.INITIALIZATION_STATE != LoggerFactory.UNINITIALIZED;
    }

    /**
     * Once binding is done this is the real factory; before that (or after a failed binding) it
     * is slf4j's substitute factory, whose loggers get their delegates when binding completes.
     */
    public static ILoggerFactory getLoggerFactory() {
        int state = LoggerFactory.INITIALIZATION_STATE;
        if (state == LoggerFactory.SUCCESSFUL_INITIALIZATION
                || state == LoggerFactory.NOP_FALLBACK_INITIALIZATION) {
            return LoggerFactory.getILoggerFactory();
        }
        return LoggerFactory.SUBST_PROVIDER.getLoggerFactory();
    }
}

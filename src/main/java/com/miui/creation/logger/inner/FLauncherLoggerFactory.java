/*
 * Configures logback on a background thread and hands out loggers under the FlipHome namespace.
 * The first instance() call builds the singleton, whose constructor starts a thread that sets up
 * logcat output on the root logger and a rolled app.log behind an async queue on the app logger.
 * Until that finishes, getAppLogger asks LoggerFactoryHijacker for loggers and wraps SLF4J
 * substitute loggers in cached RedirectLogger instances. The volatile flags carry the outcome from
 * the worker thread to callers.
 */
package com.miui.creation.logger.inner;

import android.util.Log;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.ClassicConstants;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.layout.TTLLLayout;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.hook.DefaultShutdownHook;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.spi.FilterReply;
import ch.qos.logback.core.status.InfoStatus;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusManager;
import ch.qos.logback.core.util.FileSize;

import com.miui.creation.logger.LoggerConfig;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.LoggerFactoryHijacker;
import org.slf4j.helpers.SubstituteLogger;

public class FLauncherLoggerFactory {
    private static final String TAG = "FLauncherLoggerFactory";

    private static final String APP_LOGGER = Constants.APPLICATION_TAG;
    /**
     * The per-file limit is 10 * 1024 * 1024 = 10,485,760 bytes; after that, the index %i advances
     * within the same day.
     */
    private static final int APP_LOG_FILE_SIZE = 10 * 1024 * 1024;
    private static final int APP_LOG_HISTORY = 14;
    private static final String APPENDER_APP_FILE = "APP_FILE";
    private static final String APPENDER_ASYNC_APP_FILE = "ASYNC_APP_FILE";
    private static final String APPENDER_LOGCAT = "LOGCAT";

    /**
     * These flags are written by the LoggerInit thread and read by callers of initialized(), hence
     * volatile. Finished is set last, in a finally block, so Successful is settled before Finished
     * is seen.
     */
    private volatile boolean mIsConfigureFinished;
    private volatile boolean mIsConfigureStarted;
    private volatile boolean mIsConfigureSuccessful;

    private FLauncherLoggerFactory() {
        configure();
    }

    private static final class SingletonHolder {
        private final static FLauncherLoggerFactory INSTANCE = new FLauncherLoggerFactory();
    }

    static FLauncherLoggerFactory instance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * When configuration has succeeded, or the hijacker reports that initialisation has started,
     * the standard LoggerFactory is used. Otherwise a SubstituteLogger is wrapped in a
     * RedirectLogger that is shared per delegate.
     */
    public static org.slf4j.Logger getAppLogger(String tag) {
        if (instance().initialized()) {
            return LoggerFactory.getLogger(APP_LOGGER + "." + tag);
        }
        Logger delegate =
                LoggerFactoryHijacker.getLoggerFactory().getLogger(APP_LOGGER + "." + tag);
        if (delegate instanceof SubstituteLogger) {
            Log.w(TAG,"getAppLogger failed, SubstituteLogger was returned for " + tag);
            return LoggerCache.getRedirectLogger(delegate);
        }
        return delegate;
    }

    /**
     * Both flags guard this step so it starts at most one LoggerInit thread; configuration runs
     * off the calling thread, and this method returns immediately.
     */
    private synchronized void configure() {
        if (!mIsConfigureFinished && !mIsConfigureStarted) {
            Log.d(TAG, "Starting configure");
            mIsConfigureStarted = true;
            Thread thread = new Thread(new ConfigurationTask(), "LoggerInit");
            thread.start();
        }
    }

    /**
     * Once configuration has finished, its result decides for good, so a failed run keeps
     * getAppLogger on the hijacker path; before that, the answer comes from LoggerFactoryHijacker.
     */
    private boolean initialized() {
        if (mIsConfigureFinished) {
            return mIsConfigureSuccessful;
        }

        return LoggerFactoryHijacker.isInitializeStarted();
    }

    /**
     * The cache is keyed by delegate logger so that repeated lookups of the same substitute return
     * one RedirectLogger rather than a new wrapper per call.
     */
    private static final class LoggerCache {
        private static final ConcurrentHashMap<Logger, RedirectLogger> sLoggerCache =
                new ConcurrentHashMap<>();

        public static RedirectLogger getRedirectLogger(Logger delegate) {
            return sLoggerCache.computeIfAbsent(delegate, d -> new RedirectLogger(d));
        }

        public static void invalidateAll() {
            sLoggerCache.clear();
        }
    }

    private class ConfigurationTask implements Runnable {
        @Override
        public void run() {
            try {
                long start = System.currentTimeMillis();
                System.setProperty(ClassicConstants.LOGBACK_CONTEXT_SELECTOR,
                        ContextSelectorHijacker.class.getName());
                // logback-android 3 no longer reads the selector property, so its context is
                // configured here directly.
                if (LoggerFactory.getILoggerFactory() instanceof LoggerContext context) {
                    doInit(context);
                }
                mIsConfigureSuccessful = true;
                Log.d(TAG, "Configure loggers costs " + (System.currentTimeMillis() - start) + "ms");
                // Wrappers built before setup are dropped from the cache; loggers already handed
                // out stay with their callers.
                LoggerCache.invalidateAll();
                System.setProperty(ClassicConstants.LOGBACK_CONTEXT_SELECTOR, "");
            } catch (Exception e) {
                mIsConfigureSuccessful = false;
                Log.e(TAG, "Configure failed, what should not happen.", e);
            } finally {
                mIsConfigureFinished = true;
            }
        }
    }

    /**
     * Builds the appender graph on the given context: logcat output on the root logger, and a
     * filtered rolling file behind an async appender on the FlipHome logger.
     */
    private static void configureLogger(final LoggerContext context) {
        StatusManager statusManager = context.getStatusManager();
        if (statusManager != null) {
            // Mirrors logback's internal status messages to logcat under the tag logback: WARN
            // goes to Log.w, ERROR to Log.e, and anything else, such as INFO, to Log.d.
            statusManager.add(status -> {
                switch (status.getLevel()) {
                    default: {
                        Log.d("logback", status.getMessage(), status.getThrowable());
                        break;
                    }
                    case Status.WARN: {
                        Log.w("logback", status.getMessage(), status.getThrowable());
                        break;
                    }
                    case Status.ERROR: {
                        Log.e("logback", status.getMessage(), status.getThrowable());
                        break;
                    }
                }
            });
            statusManager.add(new InfoStatus("Setting up root logger.", context));
        }

        final TurboFilter turboFilter = new LogcatTurboFilter();
        turboFilter.start();
        context.addTurboFilter(turboFilter);

        // One level drives both the logcat filter and the root logger, and app loggers set no
        // level here, so they inherit it. With INFO, for example, an fd() debug event never
        // reaches app.log, subject to the turbo filter.
        final Level level = LoggerConfig.getInstance().getLogcatLevel();
        final LogcatFilter filter = new LogcatFilter();
        filter.setLevel(level);

        LayoutWrappingEncoder<ILoggingEvent> logcatEncoder = new LayoutWrappingEncoder<>();
        logcatEncoder.setContext(context);
        LogcatLayout logcatLayout = new LogcatLayout();
        logcatLayout.setContext(context);
        logcatLayout.start();
        logcatEncoder.setLayout(logcatLayout);
        logcatEncoder.start();

        LayoutWrappingEncoder<ILoggingEvent> tagEncoder = new LayoutWrappingEncoder<>();
        tagEncoder.setContext(context);
        LogcatTagLayout tagLayout = new LogcatTagLayout();
        tagLayout.setContext(context);
        tagLayout.start();
        tagEncoder.setLayout(tagLayout);
        tagEncoder.start();

        LogcatAppender appender = new LogcatAppender();
        appender.setContext(context);
        appender.setName(APPENDER_LOGCAT);
        appender.addFilter(filter);
        appender.setEncoder(logcatEncoder);
        appender.setTagEncoder(tagEncoder);
        appender.start();

        ch.qos.logback.classic.Logger root =
                context.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
        root.setLevel(level);
        root.addAppender(appender);

        /* app global */
        LayoutWrappingEncoder<ILoggingEvent> fileEncoder = new LayoutWrappingEncoder<>();
        fileEncoder.setContext(context);
        TTLLLayout ttllLayout = new TTLLLayout();
        ttllLayout.setContext(context);
        ttllLayout.start();
        fileEncoder.setLayout(ttllLayout);

        final String fileLogPath = LoggerConfig.getInstance().getFileLogPath();
        RollingFileAppender<ILoggingEvent> appAppender = new RollingFileAppender<>();
        appAppender.setContext(context);
        appAppender.setName(APPENDER_APP_FILE);
        // Because the appender is lazy, app.log is opened on the first accepted event rather than
        // at start.
        appAppender.setLazy(true);
        appAppender.setFile(fileLogPath + File.separator + "app.log");
        appAppender.setEncoder(fileEncoder);
        // An event carrying the file marker is accepted at any level, and otherwise only WARN and
        // ERROR are accepted. For example, an unmarked info event is denied, while the same text
        // sent through fi() is kept.
        appAppender.addFilter(new Filter<ILoggingEvent>() {
            @Override
            public FilterReply decide(ILoggingEvent event) {
                if (event.getMarkers() != null && event.getMarkers().contains(Markers.getFileMarker())) {
                    return FilterReply.ACCEPT;
                }
                int level = event.getLevel().toInt();
                if (level == Level.WARN_INT || level == Level.ERROR_INT) {
                    return FilterReply.ACCEPT;
                }
                return FilterReply.DENY;
            }
        });
        SizeAndTimeBasedRollingPolicy<ILoggingEvent> policy =
                new SizeAndTimeBasedRollingPolicy<>();
        policy.setContext(context);
        policy.setMaxHistory(APP_LOG_HISTORY);
        policy.setMaxFileSize(new FileSize(APP_LOG_FILE_SIZE));
        policy.setTotalSizeCap(FileSize.valueOf("50 mb"));
        policy.setCleanHistoryOnStart(true);
        // %d{yyyy-MM-dd} is the day and %i the index within it, so a busy day yields
        // app-<day>.0.gz, app-<day>.1.gz and so on; the .gz suffix makes logback compress each
        // rolled file.
        policy.setFileNamePattern(fileLogPath + File.separator + "app-%d{yyyy-MM-dd}" + ".%i"
                + ".gz");
        policy.setParent(appAppender);
        appAppender.setRollingPolicy(policy);

        // The policy is linked to its parent and started first, because the rolling appender needs
        // a started rolling policy when it starts.
        policy.start();
        appAppender.start();

        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setContext(context);
        asyncAppender.setName(APPENDER_ASYNC_APP_FILE);
        // The queue holds 128 events. Once 16 or fewer slots remain, TRACE, DEBUG and INFO events
        // are discarded, so beyond 112 queued events only WARN and ERROR are kept. neverBlock
        // drops events instead of stalling the caller when the queue is full.
        asyncAppender.setQueueSize(128);
        asyncAppender.setDiscardingThreshold(16);
        asyncAppender.setNeverBlock(true);
        asyncAppender.addAppender(appAppender);
        asyncAppender.start();
        ch.qos.logback.classic.Logger logger = context.getLogger(APP_LOGGER);
        // The file appender is attached to the FlipHome logger, not root, so only loggers under
        // that name write to app.log, while the root logcat appender also receives their events
        // through additivity.
        logger.addAppender(asyncAppender);
    }

    /**
     * Also called from ContextSelectorHijacker's constructor, this builds the appenders and
     * registers a JVM shutdown hook for the context unless one is already stored under
     * SHUTDOWN_HOOK_THREAD.
     */
    public void doInit(LoggerContext context) {
        long start = System.currentTimeMillis();
        configureLogger(context);
        Thread hook = (Thread) context.getObject(CoreConstants.SHUTDOWN_HOOK_THREAD);
        if (hook == null) {
            DefaultShutdownHook shutdownHook = new DefaultShutdownHook();
            // The hook stops the context it is given; without one it can't stop anything.
            shutdownHook.setContext(context);
            hook = new Thread(shutdownHook,
                    "Logback shutdown hook [" + context.getName() + "]");
            context.putObject(CoreConstants.SHUTDOWN_HOOK_THREAD, hook);
            Runtime.getRuntime().addShutdownHook(hook);
        }
        Log.d(TAG, "doInit costs: " + (System.currentTimeMillis() - start));
    }
}

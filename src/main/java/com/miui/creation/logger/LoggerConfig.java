/*
 * Process-wide singleton holding the logcat level and log directory, which FLauncherLoggerFactory
 * reads when it builds its appenders, so setters take effect only if called before that background
 * configuration reads them.
 */
package com.miui.creation.logger;

import android.util.Log;

import ch.qos.logback.classic.Level;

import miuix.core.util.RomUtils;
import miuix.os.Build;

public class LoggerConfig {
    private static final String LOG_FILE_PATH = "/data/user/0/com.miui.fliphome/files";
    private static final boolean IS_MIUI = RomUtils.isMiuiRom();
    private static final boolean IS_DEBUGGABLE = IS_MIUI && (Build.IS_DEBUGGABLE);
    private Level mLogcatLevel = Level.DEBUG;
    private String mFileLogPath = LOG_FILE_PATH;

    private LoggerConfig() {
    }

    public static LoggerConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maps android.util.Log priorities to logback levels, so Log.WARN becomes WARN; any other int,
     * including Log.ASSERT, turns logging OFF.
     */
    public void setLogcatLevel(int level) {
        switch (level) {
            case Log.VERBOSE -> mLogcatLevel = Level.TRACE;
            case Log.DEBUG -> mLogcatLevel = Level.DEBUG;
            case Log.INFO -> mLogcatLevel = Level.INFO;
            case Log.WARN -> mLogcatLevel = Level.WARN;
            case Log.ERROR -> mLogcatLevel = Level.ERROR;
            default -> mLogcatLevel = Level.OFF;
        }
    }

    /**
     * Non-MIUI ROMs are pinned to ERROR and debuggable MIUI builds to TRACE, so the stored level
     * only matters on release MIUI builds.
     */
    public Level getLogcatLevel() {
        if (!IS_MIUI) {
            return Level.ERROR;
        }
        if (IS_DEBUGGABLE) {
            return Level.TRACE;
        }
        return mLogcatLevel;
    }

    public void setFileLogPath(String fileLogPath) {
        mFileLogPath = fileLogPath;
    }

    public String getFileLogPath() {
        return mFileLogPath;
    }

    private static final class SingletonHolder {
        private static final LoggerConfig INSTANCE = new LoggerConfig();
    }
}

/*
 * Static logging front end that routes calls to an SLF4J logger named from the tag under the app
 * logger configured by FLauncherLoggerFactory. The d, w, e, v and i families log at debug, warn,
 * error, trace and info. Format overloads first build the message with the inherited logFormat and
 * pass one finished string, so no SLF4J placeholder substitution happens. Variants whose code
 * passes the file marker let debug and info events through the file appender's filter, which
 * otherwise keeps only warn and error. Events also pass to the root logger's logcat appender,
 * subject to its level filter.
 */
package com.miui.creation.logger;

import com.miui.creation.logger.inner.FLauncherLoggerFactory;
import com.miui.creation.logger.inner.LoggerBase;
import com.miui.creation.logger.inner.Markers;

import org.slf4j.Logger;

public class FLLog extends LoggerBase {
    /**
     * The logger is looked up on each call rather than cached here, because until background
     * configuration finishes the factory may hand back a redirecting wrapper instead of the final
     * logger.
     */
    private static Logger getLogger(String name) {
        return FLauncherLoggerFactory.getAppLogger(name);
    }

    /**
     * In this Object overload a null message is dropped silently, and otherwise its toString()
     * text is logged; a String argument binds to the String overload below, which has no such
     * check.
     */
    public static void d(String tag, Object msg) {
        if (msg == null) {
            return;
        }
        getLogger(tag).debug(msg.toString());
    }

    /**
     * This follows the same null rule as d(tag, Object), but the event is tagged with the file
     * marker so the debug event passes the file appender's filter, provided the root level admits
     * debug.
     */
    public static void fd(String tag, Object msg) {
        if (msg == null) {
            return;
        }
        getLogger(tag).debug(Markers.getFileMarker(), msg.toString());
    }

    public static void d(String tag, String msg) {
        getLogger(tag).debug(msg);
    }

    public static void fd(String tag, String msg) {
        getLogger(tag).debug(Markers.getFileMarker(), msg);
    }

    /**
     * Throwable overloads log an empty message with the exception attached, so the output is just
     * the stack trace.
     */
    public static void d(String tag, Throwable t) {
        getLogger(tag).debug("", t);
    }

    public static void fd(String tag, Throwable t) {
        getLogger(tag).debug(Markers.getFileMarker(), "", t);
    }

    /**
     * The string is formatted before the logger checks its level, so the formatting cost is paid
     * even when debug is disabled.
     */
    public static void d(String tag, String format, Object arg) {
        getLogger(tag).debug(logFormat(format, arg));
    }

    public static void fd(String tag, String format, Object arg) {
        getLogger(tag).debug(Markers.getFileMarker(), logFormat(format, arg));
    }

    public static void d(String tag, String format, Object arg1, Object arg2) {
        getLogger(tag).debug(logFormat(format, arg1, arg2));
    }

    public static void fd(String tag, String format, Object arg1, Object arg2) {
        getLogger(tag).debug(Markers.getFileMarker(), logFormat(format, arg1, arg2));
    }

    public static void d(String tag, String format, Object arg1, Object arg2, Object arg3) {
        getLogger(tag).debug(logFormat(format, arg1, arg2, arg3));
    }

    public static void fd(String tag, String format, Object arg1, Object arg2, Object arg3) {
        getLogger(tag).debug(Markers.getFileMarker(), logFormat(format, arg1, arg2, arg3));
    }

    /**
     * This varargs fallback is used when more than three arguments are given or an array is passed
     * directly.
     */
    public static void d(String tag, String format, Object... args) {
        getLogger(tag).debug(logFormat(format, args));
    }

    public static void fd(String tag, String format, Object... args) {
        getLogger(tag).debug(Markers.getFileMarker(), logFormat(format, args));
    }

    /**
     * Warnings reach app.log without a marker because the file filter accepts warn and error
     * levels directly.
     */
    public static void w(String tag, String msg) {
        getLogger(tag).warn(msg);
    }

    public static void w(String tag, Throwable t) {
        getLogger(tag).warn("", t);
    }

    public static void w(String tag, String format, Object arg) {
        getLogger(tag).warn(logFormat(format, arg));
    }

    public static void w(String tag, String format, Object arg1, Object arg2) {
        getLogger(tag).warn(logFormat(format, arg1, arg2));
    }

    public static void w(String tag, String format, Object arg1, Object arg2, Object arg3) {
        getLogger(tag).warn(logFormat(format, arg1, arg2, arg3));
    }

    public static void w(String tag, String format, Object... args) {
        getLogger(tag).warn(logFormat(format, args));
    }

    public static void e(String tag, String msg) {
        getLogger(tag).error(msg);
    }

    public static void e(String tag, Throwable t) {
        getLogger(tag).error("", t);
    }

    public static void e(String tag, String format, Object arg) {
        getLogger(tag).error(logFormat(format, arg));
    }

    public static void e(String tag, String format, Object arg1, Object arg2) {
        getLogger(tag).error(logFormat(format, arg1, arg2));
    }

    public static void e(String tag, String format, Object arg1, Object arg2, Object arg3) {
        getLogger(tag).error(logFormat(format, arg1, arg2, arg3));
    }

    public static void e(String tag, String format, Object... args) {
        getLogger(tag).error(logFormat(format, args));
    }

    /**
     * Unlike fe(tag, format, arg), this passes no marker; the message still reaches the file
     * because error level is accepted there.
     */
    public static void fe(String tag, String msg) {
        getLogger(tag).error(msg);
    }

    public static void fe(String tag, String format, Object arg) {
        getLogger(tag).error(Markers.getFileMarker(), logFormat(format, arg));
    }

    /**
     * Verbose maps to SLF4J trace, which logback only emits when the effective level is TRACE,
     * such as on a debuggable MIUI build.
     */
    public static void v(String tag, String msg) {
        getLogger(tag).trace(msg);
    }

    public static void v(String tag, Throwable t) {
        getLogger(tag).trace("", t);
    }

    public static void v(String tag, String format, Object arg) {
        getLogger(tag).trace(logFormat(format, arg));
    }

    public static void v(String tag, String format, Object arg1, Object arg2) {
        getLogger(tag).trace(logFormat(format, arg1, arg2));
    }

    public static void v(String tag, String format, Object arg1, Object arg2, Object arg3) {
        getLogger(tag).trace(logFormat(format, arg1, arg2, arg3));
    }

    public static void v(String tag, String format, Object... args) {
        getLogger(tag).trace(logFormat(format, args));
    }

    public static void i(String tag, String msg) {
        getLogger(tag).info(msg);
    }

    /**
     * Info with the file marker is the way an info event is written to app.log, since unmarked
     * info is denied by the file filter.
     */
    public static void fi(String tag, String msg) {
        getLogger(tag).info(Markers.getFileMarker(), msg);
    }

    public static void i(String tag, Throwable t) {
        getLogger(tag).info("", t);
    }

    public static void fi(String tag, Throwable t) {
        getLogger(tag).info(Markers.getFileMarker(), "", t);
    }

    public static void i(String tag, String format, Object arg) {
        getLogger(tag).info(logFormat(format, arg));
    }

    public static void fi(String tag, String format, Object arg) {
        getLogger(tag).info(Markers.getFileMarker(), logFormat(format, arg));
    }

    public static void i(String tag, String format, Object arg1, Object arg2) {
        getLogger(tag).info(logFormat(format, arg1, arg2));
    }

    public static void fi(String tag, String format, Object arg1, Object arg2) {
        getLogger(tag).info(Markers.getFileMarker(), logFormat(format, arg1, arg2));
    }

    public static void i(String tag, String format, Object arg1, Object arg2, Object arg3) {
        getLogger(tag).info(logFormat(format, arg1, arg2, arg3));
    }

    public static void fi(String tag, String format, Object arg1, Object arg2, Object arg3) {
        getLogger(tag).info(Markers.getFileMarker(), logFormat(format, arg1, arg2, arg3));
    }

    public static void i(String tag, String format, Object... args) {
        getLogger(tag).info(logFormat(format, args));
    }

    public static void fi(String tag, String format, Object... args) {
        getLogger(tag).info(Markers.getFileMarker(), logFormat(format, args));
    }
}

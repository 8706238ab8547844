package com.miui.creation.logger.inner;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Message formatting shared by the logging facade. Formats use String.format placeholders
 * ("%s"). A Throwable among the args has its stack trace appended, so callers that pass an
 * exception as the only extra arg keep it.
 */
public class LoggerBase {
    protected static String logFormat(String format, Object... args) {
        String msg;
        try {
            msg = args == null || args.length == 0 ? format : String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder b = new StringBuilder(String.valueOf(format));
            for (Object arg : args) {
                b.append(' ').append(arg);
            }
            msg = b.toString();
        }
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    msg = msg + '\n' + Log.getStackTraceString((Throwable) arg);
                }
            }
        }
        return msg;
    }
}

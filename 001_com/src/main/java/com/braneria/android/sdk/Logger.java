package com.braneria.android.sdk;

import android.util.Log;

public final class Logger {


    private String tag;
    private int level = 8;


    /**
     * Constructs a new instance.
     */
    public Logger(Class clazz, int level) {
        this(clazz.getName(), level);
    }

    /**
     * Constructs a new instance with the given tag and level.
     */
    private Logger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    private void printLog(int level, Throwable t, String msg, Object...args) {
        if (t != null) {
            if (t.getMessage() != null) {
                Log.println(level, this.tag, t.getMessage());
            }
            Log.println(level, this.tag, Log.getStackTraceString(t));
        }
        if (msg != null) {

            int outLevel = level;
            if (args.length > 0) {
                try {
                    msg = String.format(msg, args);
                } catch (Exception e) {
                    msg = String.format("Error formating log message (level=%d): %s", level, msg);
                    outLevel = Log.ERROR;
                }
            }

            Log.println(outLevel, this.tag, msg);
        }
    }

    /**
     * Sets the level for the Logger.
     */
    public void setLevel(int level) {
        this.level = level;
    }



    /**
     * Logs the formatted message at the verbose level.
     */
    public void verbose(final String formatString, final Object... args) {
        if (this.level <= Log.VERBOSE) {
            printLog(Log.VERBOSE, null, formatString, args);
        }
    }
    
    /**
     * Logs the formatted message at the error level and prints the exception's stack trace.
     */
    public void logError(final Throwable ex, final String formatString, final Object... args) {
        if (this.level <= Log.ERROR) {
            printLog(Log.ERROR, ex, formatString, args);
        }
    }

    /**
     * Logs the formatted message at the debug level.
     */
    public void debug(final String formatString, final Object... args) {
        if (this.level <= Log.DEBUG) {
            printLog(Log.DEBUG, null, formatString, args);
        }
    }

    /**
     * Logs the formatted message at the info level.
     */
    public void info(final String formatString, final Object... args) {
        if (this.level <= Log.INFO) {
            printLog(Log.INFO, null, formatString, args);
        }
    }

    /**
     * Logs the formatted message at the warning level.
     */
    public void warn(final String formatString, final Object... args) {
        if (this.level <= Log.WARN) {
            printLog(Log.WARN, null, formatString, args);
        }
    }

    /**
     * Logs the formatted message at the error level.
     */
    public void error(final String formatString, final Object... args) {
        if (this.level <= Log.ERROR) {
            printLog(Log.ERROR, null, formatString, args);
        }
    }
    
    public void assertion(final String formatString, final Object... args){
    	if (this.level <= Log.ASSERT) {
            printLog(Log.ASSERT, null, formatString, args);
        }
    }

}

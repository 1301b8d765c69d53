package com.braneria.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @class Util
 * static utility methods not particular to any class
 */
public abstract class Util {
    /**
     * logging
     */
    public static final Logger log = new Logger(Util.class, Log.ERROR);

    /**
     * pattern matcher for JS string escaping
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("(['\"])");

    /**
     * @api PRIVATE
     * copies the input to the output through a buffer (streams are not themselves buffered)
     * @param input the stream to read into the given buffer for output
     * @param output the stream to which data is written
     * @return int the number of bytes that were copied
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        final byte[] buffer = new byte[1024];
        int byteCount = 0;
        int size;
        
        while((size = input.read(buffer)) >= 0) {
            output.write(buffer, 0, size);
            byteCount += size;
        }
        
        return byteCount;
    }

    /**
     * Convenience method to return URL escaped encoded OS version
     */
    public static String getEncodedAndroidVersion() {
        final String version = "Android-" + Build.VERSION.RELEASE;
        try {
            return URLEncoder.encode(version, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            log.warn(e.toString());
            return version;
        }
    }

    /**
     * Convenience method to return encoded IMEI
     * @param context the context used to retrieve the telephony service
     * @return the IMEI; empty string if unavailable
     */
    public static String getImei(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            return "";
        }
        else {
            try {
                imei = URLEncoder.encode(imei, "UTF-8");
            }
            catch(UnsupportedEncodingException e) {
                log.warn(e.toString());
            }
        }
        return imei;
    }

    /**
     * retrieves a preference
     * @param context the context
     * @param key the key to retrieve
     * @param defaultValue value to return if no preference exists in persistent storage
     * @param return String the preference, possibly defaultValue if no value exists in persistent storage
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        final SharedPreferences preferences = context.getSharedPreferences("gssdk_16", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * @api PRIVATE
     * utility method to escape quotes from the given string suitable for use by JS
     * @param in the string to process
     * @return the string with all quote characters within escaped
     */
    public static String escapeQuotes(String in) {
        Matcher match = QUOTE_PATTERN.matcher(in);
        return match.replaceAll("\\\\$1");
    }

    /**
     * returns in as is if JSON (or "{}" if empty), else as a quoted and escaped JS string (or "" if empty)
     */
    public static String toJsString(String in, boolean isJson) {
        if (isJson) {
          return firstNonEmpty(in, "{}");
        } else {
          return org.json.JSONObject.quote(firstNonEmpty(in, ""));
        }
      }
    
    /**
     * returns the first non-null non-empty string from the set
     */
    private static String firstNonEmpty(String ... args) {
        for(String arg: args) {
            if (arg != null && arg.length() > 0) {
                return arg;
            }
        }
        return null;
    }

    /**
     * @api PRIVATE
     * utility method closing the given stream and suppressing any exception
     * @param closeable the stream to close
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch(IOException e) {
                log.logError(e, "suppressing exception");
            }
        }
    }

    /**
     * removes a preference
     * @param context the context
     * @param key the key to remove
     * @param return boolean indicating success or failure
     */
    public static boolean removePreference(Context context, String key) {
        try {
            final SharedPreferences preferences = context.getSharedPreferences("gssdk_16", Context.MODE_PRIVATE);
            final Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
            return true;
        }
        catch(Exception e) {
            log.logError(e, "Error remove preferences: %s", key);
        }
        return false;
    }

    /**
     * Convenience method for returning the android ID
     * @param context the context used to query the android device ID
     * @return the android device ID
     */
    public static String getAndroidId(Context context){
        log.debug("Returning Android Device Id");
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * sets a preference
     * @param context the context
     * @param key the key to set a preference for
     * @param value the value to assign to the given preference
     * @param return boolean indicating success or failure
     */
    public static boolean setPreference(Context context, String key, String value) {
        try {
            final SharedPreferences preferences = context.getSharedPreferences("gssdk_16", Context.MODE_PRIVATE);
            final Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        }
        catch(Exception e) {
            log.logError(e, "Error setting preferences: %s = %s", key, value);
        }
        return false;
    }
}

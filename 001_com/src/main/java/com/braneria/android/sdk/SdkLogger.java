/*
 * Logging facade with short methods that each forward a message to one shared Logger at the
 * matching level. Toasts appear only when toastEnabled is set. setMinLogLevel changes the level of
 * any public static Logger field, chosen by name through reflection.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

public class SdkLogger {

  public static final Logger log = new Logger(SdkLogger.class, Log.ERROR);

  private Context context;
  /**
   * Defaults to false, so toast does nothing until setToastEnabled(true) is called.
   */
  private boolean toastEnabled;

  SdkLogger(Context context) {
    this.context = context;
  }

  public void wtf(String logMessage) {
    log.assertion(logMessage);
  }

  public void d(String logMessage) {
    log.debug(logMessage);
  }

  public void e(String logMessage) {
    log.error(logMessage);
  }

  public void i(String logMessage) {
    log.info(logMessage);
  }

  /**
   * Splits at the last dot. For example, "com.braneria.android.sdk.SdkLogger.log" gives the class
   * "com.braneria.android.sdk.SdkLogger" and the field "log". The name must contain a dot. The
   * field must be public because getField is used, and static because get receives null. Returns
   * true only when the level was set.
   */
  public boolean setMinLogLevel(String loggerName, int logLevel) {
    int sep = loggerName.lastIndexOf(".");
    String className = loggerName.substring(0, sep);
    String fieldName = loggerName.substring(sep + 1);
    try {
      Field logField = Class.forName(className).getField(fieldName);
      Logger logger = (Logger) logField.get(null);
      logger.setLevel(logLevel);
      return true;
    } catch (ClassNotFoundException e) {
      log.error("setMinLogLevel: ClassNotFound: %s", className);
    } catch (NoSuchFieldException e) {
      log.error("setMinLogLevel: NoSuchField: %s.%s", className, fieldName);
    } catch (IllegalAccessException e) {
      log.error("setMinLogLevel: IllegalAccess: %s.%s", className, fieldName);
    }
    return false;
  }

  public void setToastEnabled(boolean toastEnabled) {
    this.toastEnabled = toastEnabled;
  }

  /**
   * Needs the Context given to the constructor.
   */
  public void toast(String logMessage) {
    if (toastEnabled) {
      Toast.makeText(context, logMessage, Toast.LENGTH_SHORT).show();
    }
  }

  public void v(String logMessage) {
    log.verbose(logMessage);
  }

  public void w(String logMessage) {
    log.warn(logMessage);
  }
}

package com.allatra.android.cardgame;

import android.app.Instrumentation;

public class CrashCatcherInstrumentation extends Instrumentation
{
    CrashCatcherInstrumentation()
    {
        super();
    }
    
    @Override
    public boolean onException(Object obj, Throwable e)
    {
        // Returning false leaves the exception to the system's default handling.
        return false; //we have not handled this error, raise it to the system    
     }
}

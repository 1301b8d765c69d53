package com.allatra.android.cardgame;

import android.app.Application;

import com.nullwire.trace.ExceptionHandler;

public class GameApplication extends Application {

	// This is the URL of the server store for the text files you create
    public String crashString = "http://www.crashreports.example/crash/crash.php";
    
	/**
	 * Registering at application start covers uncaught exceptions from every component and reports
	 * them to crashString.
	 */
	@Override
	public void onCreate() {
		// Setup handler for uncaught exceptions.
	    ExceptionHandler.register(this, System.getProperty("spades.crashUrl", crashString));
	  }
}

/*
 * Wraps Android's Log so that every message goes out under one fixed tag, and each instance
 * message is prefixed with the creating object's class name in brackets. A static level, set to 4
 * here, gates the instance methods: error needs 0 or more, warn above 0, info 2, debug 3 and
 * verbose 4, so at level 4 all of them print. Throwables are turned into a header plus one line
 * per stack frame before they are logged.
 */
package com.beltetor.sdk.transaction;

import android.util.Log;

final public class Logger {

	private static int logLevel = 4;
	private String tag;

	/**
	 * Create Android debug logging utility.
	 * 
	 * @param tagBase - its class name prefixes every message logged by this instance.
	 */
	public Logger(Object tagBase)
	{
		// Uses the runtime class of the argument, so new Logger(this) in a subclass tags messages
		// with the subclass name; a null argument throws.
		this.tag = tagBase.getClass().getName() + "";
	}
	
	/**
	 * Unlike the instance methods, this logs without checking the level.
	 */
	public static void logError(Throwable t) {
		Log.e("GetJar SDK", Logger.formatError(t));
	}
	
	private static String formatError(Throwable t) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("***** ERROR *****\r\n");
		sb.append(t.getClass().getName() + "\r\n");
		sb.append("Message: " + t.getMessage() + "\n\n");
		
		StackTraceElement[] stack = t.getStackTrace();
		for (int i = 0; i < stack.length; i++)
		{
			sb.append(stack[i].getFileName() + " : " + stack[i].getClassName() + " : " + stack[i].getMethodName() + " [" + stack[i].getLineNumber() + "]\n");
		}
		
		return sb.toString();
	}

	public static void logInfo(String message) {
		Log.i("GetJar SDK", message);
	}

	private String formatMessage(String message)
	{
		StringBuilder sb = new StringBuilder().append("[").append(tag);
		sb.append("] : ").append(message);
		
		return sb.toString();
	}
	
	public final void verbose(String message)
	{
		if (logLevel >= 4) {
			Log.v("GetJar SDK", this.formatMessage(message));
		}
	}
	
	public final void errorWithMessage(Throwable t, String message)
	{
		this.error(message + "\r\n" + Logger.formatError(t));
	}
	
	public final void error(String message)
	{
		if (logLevel >= 0) {
			Log.e("GetJar SDK", this.formatMessage(message));
		}
	}
	
	public final void errorThrowable(Throwable t)
	{
		this.error(Logger.formatError(t));
	}

	public final void debug(String message)
	{
		if (logLevel >= 3) {
			Log.d("GetJar SDK", this.formatMessage(message));
		}
	}
	
	public final void info(String message)
	{
		if (logLevel >= 2) {
			Log.i("GetJar SDK", this.formatMessage(message));
		}
	}
	
	public final void warn(String message)
	{
		if (logLevel > 0) {
			Log.w("GetJar SDK", this.formatMessage(message));
		}
	}
}

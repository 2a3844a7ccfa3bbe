/*
 * Loads classes by name from a jar file at run time. The constructor builds one DexClassLoader for
 * the jar, writing optimized output into the app's private "dex" directory and delegating to the
 * loader of the context's class; getClass then looks names up through it.
 */
package com.beltetor.sdk.rewards;

import android.content.Context;

import com.beltetor.sdk.transaction.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;

public class LibraryLoader {
	private Logger       logger       = new Logger(this);
	private Context      context      = null;
	private File         jarFile      = null;
	private DexClassLoader classLoader = null;
	
	public LibraryLoader(final Context context, final File jar) {
		if (context == null) {
			throw new IllegalArgumentException("'context' can not be null");
		}
		if(jar == null) {
			throw new IllegalArgumentException("'jar' can not be null");
		}
		
		this.context      = context;
		this.jarFile      = jar;
		this.classLoader  = new DexClassLoader(jarFile.getAbsolutePath(), this.context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), null, this.context.getClass().getClassLoader());
	}
	
	public Class getClass(final String className) {
		if ((className == null) || (className.length() <= 0)) {
			throw new IllegalArgumentException("'className' can not be null or empty");
		}
		
		Class c = null;
		
		// Any load failure is logged and turned into a null return, so callers must check for null
		// rather than catch.
		try {
			c = this.classLoader.loadClass(className);
		} catch (Exception e) {
			this.logger.errorThrowable(e);
			c = null;
		}
		
		return c;
	}
}

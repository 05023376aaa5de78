/*
 * Uncaught-exception handler that, on the API levels checked below, forwards the throwable to the
 * platform pre-handler fetched by reflection from Thread.getUncaughtExceptionPreHandler. The
 * lookup result, or null when it is unusable, is cached in a volatile field, and other API levels
 * do nothing.
 */
package app.handler;

import android.os.Build;

import context.BaseHandler;
import context.ExecutionContext;

import core.LicenseChecker;

import exceptions.UncaughtHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerUncaughtHandler extends BaseHandler
	implements UncaughtHandler {

	// Holds this instance until the lookup has run, then the found method or null
	private volatile Object _preHandler = this;

	public PreHandlerUncaughtHandler() {
		super(LicenseChecker.defaultHandler);
	}

	@Override
	public final void handleUncaught(ExecutionContext context, Throwable throwable) throws IllegalAccessException, InvocationTargetException {
		Object preHandlerObject;
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
		int sdk = Build.VERSION.SDK_INT;
		// Only on API levels 26 and 27
		if (26 <= sdk && sdk < 28) {
			Object cached = this._preHandler;
			Method method;
			boolean usable = true;
			// After one lookup the field never holds this again, so a failed lookup stays cached
			// as null and is not retried.
			if (cached != this) {
				method = (Method) cached;
			} else {
				try {
					method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
					// Only a public static method qualifies, since it is invoked with a null
					// receiver.
					if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
						usable = false;
					}
					if (!usable) {
						method = null;
					}
				} catch (Throwable unused) {
					method = null;
				}
				this._preHandler = method;
			}
			if (method != null) {
				preHandlerObject = method.invoke(null, new Object[0]);
			} else {
				preHandlerObject = null;
			}
			// instanceof also rejects a null result, so a handler is called only when one exists,
			// with the current thread as the source.
			if (preHandlerObject instanceof Thread.UncaughtExceptionHandler) {
				uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) preHandlerObject;
			}
			if (uncaughtExceptionHandler != null) {
				uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), throwable);
			}
		}
	}
}

/*
 * Adapts slf4j's logging calls to the locator's Log. Each format overload turns its arguments into
 * a message and an optional throwable with slf4j's MessageFormatter. The private log methods then
 * append the throwable's stack trace and pick the Log call by level code. Every level reports
 * itself enabled, so nothing is filtered here, and trace and debug both use the DEBUG code.
 */
package org.slf4j.impl;

import com.norlavik.locator.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * slf4j logger that writes to the native library's log, with the logger name as file. Trace goes
 * to the debug level.
 */
public class IndoorsLogger extends MarkerIgnoringBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Level codes passed only by the public methods; any code above WARN falls to the default
	 * branch and logs as an error.
	 */
	private static final int DEBUG = 0, INFO = 1, WARN = 2, ERROR = 3;

	/**
	 * Package-private, so only this package creates loggers. The inherited name field becomes the
	 * first argument of every Log call.
	 */
	IndoorsLogger(String name) {
		this.name = name;
	}

	private void log(int level, FormattingTuple tuple) {
		// The formatter sets the throwable when the last argument is a Throwable not used by a
		// placeholder, so such calls also get a stack trace.
		log(level, tuple.getMessage(), tuple.getThrowable());
	}

	private void log(int level, String message, Throwable t) {
		if (t != null) {
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			// Example: message "failed" with an IOException logs "failed", a newline, then the
			// printed trace, starting with the exception's own line.
			message = message + "\n" + trace;
		}
		switch (level) {
			case DEBUG:
				// Every level passes the same empty string and 0 as the second and third
				// arguments; only the Log method differs.
				Log.debug(name, "", 0, message);
				break;
			case INFO:
				Log.info(name, "", 0, message);
				break;
			case WARN:
				Log.warning(name, "", 0, message);
				break;
			default:
				Log.error(name, "", 0, message);
				break;
		}
	}

	/**
	 * Always true, so callers that check first never skip building a message.
	 */
	public boolean isTraceEnabled() { return true; }
	/**
	 * Trace uses the DEBUG code, so in Log trace output cannot be told from debug output.
	 */
	public void trace(String msg) { log(DEBUG, msg, null); }
	public void trace(String format, Object arg) { log(DEBUG, MessageFormatter.format(format, arg)); }
	public void trace(String format, Object arg1, Object arg2) { log(DEBUG, MessageFormatter.format(format, arg1, arg2)); }
	public void trace(String format, Object... arguments) { log(DEBUG, MessageFormatter.arrayFormat(format, arguments)); }
	public void trace(String msg, Throwable t) { log(DEBUG, msg, t); }

	public boolean isDebugEnabled() { return true; }
	public void debug(String msg) { log(DEBUG, msg, null); }
	public void debug(String format, Object arg) { log(DEBUG, MessageFormatter.format(format, arg)); }
	public void debug(String format, Object arg1, Object arg2) { log(DEBUG, MessageFormatter.format(format, arg1, arg2)); }
	public void debug(String format, Object... arguments) { log(DEBUG, MessageFormatter.arrayFormat(format, arguments)); }
	public void debug(String msg, Throwable t) { log(DEBUG, msg, t); }

	public boolean isInfoEnabled() { return true; }
	public void info(String msg) { log(INFO, msg, null); }
	public void info(String format, Object arg) { log(INFO, MessageFormatter.format(format, arg)); }
	public void info(String format, Object arg1, Object arg2) { log(INFO, MessageFormatter.format(format, arg1, arg2)); }
	public void info(String format, Object... arguments) { log(INFO, MessageFormatter.arrayFormat(format, arguments)); }
	public void info(String msg, Throwable t) { log(INFO, msg, t); }

	public boolean isWarnEnabled() { return true; }
	public void warn(String msg) { log(WARN, msg, null); }
	public void warn(String format, Object arg) { log(WARN, MessageFormatter.format(format, arg)); }
	public void warn(String format, Object arg1, Object arg2) { log(WARN, MessageFormatter.format(format, arg1, arg2)); }
	public void warn(String format, Object... arguments) { log(WARN, MessageFormatter.arrayFormat(format, arguments)); }
	public void warn(String msg, Throwable t) { log(WARN, msg, t); }

	public boolean isErrorEnabled() { return true; }
	public void error(String msg) { log(ERROR, msg, null); }
	public void error(String format, Object arg) { log(ERROR, MessageFormatter.format(format, arg)); }
	public void error(String format, Object arg1, Object arg2) { log(ERROR, MessageFormatter.format(format, arg1, arg2)); }
	public void error(String format, Object... arguments) { log(ERROR, MessageFormatter.arrayFormat(format, arguments)); }
	public void error(String msg, Throwable t) { log(ERROR, msg, t); }
}

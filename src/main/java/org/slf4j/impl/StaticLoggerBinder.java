package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * The slf4j 1.7 binding: slf4j looks this class up by name and takes its loggers from
 * IndoorsLoggerFactory.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

	/**
	 * The slf4j API version this binding is written against.
	 */
	public static String REQUESTED_API_VERSION = "1.6.99";

	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	private final ILoggerFactory loggerFactory = new IndoorsLoggerFactory();

	public static final StaticLoggerBinder getSingleton() {
		return SINGLETON;
	}

	@Override
	public ILoggerFactory getLoggerFactory() {
		return loggerFactory;
	}

	@Override
	public String getLoggerFactoryClassStr() {
		return IndoorsLoggerFactory.class.getName();
	}
}

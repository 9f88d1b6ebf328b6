package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsException;

/**
 * Told when the connection to the service is ready, or why it failed.
 */
public interface IndoorsServiceCallback
{
	void onError(IndoorsException indoorsException);

	void connected();
}

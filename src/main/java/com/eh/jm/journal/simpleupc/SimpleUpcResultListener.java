package com.eh.jm.journal.simpleupc;

/**
 * Interface for listener of simpleupc results
 */
public interface SimpleUpcResultListener {
	/**
	 * Called when a simpleupc result (product or error) is received
	 * @param result the received response
	 */
	void onReceiveUpcResult(SimpleUpcBaseResponse result);
}

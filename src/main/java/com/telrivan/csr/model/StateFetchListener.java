package com.telrivan.csr.model;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Listener for the result of fetching states
 */
public interface StateFetchListener {

	/**
	 * Gets the fetched state rows from Parse.
	 */
	public void onFetchStateSuccess(List<ParseObject> objects);

	/**
	 * Gets the Parse error when the state fetch fails.
	 */
	public void onFetchStateFailed(ParseException e);
}

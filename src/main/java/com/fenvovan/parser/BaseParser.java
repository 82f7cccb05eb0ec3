/*
 * Common contract for response parsers: turn one JSON string into a typed result T.
 */
package com.fenvovan.parser;

import org.json.JSONException;

public abstract class BaseParser<T> {
	public abstract T parseJSON(String json) throws JSONException;
}

// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}

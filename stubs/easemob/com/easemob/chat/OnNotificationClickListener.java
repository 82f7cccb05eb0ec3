// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}

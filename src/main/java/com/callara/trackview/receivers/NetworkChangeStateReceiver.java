/*
 * On each broadcast it receives, sends an in-process LocalBroadcastManager broadcast when AppUtils
 * reports the network available. The broadcast has action "/networkState" and a "message" extra
 * holding the same string, so local listeners learn that connectivity is up.
 */
package com.callara.trackview.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils;

import com.brickhouse.trackview.R;

public class NetworkChangeStateReceiver extends BroadcastReceiver {

	private void broadcastMessage(Context context, String message, String action,
			Object data) {
		// The data argument only decides whether anything is sent. It is never put into the
		// intent, so receivers get just the action and the message.
		if (data != null) {
			Intent intent = new Intent(action);
			intent.putExtra("message", message);
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppUtils.isNetworkAvailable(context)) {
			broadcastMessage(context, "/networkState", "/networkState", context.getResources().getString(R.string.empty_str));
		}
	}

}

// Stand-in for Google Play services' GoogleApiClient: no network, and every sign-in succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	private final List<ConnectionCallbacks> callbacks;
	private boolean connected;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
		this.callbacks = callbacks;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Calls each callback at once inside connect(), whereas in Play services connect() returns
	 * first and onConnected is called later.
	 */
	public void connect() {
		if (!connected) {
			connected = true;
			for (ConnectionCallbacks c : callbacks) {
				c.onConnected(null);
			}
		}
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks c) {
			callbacks.add(c);
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}
}

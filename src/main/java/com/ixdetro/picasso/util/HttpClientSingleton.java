/*
 * Holds one shared AsyncHttpClient, created lazily through the holder class on first use. Each
 * getInstance call sets the session header again from the current UserUtil session, so requests
 * carry the latest session value.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.Const;

public class HttpClientSingleton {
	private static class SingletonHolder {
		private static final AsyncHttpClient INSTANCE = new AsyncHttpClient();
	}

	private HttpClientSingleton() {
	}

	public static final AsyncHttpClient getInstance() {
		if (SingletonHolder.INSTANCE != null) {
			SingletonHolder.INSTANCE.addHeader("X-Transmission-Session-Id",
					UserUtil.getSession());
		}
		return SingletonHolder.INSTANCE;
	}

	public static final void setUserAgent(Context ctx) {
		if (ctx == null) {
			return;
		}
		// The user agent is set on the shared client, so it applies to every later caller. A null
		// context leaves it unchanged.
		HttpClientSingleton.getInstance().setUserAgent(
				Const.UserAgent.userAgent(ctx));
	}
}

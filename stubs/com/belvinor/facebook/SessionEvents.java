/*
 * Stand-in for the Facebook SDK sample's session events: the registered listeners hear of each sign-in.
 */
package com.belvinor.facebook;

import java.util.LinkedHashSet;

public class SessionEvents {
	private static final LinkedHashSet<AuthListener> mAuthListeners = new LinkedHashSet<AuthListener>();

	public interface AuthListener {
		void onAuthSucceed();
		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();
		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners.toArray(new AuthListener[0])) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners.toArray(new AuthListener[0])) {
			listener.onAuthFail(error);
		}
	}
}

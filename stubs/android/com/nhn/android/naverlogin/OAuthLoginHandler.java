/*
 * Stand-in for the sign-in library's OAuthLoginHandler: the callback that OAuthLogin's stand-in
 * calls when its sign-in ends.
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}

// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: a user as the user info provider names it.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

	private final String userId;
	private final String name;

	/** The plain views of the stand-in show no portraits, so the portrait is not kept. */
	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}

// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: a group as the group info provider names it.
package io.rong.imlib.model;

import android.net.Uri;

public class Group {

	private final String id;
	private final String name;

	/** The plain views of the stand-in show no portraits, so the portrait is not kept. */
	public Group(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: a file sent from a local path.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {

	private final Uri localPath;

	public FileMessage(Uri localPath) {
		this.localPath = localPath;
	}

	@Override
	public byte[] encode() {
		return json("localPath", localPath.toString());
	}

	public Uri getLocalPath() {
		return localPath;
	}
}

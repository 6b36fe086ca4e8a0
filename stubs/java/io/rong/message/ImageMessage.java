// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: an image sent from a local file.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	private final Uri localUri;

	public ImageMessage(Uri localUri) {
		this.localUri = localUri;
	}

	@Override
	public byte[] encode() {
		return json("localUri", localUri.toString());
	}

	public Uri getLocalUri() {
		return localUri;
	}
}

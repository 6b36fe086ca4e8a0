// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: the content of a message.
package io.rong.imlib.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class MessageContent {

	/** The content as JSON bytes, as the cloud carries it. */
	public abstract byte[] encode();

	/** JSON bytes of the given key, value, key, value, ... (a null value leaves its key out). */
	protected static byte[] json(String... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}

/*
 * Restores saved sessions from the commonsession table into a map keyed by sender id. It also sets
 * an attachment message's state from whether its file is present and non-empty on disk.
 */
package dalrevo.tools;

import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.im.Session;
import com.dalritra.android.me.im.SessionManager;
import com.dalritra.android.me.im.SessionMessage;
import com.dalritra.android.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 会话的本地数据：从数据库恢复会话列表，检查消息附件。
 */
public class SessionUtil {

	/**
	 * 从commonsession表读出保存过的会话，以sipId为键放入sessions。
	 */
	public static void getSessionHistoryFromDb(Map<String, Session> sessions, SessionManager manager) {
		// Each row's columns come in the order of the select: senderId, msgType, lastReceiveTime,
		// lastMsg. Rows with a blank senderId are skipped, and a repeated senderId replaces the
		// earlier session in the map.
		ArrayList<String[]> rows = MeDbReq.getInstence(manager.getApp().getContext())
				.QuerySQL("select senderId, msgType, lastReceiveTime, lastMsg from commonsession");
		for (String[] row : rows) {
			if (StringUtils.isBlank(row[0])) {
				continue;
			}
			Session session = manager.createNewEmpSession(row[0]);
			session.setMsgType(row[1]);
			session.setLastReceiveTime(row[2]);
			session.setLastMsg(row[3]);
			sessions.put(row[0], session);
		}
	}

	/**
	 * 附件文件已在本地时消息为完成状态，否则为收发失败。
	 */
	public static void checkAttachState(SessionMessage message) {
		String path = message.getFilePath();
		// A message without a file path keeps whatever state it had.
		if (StringUtils.isBlank(path)) {
			return;
		}
		File file = new File(path);
		if (file.isFile() && file.length() > 0) {
			message.setProgress("100");
			message.setMsgState(SessionMessage.MSG_STATE_COMPLETE);
		} else {
			message.setMsgState(SessionMessage.MSG_STATE_SEAD_OR_RECEIVE_FAIL);
		}
	}
}

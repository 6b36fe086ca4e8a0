/*
 * Tracks the open chat sessions, keyed by SIP id, and tells watchers when that set changes.
 * Incoming page events arrive through the two onPageEnsureOpenOfPrivate methods. They send app and
 * calendar service traffic to other managers and otherwise reuse or create an EmpSession; the
 * second form also records the last message in the database. Session changes go through
 * notifySessionChange, which reposts a single runnable 200 ms out, and that runnable walks the
 * watcher Vector under its lock. loadSessionFromHistoryDb rebuilds the map on another thread and
 * sets the loaded-from-history flag only after the map is filled.
 */
package com.dalritra.android.me.im;

import com.dalritra.android.Closeable;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.StringUtils;

import dalrevo.tools.SessionUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager implements Closeable {

    public interface SessionWatcher {
        void onSessionChange();
    }

    private UltraMeApplication mApp;
    /**
     * A Vector whose own monitor also guards the add, remove and notify loops.
     */
    private Vector<SessionWatcher> sessionWatchers;
    /**
     * A ConcurrentHashMap, so the history loader thread and callers on other threads can share it,
     * and cleanAllSession can remove entries while iterating its keys.
     */
    private Map<String, Session> sessionList;

    private boolean isSessionLoadFromHistory = false;

    /**
     * Results of getMsgType; MSG_UNKONW makes onPageEnsureOpenOfPrivate drop the event.
     */
    private static final int MSG_UNKONW = 0;
    private static final int MSG_SINGLE = 1;
    private static final int MSG_MULTI = 2;
    private static final int MSG_GROUP = 3;

    public SessionManager(UltraMeApplication app) {
        sessionWatchers = new Vector<SessionManager.SessionWatcher>();
        sessionList = new ConcurrentHashMap<String, Session>();
        mApp = app;
    }

    /**
     * Removing the runnable before reposting it keeps at most one pending copy. A burst of changes
     * within 200 ms therefore ends in a single onSessionChange per watcher.
     */
    public void notifySessionChange() {
        mApp.removeOnUiThread(notifySessionChangeRunnable);
        mApp.runOnUiThreadDelay(notifySessionChangeRunnable, 200);
    }

    private Runnable notifySessionChangeRunnable = new Runnable() {
        public void run() {
            synchronized (sessionWatchers) {
                int size = sessionWatchers.size();
                for (int i = 0; i < size; i++) {
                    SessionWatcher watcher = sessionWatchers.get(i);
                    watcher.onSessionChange();
                }
            }
        }
    };

    public void addSessionWatcher(SessionWatcher sessionWatcher) {
        synchronized (sessionWatchers) {
            if (!sessionWatchers.contains(sessionWatcher))
                sessionWatchers.add(sessionWatcher);
        }
    }

    public void removeSessionWatcher(SessionWatcher sessionWatcher) {
        synchronized (sessionWatchers) {
            if (sessionWatchers.contains(sessionWatcher))
                sessionWatchers.remove(sessionWatcher);
        }
    }

    /**
     * Expects the page id at index 2 and, for non-call pages, the peer uri at index 9. "CALL::"
     * pages stop after reading their fields. Other pages need a known page type and a non-blank
     * uri; the two service uris go to the app or calendar manager, and anything else gets a
     * session that is reused or created, then added.
     */
    private void onPageEnsureOpenOfPrivate(Object[] params) {
        for (int i = 0; i < params.length; i++) {
            DebugUtil.e("OnPageEnsureOpenOfPrivate() " + i + "  :" + (String) params[i]);
        }
        String strPageId = (String) params[2];
        String strAction = (String) params[3];
        String strData = (String) params[4];
        if (strPageId.equals("CALL::")) {
            String mobile = (String) params[5];
            String type = (String) params[7];
        } else {
            String caocdomain = (String) params[5];
            String sipuri = (String) params[6];
            String name_mobile = (String) params[7];
            String uri = (String) params[9];
            int msgType = getMsgType(strPageId);
            if (msgType == MSG_UNKONW) {
                return;
            }
            if (StringUtils.isBlank(uri)) {
                return;
            }

            if (!StringUtils.isBlank(uri) && uri.equals("@dalritra")) {
                mApp.getAppSessionManager().onAppServiceMessageReceive(params);
                return;
            }else if(!StringUtils.isBlank(uri) && uri.equals("@ultrapoweroa")){
                mApp.getCalendarManager().onAppServiceMessageReceive(params);
                return;
            }

            Session session = null;
            if (hasSession(uri)) {
                session = sessionList.get(uri);
            } else {
                session = createNewEmpSession(uri);
            }
            addSession(session);

        }
    }

    /**
     * params[0] is the uri, 1 the receive time, 4 the message type and 5 the last message. Service
     * uris are routed away only when isApp is true; otherwise even those uris become ordinary
     * sessions.
     */
    public void onPageEnsureOpenOfPrivate2(String[] params, boolean isApp) {

        String uri = params[0];
        if (StringUtils.isBlank(uri)) {
            return;
        }

        if (isApp) {

            if (!StringUtils.isBlank(uri) && uri.equals("dalritra")) {
                mApp.getAppSessionManager().onAppServiceMessageReceive(params);
                return;
            }else if(!StringUtils.isBlank(uri) && uri.equals("sip:ultrapoweroa")){
                mApp.getCalendarManager().onAppServiceMessageReceive(params);
                return;
            }
        }

        Session session = null;
        // An existing session is updated in place and its database row updated. A new one gets its
        // SIP id set by hand and is saved as a new row.
        if (hasSession(uri)) {
            session = sessionList.get(uri);
            session.setLastReceiveTime(params[1]);
            session.setMsgType(params[4]);
            session.setLastMsg(params[5]);
            MeDbReq.getInstence(mApp.getContext()).updateCommonSession(session);
        } else {
            session = new EmpSession(null);
            session.setSipId(params[0]);
            session.setLastReceiveTime(params[1]);
            session.setMsgType(params[4]);
            session.setLastMsg(params[5]);
            MeDbReq.getInstence(mApp.getContext()).saveCommonSession(session);
        }
        notifySessionChange();
        addSession(session);

    }

    public void addGroupMemberMessage(String groupSipId, String empSipId) {

    }

    public void addGroupMemberQuitMessage(String groupSipId, String empSipId) {

    }

    /**
     * reRegistObserver runs even for a session already present. put happens only when the id is
     * new, so the first instance stored under an id stays.
     */
    public void addSession(Session session) {
        session.reRegistObserver();
        if (!hasSession(session.getSipId())) {
            sessionList.put(session.getSipId(), session);
        }
    }

    /**
     * A new session is returned without being stored; callers must pass it to addSession, as
     * getSessionBySipId does.
     */
    public Session createNewEmpSession(String uri) {
        Session session = null;
        if (sessionList.containsKey(uri)) {
            session = sessionList.get(uri);
        } else {
            session = new EmpSession(this, uri, null, null, null);
        }
        return session;
    }

    /**
     * <p>Title: loadSessionFromHistoryDb</p>
     * <p>Description: 加载历史记录</p>
     */
    public void loadSessionFromHistoryDb() {
        // cleanAllSession resets the flag to false before the map is refilled, so
        // isSessionLoadFromHistory turns true only after SessionUtil has filled it.
        getApp().runOnOtherThread(new Runnable() {

            @Override
            public void run() {
                DebugUtil.e("loadSessionFromHistoryDb");
                SessionManager.this.cleanAllSession();
                SessionUtil.getSessionHistoryFromDb(sessionList, SessionManager.this);
                setSessionLoadFromHistory(true);
                notifySessionChange();
            }
        });
    }

    /**
     * A missing non-group id gets a new session added, while a missing group id returns null. The
     * result is read back from the map, so it is the stored instance.
     */
    public Session getSessionBySipId(String sipId, boolean isGroup) {
        Session s = sessionList.get(sipId);
        if (s == null) {
            if (!isGroup) {
                s = createNewEmpSession(sipId);
                addSession(s);
            }
        }
        return sessionList.get(sipId);
    }

    /**
     * Picks the type from the text before the second colon. For "CUIAnchorMainWnd:CEDIM:123" the
     * second colon sits at index 22, the prefix is "CUIAnchorMainWnd:CEDIM" and the result is
     * MSG_SINGLE. An id with fewer than two colons leaves i equal to length and yields MSG_UNKONW.
     */
    private int getMsgType(String strPageId) {
        int msgType = MSG_UNKONW;
        String strShorName;
        int length = strPageId.length();
        int colonPos = 0;
        int i;
        for (i = 0; i < length; ++i) {
            if (strPageId.charAt(i) == ':')
                ++colonPos;

            if (colonPos == 2) {
                break;
            }
        }

        if (i < length) {
            strShorName = strPageId.substring(0, i);
            String strId = strPageId.substring(i);
            if (strShorName.equals("CUIAnchorMainWnd:CEDIM")) {
                msgType = MSG_SINGLE;
            } else if (strShorName.equals("CUIAnchorMainWnd:CEDIM_MUL")) {
                msgType = MSG_MULTI;
            } else if (strShorName.equals("CWorkGroupMessage")) {
                msgType = MSG_GROUP;
            } else {
                DebugUtil.e("invalid shower id:" + strPageId);
            }
        }

        return msgType;
    }

    public Map<String, Session> getSessionList() {
        return sessionList;
    }

    /**
     * 是否存在与uri 永id对应的session
     *
     * @param uri
     * @return
     */
    public boolean hasSession(String uri) {
        return sessionList.containsKey(uri);
    }

    /**
     * Watchers are notified even when no session had that uri.
     */
    public void removeSession(String uri) {
        Session session = sessionList.remove(uri);
        if (session != null) {
            session.remove();
        }
        notifySessionChange();
    }

    public UltraMeApplication getApp() {
        return mApp;
    }

    /**
     * Each removeSession call schedules a notification, and the repost in notifySessionChange
     * folds them into one.
     */
    public void cleanAllSession() {
        Iterator<String> ite = sessionList.keySet().iterator();
        while (ite.hasNext()) {
            String sipId = ite.next();
            removeSession(sipId);
        }
        setSessionLoadFromHistory(false);
        notifySessionChange();
    }

    /**
     * Caps the database total for display: 1500 becomes 999, while 42 stays 42.
     */
    public int getAllUnReadMessageCount() {
        int count = MeDbReq.getInstence(getApp().getContext()).getSessionUnReadCount();
        if (count > 999) {
            count = 999;
        }
        return count;
    }

    /**
     * Watchers are cleared first, so the notifications cleanAllSession schedules find nobody to
     * tell, unless watchers are added again before they run.
     */
    @Override
    public void close() {
        sessionWatchers.removeAllElements();
        cleanAllSession();
    }

    public void cleanWatcher() {
        sessionWatchers.clear();
    }

    public boolean isSessionLoadFromHistory() {
        return isSessionLoadFromHistory;
    }

    public void setSessionLoadFromHistory(boolean isLoaded) {
        this.isSessionLoadFromHistory = isLoaded;
    }

    /**
     * Delegates entirely to MeDbReq.
     */
    public void checkAndAddLastHistory(String strSipUri, String strSessionId, String strLastTime) {
        MeDbReq.getInstence(getApp().getContext()).checkAndAddLastHistory(strSipUri, strSessionId, strLastTime);
    }

}

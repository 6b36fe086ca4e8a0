// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: told the unread count of the watched
// conversation types whenever it changes.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
	void onCountChanged(int count);
}

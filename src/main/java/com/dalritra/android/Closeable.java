/*
 * Declares close(); AndroidUltraApplication implements it to clear its Handlers and stop its
 * worker thread.
 */
package com.dalritra.android;

/**
 * 可关闭的对象：退出或重新登录时释放所持有的状态、监听与线程。
 */
public interface Closeable {
	public void close();
}

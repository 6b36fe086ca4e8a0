/*
 * Runs tasks on one shared fixed pool of twice the core count plus one threads, e.g. 9 threads on
 * 4 cores; extra tasks wait in the pool's queue.
 */
package com.example.hunanwounicom.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池单例
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;
    private ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1);

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addTask(Runnable runnable) {
        pool.execute(runnable);
    }
}

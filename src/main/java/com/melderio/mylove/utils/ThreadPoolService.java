/*
 * Keeps one lazily created five-thread pool behind static fields; getInstance builds it, submit
 * hands it Runnables, and shutdownAndAwaitTermination interrupts the tasks and clears both statics
 * so the next getInstance creates a fresh pool.
 */
package com.melderio.mylove.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池类
 *
 */
public class ThreadPoolService {

    private static ThreadPoolService instance=null;

    private static ExecutorService executorService;

    public static  ThreadPoolService getInstance(){
        if(instance == null){
          instance=new ThreadPoolService();
          executorService= Executors.newFixedThreadPool(5);
        }
        return instance;
    }

    public void submit(Runnable runnable){
        executorService.submit(runnable);
    }

    public void shutdownAndAwaitTermination(){
        executorService.shutdownNow();
        executorService = null;
        instance = null;
    }
}

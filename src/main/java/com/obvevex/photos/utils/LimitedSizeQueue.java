package com.obvevex.photos.utils;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * FIFO that keeps only the newest maxSize elements: adding to a full queue drops the oldest one.
 * It may be added to from several threads while another one iterates over it.
 */
public class LimitedSizeQueue<K> extends ArrayBlockingQueue<K> {

    public LimitedSizeQueue(int maxSize) {
        super(maxSize);
    }

    @Override
    public synchronized boolean add(K k) {
        while (!offer(k)) {
            poll();
        }
        return true;
    }
}

/*
 * Lets one thread block until another calls signal, or until a timeout. A signal sent before the
 * wait is remembered in mTriggerState and consumed. A signal that wakes a waiter leaves the flag
 * set, so the next wait returns at once.
 */
package com.obvevex.photos.utils;

public class MySimpleWaiter {

    private final Object mInternalLock = new Object();

    private boolean mTriggerState;

    public void waitForSignal() {
        synchronized (mInternalLock) {
            if (mTriggerState) {
                mTriggerState = false;
                return;
            }
            try {
                mInternalLock.wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The caller cannot tell whether this returned because of a signal or a timeout.
     */
    public void waitForSignal(long millis) {
        synchronized (mInternalLock) {
            if (mTriggerState) {
                mTriggerState = false;
                return;
            }
            try {
                mInternalLock.wait(millis);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void signal() {
        synchronized (mInternalLock) {
            mTriggerState = true;
            mInternalLock.notifyAll();
        }
    }
}

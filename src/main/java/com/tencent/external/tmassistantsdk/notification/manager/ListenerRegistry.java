/*
 * Keeps low-memory listeners through weak references, so registering a listener does not keep it
 * reachable, and calls them all on request. References cleared by the collector land in the
 * reference queue and are pruned on the next add.
 */
package com.tencent.external.tmassistantsdk.notification.manager;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ListenerRegistry {
    protected ReferenceQueue<LowMemoryListener> referenceQueue = new ReferenceQueue<LowMemoryListener>();

    protected ConcurrentLinkedQueue<WeakReference<LowMemoryListener>> listeners = 
            new ConcurrentLinkedQueue<WeakReference<LowMemoryListener>>();

    protected ListenerRegistry() {
        super();
    }

    protected void addListener(LowMemoryListener listener) {
        if (listener == null) {
            return;
        }
        Reference<? extends LowMemoryListener> enqueuedRef;
        // Drops references the collector has already cleared, so the queue does not keep growing
        // with dead entries.
        while ((enqueuedRef = this.referenceQueue.poll()) != null) {
            listeners.remove(enqueuedRef);
        }
        // Identity check: adding the same listener object twice leaves a single entry.
        for (WeakReference<LowMemoryListener> reference : listeners) {
            LowMemoryListener existingListener = reference.get();
            if (existingListener == listener) {
                return;
            }
        }
        // Tying the reference to referenceQueue is what lets the loop above find it once its
        // listener has been collected.
        WeakReference<LowMemoryListener> newReference = new WeakReference<LowMemoryListener>(listener,
                referenceQueue);
        listeners.add(newReference);
    }

    /**
     * Calls onLowMemory on every live listener. An exception or OutOfMemoryError from one is
     * printed, and the remaining listeners still run.
     */
    protected void notifyListeners() {
        for (WeakReference<LowMemoryListener> reference : listeners) {
            LowMemoryListener lowMemoryListener = reference.get();

            // A null here means the listener was collected; its entry stays until the next
            // addListener prunes it.
            if (lowMemoryListener != null) {
                try {
                    lowMemoryListener.onLowMemory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

        }
    }
}

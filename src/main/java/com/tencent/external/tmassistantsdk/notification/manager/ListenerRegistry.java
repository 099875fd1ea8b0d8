package com.tencent.external.tmassistantsdk.notification.manager;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds listeners through weak references, so registering one does not keep it alive.
 */
public class ListenerRegistry {
    protected ReferenceQueue<ConnectivityListener> referenceQueue = new ReferenceQueue<ConnectivityListener>();

    protected ConcurrentLinkedQueue<WeakReference<ConnectivityListener>> listeners = 
            new ConcurrentLinkedQueue<WeakReference<ConnectivityListener>>();

    protected ListenerRegistry() {
        super();
    }

    protected void addListener(ConnectivityListener listener) {
        if (listener == null) {
            return;
        }
        Reference<? extends ConnectivityListener> enqueuedRef;
        // References cleared by the collector arrive on referenceQueue. Removing them on each add
        // keeps dead entries from piling up.
        while ((enqueuedRef = this.referenceQueue.poll()) != null) {
            listeners.remove(enqueuedRef);
        }
        // Comparison is by identity, so the same instance is registered only once.
        for (WeakReference<ConnectivityListener> reference : listeners) {
            ConnectivityListener existingListener = reference.get();
            if (existingListener == listener) {
                return;
            }
        }
        WeakReference<ConnectivityListener> newReference = new WeakReference<ConnectivityListener>(listener,
                referenceQueue);
        listeners.add(newReference);
    }

    /**
     * Calls onRelease on every live listener. An exception or OutOfMemoryError from one is
     * printed, and the remaining listeners still run.
     */
    protected void notifyListeners() {
        for (WeakReference<ConnectivityListener> listener : listeners) {
            ConnectivityListener connectivityListener = listener.get();

            if (connectivityListener != null) {
                try {
                    connectivityListener.onRelease();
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

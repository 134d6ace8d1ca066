package com.google.firebase.components;

import com.google.android.gms.common.internal.ad;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class n implements com.google.firebase.b.c, com.google.firebase.b.d {
    /**
     * Maps each event type to its subscribers, and each subscriber to the executor it is called
     * on.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.b.b<Object>, Executor>> a = new HashMap<>();
    // Events published before the first flush are queued here; null once flushed.
    private Queue<com.google.firebase.b.a_2<?>> b = new ArrayDeque<>();
    private final Executor c;

    n(Executor executor) {
        this.c = executor;
    }

    /**
     * The view comes from a ConcurrentHashMap, so a caller can iterate it after the lock is
     * released without a ConcurrentModificationException.
     */
    private synchronized Set<Map.Entry<com.google.firebase.b.b<Object>, Executor>> b(com.google.firebase.b.a_2<?> event) {
        Map<com.google.firebase.b.b<Object>, Executor> eventsMap = this.a.get(event.a());
        if (eventsMap == null) {
            return Collections.emptySet();
        }
        return eventsMap.entrySet();
    }

    /**
     * Takes the queue out under the lock and replays it outside. The queue is now null, so
     * replayed events are delivered directly, and any later call does nothing.
     */
    final void a() {
        Queue<com.google.firebase.b.a_2<?>> queue;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            for (com.google.firebase.b.a_2<?> event : queue) {
                a(event);
            }
        }
    }

    public void a(com.google.firebase.b.a_2<?> event) {
        ad.a(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Each subscriber gets the event on its own executor, outside the lock.
        for (Map.Entry<com.google.firebase.b.b<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((com.google.firebase.b.b) entry.getKey()).a(event));
        }
    }

    public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.b.b<? super T> handler) {
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap<>());
        }
        this.a.get(type).put((com.google.firebase.b.b<Object>) handler, executor);
    }

    // Subscribers that name no executor are called on the container's.
    public <T> void a(Class<T> type, com.google.firebase.b.b<? super T> handler) {
        a(type, this.c, handler);
    }
}

/*
 * Holds published events in a queue until the first flush, then hands each event to every handler
 * subscribed to exactly its type, each on the executor given when it subscribed. Subscription
 * state lives in a HashMap guarded by this object's lock, while the per-type handler sets are
 * ConcurrentHashMaps read outside it. publish and enablePublishingAndFlushPending share the
 * pendingEvents field, which turns null at the flush and never comes back.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    /**
     * Maps each event type to its subscribers, and each subscriber to the executor it is called
     * on.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
    // Events published before the first flush are queued here; null once flushed.
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * The view comes from a ConcurrentHashMap, so a caller can iterate it after the lock is
     * released without a ConcurrentModificationException.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        // Lookup is by the event's exact type; a handler subscribed to a supertype or an interface
        // gets nothing.
        Map<EventHandler<Object>, Executor> eventsMap = this.handlerMap.get(event.getType());
        if (eventsMap == null) {
            return Collections.emptySet();
        }
        return eventsMap.entrySet();
    }

    /**
     * Takes the queue out under the lock and replays it outside. The queue is now null, so
     * replayed events are delivered directly, and any later call does nothing.
     */
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> queue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            // Queued events keep their publishing order, and a handler added after they were
            // queued still receives them, since handlers are looked up at replay time.
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }

    public void publish(Event<?> event) {
        // A null event fails here, before it can be queued.
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Each subscriber gets the event on its own executor, outside the lock.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // With an executor that runs tasks on the calling thread, delivery finishes before
            // publish returns.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler twice for one type keeps one entry; the later executor
        // replaces the earlier one.
        this.handlerMap.get(type).put((EventHandler<Object>) handler, executor);
    }

    // Subscribers that name no executor are called on the container's.
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }
}

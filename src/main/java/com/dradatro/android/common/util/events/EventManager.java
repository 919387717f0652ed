/*
 * Dispatches events to methods registered by name, found by reflection and keyed by the exact
 * event class. register and registerWithMode find the method and store a MethodEventHandler in a
 * concurrent map per event class. fire calls each matching handler on the caller's thread, while
 * fireAsync hands each call to a pool of two named threads. Handlers compare equal by method name,
 * signature and receiver, so registering the same pair again adds no second entry. unregister
 * removes all of a receiver's handlers for one event class.
 */
package com.dradatro.android.common.util.events;

import android.hardware.SensorEvent;

import com.dradatro.android.common.util.MethodUtils;
import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.common.util.log.LogFacade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class EventManager {
    /**
     * Unbounded, so the executor keeps at most two threads and queues every further task.
     */
    private static final LinkedBlockingQueue<Runnable> taskQueue;
    private static final ThreadFactory threadFactory;
    private static EventManager instance;
    private final ThreadPoolExecutor executor;
    protected ConcurrentHashMap<Class<?>, Map<EventObserver, EventFilter>> handlers;

    static {
        taskQueue = new LinkedBlockingQueue<>();
        threadFactory = new ThreadFactory() {
            // Numbers threads from 1, giving names such as EventManager #1.
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public final Thread newThread(Runnable r) {
                return new Thread(r, "EventManager #" + this.counter.getAndIncrement());
            }
        };
    }

    private EventManager() {
        // Two core and two maximum threads; the 10-second keep-alive applies only to threads above
        // the core count, and there are none.
        this.executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, taskQueue, threadFactory);
        this.handlers = new ConcurrentHashMap();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * The lookup mode chooses the declaring class (receiver, its superclass or grandparent) and
     * the parameter type (event class, BaseEvent or the event's superclass). getDeclaredMethod ignores
     * inherited methods, hence the superclass modes.
     */
    private <T extends BaseEvent> void registerHandler(Object receiver, String receiverMethodName, Class<T> eventClass, EventFilter<T> filter, MethodLookupMode lookupMode) {
        Method method;
        // A null receiver throws NullPointerException here, before the try block, so it is not
        // wrapped.
        Class<? extends Object> receiverClass = receiver.getClass();
        try {
            switch (lookupMode) {
                case NORMAL:
                    method = receiverClass.getDeclaredMethod(receiverMethodName, eventClass);
                    break;
                case NORMAL_GENERIC:
                    method = receiverClass.getDeclaredMethod(receiverMethodName, BaseEvent.class);
                    break;
                case SUPERCLASS:
                    method = receiverClass.getSuperclass().getDeclaredMethod(receiverMethodName, eventClass);
                    break;
                case SUPERCLASS_GENERIC:
                    method = receiverClass.getSuperclass().getDeclaredMethod(receiverMethodName, BaseEvent.class);
                    break;
                case SUPERCLASS_SUPERCLASS:
                    method = receiverClass.getSuperclass().getSuperclass().getDeclaredMethod(receiverMethodName, eventClass);
                    break;
                case SUPERCLASS_EVENT_SUPERCLASS:
                    method = receiverClass.getSuperclass().getDeclaredMethod(receiverMethodName, eventClass.getSuperclass());
                    break;
                default:
                    method = receiverClass.getDeclaredMethod(receiverMethodName, new Class[]{eventClass});
                    break;
            }
            MethodEventHandler methodEventHandler = new MethodEventHandler(receiver, method);
            Map<EventObserver, EventFilter> handlerList = this.handlers.get(eventClass);
            if (handlerList == null) {
                handlerList = new ConcurrentHashMap();
                this.handlers.put(eventClass, handlerList);
            }
            // the given filter is not used; every handler gets a filter that accepts all events
            EventFilter eventFilter = null;
            if (eventFilter == null) {
                // isOneTimeEvent returns false, so fire and fireAsync never remove these handlers
                // after a call.
                eventFilter = new EventFilter() {
                    @Override
                    public final boolean isRelevantEvent(BaseEvent baseEvent) {
                        return true;
                    }

                    @Override
                    public final boolean isOneTimeEvent() {
                        return false;
                    }
                };
            }
            handlerList.put(methodEventHandler, eventFilter);
        } catch (Exception ex) {
            // Any reflection failure, such as no method with that name and parameter type, is
            // rethrown unchecked.
            throw new RuntimeException("Message handler method does not exist!", ex);
        }
    }

    public final <T extends BaseEvent> void registerWithMode(Object receiver, String receiverMethodName, Class<T> eventClass, MethodLookupMode lookupMode) {
        registerHandler(receiver, receiverMethodName, eventClass, null, lookupMode);
    }

    public final <T extends BaseEvent> void register(Object receiver, String receiverMethodName, Class<T> eventClass) {
        // NORMAL needs the method declared directly in the receiver's class with the event class
        // as its parameter.
        registerHandler(receiver, receiverMethodName, eventClass, null, MethodLookupMode.NORMAL);
    }

    /**
     * Removes every handler of this receiver for the class, whatever its method; handlers for
     * other event classes stay.
     */
    public final <T> void unregister(Object receiver, Class<T> eventClass) {
        Map<EventObserver, EventFilter> handlerList = this.handlers.get(eventClass);
        if (handlerList != null) {
            Set<EventObserver> eventObservers = handlerList.keySet();
            if (eventObservers != null) {
                Iterator iterator = eventObservers.iterator();
                while (iterator.hasNext()) {
                    EventObserver eventObserver = (EventObserver) iterator.next();
                    if ((eventObserver instanceof MethodEventHandler) && receiver.equals(((MethodEventHandler) eventObserver).target)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public final void fire(BaseEvent event) {
        // Looks up the event's runtime class only, so handlers registered for its superclass are
        // not called.
        final Map<EventObserver, EventFilter> handlerList = this.handlers.get(event.getClass());
        if (handlerList != null) {
            Iterator iterator = handlerList.keySet().iterator();
            while (iterator.hasNext()) {
                EventObserver eventObserver = (EventObserver) iterator.next();
                EventFilter eventFilter = handlerList.get(eventObserver);
                if (eventFilter == null || eventFilter.isRelevantEvent(event)) {
                    // Runs on the caller's thread; an exception thrown inside the handler method
                    // is logged by MethodEventHandler, not passed to the caller.
                    eventObserver.onEvent(event);
                    if (eventFilter != null && eventFilter.isOneTimeEvent()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Matches handlers like fire, but queues each call on the two-thread executor, so calls may
     * run after this returns and in no fixed order.
     */
    public final void fireAsync(final BaseEvent event) {
        final Map<EventObserver, EventFilter> handlerList = this.handlers.get(event.getClass());
        if (handlerList != null) {
            Iterator iterator = handlerList.keySet().iterator();
            while (iterator.hasNext()) {
                final EventObserver eventObserver = (EventObserver) iterator.next();
                EventFilter eventFilter = handlerList.get(eventObserver);
                if (eventFilter == null || eventFilter.isRelevantEvent(event)) {
                    Runnable r = new Runnable() {
                        @Override
                        public final void run() {
                            eventObserver.onEvent(event);
                        }
                    };
                    this.executor.execute(r);
                    // A one-time handler is removed as soon as its call is queued, before it has
                    // run.
                    if (eventFilter != null && eventFilter.isOneTimeEvent()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public enum MethodLookupMode {
        NORMAL,
        NORMAL_GENERIC,
        SUPERCLASS,
        SUPERCLASS_GENERIC,
        SUPERCLASS_EVENT_SUPERCLASS,
        SUPERCLASS_SUPERCLASS
    }

    /**
     * Wraps one receiver and reflected method; equals and hashCode use only key and target, not
     * the Method object.
     */
    public static final class MethodEventHandler<T extends BaseEvent> implements EventObserver<T> {
        protected Object target;
        protected Method method;
        protected String key;

        public MethodEventHandler(Object target, Method method) {
            this.target = target;
            this.method = method;
            // Method name plus MethodUtils signature identifies the method for equals and
            // hashCode.
            this.key = method.getName() + ":" + MethodUtils.getSignature(method);
            // Lets non-public handler methods be invoked.
            method.setAccessible(true);
        }

        @Override
        public final void onEvent(T event) {
            // Locks on the handler, so one handler never runs twice at once under fireAsync's two
            // threads; different handlers can still run in parallel.
            synchronized (this) {
                try {
                    if (this.target != null) {
                        this.method.invoke(this.target, event);
                    } else {
                        LogFacade.error("EventManager", "trying to observe event " + this.method.getName() + " on disposed context, consider explicitly calling EventManager.unregisterObserver");
                    }
                } catch (InvocationTargetException invocationTargetException) {
                    LogFacade.error("EventManager", "Exception in OnEvent", invocationTargetException);
                } catch (IllegalAccessException ex) {
                    // Rethrown unchecked, so it reaches the thread that fired the event.
                    throw new RuntimeException(ex);
                }
            }
        }

        @Override
        public final boolean equals(Object obj) {
            if (this != obj) {
                if (obj != null) {
                    if (getClass() == obj.getClass()) {
                        MethodEventHandler that = (MethodEventHandler) obj;
                        if (this.key != null ? this.key.equals(that.key) : that.key == null) {
                            if (this.target == null) {
                                if (that.target == null) {
                                    return true;
                                }
                            } else if (this.target.equals(that.target)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            int result;
            if (this.key != null) {
                result = this.key.hashCode();
            } else {
                result = 0;
            }
            // Combines as hash(key) * 31 + hash(target), with 0 for a null part, matching the
            // fields equals compares.
            int hash = result * 31;
            if (this.target != null) {
                result = this.target.hashCode();
            } else {
                result = 0;
            }
            return hash + result;
        }
    }
}

/*
 * Dispatches events to receivers by reflection on one background HandlerThread. register keeps,
 * per event class, a list of receiver, method name and filter. addNewMessage posts the event to
 * the thread's Handler, where dispatch calls each matching receiver method in list order. Events
 * are accepted only between start and stop; otherwise they are logged and dropped. The lists are
 * CopyOnWriteArrayLists in a ConcurrentHashMap, so registering from other threads can overlap with
 * dispatching.
 */
package com.dradatro.android.service;

import android.os.Handler;
import android.os.HandlerThread;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.common.util.log.LogFacade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queue of events for the service's modules. Events added with addNewMessage are handed, one
 * after the other on its own background thread, to each listener registered for the event's
 * class whose filter lets the event pass: the receiver's method of the listener name is called
 * with the event.
 */
public final class MergedEventService {

    /**
     * One registration; a null filter lets every event of the class through.
     */
    private static final class Listener {
        final Object receiver;
        final String methodName;
        final EventFilter filter;

        Listener(Object receiver, String methodName, EventFilter filter) {
            this.receiver = receiver;
            this.methodName = methodName;
            this.filter = filter;
        }
    }

    private final String threadName;
    private final Map<Class<?>, List<Listener>> listeners = new ConcurrentHashMap<Class<?>, List<Listener>>();
    /**
     * thread and handler are set and cleared together, under the instance lock, by start and stop.
     */
    private HandlerThread thread;
    private Handler handler;

    public MergedEventService(String threadName) {
        this.threadName = threadName;
    }

    /**
     * A second start while running does nothing. getLooper waits until the new thread has its
     * looper, so the handler is ready when start returns.
     */
    public synchronized void start() {
        if (this.thread == null) {
            this.thread = new HandlerThread(this.threadName);
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper());
        }
    }

    public synchronized void stop() {
        if (this.thread != null) {
            // Pending events are removed first, so events still queued at stop are never
            // dispatched; quit then ends the looper.
            this.handler.removeCallbacksAndMessages(null);
            this.thread.quit();
            this.thread = null;
            this.handler = null;
        }
    }

    public <T extends BaseEvent> void register(Object receiver, Class<T> eventClass, String methodName, EventFilter<T> filter) {
        List<Listener> list = this.listeners.get(eventClass);
        if (list == null) {
            list = new CopyOnWriteArrayList<Listener>();
            this.listeners.put(eventClass, list);
        }
        // one listener per receiver and method name
        for (Listener l : list) {
            // Receivers are compared by identity, so an equal but different receiver object stays
            // a separate listener. Removing while iterating works because the CopyOnWriteArrayList
            // iterator walks a snapshot.
            if (l.receiver == receiver && l.methodName.equals(methodName)) {
                list.remove(l);
            }
        }
        list.add(new Listener(receiver, methodName, filter));
    }

    /**
     * Removes every listener of the class with this method name, whatever its receiver.
     */
    public <T extends BaseEvent> void unregister(Class<T> eventClass, String methodName) {
        List<Listener> list = this.listeners.get(eventClass);
        if (list != null) {
            for (Listener l : list) {
                if (l.methodName.equals(methodName)) {
                    list.remove(l);
                }
            }
        }
    }

    /**
     * True both for a class never registered and for one whose listeners were all unregistered.
     */
    public boolean hasNoListeners(Class<?> eventClass) {
        List<Listener> list = this.listeners.get(eventClass);
        return list == null || list.isEmpty();
    }

    public void addNewMessage(final BaseEvent event) {
        final Handler h;
        synchronized (this) {
            // The handler is read under the same lock that start and stop hold; the post itself
            // runs without the lock.
            h = this.handler;
        }
        if (h == null) {
            LogFacade.warn("MergedEventService", "event dropped, service stopped: " + event);
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void dispatch(BaseEvent event) {
        // The lookup uses the event's exact runtime class, so listeners registered for a
        // superclass of it are not called.
        List<Listener> list = this.listeners.get(event.getClass());
        if (list == null) {
            return;
        }
        for (Listener l : list) {
            // Each listener's filter is asked per event, and a null filter counts as relevant.
            if (l.filter != null && !l.filter.isRelevantEvent(event)) {
                continue;
            }
            // The method is looked up again on every delivery, starting at the receiver's class.
            Method method = findMethod(l.receiver.getClass(), l.methodName, event.getClass());
            if (method == null) {
                LogFacade.error("MergedEventService", "no method " + l.methodName + " for " + event.getClass().getSimpleName());
                continue;
            }
            try {
                method.invoke(l.receiver, event);
            } catch (InvocationTargetException e) {
                // An exception thrown by one receiver is logged with its cause, and the loop goes
                // on to the next listener.
                LogFacade.error("MergedEventService", "exception in " + l.methodName, e.getCause());
            } catch (IllegalAccessException e) {
                LogFacade.error("MergedEventService", "cannot call " + l.methodName, e);
            }
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?> eventClass) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The first declared method with this name and one parameter that accepts the
                // event class wins. A method taking BaseEvent matches any event, and subclass
                // methods are found before superclass ones.
                if (m.getName().equals(name) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isAssignableFrom(eventClass)) {
                    // setAccessible lets private receiver methods be called.
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }
}

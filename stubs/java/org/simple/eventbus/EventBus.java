// Stand-in for AndroidEventBus' EventBus: delivers an event to the @Subscriber methods with the same tag and a fitting parameter type, on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();
	private final List<Object> subscribers = new ArrayList<Object>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public synchronized void register(Object subscriber) {
		for (Object o : subscribers) {
			if (o == subscriber) {
				return;
			}
		}
		subscribers.add(subscriber);
	}

	public synchronized void unregister(Object subscriber) {
		for (int i = subscribers.size() - 1; i >= 0; i--) {
			if (subscribers.get(i) == subscriber) {
				subscribers.remove(i);
			}
		}
	}

	/**
	 * Delivery always happens on the main thread here, while AndroidEventBus picks the thread from
	 * each subscriber's ThreadMode.
	 */
	public void post(final Object event, final String tag) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event, tag);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(event, tag);
				}
			});
		}
	}

	private void deliver(Object event, String tag) {
		List<Object> targets;
		synchronized (this) {
			targets = new ArrayList<Object>(subscribers);
		}
		for (Object target : targets) {
			for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					Subscriber s = m.getAnnotation(Subscriber.class);
					if (s != null && s.tag().equals(tag) && m.getParameterTypes().length == 1
							&& m.getParameterTypes()[0].isInstance(event)) {
						try {
							m.setAccessible(true);
							m.invoke(target, event);
						} catch (InvocationTargetException e) {
							throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
	}
}

// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.inject.Singleton;

/**
 * Delivers each posted event to the @Subscribe methods of the registered objects whose one
 * parameter accepts it, whatever the method is named. An exception in a subscriber is printed.
 */
@Singleton
public class EventBus {
	private static final class Subscriber {
		final Object target;
		final Method method;

		Subscriber(Object target, Method method) {
			this.target = target;
			this.method = method;
		}
	}

	private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

	public void register(Object object) {
		if (subscribers.stream().anyMatch(s -> s.target == object)) {
			return;
		}
		Set<String> seen = new HashSet<>();
		for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				String key = method.getName() + java.util.Arrays.toString(method.getParameterTypes());
				if (method.isBridge() || !seen.add(key)) {
					continue;
				}
				Method subscribed = findSubscribed(object.getClass(), method);
				if (subscribed != null && subscribed.getParameterCount() == 1) {
					subscribed.setAccessible(true);
					subscribers.add(new Subscriber(object, subscribed));
				}
			}
		}
	}

	/** The most derived declaration of the method, when it or an overridden one carries @Subscribe. */
	private static Method findSubscribed(Class<?> type, Method method) {
		Method found = null;
		boolean annotated = false;
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(method.getName(), method.getParameterTypes());
				if (found == null) {
					found = m;
				}
				annotated |= m.isAnnotationPresent(Subscribe.class);
			} catch (NoSuchMethodException e) {
				// not declared at this level
			}
		}
		return annotated ? found : null;
	}

	public void unregister(Object object) {
		subscribers.removeIf(s -> s.target == object);
	}

	public void post(Object event) {
		List<Subscriber> current = new ArrayList<>(subscribers);
		// Subscribers run in registration order; RuneLite sorts them by @Subscribe priority.
		for (Subscriber s : current) {
			// Any subscriber whose parameter accepts the event gets it, supertypes included;
			// RuneLite's EventBus dispatches only on the event's exact class.
			if (!s.method.getParameterTypes()[0].isInstance(event) || !subscribers.contains(s)) {
				continue;
			}
			try {
				s.method.invoke(s.target, event);
			} catch (InvocationTargetException e) {
				System.out.println("[eventbus] " + s.target.getClass().getSimpleName() + "." + s.method.getName() + " threw " + e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

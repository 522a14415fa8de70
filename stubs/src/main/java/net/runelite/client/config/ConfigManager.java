// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.config;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.inject.Singleton;

/**
 * Gives a config interface whose methods answer the values set through the manager, or else the
 * interface's own defaults (its @ConfigItem default methods).
 */
@Singleton
public class ConfigManager {
	private static ConfigManager current;
	private final Map<String, Object> values = new HashMap<>();

	public ConfigManager() {
		current = this;
	}

	/** The host's config manager, for code that reaches it statically. */
	public static ConfigManager current() {
		return current;
	}

	public void setConfiguration(String group, String key, Object value) {
		values.put(group + "." + key, value);
	}

	@SuppressWarnings("unchecked")
	public <T extends Config> T getConfig(Class<T> type) {
		ConfigGroup group = type.getAnnotation(ConfigGroup.class);
		String groupName = group != null ? group.value() : type.getSimpleName();
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}
			ConfigItem item = method.getAnnotation(ConfigItem.class);
			String key = item != null ? item.keyName() : method.getName();
			String stored = groupName + "." + key;
			if (values.containsKey(stored)) {
				return convert(values.get(stored), method.getReturnType());
			}
			if (method.isDefault()) {
				return invokeDefault(type, method, proxy, args);
			}
			return null;
		});
	}

	private static Object invokeDefault(Class<?> type, Method method, Object proxy, Object[] args) throws Throwable {
		return MethodHandles.privateLookupIn(type, MethodHandles.lookup())
				.unreflectSpecial(method, type)
				.bindTo(proxy)
				.invokeWithArguments(args == null ? new Object[0] : args);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object convert(Object value, Class<?> type) {
		// Only boolean, int and enum are parsed; RuneLite converts more types, such as Color,
		// which stay strings here.
		if (!(value instanceof String) || type == String.class) {
			return value;
		}
		String s = (String) value;
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(s);
		}
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(s);
		}
		if (type.isEnum()) {
			return Enum.valueOf((Class<? extends Enum>) type, s);
		}
		return value;
	}
}

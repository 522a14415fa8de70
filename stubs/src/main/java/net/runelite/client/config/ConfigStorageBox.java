// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.client.config;

/** A stored choice of the config: the selected value, or none. */
public class ConfigStorageBox<T> {
	private T value;

	public ConfigStorageBox() {
	}

	public ConfigStorageBox(T value) {
		this.value = value;
	}

	public <V extends T> V selected(Class<V> type) {
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public boolean isSelected() {
		return value != null;
	}
}

// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

public class SoundEffectPlayed {
	private final int soundId;
	private boolean consumed;

	public SoundEffectPlayed(int soundId) {
		this.soundId = soundId;
	}

	public int getSoundId() {
		return soundId;
	}

	/** A consumed sound is not played. */
	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}

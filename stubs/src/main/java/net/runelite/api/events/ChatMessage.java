// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.ChatMessageType;

public class ChatMessage {
	private final ChatMessageType type;
	private final String name;
	private final String message;

	public ChatMessage(ChatMessageType type, String name, String message) {
		this.type = type;
		this.name = name;
		this.message = message;
	}

	public ChatMessageType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}
}

// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

public enum ChatMessageType {
	GAMEMESSAGE, PUBLICCHAT, SPAM
}

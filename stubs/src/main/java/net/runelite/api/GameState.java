// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api;

public enum GameState {
	LOGIN_SCREEN, LOADING, LOGGED_IN, HOPPING
}

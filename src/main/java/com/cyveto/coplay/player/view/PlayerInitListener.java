/*
 * Declares an empty listener type that BfPlayerView accepts through setPlayerInitListener.
 */
package com.cyveto.coplay.player.view;

public interface PlayerInitListener {

}

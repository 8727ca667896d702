/*
 * Plays a bundled sound through one shared MMAPI Player that is created on first use, reused while
 * it works, and torn down by stop after any failure so the next play rebuilds it.
 */
package com.vk.main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * simple wrapper for playing sounds
 *
 */
public final class MusicPlayer {

	private static Player player = null;
	/**
	 * Cleared only when a player is created, so a missing resource is retried on every play.
	 */
	private static boolean needsLoad = true;

	public static void stop() {
		if (player != null) {
			try {
				player.close();
			} catch (final Exception ex) {
			}
			player = null;
			System.gc();
		}
		needsLoad = true;
	}

	public static void play(int resId) {
		if (Settings.getInstance().showImages) {
			if (needsLoad && (player = createPlayer("update.mp3")) != null) {
				needsLoad = false;
			}
			try {
				if (player != null) {
					// Realize and prefetch happen only for a fresh player; later calls restart the
					// already prefetched one.
					if (player.getState() == Player.UNREALIZED) {
						player.realize();
						player.prefetch();
					}
					// If the previous sound is still playing, setLoopCount throws
					// IllegalStateException, which the catch below handles by closing the player.
					player.setLoopCount(1);
					player.start();
				}
			} catch (final MediaException ex) {
				stop();
			} catch (final Exception ex) {
				stop();
			}
		}
	}

	/**
	 * Looks the resource up relative to the class first, then from the root; the media type comes
	 * from the suffix and defaults to audio/X-wav. On failure the stream is closed and null
	 * returned; on success the stream is left open for the Player.
	 */
	private static Player createPlayer(String file) {
		InputStream in = null;
		try {
			final Class cls = MusicPlayer.class; // the program's own loader: Object's finds no resource on a desktop JVM
			in = cls.getResourceAsStream(file);
			if (in == null) {
				in = cls.getResourceAsStream("/" + file);
			}
			if (in == null) {
				return null;
			}
			String mediaType = "audio/X-wav";
			final String lowercase = file.toLowerCase();
			if (lowercase.endsWith(".mp3")) {
				mediaType = "audio/mpeg";
			} else if (lowercase.endsWith(".amr")) {
				mediaType = "audio/amr";
			} else if (lowercase.endsWith(".jts")) {
				mediaType = "audio/x-tone-seq";
			} else if (lowercase.endsWith(".mid") || lowercase.endsWith(".midi")) {
				mediaType = "audio/midi";
			} else if (lowercase.endsWith(".mmf")) {
				mediaType = "audio/x-smaf";
			}
			return Manager.createPlayer(in, mediaType);
		} catch (final Exception ex) {
			if (in != null) {
				try {
					in.close();
				} catch (final Exception closeEx) {
				}
			}
			return null;
		}
	}
}

/*
 * Plays one short notification sound through a single cached static Player. play loads the sound
 * on demand, trying "update.mp3" and then "update.mid". It realizes and prefetches the player
 * once, then starts it on each call. Any failure calls stop, which closes the player and sets the
 * reload flag, so the next play builds a new player.
 */
package com.vk.main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private static Player player = null;
    /**
     * While true, play builds a new Player. It becomes false only after a load succeeds.
     */
    private static boolean needsReload = true;

    public static void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
            System.gc();
        }
        // This is set even when no player exists, so a failed load is tried again on the next
        // play.
        needsReload = true;
    }

    public static void play(int type) {
        // When Settings.showImages is false, play returns without loading or playing anything.
        if(!Settings.getInstance().showImages) return;
        if(needsReload) {
            player = loadPlayer("update.mp3");
            if(player==null) {
                player = loadPlayer("update.mid");                
            }
            if(player!=null) {
                needsReload = false;
            }
        }

        try {
            if (player != null) {
                // Only a new player needs realize and prefetch. A player that is already
                // prefetched is simply started again.
                if(player.getState() == Player.UNREALIZED) {
                    player.realize();
                    player.prefetch();
                }
                player.setLoopCount(1);      
                player.start();
            }
        } catch (MediaException e) {
            SoundPlayer.stop();
        } catch (Exception e) {
            SoundPlayer.stop();
        }
    }
    
    private static Player loadPlayer(String fileName) {
        InputStream is = null;
        try {
            Object obj = new Object();
            Class c =  obj.getClass();
            is =  c.getResourceAsStream(fileName);
            // If the name as given finds nothing, it is retried with a leading slash, which looks
            // it up from the root of the resources.
            if(is == null) {
                is = c.getResourceAsStream("/" + fileName);
            }
            if(is == null) return null;

            String contentType;
            String fn = fileName.toLowerCase();
            // The content type comes from the suffix. Any suffix not listed here is treated as
            // WAV.
            if (fn.endsWith(".mp3")) {
                contentType = "audio/mpeg";
            } else if (fn.endsWith(".amr")) {
                contentType = "audio/amr";
            } else if (fn.endsWith(".jts")) {
                contentType = "audio/x-tone-seq";
            } else if (fn.endsWith(".mid") || fn.endsWith(".midi")) {
                contentType = "audio/midi";
            } else if (fn.endsWith(".mmf")) {
                contentType = "audio/x-smaf";
            } else {
                contentType = "audio/X-wav";
            }

            // On success the stream stays open because the Player reads from it.
            Player tempPlayer = Manager.createPlayer(is, contentType);
            return tempPlayer;
        } catch (Exception e) {
            // On failure the stream is closed and null is returned, so play falls back to the next
            // file or plays nothing.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            return null;
        }
    }
}

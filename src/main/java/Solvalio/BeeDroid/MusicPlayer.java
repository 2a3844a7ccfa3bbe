/*
 * Keeps one looping MediaPlayer per track number in a static cache and tracks which track is
 * playing, so only one plays at a time. currentTrack is -1 when nothing plays, and previousTrack
 * remembers the last track so that a request for track -1 resumes it. Play requests do nothing
 * while BeeDroidStartActivity.musicMuted is set.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MusicPlayer {

    private static int currentTrack = -1;
    private static HashMap players = new HashMap();
    private static int previousTrack = -1;

    public static void pauseAll() {
        // Pauses every cached player, then remembers the current track before marking nothing as
        // playing.
        for (Map.Entry entry : (Set<Map.Entry>) players.entrySet()) {
            MediaPlayer player = (MediaPlayer)entry.getValue();
            if(player.isPlaying()) {
                player.pause();
            }
        }
        if(currentTrack!=-1) {
            previousTrack=currentTrack;
        }
        currentTrack=-1;
    }

    public static void playMusic(Context context) {
        if(!BeeDroidStartActivity.musicMuted) {
            playTrack(context, 0, false);
        }
    }

    public static void playTrack(Context context, int track, boolean force) {
        if(!BeeDroidStartActivity.musicMuted) {
            // Without force, a request is ignored while any track is playing.
            if(force || currentTrack<0) {
                // -1 resumes the previously playing track
                if(track==-1) {
                    track = previousTrack;
                }
                if(currentTrack!=track) {
                    if(currentTrack!=-1) {
                        previousTrack=currentTrack;
                        pauseAll();
                    }
                    currentTrack = track;
                    MediaPlayer player = (MediaPlayer)players.get(track);
                    // force creates a new player even when one is cached, and replaces and
                    // releases the cached one.
                    if(player==null || force) {
                        if(player!=null) {
                            player.release();
                        }
                        // Only tracks 0 (menu) and 1 (gameplay) have music; any other number
                        // returns here.
                        if(track==0) {
                            player=MediaPlayer.create(context, R.raw.mus_menu);
                        } else if(track==1) {
                            player = MediaPlayer.create(context, R.raw.mus_gp);
                        } else {
                            return;
                        }
                        players.put(track, player);
                        player.setVolume(1.0F, 1.0F);
                        try {
                            player.setLooping(true);
                            player.start();
                        } catch (Exception e) {

                        }
                    } else if(!player.isPlaying()) {
                        player.start();
                    }
                }
            }
        }
    }

    public static void setMusicMuted(boolean muted, Context context) {
        BeeDroidStartActivity.musicMuted=muted;
        if(BeeDroidStartActivity.musicMuted) {
            pauseAll();
        } else {
            // After a mute, currentTrack is -1, so this asks for track -1. If track 1 was playing,
            // pauseAll saved it in previousTrack, and force then rebuilds and starts its player.
            playTrack(context, currentTrack, true);
        }
    }
}

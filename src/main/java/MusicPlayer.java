/*
 * Plays numbered MIDI tracks and vibrates the device, keeping the music and vibration switches in
 * a record store. All state is static. The constructor stores the display, sizes the player table,
 * loads the switches and registers the instance, so it must run before play, which hands the
 * chosen track to a new thread running run. Players are created on demand from "/N.mid" and kept
 * until stopped or released.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer implements Runnable {

    private static boolean musicEnabled = true;
    private static boolean loop;
    private static Display display;
    private static Player[] players;
    private static int currentTrack;
    private static MusicPlayer instance;
    private static boolean vibrationEnabled = true;

    protected MusicPlayer(short trackCount, Display display) {
        MusicPlayer.display = display;
        players = new Player[trackCount];
        // On the first run the store is created with both switches on; later runs read them back.
        loadSettings();
        instance = this;
    }

    private static void loadPlayer(int index) {
        try {
            players[index] = Manager.createPlayer(DeviceInfo.openResource("/" + index + ".mid"), "audio/midi");
        } catch (Exception e) {
        }
    }

    public static final synchronized void play(int track, boolean looping) {
        if (musicEnabled) {
            try {
                // Does nothing while music is off; otherwise it stops the current player before
                // recording the new track and starting the thread.
                stopAll();
                loop = looping;
                currentTrack = track;
                new Thread(instance).start();
            } catch (Exception e) {
            }
        }
    }

    public static final void stopTrack(int track) {
        try {
            // Acts only when track is the current one, so stopAll and releasePlayer close just the
            // current track's player.
            if (currentTrack == track && players[track] != null) {
                players[track].close();
                players[track] = null;
            }
        } catch (Exception e) {
        }
    }

    public static final void stopAll() {
        for (int t = 0; t < players.length; t++) {
            if (players[t] != null) {
                stopTrack(t);
            }
        }
    }

    public static final void releasePlayer(int track) {
        if (players[track] != null) {
            stopTrack(track);
            // Drops the reference whether or not track is the current one.
            players[track] = null;
        }
    }

    public static final void releaseAll() {
        for (int t = 0; t < players.length; t++) {
            releasePlayer(t);
        }
    }

    public static final void vibrate() {
        if (vibrationEnabled) {
            // Display.vibrate takes milliseconds, so this asks for ten seconds.
            display.vibrate(10000);
        }
    }

    private static void loadSettings() {
        if (DeviceInfo.recordStoreExists("GameEffect")) {
            byte[] musicFlag = DeviceInfo.readRecord("GameEffect", 1);
            byte[] vibrationFlag = DeviceInfo.readRecord("GameEffect", 2);
            // The setters write each value back to the store as they apply it.
            setMusicEnabled(musicFlag[0] != 0);
            setVibrationEnabled(vibrationFlag[0] != 0);
        } else {
            DeviceInfo.createRecordStore("GameEffect");
            DeviceInfo.addRecord("GameEffect", new byte[]{1});
            DeviceInfo.addRecord("GameEffect", new byte[]{1});
        }
    }

    public static final boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static final void setMusicEnabled(boolean enabled) {
        // Record 1 holds the music switch and record 2 the vibration switch, one byte each, 1
        // meaning on.
        DeviceInfo.setRecord("GameEffect", 1, new byte[]{(byte) (enabled ? 1 : 0)});
        musicEnabled = enabled;
        if (!enabled) {
            stopTrack(currentTrack);
        }
    }

    public static final void setVibrationEnabled(boolean enabled) {
        DeviceInfo.setRecord("GameEffect", 2, new byte[]{(byte) (enabled ? 1 : 0)});
        vibrationEnabled = enabled;
    }

    public final void run() {
        // play waits while a track loads, so the track read here is one play's and a later play
        // stops it once started
        synchronized (MusicPlayer.class) {
            try {
                if (players[currentTrack] == null) {
                    loadPlayer(currentTrack);
                }
                if (players[currentTrack] != null) {
                    if (loop) {
                        // In MMAPI a loop count of -1 repeats the track indefinitely.
                        players[currentTrack].setLoopCount(-1);
                    } else {
                        players[currentTrack].setLoopCount(1);
                    }
                    players[currentTrack].start();
                }
            } catch (Exception e) {
            }
        }
    }
}

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects through MMAPI players. One music (current) and one effect play at a
 * time; music plays while musicOn is set, effects while sfxOn is set. A file that is missing or
 * that no player can play (AMR under the emulator, any file without an audio device) stays silent.
 */
public final class Sound {
    public static Sound bgm, track0, track1, track2, track3, track4;
    public static Sound click, check, clack, dealt, fold, gunshot, pileup, ring, shuffle, tillTick;
    /** The music chosen last; it keeps its place while music is off. */
    public static Sound current;
    public static int musicOn = 1;
    public static int sfxOn = 1;
    public static int vibration = 1;
    private static Sound effect;
    /** The volume menu's level in percent. */
    private static int masterVolume = 100;

    private final String file;
    private final int loops;
    private final boolean music;
    private int volume = 100;
    private boolean broken;
    private Player player;

    /** Entry index of the PAK folder at path; n is not used. */
    public Sound(String path, int index, int loops, boolean music, int n) {
        this(path + "/" + index, loops, music);
    }

    /** The file at path, "./x" being the jar's "/x"; loops -1 repeats it forever. */
    public Sound(String path, int loops, boolean music) {
        file = path.startsWith(".") ? path.substring(1) : path;
        this.loops = loops;
        this.music = music;
    }

    /** Plays music as playMusic does and an effect with its loops; null stops the effect. */
    public static void play(Sound sound) {
        if (sound != null && sound.music) {
            playMusic(sound);
        } else if (sound == null || sfxOn != 0) {
            startEffect(sound, sound == null ? 0 : sound.loops);
        }
    }

    /** Plays an effect once. */
    public static void playOnce(Sound sound) {
        if (sfxOn != 0) {
            startEffect(sound, 1);
        }
    }

    private static void startEffect(Sound sound, int loops) {
        if (effect != null) {
            effect.stop();
        }
        effect = sound;
        if (sound != null) {
            sound.start(loops);
        }
    }

    /** Makes sound the current music; it keeps playing if it already is. */
    public static void playMusic(Sound sound) {
        if (sound == current && sound != null && sound.player != null) {
            return;
        }
        if (current != null) {
            current.stop();
        }
        current = sound;
        if (sound != null && musicOn != 0) {
            sound.start(sound.loops);
        }
    }

    public static void stopAll() {
        startEffect(null, 0);
        playMusic(null);
    }

    /** The sound a career script names by number: 0 bgm, 1-5 track0-4, 6 click ... 11 gunshot, 13 ring, 15 tillTick. */
    public static Sound forId(int id) {
        Sound[] byId = { bgm, track0, track1, track2, track3, track4, click, check, clack, dealt, fold, gunshot, pileup, ring, shuffle, tillTick };
        return id >= 0 && id < byId.length ? byId[id] : null;
    }

    /**
     * Sets the volume from the volume menu's level (0 off, 1 to 3 a third each, more is full) and
     * switches music on or off; the current music starts or stops to match.
     */
    public static void setVolume(int level, boolean on) {
        masterVolume = Math.max(0, Math.min(100, level * 34));
        musicOn = on ? 1 : 0;
        if (current == null) {
            return;
        }
        if (!on) {
            current.stop();
        } else if (current.player == null) {
            current.start(current.loops);
        } else {
            current.applyVolume();
        }
        if (effect != null) {
            effect.applyVolume();
        }
    }

    /** A decimal factor in percent: "1.5" is 150, "0.90" is 90. */
    public static int parsePercent(String factor) {
        int dot = factor.indexOf('.');
        String whole = dot < 0 ? factor : factor.substring(0, dot);
        String decimals = (dot < 0 ? "" : factor.substring(dot + 1)) + "00";
        return (whole.length() > 0 ? Integer.parseInt(whole) * 100 : 0) + Integer.parseInt(decimals.substring(0, 2));
    }

    /** This sound's own volume in percent, scaled by the menu volume. */
    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume();
    }

    private void applyVolume() {
        try {
            VolumeControl control = player == null ? null : (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume * masterVolume / 100);
            }
        } catch (Exception e) {
        }
    }

    /** Starts a new player from the start of the file; a sound that failed once stays silent. */
    private void start(int count) {
        stop();
        if (broken) {
            return;
        }
        try {
            InputStream in = Sound.class.getResourceAsStream(file);
            player = in == null ? null : Manager.createPlayer(in, file.endsWith(".amr") ? "audio/amr" : "audio/x-wav");
            if (player == null) {
                broken = true;
                return;
            }
            player.realize();
            if (count != 1) {
                player.setLoopCount(count);
            }
            applyVolume();
            player.start();
        } catch (Exception e) {
            broken = true;
            stop();
        }
    }

    private void stop() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Exception e) {
        }
        player = null;
    }
}

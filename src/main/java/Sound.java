/** Music and sound effects through MMAPI players. #2 fills this in. */
public final class Sound {
    public static Sound bgm, track0, track1, track2, track3, track4;
    public static Sound click, check, clack, dealt, fold, gunshot, pileup, ring, shuffle, tillTick;
    public static Sound current;
    public static int musicOn = 1;
    public static int sfxOn = 1;
    public static int vibration;

    public Sound(String path, int index, int loops, boolean music, int n) {
        // #2
    }

    public Sound(String path, int loops, boolean music) {
        // #2
    }

    public static void play(Sound sound) {
        // #2
    }

    public static void playOnce(Sound sound) {
        // #2
    }

    public static void playMusic(Sound sound) {
        // #2
    }

    public static void stopAll() {
        // #2
    }

    public static Sound create(int id) {
        return null; // #2
    }

    public static void setVolume(int volume, boolean music) {
        // #2
    }

    public static int parsePercent(String factor) {
        return 0; // #2
    }

    public void setVolume(int volume) {
        // #2
    }
}

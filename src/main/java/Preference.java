/** The quick game's amount (option item 18), read where the quick game starts. */
public final class Preference {
    public static int mode;

    private Preference() {
    }
}

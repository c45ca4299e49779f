import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The poker table engine and the option helpers. #4 fills this in. */
public final class Game {
    // Match and table state
    public static Fighter[] players;
    public static Fighter player;
    public static int playerCount;
    public static int activeIndex;
    public static int firstActive;
    public static int turnIndex;
    public static int round;
    public static History board = new History();
    public static History historySource = new History();
    public static Wallet pot = new Wallet(0);
    public static int currentBet;
    public static int betAmount;
    public static int betsThisRound;
    public static int raiseCount;
    public static int betUnit;
    public static int blind;
    public static int allInRounds;
    public static long dealtNorm = 1;
    public static long takenNorm = 1;
    public static boolean scripted;
    public static int scriptStep;
    public static int scriptChoice;
    public static TextTable helpTexts;
    public static int handsPlayed;
    public static boolean fastMode;
    public static int layoutId;
    public static int phase;
    public static boolean matchOver;
    public static boolean playerWon;
    public static boolean paused;
    public static boolean fastForward;
    public static int menuChoice;
    public static Menu textEntry;
    public static boolean entryConfirmed;
    public static int chosenItem;
    public static byte level;
    public static int customLevel;
    public static boolean sideGameActive;
    public static boolean careerOption;
    public static boolean alwaysWin;
    public static boolean showAllHands;
    public static boolean showAiInfo;
    public static AnimatedImage backdropSprite;
    public static Image backdropImage;
    public static byte gameMode;
    public static boolean inProgress;
    public static boolean altText;
    public static int gamesPlayed;
    public static int handCount;
    public static int gameType;

    // Options
    public static int baseValue;
    public static int[] prices = new int[2];
    public static byte currentStyle;
    public static int displayFlags;
    public static int[] flagPresets = { 0x200f, 0x100a, 0 };
    public static byte difficulty;
    public static int bankroll;
    public static int speed;
    public static boolean autoPlay;
    public static int colorMode;
    public static int sortMode;
    public static int[] statValues = new int[7];

    private static final Random rng = new Random();

    private Game() {
    }

    public static int random(int n) {
        return n <= 0 ? 0 : (rng.nextInt() & 0x7fffffff) % n;
    }

    public static int nextActive(int from, int current) {
        return current; // #4
    }

    public static boolean isPotLimit() {
        return false; // #4
    }

    public static void announce(int kind, int amount) {
        // #4
    }

    public static void setPhase(int p) {
        phase = p; // #4
    }

    public static void update() {
        // #4
    }

    public static void resume() {
        // #4
    }

    public static char[] keyToChars(int keys) {
        return null; // #4
    }

    public static void handleChoice(int n) {
        // #11
    }

    public static void startMatch(boolean freshStart, byte[] roundData) {
        // #4
    }

    public static void configure(boolean a, boolean b) {
        // #4
    }

    public static void save(DataOutputStream out) {
        // #5
    }

    public static boolean load(DataInputStream in) {
        return false; // #5
    }

    public static char[] getStatusText() {
        return null; // #4
    }

    public static void paintBackground(Graphics g) {
        // #4
    }

    public static void paintOverlay(Graphics g) {
        // #4
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int color, int style, int anchor) {
        // #4
    }

    public static void drawText(Graphics g, char[] text, int x, int y, int color, int style, int anchor) {
        // #4
    }

    public static int startingStack(int seat) {
        return 0; // #4
    }

    public static int startingAvatar(int seat) {
        return 0; // #4
    }

    public static int toIndex(int index) {
        return index; // #9
    }

    public static int clampIndex(int amount) {
        return amount; // #9
    }

    public static char[] getLabel(int index) {
        return formatValue(toIndex(index)); // #9
    }

    public static void splitRange(int index, int[] range) {
        // #9
    }

    public static char[] getLabelPair(int a, int b) {
        return null; // #9
    }

    public static char[] formatValue(long value) {
        return TextTable.intToChars((int) value); // #4
    }

    public static char[] formatLabel(int code) {
        return null; // #7
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas. Its statics hold the screen size and the input state as key bits: digits
 * 0-9 are bits 0-9, '*' 0x400, '#' 0x800, UP 0x1000, DOWN 0x2000, LEFT 0x4000, RIGHT 0x8000,
 * FIRE 0x10000, left soft 0x20000, right soft 0x40000 and clear 0x100000. A press is latched by
 * the event thread and becomes visible to the next update; it stays pressed for that one frame.
 */
public final class Screen extends Canvas {
    public static final int KEY_STAR = 0x400;
    public static final int KEY_POUND = 0x800;
    public static final int KEY_UP = 0x1000;
    public static final int KEY_DOWN = 0x2000;
    public static final int KEY_LEFT = 0x4000;
    public static final int KEY_RIGHT = 0x8000;
    public static final int KEY_FIRE = 0x10000;
    public static final int KEY_SOFT_LEFT = 0x20000;
    public static final int KEY_SOFT_RIGHT = 0x40000;
    public static final int KEY_CLEAR = 0x100000;

    public static int width;
    public static int height;
    public static int originX;
    public static int originY;
    public static Screen canvas;
    public static Display display;
    public static String version;
    public static boolean silent;
    public static byte cursor = -1;
    public static boolean gameLinkEnabled;
    public static String gameUrl;
    public static char[] gameUrlText;

    private static int held;
    private static int latched;
    private static int pressed;
    private static int lastTapKey = -1;
    private static long lastTapTime;
    private static int tapCount;
    private static int lastTapCursor;
    private static final long TAP_MILLIS = 1000L;
    private static final String[] TAP_LETTERS = { " 0", ".,-!?1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };

    public Screen(MIDletMM midlet) {
        setFullScreenMode(true);
        canvas = this;
        display = Display.getDisplay(midlet);
        version = midlet.getAppProperty("MIDlet-Version");
        width = getWidth();
        height = getHeight();
        originX = width >> 1;
        originY = height >> 1;
    }

    /** Drops every key state, as a new game starts. */
    public void reset() {
        resetInput();
    }

    protected void paint(Graphics g) {
        GameController.paint(g, getWidth(), getHeight());
        // The frame is drawn: presses latched since the last frame become the next update's.
        synchronized (Screen.class) {
            pressed = latched;
            latched = 0;
        }
    }

    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        originX = w >> 1;
        originY = h >> 1;
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (Screen.class) {
            held |= bit;
            latched |= bit;
        }
    }

    protected void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (Screen.class) {
            held &= ~bit;
        }
    }

    /** Maps a key code to its bit: digits, '*' and '#' by code, soft and clear keys by their codes, the rest by game action. */
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return KEY_STAR;
            case Canvas.KEY_POUND:
                return KEY_POUND;
            case -6:
            case -21:
                return KEY_SOFT_LEFT;
            case -7:
            case -22:
                return KEY_SOFT_RIGHT;
            case -8:
                return KEY_CLEAR;
            default:
                break;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return KEY_UP;
            case DOWN:
                return KEY_DOWN;
            case LEFT:
                return KEY_LEFT;
            case RIGHT:
                return KEY_RIGHT;
            case FIRE:
                return KEY_FIRE;
            default:
                return 0;
        }
    }

    public static synchronized void clearKeys() {
        held = 0;
        latched = 0;
        pressed = 0;
    }

    public static synchronized void resetInput() {
        clearKeys();
        lastTapKey = -1;
        tapCount = 0;
    }

    public static synchronized boolean isKeyDown(int mask) {
        return ((held | pressed) & mask) != 0;
    }

    public static synchronized boolean wasPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static synchronized int pressedKeys() {
        return pressed;
    }

    public static synchronized void releaseKey(int mask) {
        held &= ~mask;
        latched &= ~mask;
        pressed &= ~mask;
    }

    /** Presses keys from code, as the scripted career hands do; they count in this frame. */
    public static synchronized void simulateKey(int bits) {
        pressed |= bits;
    }

    public static synchronized boolean hasInput() {
        return pressed != 0;
    }

    /** Starts multi-tap entry: the next digit key types into a new position. */
    public static synchronized void startTextInput() {
        lastTapKey = -1;
        tapCount = 0;
    }

    /**
     * Multi-tap entry into text at cursor: the same digit again within a second, with the cursor
     * where it typed, steps to the key's next letter in place; otherwise the cursor moves on and
     * the key's first letter is typed. The cursor stays inside text.
     */
    public static synchronized void typeInto(char[] text) {
        int digit = -1;
        int keys = held | pressed;
        for (int i = 0; i < 10; i++) {
            if ((keys & (1 << i)) != 0) {
                digit = i;
                break;
            }
        }
        if (digit < 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (digit == lastTapKey && now - lastTapTime < TAP_MILLIS && cursor == lastTapCursor) {
            tapCount++;
        } else {
            if (cursor + 1 >= text.length) {
                return;
            }
            cursor++;
            tapCount = 0;
        }
        String letters = TAP_LETTERS[digit];
        text[cursor] = letters.charAt(tapCount % letters.length());
        lastTapKey = digit;
        lastTapCursor = cursor;
        lastTapTime = now;
    }
}

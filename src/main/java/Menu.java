import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Menu screens, option items and in-game menus. #3 fills this in. */
public final class Menu {
    public static int[] values = new int[42];
    public static char[][] valueTexts = new char[42][];
    public static boolean[] unlocked = new boolean[42];
    public static int[][] templates = new int[64][4];
    public static int[][] styles = new int[8][];
    public static int focusIndex;
    public static int scrollIndex;
    public static int menuX;
    public static int menuY;
    public static int menuSpacing;
    public static int columnOffset;
    public static Fixed titleRatio = Fixed.parse("0.5");
    public static char[] modeTitle;
    public static Image[] iconImages;
    public static int highlightColor;
    public static AnimatedImage arrowSheet;

    public int id;
    public int selected;
    public int[] limits = new int[3];
    public boolean autoOpen;
    public Menu child;
    public boolean scrolls;
    public int contentWidth;
    public int contentHeight;
    private Menu parent;

    public static Menu create(TextTable texts, int id, int[] template, Menu parent) {
        Menu menu = new Menu(); // #3
        menu.id = id;
        menu.parent = parent;
        return menu;
    }

    public static Menu createFromLines(char[][] lines, Menu parent, int n) {
        Menu menu = new Menu(); // #3
        menu.parent = parent;
        return menu;
    }

    public static void pollInput() {
        // #3
    }

    public static void setFocus(byte focus) {
        // #3
    }

    public static void setCurrent(Menu menu) {
        // #3
    }

    public static void drawBackdrop(Graphics g) {
        // #3
    }

    public static boolean setClip(Graphics g) {
        return true; // #3
    }

    public static void drawTitle(Graphics g, char[] title, int x, int y, int anchor) {
        // #3
    }

    public boolean handle(int upMask, int downMask, int keys) {
        return false; // #3
    }

    public int getAction() {
        return 0; // #3
    }

    public boolean isTerminal() {
        return false; // #3
    }

    public void updateValue(GlyphFont font, char[] label) {
        // #3
    }

    public Menu getParent() {
        return parent;
    }

    public int drawItems(Graphics g, GlyphFont font, int x, int y, int spacing, boolean settingsMode) {
        return y; // #3
    }

    public void paint(Graphics g, GlyphFont font, int x, int y, int anchor) {
        // #3
    }

    public void setText(int i, char[] chars) {
        // #3
    }
}

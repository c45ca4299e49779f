import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screens, option items and in-game menus. A template is
 * {flags, title text, max, default, min, item...}: an item is a text id (its action) or
 * 0x1000 | screen id (a link, labelled with that screen's title). Option item screens (ids below
 * 42) keep their value in values[id] and its label in valueTexts[id].
 */
public final class Menu {
    /** Items are actions. */
    static final int ACTIONS = 0x1000;
    /** Items are the labels of the values 0..n-1; selecting one stores it (terminal). */
    static final int CHOICES = 0x2000;
    /** One value stepped between min and max by GameController.updateOptionValue (terminal). */
    static final int STEPPER = 0x0800;
    /** The list sits at the bottom of the screen, under a text GameController draws. */
    static final int LOW = 0x0400;
    static final int HAS_DEFAULT = 0x4000;
    /** Title id that shows modeTitle. */
    static final int MODE = -2;

    public static int[] values = new int[42];
    public static char[][] valueTexts = new char[42][];
    public static boolean[] unlocked = new boolean[42];
    public static int[][] templates = new int[48][];
    public static int[][] inGameMenus = new int[5][];
    /** Frame counter of the blinking scroll arrows; -1 stops them blinking. */
    public static int focusIndex = -1;
    /** First visible row of the current menu; -1 scrolls it to its selection. */
    public static int scrollIndex = -1;
    public static int menuX;
    public static int menuY;
    public static int menuSpacing = 4;
    public static int columnOffset;
    public static Fixed titleRatio = Fixed.parse("0.05");
    public static char[] modeTitle;
    public static Image[] iconImages;
    public static int highlightColor = 0x2060a0;
    /** Frames 0 up, 1 down, 2 left, 3 right. */
    public static AnimatedImage arrowSheet;
    private static Menu current;

    public int id;
    public int selected;
    /** {item count, max, min}. */
    public int[] limits = new int[3];
    public boolean autoOpen;
    /** The screen drawn behind this one (its parent); null on a root screen. */
    public Menu child;
    /** An option item screen: a value panel over its parent. */
    public boolean scrolls;
    public int contentWidth;
    public int contentHeight;
    private Menu parent;
    private int flags;
    private int titleId;
    private char[] title;
    private int[] actions;
    private char[][] labels;
    private char[] valueLabel;
    private int top;

    public static Menu create(TextTable texts, int id, int[] template, Menu parent) {
        Menu menu = new Menu();
        menu.id = id;
        menu.parent = parent;
        menu.flags = template[0];
        menu.titleId = template[1];
        if (template[1] >= 0) {
            menu.title = texts.getText(template[1]);
        }
        int count = template.length - 5;
        menu.actions = new int[count];
        menu.labels = new char[count][];
        for (int i = 0; i < count; i++) {
            int action = menu.actions[i] = template[i + 5];
            if ((action & 0x1000) != 0) {
                int link = action & 0xfff;
                menu.labels[i] = texts.getText(templates[link][1]);
                if (link < 42) {
                    valueTexts[link] = valueLabel(texts, link, value(link));
                }
            } else {
                menu.labels[i] = texts.getText(action);
            }
        }
        menu.limits[0] = count;
        if ((menu.flags & STEPPER) != 0) {
            menu.limits[1] = template[2];
            menu.limits[2] = template[4];
            menu.autoOpen = true;
        } else {
            menu.limits[1] = count - 1;
        }
        if ((menu.flags & CHOICES) != 0) {
            // Volume screen 1 shows the volume of item 2.
            menu.selected = value(id == 1 ? 2 : id);
            if (menu.selected >= count) {
                menu.selected = count - 1;
            }
        } else {
            menu.selected = template[3];
        }
        if (parent != null) {
            menu.child = parent;
            menu.scrolls = (menu.flags & (CHOICES | STEPPER)) != 0;
        }
        if ((menu.flags & CHOICES) != 0) {
            GlyphFont font = GameController.fontBody;
            for (int i = 0; i < count; i++) {
                int w = font.measureWidth(menu.labels[i], 0, menu.labels[i].length);
                if (w > menu.contentWidth) {
                    menu.contentWidth = w;
                }
            }
            menu.contentWidth += 8;
            menu.contentHeight = count * (font.getLineHeight() + menuSpacing) + 4;
        }
        scrollIndex = -1;
        setCurrent(menu);
        return menu;
    }

    /** n = 1: an action menu of the lines; n = 0: one text line that setText fills. */
    public static Menu createFromLines(char[][] lines, Menu parent, int n) {
        Menu menu = new Menu();
        menu.parent = parent;
        menu.flags = ACTIONS;
        menu.labels = (n == 1) ? lines : new char[1][];
        menu.actions = new int[menu.labels.length];
        menu.limits[0] = menu.labels.length;
        menu.limits[1] = menu.labels.length - 1;
        return menu;
    }

    /** The stored value of option item id, or its template default when never set. */
    private static int value(int id) {
        return values[id] < 0 ? templates[id][3] : values[id];
    }

    private static char[] valueLabel(TextTable texts, int id, int value) {
        int[] template = templates[id];
        if ((template[0] & CHOICES) != 0) {
            return texts.getText(template[5 + value]);
        }
        return GameController.formatOption(id, value, false, false);
    }

    public static void pollInput() {
        if (focusIndex >= 0) {
            focusIndex++;
        }
    }

    public static void setFocus(byte focus) {
        focusIndex = focus;
    }

    /** Makes menu the current one; with scrollIndex -1 its selection becomes the first row. */
    public static void setCurrent(Menu menu) {
        current = menu;
        if (menu != null) {
            if (scrollIndex < 0) {
                scrollIndex = menu.selected;
            }
            menu.top = scrollIndex;
        }
    }

    public static void drawBackdrop(Graphics g) {
        g.setColor(0x003818);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.setColor(0x006030);
        g.drawRect(1, 1, Screen.width - 3, Screen.height - 3);
    }

    /** Lays the menus out for the screen size, clips to the screen and draws the backdrop. */
    public static boolean setClip(Graphics g) {
        menuX = Screen.width / 20;
        menuY = Screen.height / 5;
        columnOffset = Screen.width / 40;
        g.setClip(0, 0, Screen.width, Screen.height);
        drawBackdrop(g);
        return Screen.width > 0 && Screen.height > 0;
    }

    public static void drawTitle(Graphics g, char[] title, int x, int y, int anchor) {
        if (title != null) {
            GameController.fontBody.drawChars(g, title, x, y, anchor);
            g.setColor(highlightColor);
            g.drawLine(x, y + GameController.fontBody.getLineHeight(), Screen.width - x, y + GameController.fontBody.getLineHeight());
        }
    }

    /** Moves the selection, wrapping at both ends; false when the keys are not a move. */
    public boolean handle(int upMask, int downMask, int keys) {
        int count = limits[0];
        if (count == 0) {
            return false;
        }
        if ((keys & upMask) != 0) {
            selected = (selected + count - 1) % count;
            return true;
        }
        if ((keys & downMask) != 0) {
            selected = (selected + 1) % count;
            return true;
        }
        return false;
    }

    public int getAction() {
        return limits[0] > 0 ? actions[selected] : 0;
    }

    /** True for an option item screen; a choice list stores its selection as the value. */
    public boolean isTerminal() {
        if ((flags & CHOICES) != 0 && id < 42) {
            values[id] = selected;
            valueTexts[id] = labels[selected];
            return true;
        }
        return (flags & STEPPER) != 0;
    }

    public void updateValue(GlyphFont font, char[] label) {
        valueLabel = label;
        int arrow = arrowSheet == null ? 0 : arrowSheet.getFrameWidth(2) + 2;
        contentWidth = (label == null ? 0 : font.measureWidth(label, 0, label.length)) + 2 * arrow + 8;
        contentHeight = font.getLineHeight() + 4;
    }

    public Menu getParent() {
        return parent;
    }

    /**
     * Draws the title and the visible rows from y, or with settingsMode the value panel at x, y.
     * Returns the y under the last row drawn.
     */
    public int drawItems(Graphics g, GlyphFont font, int x, int y, int spacing, boolean settingsMode) {
        int lineHeight = font.getLineHeight();
        int rowHeight = lineHeight + spacing;
        if (settingsMode) {
            g.setColor(0);
            g.fillRect(x, y, contentWidth, contentHeight);
            g.setColor(highlightColor);
            g.drawRect(x, y, contentWidth - 1, contentHeight - 1);
            if ((flags & STEPPER) != 0) {
                if (arrowSheet != null) {
                    arrowSheet.drawFrame(g, 2, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
                    arrowSheet.drawFrame(g, 3, x + contentWidth - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
                }
                if (valueLabel != null) {
                    font.drawChars(g, valueLabel, x + (contentWidth >> 1), y + 2, Graphics.TOP | Graphics.HCENTER);
                }
                return y + contentHeight;
            }
            x += 4;
            y += 2;
        } else {
            int titleX = Fixed.multiply(titleRatio, Fixed.fromInt(Screen.width)).toInt();
            int titleY = Screen.height / 20;
            drawTitle(g, titleId == MODE ? modeTitle : title, titleX, titleY, Graphics.TOP | Graphics.LEFT);
            if ((id == 23 || id == 24) && iconImages != null && selected < iconImages.length) {
                g.drawImage(iconImages[selected], Screen.width - titleX, titleY, Graphics.TOP | Graphics.RIGHT);
            }
        }
        int count = limits[0];
        int bottom = Screen.height - 16;
        int rows = (bottom - y) / rowHeight;
        if ((flags & LOW) != 0 && !settingsMode && count < rows) {
            y = bottom - count * rowHeight;
        }
        if (settingsMode || rows > count) {
            rows = count;
        }
        if (selected < top) {
            top = selected;
        } else if (selected >= top + rows) {
            top = selected - rows + 1;
        }
        if (top > count - rows) {
            top = count - rows;
        }
        if (top < 0) {
            top = 0;
        }
        if (this == current) {
            scrollIndex = top;
        }
        int width = settingsMode ? contentWidth - 8 : Screen.width - 2 * x;
        int valueX = (Screen.width >> 1) + columnOffset;
        int rowY = y;
        for (int i = top; i < top + rows; i++) {
            if (i == selected) {
                g.setColor(highlightColor);
                g.fillRect(x - 2, rowY, width + 4, lineHeight);
            }
            if (labels[i] != null) {
                font.drawChars(g, labels[i], x, rowY, Graphics.TOP | Graphics.LEFT);
            }
            int link = actions[i] & 0xfff;
            if ((actions[i] & 0x1000) != 0 && link < 42 && valueTexts[link] != null && !settingsMode) {
                font.drawChars(g, valueTexts[link], valueX, rowY, Graphics.TOP | Graphics.LEFT);
            }
            rowY += rowHeight;
        }
        if (rows < count && arrowSheet != null && (focusIndex < 0 || (focusIndex & 8) == 0)) {
            int arrowX = x + width;
            if (top > 0) {
                arrowSheet.drawFrame(g, 0, arrowX, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
            if (top + rows < count) {
                arrowSheet.drawFrame(g, 1, arrowX, rowY, Graphics.TOP | Graphics.RIGHT);
            }
        }
        return rowY;
    }

    /** Draws an in-game menu as one row anchored at x, y; only the selection when all do not fit. */
    public void paint(Graphics g, GlyphFont font, int x, int y, int anchor) {
        int count = labels.length;
        int gap = 8;
        int total = 0;
        for (int i = 0; i < count; i++) {
            if (labels[i] != null) {
                total += font.measureWidth(labels[i], 0, labels[i].length) + gap;
            }
        }
        boolean all = total <= Screen.width;
        int left = x;
        if (!all) {
            left = 0;
            total = Screen.width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            left = x - (total >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            left = x - total;
        }
        g.setColor(0);
        g.fillRect(left, y, total, font.getLineHeight());
        for (int i = 0; i < count; i++) {
            if (labels[i] == null || (!all && i != selected)) {
                continue;
            }
            int w = font.measureWidth(labels[i], 0, labels[i].length);
            if (!all) {
                left = (Screen.width - w) >> 1;
                if (arrowSheet != null) {
                    arrowSheet.drawFrame(g, 2, 2, y, Graphics.TOP | Graphics.LEFT);
                    arrowSheet.drawFrame(g, 3, Screen.width - 2, y, Graphics.TOP | Graphics.RIGHT);
                }
            }
            if (i == selected && count > 1) {
                g.setColor(highlightColor);
                g.fillRect(left, y, w + gap, font.getLineHeight());
            }
            font.drawChars(g, labels[i], left + (gap >> 1), y, Graphics.TOP | Graphics.LEFT);
            left += w + gap;
        }
    }

    public void setText(int i, char[] chars) {
        labels[i] = chars;
    }

    static {
        for (int i = 0; i < 42; i++) {
            values[i] = -1;
        }
        int c = CHOICES | HAS_DEFAULT;
        int s = STEPPER | HAS_DEFAULT;
        // Start-up lists: languages, volume, career choice (under text 151)
        templates[0] = new int[] { c, 114, 0, 0, 0, 130, 131, 132, 133, 134 };
        templates[1] = new int[] { c, 115, 0, 2, 0, 135, 136, 137, 138 };
        templates[8] = new int[] { c | LOW, -1, 0, 0, 0, 168, 169 };
        // Option items 2-7: volume, music, sound effects, chatter, card colours, sorting
        templates[2] = new int[] { c, 115, 0, 2, 0, 135, 136, 137, 138 };
        templates[3] = new int[] { c, 116, 0, 1, 0, 135, 139 };
        templates[4] = new int[] { c, 117, 0, 1, 0, 135, 139 };
        templates[5] = new int[] { c, 118, 0, 2, 0, 140, 135, 139 };
        templates[6] = new int[] { c, 119, 0, 0, 0, 141, 142, 143 };
        templates[7] = new int[] { c, 120, 0, 1, 0, 144, 145, 146, 147 };
        // Tournament items 9-16: chips, blinds, hints, betting, fast play, difficulty, game, auto play
        templates[9] = new int[] { s, 148, 59, 42, 1 };
        templates[10] = new int[] { s, 149, 9, 2, 0 };
        templates[11] = new int[] { c, 150, 0, 0, 0, 152, 153, 135 };
        templates[12] = new int[] { c, 154, 0, 0, 0, 155, 156, 157 };
        templates[13] = new int[] { c, 160, 0, 1, 0, 139, 135 };
        templates[14] = new int[] { s, 161, 5, 3, 1 };
        templates[15] = new int[] { c, 162, 0, 0, 0, 100, 101, 102, 103, 104, 105, 106 };
        templates[16] = new int[] { c, 163, 0, 0, 0, 135, 139 };
        // Quick game items 17-21: game, chips, auto play, hints, speed; 22 avatar
        templates[17] = new int[] { c, 162, 0, 0, 0, 100, 101, 102, 103, 104, 105, 106 };
        templates[18] = new int[] { s, 148, 59, 41, 1 };
        templates[19] = new int[] { c, 163, 0, 0, 0, 135, 139 };
        templates[20] = new int[] { c, 150, 0, 0, 0, 152, 153, 135 };
        templates[21] = new int[] { s, 164, 5, 3, 1 };
        templates[22] = new int[] { c, 165, 0, 0, 0, 166, 167 };
        // Main menus (23 with the game link), pause menus (27 while a game is in progress)
        templates[23] = new int[] { ACTIONS, 121, 0, 0, 0, 0x102a, 0x102c, 0x102d, 0x102e, 96, 97, 98 };
        templates[24] = new int[] { ACTIONS, 121, 0, 0, 0, 0x102a, 0x102c, 0x102d, 0x102e, 96, 98 };
        templates[26] = new int[] { ACTIONS, 123, 0, 0, 0, 109, 0x102c, 0x102d, 57 };
        templates[27] = new int[] { ACTIONS, 123, 0, 0, 0, 109, 0x102c, 0x102d, 113 };
        // Saved game found (30 quick game, 41 the others): continue or start anew
        templates[30] = new int[] { ACTIONS, MODE, 0, 0, 0, 109, 110 };
        templates[41] = new int[] { ACTIONS, MODE, 0, 0, 0, 109, 110 };
        // Player (31), quick game setup (32), tournament setup (35)
        templates[31] = new int[] { ACTIONS, 170, 0, 0, 0, 223, 0x1016, 224 };
        templates[32] = new int[] { ACTIONS, 158, 0, 0, 0, 0x1011, 0x1012, 0x1013, 0x1014, 0x1015, 224 };
        templates[35] = new int[] { ACTIONS, 176, 0, 0, 0, 0x1009, 0x100a, 0x100b, 0x100c, 0x100d, 0x100e, 0x100f, 0x1010, 224 };
        // Sub-screens: play, side games, options, help, statistics, game types
        templates[42] = new int[] { ACTIONS, 124, 0, 0, 0, 158, 176, 175, 205, 0x102b };
        templates[43] = new int[] { ACTIONS, 125, 0, 0, 0, 215, 216, 217, 218, 219, 220, 221 };
        templates[44] = new int[] { ACTIONS, 126, 0, 0, 0, 0x1002, 0x1003, 0x1004, 0x1005, 0x1006, 0x1007, 122 };
        templates[45] = new int[] { ACTIONS, 127, 0, 0, 0, 208, 210, 211, 0x102f, 222, 213 };
        templates[46] = new int[] { ACTIONS, 128, 0, 0, 0, 441, 442 };
        templates[47] = new int[] { ACTIONS, 129, 0, 0, 0, 100, 101, 102, 103, 104, 105, 106 };
        // In-game menus: 2 a cutscene offer (1 accepts), 3 a yes/no choice (1 is yes),
        // 4 a side-game offer (0 accepts)
        inGameMenus[2] = new int[] { ACTIONS, -1, 0, 0, 0, 168, 169 };
        inGameMenus[3] = new int[] { ACTIONS, -1, 0, 0, 0, 168, 169 };
        inGameMenus[4] = new int[] { ACTIONS, -1, 0, 0, 0, 169, 168 };
    }
}

/*
 * Drives the help, hand-board, statistics and credits screens with emulator key presses and reads
 * GameController's private statics by reflection. It checks wrapped column widths, scroll limits,
 * board heights and labels, and the statistics and credits text. The emulator is started once for
 * the class. Each test opens its screen through open, which first returns to the top of screen 24
 * from wherever the previous test stopped and then follows a path of menu choices. scroll holds a
 * key until scrollY stops moving and reports where it stopped.
 */
import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

/** Help pages, hand boards, statistics and credits, opened from the main menu as a user does. */
public class InfoScreensTest {
    /**
     * MIDP key codes, as Emulator.press takes them.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    static Object get(String name) throws Exception {
        return Emulator.get(GameController.class, name);
    }

    static int num(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    /**
     * Each argument is a number of DOWN presses followed by one FIRE, so open(2, 3, 4) picks item
     * 2, then item 3 of the menu it opens, then item 4. The first loop FIREs until state 4 is
     * reached. The second presses -7 away from other screens, or UP on screen 24, until its first
     * item is selected. Both loops give up after ten presses without failing, and open() with no
     * arguments only does this return.
     */
    static void open(int... downs) throws Exception {
        for (int i = 0; i < 10 && GameController.getState() != 4; i++) {
            Emulator.press(FIRE);
        }
        for (int i = 0; i < 10 && (Emulator.screen().id != 24 || Emulator.screen().selected != 0); i++) {
            Emulator.press(Emulator.screen().id != 24 ? -7 : UP);
        }
        for (int n : downs) {
            for (int i = 0; i < n; i++) {
                Emulator.press(DOWN);
            }
            Emulator.press(FIRE);
        }
    }

    /** Where scrollY stops under key. */
    static int scroll(int key) throws Exception {
        // Returns the scrollY read just before the press that no longer moved it, which is the
        // limit in that direction; the loop stops after at most 301 presses.
        int y;
        int i = 0;
        do {
            y = num("scrollY");
            Emulator.press(key);
        } while (num("scrollY") != y && i++ < 300);
        return y;
    }

    @Test
    public void rulesColumnsWrapInsideTheScreenAndScroll() throws Exception {
        open(2, 0);
        char[][] columns = (char[][]) get("columns");
        int[] x = (int[]) get("columnX");
        GlyphFont font = GameController.fontBody;
        for (int c = 0; c < 2; c++) {
            // k runs up to the length inclusive, so the last line, which has no trailing newline,
            // is measured too; start then moves past each newline.
            for (int k = 0, start = 0; k <= columns[c].length; k++) {
                if (k == columns[c].length || columns[c][k] == '\n') {
                    int right = x[c] + font.measureWidth(columns[c], start, k);
                    assertTrue("column " + c + " ends at " + right, right < (c == 0 ? x[1] : Screen.width));
                    start = k + 1;
                }
            }
        }
        // The scroll position on opening is the top limit. At the bottom, the text must end inside
        // that same margin but less than one line height above it, so scrolling stops no more than
        // one line early.
        int limit = num("scrollY");
        int bottom = scroll(DOWN) + font.measureHeight(columns[0], 0, columns[0].length);
        assertTrue(bottom <= Screen.height - limit && bottom > Screen.height - limit - font.getLineHeight());
        assertEquals(limit, scroll(UP));
        Emulator.press(-6);
        Emulator.awaitState(4);
    }

    @Test
    public void gameTypePageHeadsSixValues() throws Exception {
        // Set before the page is built, so the hole-cards value shown is known to be 4.
        Game.holeCardCounts[4] = 4;
        open(2, 3, 4);
        String page = new String(((char[][]) get("columns"))[0]).replace('\n', '/');
        assertEquals("HOLE CARDS/4/ /WILD CARDS/NONE/ /ACES/HIGH/ /BETTING/NO LIMIT/ /WINNER/HIGHEST HAND/ /DISCARD/NONE", page);
    }

    @Test
    public void handBoardScrollsToItsEndAndBackToTheHelpMenu() throws Exception {
        open(2, 1);
        assertEquals(12, GameController.getState());
        int limit = num("scrollY");
        int end = scroll(DOWN);
        // Scrolled to its end, the board sits above its opening position, and its whole content
        // height fits above the bottom margin.
        assertTrue(end < limit && end + num("contentHeight") <= Screen.height - limit);
        assertEquals(limit, scroll(UP));
        Emulator.press(FIRE);
        assertEquals(45, Emulator.screen().id);
        // The lowball board labels only its first two rows and the last.
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        char[][] labels = (char[][]) get("currentLabels");
        // The expected height is twelve card rows, plus the text height and one extra line for
        // each labelled row.
        int expected = 12 * Card.cardHeight();
        for (int i = 0; i < 12; i++) {
            assertEquals("row " + i, i < 2 || i == 11, labels[i] != null);
            if (labels[i] != null) {
                expected += GameController.fontBody.measureHeight(labels[i], 0, labels[i].length) + GameController.fontBody.getLineHeight();
            }
        }
        assertEquals(expected, num("contentHeight"));
    }

    @Test
    public void statisticsShowText12WithoutAPlayerAndZerosForAFreshOne() throws Exception {
        open();
        // With no player, the first statistics page shows only the no-statistics text, and the
        // figures column is empty.
        Game.player = null;
        open(3, 0);
        char[][] columns = (char[][]) get("columns");
        assertEquals("NO STATISTICS YET. PLAY A GAME FIRST.", new String(columns[0]).replace('\n', ' '));
        assertEquals(0, columns[1].length);
        open(3, 0);
        String figures = new String(((char[][]) get("columns"))[1]);
        // The figures begin with the player's name, then counts and percentages that are all zero,
        // separated by blank lines.
        assertTrue(figures, figures.startsWith(GameController.playerName + " \n \n0 \n \n0% \n \n0% \n \n0% \n \n0% \n \n0% \n \n0 \n \n0"));
        open(3, 1);
        assertEquals(12, GameController.getState());
        assertNull(((Card[][]) get("currentTemplates"))[0][0]);
        // With no best hand recorded, the first template row is empty and the board is five card
        // heights tall.
        assertEquals(5 * Card.cardHeight(), num("contentHeight"));
        // a best hand: its five cards in a row, labelled with its hand's name
        Emulator.press(FIRE);
        History best = HistoryTest.cards("AS KS QS JS TS 2D 3C");
        best.refresh();
        Game.player.bestHands[0] = best;
        open(3, 1);
        // Rank 12 is the ace in HistoryTest's rank string, the first card of this royal flush.
        assertEquals(12, ((Card[][]) get("currentTemplates"))[0][0].rank);
        assertEquals("ROYAL FLUSH", new String(((char[][]) get("currentLabels"))[0]));
    }

    @Test
    public void creditsShowTheVersionAndEndEarlyOnBack() throws Exception {
        Screen.version = "1.0.0";
        open(4);
        Emulator.awaitState(10);
        assertTrue(new String((char[]) get("cachedText")).indexOf("VERSION\n\n\n1.0.0\n") > 0);
        // After twenty frames the scrolling text has moved up into the screen; backing out early
        // leaves part of it still below the top.
        Emulator.awaitFrames(20);
        assertTrue(num("textY") < Screen.height);
        Emulator.press(-7);
        Emulator.awaitState(4);
        assertTrue(num("textY") + num("textHeight") > 0);
        assertEquals(24, Emulator.screen().id);
    }
}

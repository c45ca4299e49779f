/*
 * Drives GameController's menus through the emulator's canvas with raw key codes and checks screen
 * ids, selections and option values. startGame runs the headless emulator on MIDletMM with
 * in-memory record stores on a separate thread, then waits for state 9, and all tests share that
 * one running game. The first test walks from the opening screens to the main menu and into the
 * options, turning one value off. The other two tests build Menu objects straight from
 * Menu.templates and call handle and getAction without any key presses.
 */
import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

/** Menu screens as GameController drives them, under the emulator (no JAD: no game link). */
public class MenuTest {
    /**
     * Codes given to keyPressed and keyReleased; KEY5 is the character code of '5'.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -7, KEY5 = 53;

    @BeforeClass
    public static void startGame() throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MIDletMM" });
            }
        });
        // As a daemon thread, the emulator does not keep the JVM running once the tests finish.
        t.setDaemon(true);
        t.start();
        waitState(9);
    }

    private static void waitState(int s) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about 10 s; the assert then reports the
        // expected and actual state on a timeout.
        for (int i = 0; i < 200 && GameController.state != s; i++) {
            Thread.sleep(50);
        }
        assertEquals(s, GameController.state);
    }

    private static void press(int code) throws InterruptedException {
        Screen.canvas.keyPressed(code);
        // The key is held for 60 ms and the press then waits 200 ms, so the game handles it before
        // the next key or assertion.
        Thread.sleep(60);
        Screen.canvas.keyReleased(code);
        Thread.sleep(200);
    }

    private static Menu screen() throws Exception {
        return Emulator.screen();
    }

    @Test
    public void startThroughOptionsKeepsChosenValue() throws Exception {
        assertEquals(0, screen().id);
        // BACK on screen 0 leaves the state at 9, and FIRE moves on to state 8.
        press(BACK);
        assertEquals(9, GameController.state);
        press(FIRE);
        waitState(8);
        // Screen 1 opens on row 2; DOWN then FIRE stores row 3 in Menu.values[2] and reaches state
        // 7.
        assertEquals(1, screen().id);
        assertEquals(2, screen().selected);
        press(DOWN);
        press(FIRE);
        waitState(7);
        assertEquals(3, Menu.values[2]);
        press(KEY5);
        waitState(4);
        assertEquals(24, screen().id);
        // From screen 24, UP lands on action 98; two DOWNs and FIRE then open screen 44, which is
        // kept to check that the same object is returned to.
        press(UP);
        assertEquals(98, screen().getAction());
        press(DOWN);
        press(DOWN);
        press(FIRE);
        Menu options = screen();
        assertEquals(44, options.id);
        // Two more DOWNs and FIRE open screen 4, a scrolling list whose selection starts at 1;
        // DOWN then FIRE stores 0, sets Sound.sfxOn to 0 and the value text to OFF.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(4, screen().id);
        assertTrue(screen().scrolls);
        assertEquals(1, screen().selected);
        press(DOWN);
        press(FIRE);
        assertSame(options, screen());
        assertEquals(0, Menu.values[4]);
        assertEquals(0, Sound.sfxOn);
        assertEquals("OFF", new String(Menu.valueTexts[4]));
        // After reopening, the selection is 0, following the stored value; two BACKs return to
        // screen 24.
        press(FIRE);
        assertEquals(0, screen().selected);
        press(BACK);
        press(BACK);
        assertEquals(24, screen().id);
    }

    @Test
    public void listWrapsAtBothEnds() {
        // A stand-alone list from template 43 with no parent: two key values are accepted and move
        // the action to 221 and then 215, a third value is refused, and no child screen is opened.
        Menu sides = Menu.create(GameController.textTable, 43, Menu.templates[43], null);
        assertTrue(sides.handle(0x1004, 0x2100, 0x1000));
        assertEquals(221, sides.getAction());
        assertTrue(sides.handle(0x1004, 0x2100, 0x2000));
        assertEquals(215, sides.getAction());
        assertFalse(sides.handle(0x1004, 0x2100, 0x10000));
        assertNull(sides.child);
    }

    @Test
    public void stepperLeavesKeysToTheOptionValue() {
        Menu setup = Menu.create(GameController.textTable, 35, Menu.templates[35], null);
        setup.selected = 5;
        // Row 5 of template 35 yields 14 with bit 0x1000 set, and 14 is the template built next
        // with setup as its parent.
        assertEquals(0x1000 | 14, setup.getAction());
        Menu level = Menu.create(GameController.textTable, 14, Menu.templates[14], setup);
        assertTrue(level.autoOpen);
        // The stepper opens by itself and refuses the key value that the list above accepted; its
        // limits hold 5 at index 1 and 1 at index 2.
        assertFalse(level.handle(0x1004, 0x2100, 0x1000));
        assertEquals(5, level.limits[1]);
        assertEquals(1, level.limits[2]);
        assertTrue(level.isTerminal());
        assertSame(setup, level.getParent());
    }
}

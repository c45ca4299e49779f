/*
 * Drives the options screen from the main menu through Emulator helpers and reads the Sound, Game
 * and Menu statics that the choices set. restart imitates a new launch by clearing Menu.values and
 * sending the controller back to state 3, so settings can only come back through the SETTINGS
 * record. The tests share one emulator, and each one leaves the game at the main menu for the
 * next. The reset test seeds every store in STORES and checks both the backed-out and the
 * confirmed paths.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Options 44 from the main menu: settings take effect and survive a restart; reset all data. */
public class OptionsTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -7;
    /**
     * Record stores that a confirmed reset must remove; the reset test writes one record into each
     * first so there is something to delete.
     */
    private static final String[] STORES = { "USER_STATS", "SETTINGS", "CAREER", "GAME_QUICK", "GAME_TOURN",
        "GAME_CAREER", "GAME_TOURN_PM" };

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    /** Moves the current list to action with key, then selects it. */
    private static void choose(int action, int key) throws Exception {
        // At most 8 key presses, so a target further away fails the assert instead of looping; the
        // assert also catches a list whose actions never include the target.
        for (int i = 0; i < 8 && Emulator.screen().getAction() != action; i++) {
            Emulator.press(key);
        }
        assertEquals(action, Emulator.screen().getAction());
        Emulator.press(FIRE);
    }

    /** Runs the start-up again from state 3 (statics as a new launch has them) up to state 9. */
    private static void restart() throws Exception {
        for (int i = 0; i < 42; i++) {
            // Only the first 42 values are cleared; any value that still reads -1 afterwards was
            // not restored by the start-up.
            Menu.values[i] = -1;
        }
        GameController.setNextState((byte) 3);
        // A few frames let the controller take up state 3 before waiting for 9, so the wait does
        // not return at once on a stale state.
        Emulator.awaitFrames(3);
        Emulator.awaitState(9);
    }

    private static Object effect() throws Exception {
        // effect is private to Sound; the test compares it with Sound.click or null.
        Field f = Sound.class.getDeclaredField("effect");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void optionsTakeEffectAndComeBackAfterRestart() throws Exception {
        // Each call steps down to an action and fires it; after the entry 135 choice sfxOn is
        // already 0, yet effect is still the click.
        choose(0x102c, DOWN);
        choose(0x1004, DOWN);
        choose(139, DOWN);
        choose(0x1004, DOWN);
        choose(135, DOWN);
        assertSame("effects still on: the select clicks", Sound.click, effect());
        assertEquals(0, Sound.sfxOn);
        // After the 0x1006 item and entry 142, effect is null and Game.colorMode is 1, and BACK
        // returns to screen 24.
        choose(0x1006, DOWN);
        choose(142, DOWN);
        assertNull("effects off: the select is silent", effect());
        assertEquals(1, Game.colorMode);
        Emulator.press(BACK);
        assertEquals(24, Emulator.screen().id);

        // After the restart, sfxOn, colorMode and the value texts for items 4 and 6 must match
        // what was chosen before.
        restart();
        Emulator.toMainMenu();
        assertEquals(0, Sound.sfxOn);
        assertEquals(1, Game.colorMode);
        choose(0x102c, DOWN);
        assertEquals("OFF", new String(Menu.valueTexts[4]));
        assertEquals("FOUR COLOURS", new String(Menu.valueTexts[6]));
        Emulator.press(BACK);
    }

    @Test
    public void resetBacksOutOnceThenDeletesAllData() throws Exception {
        for (int i = 0; i < STORES.length; i++) {
            Storage.writeRecord(STORES[i], 1, new byte[] { 1 });
        }
        choose(0x102c, DOWN);
        // Action 122 is reached with UP and leads to state 11; BACK returns to state 4 and leaves
        // every store in place.
        choose(122, UP);
        assertEquals(11, GameController.getState());
        Emulator.press(BACK);
        Emulator.awaitState(4);
        for (int i = 0; i < STORES.length; i++) {
            assertTrue(STORES[i], Storage.exists(STORES[i]));
        }
        choose(0x102c, DOWN);
        choose(122, UP);
        // Kept to check with assertNotSame that the confirmed reset builds a new player.
        Fighter player = Game.player;
        Emulator.press(FIRE);
        Emulator.awaitState(4);
        for (int i = 0; i < STORES.length; i++) {
            assertFalse(STORES[i], Storage.exists(STORES[i]));
        }
        assertNotSame(player, Game.player);
    }

    @Test
    public void missingOrShortSettingsRecordGivesDefaults() throws Exception {
        Storage.delete("SETTINGS");
        // Non-default statics prove that the restart itself restores defaults when no record
        // exists, and that it writes no record.
        Sound.sfxOn = 0;
        Game.colorMode = 2;
        Game.sortMode = 4;
        restart();
        assertFalse(Storage.exists("SETTINGS"));
        assertEquals(1, Menu.values[4]);
        assertEquals(1, Sound.sfxOn);
        assertEquals(0, Game.colorMode);
        assertEquals(0, Game.chatterMode);
        assertEquals(1, Game.sortMode);
        // No name, tutorial done, no bonus, items 0-4 (effects off), then the record ends.
        Storage.writeRecord("SETTINGS", 1, new byte[] { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 0 });
        // This 23-byte record ends early, so loading deletes it, yet values already read from it,
        // such as values[4] and sfxOn, stay 0.
        restart();
        assertFalse("a short record is deleted", Storage.exists("SETTINGS"));
        assertEquals(0, Menu.values[4]);
        assertEquals("the fields read before the end keep their values", 0, Sound.sfxOn);
        assertEquals(0, Menu.values[6]);
        // Returns to the main menu for whichever test runs next.
        Emulator.toMainMenu();
    }
}

/*
 * Walks the first quick game's setup screens, with NAME_ASCENDING order running a_ to e_ in
 * sequence, each test picking up where the previous one stopped. openQuickGame goes through states
 * 9, 8, 7 and 4, then fires twice to reach state 14 and name screen 31. Private controller fields
 * are read through Emulator.get, the SETTINGS record is decoded directly, and a frame is painted
 * into an image so one pixel can be sampled. Later tests depend on the name, avatar and flags that
 * earlier ones set.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first quick game's screens, driven from the start as a user would; each step goes on from the last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickGameTest {
    /**
     * keys() maps '<' to LEFT; any other character is sent as its char code, so '2' sends 50.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5;

    @BeforeClass
    public static void openQuickGame() throws Exception {
        Emulator.start();
        Emulator.awaitState(9);
        Emulator.press(FIRE);
        Emulator.awaitState(8);
        Emulator.press(FIRE);
        Emulator.awaitState(7);
        Emulator.press('5');
        Emulator.awaitState(4);
        Emulator.press(FIRE);
        Emulator.press(FIRE);
        Emulator.awaitState(14);
        // Waits two frames after state 14 before the first test reads currentScreen.
        Emulator.awaitFrames(2);
    }

    private static Object field(String name) throws Exception {
        return Emulator.get(GameController.class, name);
    }

    private static String typed() throws Exception {
        // nameChars is the 8-character edit buffer, padded with spaces, as "PLAYER  " shows.
        return new String((char[]) field("nameChars"));
    }

    private static void keys(String codes) throws Exception {
        for (int i = 0; i < codes.length(); i++) {
            char c = codes.charAt(i);
            Emulator.press(c == '<' ? LEFT : c);
        }
    }

    /** {tutorialDone, bonusUnlocked} as SETTINGS holds them, after the name. */
    private static boolean[] savedFlags(String name) throws Exception {
        // Decoded here as a name-length byte, then writeUTF's own 2-byte length and bytes, then
        // the two flags; for "D" that is 1, 0 1 'D', then the flags.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Storage.readRecord("SETTINGS", 1)));
        assertEquals(name.length(), in.readByte());
        assertEquals(name, in.readUTF());
        return new boolean[] { in.readBoolean(), in.readBoolean() };
    }

    @Test
    public void a_typesNameByMultiTapAndKeepsIt() throws Exception {
        assertEquals(31, ((Menu) field("currentScreen")).id);
        // FIRE opens the default "PLAYER  ", and six LEFTs erase it to eight spaces.
        Emulator.press(FIRE);
        assertEquals("PLAYER  ", typed());
        keys("<<<<<<");
        assertEquals("        ", typed());
        // 2 twice steps A to B in place, 4 moves on; after LEFT the same key types anew.
        keys("224<4");
        assertEquals("BG      ", typed());
        // Confirming stores the trimmed "BG" in both the controller and Game.player while the
        // state stays 14.
        Emulator.press(FIRE);
        assertEquals("BG", GameController.playerName);
        assertEquals("BG", Game.player.name);
        assertEquals(14, GameController.getState());
    }

    @Test
    public void b_nameOfSpacesIsRefused() throws Exception {
        // Two LEFTs clear "BG"; confirming a name of only spaces keeps "BG" and leaves editing
        // open, so '3' then types D at the start.
        Emulator.press(FIRE);
        keys("<<");
        Emulator.press(FIRE);
        assertEquals("BG", GameController.playerName);
        keys("3");
        assertEquals("still editing", "D       ", typed());
        Emulator.press(FIRE);
        assertEquals("D", GameController.playerName);
    }

    private static int avatarPixel() {
        // Paints the whole controller screen off-screen and samples x = 80, 10 pixels above the
        // bottom with alpha dropped; the male avatar gives 0xc8a078 and the other gives 0xa078c8.
        Image shot = Image.createImage(Screen.width, Screen.height);
        GameController.paint(shot.getGraphics(), Screen.width, Screen.height);
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 80, Screen.height - 10, 1, 1);
        return pixel[0] & 0xffffff;
    }

    @Test
    public void c_avatarItemSwitchesAvatar() throws Exception {
        assertEquals(0xc8a078, avatarPixel());
        assertTrue(GameController.maleAvatar);
        // DOWN+FIRE opens screen 22; its second row stores 1 in values[22], clears maleAvatar and
        // returns to screen 31.
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        assertEquals(22, ((Menu) field("currentScreen")).id);
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        assertEquals(31, ((Menu) field("currentScreen")).id);
        assertEquals(1, Menu.values[22]);
        assertFalse(GameController.maleAvatar);
        assertEquals(0xa078c8, avatarPixel());
    }

    @Test
    public void d_startSavesTutorialDone() throws Exception {
        // The next item down leads to state 15 and screen 32, and by then SETTINGS holds D with
        // the tutorial flag set and the bonus flag clear.
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        Emulator.awaitState(15);
        assertEquals(32, ((Menu) field("currentScreen")).id);
        boolean[] flags = savedFlags("D");
        assertTrue(flags[0]);
        assertFalse(flags[1]);
    }

    @Test
    public void e_bonusScreenOnceThenQuickGamesGoStraightToTheTable() throws Exception {
        // Leaving screen 32 with UP+FIRE reaches state 5 and saves the bonus flag.
        Emulator.press(UP);
        Emulator.press(FIRE);
        Emulator.awaitState(5);
        assertTrue(savedFlags("D")[1]);
        // Back at the main menu, as leaving a finished match does (a match in play would be kept).
        Game.inProgress = false;
        GameController.setNextState((byte) 4);
        Emulator.awaitState(4);
        // press returns a frame index, so the loop below checks only frames recorded from this
        // press on.
        int first = Emulator.press(FIRE);
        Emulator.press(FIRE);
        Emulator.awaitState(5);
        for (int i = first; i < Emulator.frames.size(); i++) {
            // Element 0 of a frame is the state; a second quick game may pass only through 4, 14,
            // 20 and 5, so screen 15 does not come back.
            int state = Emulator.frame(i)[0];
            assertTrue("state " + state, state == 4 || state == 14 || state == 20 || state == 5);
        }
        assertEquals(5, GameController.getState());
    }
}

/*
 * Checks the game-link action (97) on a platform that refuses the URL. The test swaps
 * MIDletBridge's MicroEmulator for Refusing, which passes every call to the real emulator except
 * platformRequest; that one records the URL in requested and throws ConnectionNotFoundException.
 * The test then sets the link fields, walks from the main menu to action 97 on screen 23 and fires
 * it. It checks the URL that was asked for, the fallback text that replaces the first column, and
 * that one more FIRE lands back in state 4 on screen 23.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Test;
import org.microemu.*;
import org.microemu.app.launcher.Launcher;

/** Game link (97) on screen 23 with a platform that refuses the address. */
public class GameLinkTest {
    /**
     * Static so that platformRequest, inside the static nested class, and the test method share
     * one value; it stays null until a request is made.
     */
    static String requested;

    /** The emulator, but platformRequest throws as a platform that cannot open the URL does. */
    static final class Refusing implements MicroEmulator {
        /**
         * Taken when Refusing is constructed, so the instance must be built before
         * setMicroEmulator replaces the bridge's emulator; otherwise every call would be passed
         * back to itself.
         */
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        public RecordStoreManager getRecordStoreManager() { return host.getRecordStoreManager(); }
        public Launcher getLauncher() { return host.getLauncher(); }
        public String getAppProperty(String key) { return host.getAppProperty(key); }
        public InputStream getResourceAsStream(String name) { return host.getResourceAsStream(name); }
        public void notifyDestroyed(MIDletContext c) { host.notifyDestroyed(c); }
        public void destroyMIDletContext(MIDletContext c) { host.destroyMIDletContext(c); }
        public int checkPermission(String p) { return host.checkPermission(p); }
        public boolean platformRequest(String url) {
            requested = url;
            // With T inferred as RuntimeException, the compiler needs no throws clause here for
            // the checked exception, and the boolean return type lets the call stand in a return
            // statement.
            return GameLinkTest.<RuntimeException>raise(new ConnectionNotFoundException());
        }
    }

    /**
     * The cast to T is erased at runtime, so the original Throwable propagates unchanged and no
     * ClassCastException occurs.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> boolean raise(Throwable t) throws T {
        throw (T) t;
    }

    @Test
    public void refusedLinkShowsText490AndTheUrlLines() throws Exception {
        Emulator.start();
        Emulator.awaitState(9);
        // What state 9 reads from a JAD with GameLinkEnabled TRUE.
        Screen.gameLinkEnabled = true;
        Screen.gameUrl = "http://localhost/poker";
        Screen.gameUrlText = "HTTP://LOCALHOST/POKER".toCharArray();
        // Installed before toMainMenu, so the link request made later goes through the refusing
        // wrapper.
        MIDletBridge.setMicroEmulator(new Refusing());
        Emulator.toMainMenu();
        assertEquals(23, Emulator.screen().id);
        Emulator.press(-1);
        Emulator.press(-1);
        assertEquals(97, Emulator.screen().getAction());
        // The first FIRE opens a text screen whose first column starts with the visit-site text;
        // the second FIRE below makes the request.
        Emulator.press(-5);
        Field f = GameController.class.getDeclaredField("columns");
        f.setAccessible(true);
        char[][] columns = (char[][]) f.get(null);
        assertTrue(new String(columns[0]).replace('\n', ' ').startsWith("VISIT OUR WEB SITE"));
        Emulator.press(-5);
        Emulator.awaitFrames(2);
        assertEquals("http://localhost/poker", requested);
        assertEquals(11, GameController.getState());
        // Wrapped lines are joined with spaces, so the check does not depend on where the text
        // breaks.
        assertEquals("THE LINK COULD NOT BE OPENED. PLEASE VISIT: HTTP://LOCALHOST/POKER", new String(columns[0]).replace('\n', ' '));
        Emulator.press(-5);
        Emulator.awaitState(4);
        assertEquals(23, Emulator.screen().id);
    }
}

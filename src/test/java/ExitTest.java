import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** Exit (98) from the main menu; it ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {
    @Test
    public void exitBacksOutOnceThenEndsTheMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(-1);
        assertEquals(98, Emulator.screen().getAction());
        Emulator.press(-5);
        assertEquals(11, GameController.getState());
        Emulator.press(-7);
        Emulator.awaitState(4);
        assertEquals(24, Emulator.screen().id);
        Emulator.press(-1);
        Emulator.press(-5);
        // No frame is painted once the loop ends, so the confirm is not Emulator.press.
        Screen.canvas.keyPressed(-5);
        Emulator.awaitState(0);
        Screen.canvas.keyReleased(-5);
        Field loop = MIDletMM.class.getDeclaredField("loop");
        loop.setAccessible(true);
        Thread thread = (Thread) loop.get(MIDletMM.m_MIDlet);
        thread.join(2000);
        assertFalse("the loop ended and called notifyDestroyed", thread.isAlive());
        assertTrue(GameController.update());
    }
}

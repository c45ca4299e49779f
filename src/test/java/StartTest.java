/*
 * Starts the MIDlet once under the emulator and waits for state 9, then inspects the frames the
 * emulator records. State 1 must paint the background before the loop reaches state 9. Each key
 * code must show up as its single bit in exactly one frame, with the select and back flags set by
 * their masks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet starts under the emulator, its loop runs and draws, and keys reach it as bits. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        // Both tests read frames recorded after the loop has passed state 1 and reached state 9.
        Emulator.awaitState(9);
    }

    @Test
    public void loopDrawsTheBackgroundInStateOneThenMovesOn() {
        Image background = ResourceLoader.loadImage("R0.PAK", 0, MIDletMM.m_MIDlet);
        int[] pixel = new int[1];
        background.getRGB(pixel, 0, 1, background.getWidth() / 2, background.getHeight() / 2, 1, 1);
        boolean drawn = false;
        boolean later = false;
        for (int i = 0; i < Emulator.frames.size(); i++) {
            int[] f = Emulator.frame(i);
            drawn |= f[0] == 1 && f[4] == (pixel[0] & 0xffffff);
            later |= drawn && f[0] == 9;
        }
        assertTrue("state 1 painted the background", drawn);
        assertTrue("the loop went on to the language menu", later);
    }

    @Test
    public void eachKeyIsItsBitForOneFrameAndTheMasksSeeIt() throws Exception {
        int[] codes = { 48, 49, 50, 51, 52, 54, 55, 56, 57, 42, 35, -1, -2, -3, -4, -7, -8, -5, -6, 53 };
        int[] bits = { 1, 2, 4, 8, 16, 64, 128, 256, 512, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000,
            0x40000, 0x100000, 0x10000, 0x20000, 32 };
        for (int k = 0; k < codes.length; k++) {
            // The scan starts at the frame index press returns, so frames from earlier keys are
            // not counted.
            int first = Emulator.press(codes[k]);
            int seen = 0;
            for (int i = first; i < Emulator.frames.size(); i++) {
                int[] f = Emulator.frame(i);
                if (f[1] != 0) {
                    seen++;
                    assertEquals("key " + codes[k], bits[k], f[1]);
                    // 196640 is 0x30020, the bits of -5, -6 and 53, and 1310720 is 0x140000, the
                    // bits of -7 and -8. For example, key -5 gives 0x10000, so select reads 1 and
                    // back reads 0.
                    assertEquals("select sees key " + codes[k], (bits[k] & 196640) != 0 ? 1 : 0, f[2]);
                    assertEquals("back sees key " + codes[k], (bits[k] & 1310720) != 0 ? 1 : 0, f[3]);
                }
            }
            // A key held across two frames, or lost, fails here.
            assertEquals("frames pressed by key " + codes[k], 1, seen);
        }
    }
}

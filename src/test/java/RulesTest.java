/*
 * Checks start-up classes with the emulator running: Fixed arithmetic, Storage records, loading
 * fonts, text tables, images and sounds from the jar, GlyphFont wrapping, Animation stepping and
 * Sound.parsePercent. start waits for state 9, so MIDletMM.m_MIDlet and GameController.fontBody
 * are in place before any test uses them. Each test works on its own objects or on a TEST store it
 * deletes again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the start-up classes, run inside the emulator (records, images and resources need it). */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitState(9);
    }

    @Test
    public void fixedScalesLayoutRatiosAndTruncates() {
        // 0.5 × 176 is exactly 88 and 0.155 × 320 = 49.6 gives 49, but 1.5 × -3 = -4.5 gives -5,
        // so toInt rounds toward negative infinity rather than toward zero.
        assertEquals(88, Fixed.multiply(Fixed.parse("0.5"), Fixed.fromInt(176)).toInt());
        assertEquals(49, Fixed.multiply(Fixed.parse("0.155"), Fixed.fromInt(320)).toInt());
        assertEquals(3, Fixed.multiply(Fixed.parse("1.5"), Fixed.fromInt(2)).toInt());
        assertEquals(-5, Fixed.multiply(Fixed.parse("1.5"), Fixed.fromInt(-3)).toInt());
    }

    @Test
    public void storageRoundTrip() {
        // Writing record 2 into a new store leaves record 1 reading null, and record 5 beyond the
        // end also reads null; after delete the store is gone and reads give null.
        Storage.writeRecord("TEST", 2, new byte[] { 7, 8 });
        assertTrue(Storage.exists("TEST"));
        assertEquals(8, Storage.readRecord("TEST", 2)[1]);
        assertNull("record 1 was only padding", Storage.readRecord("TEST", 1));
        assertNull(Storage.readRecord("TEST", 5));
        Storage.delete("TEST");
        assertFalse(Storage.exists("TEST"));
        assertNull(Storage.readRecord("TEST", 2));
    }

    @Test
    public void fontSheetAndTextTableComeFromTheJar() {
        AnimatedImage font = new AnimatedImage();
        // Entry 13 of R0.PAK has a single frame with 137 modules, one for each char from 32 to 168
        // (168 - 32 + 1 = 137).
        font.loadData(MIDletMM.m_MIDlet, "R0.PAK", 13);
        assertEquals(1, font.getFrameCount());
        assertEquals("glyphs for chars 32 to 168", 137, font.getFrameModuleCount(0));
        TextTable texts = TextTable.load(MIDletMM.m_MIDlet, "R2.PAK", 0, 495);
        assertTrue(texts.getText(494).length > 0);
    }

    @Test
    public void fontWrapsALongTextIntoAsManyLinesAsItNeeds() {
        GlyphFont font = GameController.fontBody;
        StringBuffer text = new StringBuffer("WORD");
        for (int i = 1; i < 20; i++) {
            text.append(" WORD");
        }
        // The limit is one pixel short of "WORD WORD", so no two words fit and each of the 20
        // words takes its own line, the last without a trailing space.
        char[][] lines = font.wrapText(text.toString(), font.measureWidth("WORD WORD".toCharArray(), 0, 9) - 1);
        assertEquals(20, lines.length);
        assertEquals("WORD", new String(lines[19]));
    }

    @Test
    public void missingResourceFailsOrGivesNull() {
        try {
            // check must throw IOException for entry 99, so the empty catch is the passing path; a
            // missing table or image gives null instead.
            ResourceLoader.check(ResourceLoader.open("R0.PAK", 99, MIDletMM.m_MIDlet));
            fail("check passed a missing entry");
        } catch (IOException e) {
        }
        assertNull(TextTable.load(MIDletMM.m_MIDlet, "R2.PAK", 9, 1));
        assertNull(ResourceLoader.loadImage("R9.PAK", 0, MIDletMM.m_MIDlet));
        // A missing or unplayable sound stays silent.
        Sound.play(new Sound("./missing.wav", 1, false));
        Sound.playOnce(Sound.click);
        Sound.stopAll();
    }

    @Test
    public void animationStepsOncePerTickAndStops() {
        AnimatedImage sheet = new AnimatedImage();
        sheet.loadData(MIDletMM.m_MIDlet, "R3.PAK", 0);
        Animation anim = new Animation(sheet);
        // Records the shown frame before each of 7 ticks; play(2, 10) is still playing after 9
        // ticks and stops on the 10th.
        anim.play(4);
        int[] shown = new int[7];
        for (int i = 0; i < 7; i++) {
            shown[i] = anim.sheetFrame();
            anim.tick();
        }
        // Animation 4 shows frame 4 for 3 ticks, then frame 5 for 3 ticks, then stops on it.
        assertEquals("[4, 4, 4, 5, 5, 5, 5]", java.util.Arrays.toString(shown));
        assertFalse(anim.isPlaying());
        anim.play(2, 10);
        for (int i = 0; i < 9; i++) {
            anim.tick();
        }
        assertTrue("a duration repeats the steps", anim.isPlaying());
        anim.tick();
        assertFalse(anim.isPlaying());
    }

    @Test
    public void soundPercentFactors() {
        // The result is the factor in percent: "1.5" gives 150, "0.90" gives 90 and "2" gives 200.
        assertEquals(150, Sound.parsePercent("1.5"));
        assertEquals(90, Sound.parsePercent("0.90"));
        assertEquals(200, Sound.parsePercent("2"));
    }
}

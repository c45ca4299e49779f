/*
 * Builds a JAD from the echo text in pom.xml, starts the emulator with it, and checks that
 * getAppProperty returns every property written. It then runs five passes, one per language. Each
 * pass chooses the language in the language menu, walks to the main menu, help menu, rules page
 * and a second text page. Menu titles, labels and page texts are compared with that language's
 * pack file, remapped by GlyphFont as the game does. After each pass the state is set to 3, and
 * the next pass waits for state 9 again.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Each language chosen at start-up: its pack's texts, its sheet, its rules page, its JAD game link name. */
public class LanguageChoiceTest {
    /**
     * The expected game-link label for each language in turn; it replaces pack entry 97 because
     * this label comes from the JAD rather than the pack.
     */
    private static final String[] LINKS = { "GET MORE GAMES", "M\u00c1S JUEGOS", "PLUS DE JEUX", "ALTRI GIOCHI", "MEHR SPIELE" };
    private String[] pack;

    @Test(timeout = 120000)
    public void eachLanguageShowsItsOwnTexts() throws Exception {
        // The JAD text pom.xml writes when packaging, after the tests: Maven trims the element's text
        // and fills in the ${...} that name Java's own properties (Ant fills in the others).
        String pom = new String(Files.readAllBytes(Paths.get("pom.xml")), "UTF-8");
        // The offset of 11 skips the matched poker.jad"> text itself. Each ${name} is then
        // replaced with the Java system property of that name, or kept as written when no such
        // property exists.
        Matcher m = Pattern.compile("\\$\\{([^}]*)}").matcher(pom.substring(pom.indexOf("poker.jad\">") + 11, pom.indexOf("</echo>")).trim());
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(text, Matcher.quoteReplacement(System.getProperty(m.group(1), m.group())));
        }
        // a name may escape a letter as \U and four hex digits
        String jadText = m.appendTail(text).toString().replace("MAS JUEGOS", "M\\U00C1S JUEGOS");
        File jad = File.createTempFile("poker", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), jadText.getBytes());
        Emulator.start(jad.getPath());
        // every property written is read back, the last one too
        for (String line : jadText.split("\n")) {
            // A limit of two keeps any later ": " inside the value.
            String[] property = line.split(": ", 2);
            assertEquals(property[0], property[1], MIDletMM.m_MIDlet.getAppProperty(property[0]));
        }
        Object sheet = null;
        for (int lang = 0; lang < 5; lang++) {
            Emulator.awaitState(9);
            // The language menu offers exactly one choice per entry in packNames.
            assertEquals(GameController.packNames.length, Emulator.screen().limits[0]);
            while (Emulator.screen().selected != lang) {
                Emulator.press(-2);
            }
            Emulator.toMainMenu();
            // File 0 in the language's pack folder, split on '|', gives the texts indexed by id.
            pack = new String(Files.readAllBytes(Paths.get("src/main/resources", GameController.packNames[lang][0], "0")),
                    "ISO-8859-1").split("\\|");
            // Only languages after the first load a new extra sheet with an image; the first
            // leaves it unchanged.
            assertEquals(lang > 0, Overlay.extraSheet != sheet && Overlay.extraSheet.image != null);
            sheet = Overlay.extraSheet;
            pack[97] = LINKS[lang];
            check(121, 124, 126, 127, 128, 96, 97, 98);
            Emulator.press(-2);
            Emulator.press(-5);
            check(126, 115, 116, 117, 118, 119, 120, 122);
            Emulator.press(-7);
            Emulator.press(-2);
            Emulator.press(-5);
            // HELP > RULES: two columns side by side that scroll, then back to the main menu
            Emulator.press(-5);
            assertEquals(11, GameController.getState());
            assertEquals(text(208), new String((char[]) get(null, "titleText")));
            char[][] columns = (char[][]) get(null, "columns");
            int[] x = (int[]) get(null, "columnX");
            GlyphFont font = (GlyphFont) get(null, "activeFont");
            assertTrue(x[0] + font.measureWidth(columns[0], 0, columns[0].length) < x[1]);
            assertTrue(x[1] + font.measureWidth(columns[1], 0, columns[1].length) <= Screen.width);
            int top = (Integer) get(null, "scrollY");
            Emulator.press(-2);
            // One DOWN must lower scrollY, which shows that the rules page scrolls.
            assertTrue(top > (Integer) get(null, "scrollY"));
            Emulator.press(-5);
            check(121, 124, 126, 127, 128, 96, 97, 98);
            while (Emulator.screen().selected != 2) {
                Emulator.press(-2);
            }
            Emulator.press(-5);
            Emulator.press(-1);
            Emulator.press(-5);
            assertEquals(text(213), new String((char[]) get(null, "titleText")));
            assertEquals(text(330), new String(((char[][]) get(null, "columns"))[0]).replace('\n', ' ').trim());
            GameController.setNextState((byte) 3);
        }
    }

    private void check(int title, int... labels) throws Exception {
        assertEquals(text(title), new String((char[]) get(Emulator.screen(), "title")));
        char[][] shown = (char[][]) get(Emulator.screen(), "labels");
        assertEquals(labels.length, shown.length);
        for (int i = 0; i < labels.length; i++) {
            assertEquals(text(labels[i]), new String(shown[i]));
        }
    }

    private String text(int id) {
        // A blank pack entry fails here, naming its id, rather than matching an empty label.
        assertTrue(id + " blank", pack[id].trim().length() > 0);
        return new String(GlyphFont.remapChars(pack[id].toCharArray(), 0, pack[id].length()));
    }

    private static Object get(Menu m, String name) throws Exception {
        // A null menu reads a static field of GameController; otherwise the field is read from
        // that Menu instance.
        Field f = (m == null ? GameController.class : Menu.class).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(m);
    }
}

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Each language chosen at start-up: its pack's texts, its sheet, its JAD game link name. */
public class LanguageChoiceTest {
    private static final String[] LINKS = { "GET MORE GAMES", "MAS JUEGOS", "PLUS DE JEUX", "ALTRI GIOCHI", "MEHR SPIELE" };
    private String[] pack;

    @Test(timeout = 120000)
    public void eachLanguageShowsItsOwnTexts() throws Exception {
        // The JAD text pom.xml writes when packaging, after the tests.
        String pom = new String(Files.readAllBytes(Paths.get("pom.xml")), "UTF-8");
        File jad = File.createTempFile("poker", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), pom.substring(pom.indexOf("poker.jad\">") + 11, pom.indexOf("</echo>")).getBytes());
        Emulator.start(jad.getPath());
        Object sheet = null;
        for (int lang = 0; lang < 5; lang++) {
            Emulator.awaitState(9);
            assertEquals(GameController.packNames.length, Emulator.screen().limits[0]);
            while (Emulator.screen().selected != lang) {
                Emulator.press(-2);
            }
            Emulator.toMainMenu();
            pack = new String(Files.readAllBytes(Paths.get("src/main/resources", GameController.packNames[lang][0], "0")),
                    "ISO-8859-1").split("\\|");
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
        assertTrue(id + " blank", pack[id].trim().length() > 0);
        return new String(GlyphFont.remapChars(pack[id].toCharArray(), 0, pack[id].length()));
    }

    private static Object get(Menu m, String name) throws Exception {
        Field f = (m == null ? GameController.class : Menu.class).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(m);
    }
}

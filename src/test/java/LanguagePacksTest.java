/*
 * Checks that every language pack matches the English pack entry by entry in both text tables. The
 * English pack is the first row of GameController.packNames, and each later row is loaded with the
 * same table index and entry count. TextTable's private texts array is read by reflection so that
 * raw entries can be compared. Each entry must keep the English sorted %...% tokens, and an
 * English entry of a single space must stay a single space.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every language pack holds both tables complete, with the English entries' tokens and blanks. */
public class LanguagePacksTest {
    /**
     * Entry counts for table 0 and table 1; the loop index t is both the table index given to
     * TextTable.load and the index into this array.
     */
    private static final int[] COUNTS = { 495, 355 };

    // A short table never finds its last '|' and reads on past the end.
    @Test(timeout = 60000)
    public void everyPackHasTheEnglishTokensAndBlanks() throws Exception {
        // Start-up must reach state 9 before MIDletMM.m_MIDlet is used to load any pack.
        Emulator.start();
        Emulator.awaitState(9);
        // texts is private, so each loaded table's array is read reflectively; renaming that field
        // makes the test fail here.
        Field texts = TextTable.class.getDeclaredField("texts");
        texts.setAccessible(true);
        String[][] packs = GameController.packNames;
        for (int t = 0; t < COUNTS.length; t++) {
            // Row 0 is the reference, so the inner loop starts at p = 1.
            char[][] english = (char[][]) texts.get(TextTable.load(MIDletMM.m_MIDlet, packs[0][0], t, COUNTS[t]));
            for (int p = 1; p < packs.length; p++) {
                // Labels each failure with pack and table, and the entry index is appended below.
                String name = packs[p][0] + "/" + t;
                TextTable table = TextTable.load(MIDletMM.m_MIDlet, packs[p][0], t, COUNTS[t]);
                // A pack that lacks the table fails here with its name, before texts.get is called
                // on a null table.
                assertNotNull(name, table);
                char[][] local = (char[][]) texts.get(table);
                for (int i = 0; i < COUNTS[t]; i++) {
                    String en = new String(english[i]);
                    String text = new String(local[i]);
                    // Sorted lists let a translation reorder placeholders, but it must keep each
                    // one and the same number of repeats.
                    assertEquals(name + " " + i, tokens(en), tokens(text));
                    if (en.equals(" ")) {
                        assertEquals(name + " " + i, " ", text);
                    }
                }
            }
        }
    }

    /** The %...% tokens of a text, sorted, as TextTable.format reads them. */
    private static List<String> tokens(String text) {
        List<String> found = new ArrayList<String>();
        // [^%]* stops each match at the next %, so "A %X% B %Y%" gives [%X%, %Y%], "%%" gives an
        // empty token, and a lone % without a partner is ignored.
        Matcher m = Pattern.compile("%[^%]*%").matcher(text);
        while (m.find()) {
            found.add(m.group());
        }
        Collections.sort(found);
        return found;
    }
}

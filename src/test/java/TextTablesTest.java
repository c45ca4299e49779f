import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** The English tables load with the entry counts the game asks for, all in uppercase. */
public class TextTablesTest {
    static class Host extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @Test(timeout = 20000)
    public void tablesLoadInUppercase() {
        Object[][] tables = { { "R2.PAK", 0, 495 }, { "R2.PAK", 1, 355 }, { "R7.PAK", 0, 76 }, { "R7.PAK", 1, 76 } };
        MIDlet host = new Host();
        for (Object[] t : tables) {
            int count = (Integer) t[2];
            TextTable table = TextTable.load(host, (String) t[0], (Integer) t[1], count);
            assertNotNull(t[0] + "/" + t[1], table);
            for (int i = 0; i < count; i++) {
                String text = table.getString(i);
                assertEquals(t[0] + "/" + t[1] + " " + i, text.toUpperCase(), text);
            }
        }
    }

    /** T.PAK/0 is "A|B": the stream's end ends the last entry, and asking for more entries fails. */
    @Test(timeout = 20000)
    public void tableEndsAtTheEndOfItsResource() {
        assertEquals("B", TextTable.load(new Host(), "T.PAK", 0, 2).getString(1));
        assertNull(TextTable.load(new Host(), "T.PAK", 0, 3));
    }

    /** A lone last '%' is kept as text, and an escape takes any character up to FFFF. */
    @Test
    public void formatAndUnescapeKeepEveryCharacter() {
        assertEquals("X IS 100%", new String(TextTable.format("%N% IS 100%".toCharArray(), new char[][] { { 'X' } })));
        assertEquals("\u00c1\u8000\uffe9", new String(TextTable.unescape("\\U00C1\\U8000\\UFFE9")));
    }
}

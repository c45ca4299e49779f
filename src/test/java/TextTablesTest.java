import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

    // A table shorter than its count never finds its last '|' and reads on past the end.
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
}

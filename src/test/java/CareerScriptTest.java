/*
 * Checks each script PAK named in Overlay's rcsFileNames: entry 0 is walked with a fixed operand
 * size per command and must end exactly at its last byte, its ids are checked against the header's
 * image count and textCounts, and the image entries and the five language tables after them are
 * checked too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** Walks each career script with runScript's operand sizes and checks its ids against its PAK. */
public class CareerScriptTest {

    /**
     * Reads a resource byte by byte; a missing one fails with its path.
     */
    private static byte[] read(String path) throws Exception {
        InputStream in = CareerScriptTest.class.getResourceAsStream(path);
        assertTrue(path, in != null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    private static Object overlayField(String name) throws Exception {
        return Emulator.get(Overlay.class, name);
    }

    @Test
    public void scriptsParseAndUseOnlyTheirTextsAndImages() throws Exception {
        String[] files = (String[]) overlayField("rcsFileNames");
        int[][] sizes = (int[][]) overlayField("textCounts");
        for (int r = 0; r < files.length; r++) {
            String pak = "/" + files[r] + "/";
            byte[] s = read(pak + 0);
            // The first int is the image count; byte 8 must be 1 and commands start at offset 10.
            int images = Bytes.readInt(s, 0);
            int texts = sizes[r][0];
            assertEquals(1, s[8]);
            int tables = 0;
            boolean menuOpen = false;
            int p = 10;
            while (p < s.length) {
                int op = s[p++];
                String at = files[r] + " @" + (p - 1);
                switch (op) {
                    case 2: p += 6; break;
                    case 3:
                        assertTrue(at, s[p] < texts);
                        assertTrue(at, (s[p + 5] & 0x7f) <= 1);
                        // Command 3 with 2 as its last operand byte sets menuOpen, which command
                        // 10 needs before 1 or 2; command 10 with 0 clears it.
                        menuOpen |= s[p + 6] == 2;
                        p += 7;
                        break;
                    case 5:
                        int kind = s[p], id = s[p + 1];
                        if (kind == 2) {
                            assertTrue(at, id < 20);
                        } else if (kind == 3) {
                            // Kind 3 allows id 0 only past the first script; other ids need id + 1
                            // below the image count.
                            assertTrue(at, id == 0 ? r > 0 : id + 1 < images);
                        } else if (kind == 1) {
                            assertTrue(at, r > 0);
                        } else {
                            assertTrue(at, id < images);
                        }
                        p += 7;
                        break;
                    case 1: case 7: p += 1; break;
                    case 4: p += 3; break;
                    case 6: p += 2; break;
                    case 10:
                        int c = s[p++];
                        assertTrue(at, c == 0 || c == 1 || c == 2 || (c >= 100 && c <= 105));
                        assertTrue(at, menuOpen || c == 0 || c >= 100);
                        if (c == 0) {
                            menuOpen = false;
                        }
                        break;
                    case 12: tables++; break;
                    case 11: case 13: case 14: break;
                    default: throw new AssertionError(at + ": command " + op);
                }
            }
            // Ending exactly at the length means no command's operands ran past the end.
            assertEquals(files[r], s.length, p);
            assertEquals(files[r], r >= 1 && r <= 7 ? 1 : 0, tables);
            for (int i = 1; i <= images; i++) {
                // Entries 1 to images each start with 0x89, the first byte of a PNG signature.
                assertEquals(files[r] + " image " + i, (byte) 0x89, read(pak + i)[0]);
            }
            for (int lang = 0; lang < 5; lang++) {
                // Limit -1 keeps the trailing empty piece, so pieces minus one counts the '|'
                // ends, which must match the text count.
                String table = new String(read(pak + (1 + images + lang)), "ISO-8859-1");
                assertTrue(table.endsWith("|"));
                assertEquals(files[r] + " language " + lang, texts, table.split("\\|", -1).length - 1);
                assertEquals(table.toUpperCase(), table);
            }
        }
    }
}

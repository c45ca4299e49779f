/*
 * Holds texts read from a resource in which entries are separated by '|', each stored as a char
 * array after GlyphFont.remapChars. getText, getString and getTextWithArgs pass an entry through
 * format. format expands %GAMETYPE%, %PLAYER%, %SIBLING% and %TPLAYERS% from game state and fills
 * any other %...% token from the argument list in order. The static buffer is shared scratch space
 * that load and unescape both clear and refill, so its content lasts only until the next such
 * call.
 */
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public final class TextTable {
    private char[][] texts;
    public static StringBuffer buffer;

    static {
        char[] separator = {' ', '-', ' '};
        buffer = new StringBuffer();
    }

    public TextTable() {
    }

    public static void clearBuffer() {
        buffer.delete(0, buffer.length());
    }

    /**
     * Returns null when opening or reading fails or the stream ends before count entries are read;
     * on success the stream is closed.
     */
    public static TextTable load(MIDlet parent, String path,
                                     int dataset, int count) {
        InputStream res = null;
        try {
            res = ResourceLoader.open(path, dataset, parent);
            ResourceLoader.check(res);
            if (res == null) {
                res.close();
                return null;
            }
            TextTable table = new TextTable();
            table.texts = new char[count][];
            char character;
            int index = 0;
            // Starts from an empty shared buffer so no text from an earlier call leaks into the
            // first entry.
            buffer.delete(0, buffer.length());
            while (index < count) {
                // The first character of an entry is read before the '|' check, so every entry
                // holds at least one character, and a leading '|' is kept as text. The stream's
                // end ends the last entry; a table with fewer entries than count fails.
                character = (char) res.read();
                if (character == (char) -1) throw new EOFException();
                buffer.insert(0, character);
                while ((character = (char) res.read()) != '|' && character != (char) -1) {
                    buffer.append(character);
                }
                table.texts[index] =
                        new char[buffer.length()];
                buffer.getChars(0, buffer.length(),
                                   table.texts[index], 0);
                GlyphFont.remapChars(table.texts[index], 0,
                                         table.texts[index].length);
                buffer.delete(0, buffer.length());
                index++;
            }
            res.close();
            return table;
        } catch (Exception e) {
            try { res.close(); } catch (Exception closed) { }
            return null;
        }
    }

    /**
     * Returns message itself, not a copy, when it has fewer than two '%' characters; otherwise
     * builds a new array. For "Hi %PLAYER%!" the text before the token is copied, "%PLAYER%"
     * becomes the player name, and "!" is appended after the loop.
     */
    public static char[] format(char[] message, char[][] arguments) {
        int percentSign = -1;
        for (int i = 0; i < message.length; i++) {
            if (message[i] == '%') {
                percentSign = i;
                break;
            }
        }
        if (percentSign < 0) {
            return message;
        }
        String msgStr = String.valueOf(message);
        if (msgStr.indexOf('%', percentSign + 1) < 0) {
            return message;
        }
        StringBuffer result = new StringBuffer();
        int i = 0;
        int j = percentSign;
        int k = 0;
        do {
            if (j - i > 0) {
                result.append(msgStr.substring(i, j));
            }
            // i is the closing '%', and the token spans j through i inclusive.
            i = msgStr.indexOf('%', j + 1);
            // A last '%' with no partner is kept as text.
            if (i < 0) { i = j; break; }
            String token = msgStr.substring(j, i + 1);
            if (token.compareTo("%GAMETYPE%") == 0) {
                result.append(
                        GameController.textTable.getText(100 + Game.gameType));
            } else if (token.compareTo("%PLAYER%") == 0) {
                result.append(GameController.playerName);
            } else if (token.compareTo("%SIBLING%") == 0) {
                result.append(GameController.textTable.getText(
                        GameController.maleAvatar ? 492 : 493));
            } else if (token.compareTo("%TPLAYERS%") == 0) {
                result.append(Game.playerCount);
            } else {
                // Unknown tokens take the next argument in order; when arguments is null or runs
                // out, the token stays as written, so "%1% and %2%" with one argument keeps "%2%".
                if (arguments != null && k < arguments.length) {
                    result.append(arguments[k++]);
                } else {
                    result.append(token);
                }
            }
            // Steps past the closing '%' so the next search and the tail copy start after the
            // token.
            i++;
        } while ((j = msgStr.indexOf('%', i)) >= 0);
        if (i < msgStr.length()) {
            result.append(msgStr.substring(i, msgStr.length()));
        }
        return toChars(result);
    }

    /**
     * Formats with no arguments, so only the four named tokens are replaced.
     */
    public final char[] getText(int index) {
        char[] formatted = format(texts[index], null);
        return formatted;
    }

    public final char[] getTextWithArgs(int value, char[][] args) {
        char[] formatted = format(texts[331], args);
        return formatted;
    }

    public final void setText(int index, char[] replacement) {
        if (replacement == null) {
            return;
        }
        if (texts == null || 97 >= texts.length) {
            return;
        }
        texts[97] = replacement;
    }

    /**
     * getText as a String; CooldownBar.addEntry builds its labels from it.
     */
    public final String getString(int index) {
        return new String(format(texts[index], null));
    }

    public static void clear(StringBuffer buffer) {
        final int length = buffer.length();
        buffer.delete(0, length);
    }

    public static StringBuffer replaceWith(StringBuffer buffer,
                                           char[] source) {
        clear(buffer);
        buffer.insert(0, source);
        return buffer;
    }

    public static StringBuffer appendString(StringBuffer buffer,
                                            String source) {
        buffer.append(source);
        return buffer;
    }

    public static StringBuffer appendChars(StringBuffer buffer,
                                           char[] source) {
        buffer.append(source);
        return buffer;
    }

    public static StringBuffer appendLong(StringBuffer buffer,
                                          long value) {
        buffer.append(value);
        return buffer;
    }

    public static StringBuffer prependString(String source,
                                             StringBuffer buffer) {
        buffer.insert(0, source);
        return buffer;
    }

    /**
     * Copies the buffer into a new array of exactly its length.
     */
    public static char[] toChars(StringBuffer buffer) {
        char[] tmp = new char[buffer.length()];
        buffer.getChars(0, buffer.length(), tmp, 0);
        return tmp;
    }

    /**
     * Decimal form of value, so -42 gives '-', '4', '2'.
     */
    public static char[] intToChars(int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.insert(0, value);
        return toChars(buffer);
    }

    public static final char[] space = { ' ' };

    public static final char[] valueSeparator = {':', ' '};

    /**
     * Joins into a new array; neither input array is changed.
     */
    public static char[] concat(char[] first, char[] second) {
        StringBuffer buffer = new StringBuffer();
        buffer.insert(0, first);
        buffer.append(second);
        return toChars(buffer);
    }

    /** Replaces every "\U" followed by four hex digits with that character. */
    public static final char[] unescape(String text) {
        // Works in the shared static buffer, so it overwrites whatever load or other callers left
        // there.
        clearBuffer();
        buffer.setLength(0);
        if (text != null) {
            // For "A\U0041B" the loop copies "A" and appends the char with code 0x41, and the tail
            // copy adds "B"; fewer than four characters after "\U" makes substring throw.
            int i = text.indexOf("\\U");
            int j = -2;
            while (i < text.length() && i >= 0) {
                // Copies the plain text before this escape: from the start for the first one,
                // otherwise from just after the previous escape's six characters.
                if (i > 0) {
                    buffer.append(text.substring(j >= 0 ? j +
                            6 : 0, i));
                }
                j = i;
                // Integer.parseInt throws NumberFormatException for non-hex digits.
                buffer.append((char) Integer.parseInt(
                        text.substring(i + 2, i + 6).trim(),
                        16));
                i = text.indexOf("\\U", i + 1);
            }
            // j stays -2 only when no "\U" occurs, in which case the whole text is copied
            // unchanged.
            if (j >= 0) {
                buffer.append(text.substring(j + 6));
            } else if (j == -2) {
                buffer.append(text);
            }
        }
        return toChars(buffer);
    }
}

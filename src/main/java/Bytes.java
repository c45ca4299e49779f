/** Big-endian reads from a byte array, as the career scripts store their operands. */
public final class Bytes {
    private Bytes() {
    }

    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    public static short readShort(byte[] data, int offset) {
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }
}

/**
 * A 16.16 fixed-point number: the layout ratios of GameController are parsed from decimal text
 * and scaled against the screen size.
 */
public final class Fixed {
    private final int value;

    private Fixed(int value) {
        this.value = value;
    }

    /** Parses "0.155" or "2" into 16.16 fixed point; digits past the fifth decimal are dropped. */
    public static Fixed parse(String text) {
        int dot = text.indexOf('.');
        String whole = dot < 0 ? text : text.substring(0, dot);
        int result = (whole.length() > 0 ? Integer.parseInt(whole) : 0) << 16;
        if (dot >= 0) {
            String digits = text.substring(dot + 1);
            if (digits.length() > 5) {
                digits = digits.substring(0, 5);
            }
            int scale = 1;
            for (int i = 0; i < digits.length(); i++) {
                scale *= 10;
            }
            if (digits.length() > 0) {
                result += (int) (((long) Integer.parseInt(digits) << 16) / scale);
            }
        }
        return new Fixed(result);
    }

    public static Fixed fromInt(int n) {
        return new Fixed(n << 16);
    }

    public static Fixed multiply(Fixed a, Fixed b) {
        return new Fixed((int) (((long) a.value * b.value) >> 16));
    }

    public int toInt() {
        return value >> 16;
    }
}

/*
 * Ignores n; remainder of a possibly negative int, made positive, spans 0 to 99.
 */
import java.util.Random;

public final class RandomUtil {
    private static Random random=new Random();
    public static int nextRandomPercent(int n) {
        return Math.abs(random.nextInt()%100);
    }
}

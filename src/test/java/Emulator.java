import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.MutableImage;

/**
 * Runs MIDletMM in this JVM under MicroEmulator's headless device (176x220), as the README's
 * headless start does, so the tests share the game's statics. Every repaint is recorded.
 * notifyDestroyed does not exit the JVM here (Headless only exits with --quit).
 */
final class Emulator {
    /** One row per repaint, taken right after it: state, pressed keys, select seen, back seen, centre pixel. */
    static final Vector frames = new Vector();
    private static boolean started;

    /** jad: optional path of a JAD whose properties getAppProperty answers (MicroEmulator's --propertiesjad). */
    static synchronized void start(String... jad) throws Exception {
        if (started) {
            return;
        }
        started = true;
        // Screen.paint waits for this lock, so no game frame is missed before the listener is in.
        synchronized (Screen.class) {
            Headless.main(jad.length == 0 ? new String[] { "--rms", "memory", "--appclassloader", "system", "MIDletMM" }
                    : new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad[0], "MIDletMM" });
            Field context = Common.class.getDeclaredField("emulatorContext");
            context.setAccessible(true);
            ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent()
                    .addDisplayRepaintListener(Emulator::record);
        }
    }

    private static void record(MutableImage screen) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, Screen.width / 2, Screen.height / 2, 1, 1);
        frames.addElement(new int[] { GameController.getState(), Screen.pressedKeys(),
                Screen.wasPressed(196640) ? 1 : 0, Screen.wasPressed(1310720) ? 1 : 0, pixel[0] & 0xffffff });
    }

    static int[] frame(int i) {
        return (int[]) frames.elementAt(i);
    }

    /** Waits up to 10 s for the game to reach state. */
    static void awaitState(int state) throws InterruptedException {
        for (int i = 0; i < 1000 && GameController.getState() != state; i++) {
            Thread.sleep(10);
        }
    }

    /** Waits until n more frames are painted. */
    static void awaitFrames(int n) throws InterruptedException {
        int end = frames.size() + n;
        for (int i = 0; i < 1000 && frames.size() < end; i++) {
            Thread.sleep(10);
        }
    }

    /** Holds a key (a MIDP key code) for three frames and returns the index of the first frame after the press. */
    static int press(int keyCode) throws InterruptedException {
        int first = frames.size();
        Screen.canvas.keyPressed(keyCode);
        awaitFrames(3);
        Screen.canvas.keyReleased(keyCode);
        awaitFrames(1);
        return first;
    }

    /** A static field of the game's, private ones too. */
    static Object get(Class owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** GameController's current screen. */
    static Menu screen() throws Exception {
        return (Menu) get(GameController.class, "currentScreen");
    }

    /** Every chip at the table: the seats' stacks and the pot. */
    static int chips() {
        int total = Game.pot.chips;
        for (int i = 0; i < Game.playerCount; i++) {
            total += Game.players[i].bank.chips;
        }
        return total;
    }

    /** From the language menu (state 9) through the volume menu and the title to the main menu. */
    static void toMainMenu() throws InterruptedException {
        awaitState(9);
        press(-5);
        awaitState(8);
        press(-5);
        if (GameController.getState() == 7) {
            press(-5);
        }
        awaitState(4);
    }
}

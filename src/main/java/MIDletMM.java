import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the Screen canvas and runs the game loop, one GameController.update and one
 * repaint per frame, until update returns true; then the MIDlet ends.
 */
public class MIDletMM extends MIDlet implements Runnable {
    public static MIDletMM m_MIDlet;
    public static Screen m_CanvasMM;
    private static final long FRAME_MILLIS = 50L;
    private Thread loop;

    public MIDletMM() {
        m_MIDlet = this;
    }

    protected void startApp() {
        if (m_CanvasMM == null) {
            m_CanvasMM = new Screen(this);
        }
        Display.getDisplay(this).setCurrent(m_CanvasMM);
        if (loop == null) {
            GameController.start();
            loop = new Thread(this);
            loop.start();
        }
    }

    public void run() {
        try {
            while (!GameController.update()) {
                long frameStart = System.currentTimeMillis();
                GameController.repaintCanvas();
                long rest = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
                Thread.sleep(rest > 0 ? rest : 1L);
            }
        } catch (InterruptedException e) {
            return;
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A sprite sheet: modules (rectangles of the image), frames (modules placed at offsets) and
 * animations (frames with durations). #2 fills this in.
 */
public final class AnimatedImage {
    public Image image;

    public void loadData(MIDlet midlet, String pak, int index) {
        // #2
    }

    public void loadImage(MIDlet midlet, String pak, int index) {
        image = ResourceLoader.loadImage(pak, index, midlet);
    }

    public int getFrameCount() {
        return 0; // #2
    }

    public int getFrameWidth(int frame) {
        return 0; // #2
    }

    public int getFrameHeight(int frame) {
        return 0; // #2
    }

    public int getFrameModuleCount(int frame) {
        return 0; // #2
    }

    public int getFrameModule(int frame, int part) {
        return 0; // #2
    }

    public int getFrameModuleX(int frame, int part) {
        return 0; // #2
    }

    public int getFrameModuleY(int frame, int part) {
        return 0; // #2
    }

    public int getModuleWidth(int module) {
        return 0; // #2
    }

    public int getModuleHeight(int module) {
        return 0; // #2
    }

    public int getPartBottom(int frame, int part) {
        return 0; // #2
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
        // #2
    }

    public void drawFrameModule(Graphics g, int frame, int part, int x, int y, int anchor, int transform) {
        // #2
    }

    public void drawModule(Graphics g, int module, int x, int y, int anchor, int transform) {
        // #2
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        // #2
    }
}

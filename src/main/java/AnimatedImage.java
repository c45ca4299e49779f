import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * A sprite sheet: modules (rectangles of the image), frames (modules placed at offsets from the
 * frame's top-left corner) and animations (frames, each shown for a number of ticks). The data is
 * text, one item a line, numbered by kind in the order they appear:
 * <pre>
 * M x y w h                 a module
 * F module dx dy ...        a frame: its parts
 * A frame ticks ...         an animation: its steps
 * </pre>
 * Other lines are comments.
 */
public final class AnimatedImage {
    public Image image;
    private short[][] modules = new short[0][];
    private short[][] frames = new short[0][];
    private short[][] animations = new short[0][];

    public void loadData(MIDlet midlet, String pak, int index) {
        byte[] data = ResourceLoader.loadBytes(pak, index, midlet);
        if (data == null) {
            return;
        }
        Vector m = new Vector();
        Vector f = new Vector();
        Vector a = new Vector();
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                String line = new String(data, start, i - start).trim();
                start = i + 1;
                if (line.length() == 0) {
                    continue;
                }
                char kind = line.charAt(0);
                Vector target = kind == 'M' ? m : kind == 'F' ? f : kind == 'A' ? a : null;
                if (target != null) {
                    target.addElement(numbers(line.substring(1)));
                }
            }
        }
        modules = toArray(m);
        frames = toArray(f);
        animations = toArray(a);
    }

    private static short[] numbers(String text) {
        Vector values = new Vector();
        int i = 0;
        while (i < text.length()) {
            while (i < text.length() && text.charAt(i) == ' ') {
                i++;
            }
            int j = i;
            while (j < text.length() && text.charAt(j) != ' ') {
                j++;
            }
            if (j > i) {
                values.addElement(text.substring(i, j));
            }
            i = j;
        }
        short[] result = new short[values.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = Short.parseShort((String) values.elementAt(k));
        }
        return result;
    }

    private static short[][] toArray(Vector rows) {
        short[][] result = new short[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    public void loadImage(MIDlet midlet, String pak, int index) {
        image = ResourceLoader.loadImage(pak, index, midlet);
    }

    public int getFrameCount() {
        return frames.length;
    }

    public int getFrameModuleCount(int frame) {
        return frames[frame].length / 3;
    }

    public int getFrameModule(int frame, int part) {
        return frames[frame][part * 3];
    }

    public int getFrameModuleX(int frame, int part) {
        return frames[frame][part * 3 + 1];
    }

    public int getFrameModuleY(int frame, int part) {
        return frames[frame][part * 3 + 2];
    }

    public int getModuleWidth(int module) {
        return modules[module][2];
    }

    public int getModuleHeight(int module) {
        return modules[module][3];
    }

    /** The bottom edge of one part of a frame, measured from the frame's top. */
    public int getPartBottom(int frame, int part) {
        return getFrameModuleY(frame, part) + getModuleHeight(getFrameModule(frame, part));
    }

    /** The frame's width: the right edge of its rightmost part. */
    public int getFrameWidth(int frame) {
        int width = 0;
        for (int p = 0; p < getFrameModuleCount(frame); p++) {
            width = Math.max(width, getFrameModuleX(frame, p) + getModuleWidth(getFrameModule(frame, p)));
        }
        return width;
    }

    public int getFrameHeight(int frame) {
        int height = 0;
        for (int p = 0; p < getFrameModuleCount(frame); p++) {
            height = Math.max(height, getPartBottom(frame, p));
        }
        return height;
    }

    public int getAnimationLength(int animation) {
        return animations[animation].length / 2;
    }

    public int getAnimationFrame(int animation, int step) {
        return animations[animation][step * 2];
    }

    public int getAnimationTicks(int animation, int step) {
        return animations[animation][step * 2 + 1];
    }

    public int getAnimationCount() {
        return animations.length;
    }

    /** Draws a frame with its box anchored at x, y; anchor 0 means top left. */
    public void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
        if (frame < 0 || frame >= frames.length) {
            return;
        }
        x = anchorX(x, getFrameWidth(frame), anchor);
        y = anchorY(y, getFrameHeight(frame), anchor);
        for (int p = 0; p < getFrameModuleCount(frame); p++) {
            drawModule(g, getFrameModule(frame, p), x + getFrameModuleX(frame, p), y + getFrameModuleY(frame, p), Graphics.TOP | Graphics.LEFT, 0);
        }
    }

    /** Draws one part of a frame alone, at the offset it has in the frame. */
    public void drawFrameModule(Graphics g, int frame, int part, int x, int y, int anchor, int transform) {
        if (frame < 0 || frame >= frames.length || part < 0 || part >= getFrameModuleCount(frame)) {
            return;
        }
        x = anchorX(x, getFrameWidth(frame), anchor);
        y = anchorY(y, getFrameHeight(frame), anchor);
        drawModule(g, getFrameModule(frame, part), x + getFrameModuleX(frame, part), y + getFrameModuleY(frame, part), Graphics.TOP | Graphics.LEFT, transform);
    }

    public void drawModule(Graphics g, int module, int x, int y, int anchor, int transform) {
        if (image == null || module < 0 || module >= modules.length) {
            return;
        }
        short[] m = modules[module];
        drawRegion(g, image, x, y, m[0], m[1], m[2], m[3], anchor, transform);
    }

    /** Draws part of an image, as Graphics.drawRegion does; anchor 0 means top left. */
    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        if (image == null || w <= 0 || h <= 0) {
            return;
        }
        w = Math.min(w, image.getWidth() - srcX);
        h = Math.min(h, image.getHeight() - srcY);
        if (w > 0 && h > 0) {
            g.drawRegion(image, srcX, srcY, w, h, transform == 0 ? Sprite.TRANS_NONE : transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    private static int anchorX(int x, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - (width >> 1);
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
    }

    private static int anchorY(int y, int height, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - (height >> 1);
        }
        return (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
    }
}

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Reads the numbered entries of a PAK. A PAK is a folder at the root of the jar holding its
 * entries as files, so entry 8 of R0.PAK is the resource "/R0.PAK/8".
 */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static InputStream open(String pak, int index, MIDlet midlet) {
        return midlet.getClass().getResourceAsStream("/" + pak + "/" + index);
    }

    /** Fails with an IOException when the resource was not found. */
    public static void check(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("missing resource");
        }
    }

    /** Returns the entry's bytes, or null when it is missing. */
    public static byte[] loadBytes(String pak, int index, MIDlet midlet) {
        InputStream in = open(pak, index, midlet);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** Returns the entry as an image, or null when it is missing or not an image. */
    public static Image loadImage(String pak, int index, MIDlet midlet) {
        byte[] data = loadBytes(pak, index, midlet);
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image[] loadImages(String pak, int first, int count, MIDlet midlet) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = loadImage(pak, first + i, midlet);
        }
        return images;
    }

    /** Loads count sprite sheets whose data entries start at first; each sheet's image is the entry count places on. */
    public static AnimatedImage[] loadSprites(String pak, int first, int count, MIDlet midlet) {
        AnimatedImage[] sheets = new AnimatedImage[count];
        for (int i = 0; i < count; i++) {
            sheets[i] = new AnimatedImage();
            sheets[i].loadData(midlet, pak, first + i);
            sheets[i].loadImage(midlet, pak, first + count + i);
        }
        return sheets;
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GlyphFont {
    private AnimatedImage glyphs;
    public Image[] images=new Image[5];
    private int[] advances;
    private int[] heights;
    private int[] yOffsets;
    private int[] xOffsets;
    private int baseline;
    public byte spacing;
    public int maxHeight;
    public int lineHeight;
    public void recolor(int imgIndex, int[][] rgbPairs) {
        if (imgIndex > 0) {
            Image src = images[0];
            int w = src.getWidth();
            int h = src.getHeight();
            int[] pixels = new int[w * h];
            src.getRGB(pixels, 0, w, 0, 0, w, h);
            int rowOff = 0;
            for (int r = 0; r < h; r++) {
                for (int c = 0; c < w; c++) {
                    for (int p = 0; p < rgbPairs.length; p++) {
                        if (rgbPairs[p][0] == pixels[rowOff + c]) {
                            pixels[rowOff + c] = rgbPairs[p][1];
                            break;
                        }
                    }
                }
                rowOff += w;
            }
            images[imgIndex] = Image.createRGBImage(pixels, w, h, true);
        }
    }

    public void setActiveImage(int n) {
        glyphs.image = images[n];
    }

    public void releaseImage(int n) {
        images[n] = null;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public GlyphFont(MIDlet midlet, String lookup, int smallId, int largeId) {
        this.glyphs = new AnimatedImage();
        this.glyphs.loadData(midlet, lookup, smallId);
        this.glyphs.loadImage(midlet, lookup, largeId);
        this.images[0] = this.glyphs.image;
        int sample = this.glyphs.getFrameModule(0, 45);
        this.baseline = this.glyphs.getModuleHeight(sample) + this.glyphs.getFrameModuleY(0, 45) - 1;
        int count = this.glyphs.getFrameModuleCount(0);
        this.advances = new int[count];
        this.heights = new int[count];
        this.yOffsets = new int[count];
        this.xOffsets = new int[count];
        int tallest = 0;
        int sum = 0;
        for (int i = 0; i < count; i++) {
            int img = this.glyphs.getFrameModule(0, i);
            int offx = this.glyphs.getFrameModuleX(0, i);
            this.xOffsets[i] = offx;
            this.advances[i] = this.glyphs.getModuleWidth(img) + offx;
            int h = this.glyphs.getModuleHeight(img);
            this.heights[i] = h;
            int offy = this.glyphs.getFrameModuleY(0, i);
            this.yOffsets[i] = offy;
            int bottom = h + offy;
            if (bottom > tallest) {
                tallest = bottom;
            }
            sum += bottom;
        }
        this.maxHeight = tallest;
        this.lineHeight = sum / count;
    }
    public static char[] remapChars(char[] arr, int start, int end) {
         for (int i=start; i < end; i++) {
            char c = arr[i];
            int n = c;
            switch (c) {
                case 1: n = 162; break;
                case 2: n = 163; break;
                case 3: n = 164; break;
                case 4: n = 165; break;
                case 91: n = 166; break;
                case 93: n = 167; break;
                case 140:
                case 338: n = 168; break;
                case 161: n = 160; break;
                case 169: n = 91; break;
                case 191: n = 161; break;
                default:
                    if (c >= 192) {
                        n = (c - 192) + 64 + 32;
                    }
                    if (c > 90 || c < 32) break;
                    n = c;
            }
            arr[i] = (char) n;
        }
        return arr;
    }

    private void drawText(Graphics g, char[] text, int tStart, int tEnd, int x, int y, int align) {
        int yBase = y;
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        int clipX = g.getClipX();
        int clipW = g.getClipWidth();
        int lineY = 1;
        int relX = 1;
        int charIdx = 0;
        int anchorX = x;
        if ((align & 32) == 32) yBase -= this.baseline;
        if ((align & 1) == 1 || (align & 8) == 8) {
            int width = text.length;
            for (int i = 0; i < text.length; i++) {
                if (text[i] == '\n') { width = i; break; }
                if (text[i] == '\u0000') break;
            }
            int runWidth = this.measureWidth(text, 0, width);
            if ((align & 1) == 1) anchorX -= runWidth >> 1;
            else if ((align & 8) == 8) anchorX -= runWidth;
        }
        while (charIdx < tEnd) {
            char ch = text[charIdx];
            if (ch == '\u0000') return;
            int glyph = ch - 32;
            int drawY = yBase + lineY;
            if (ch == '\n') {
                if (charIdx > 0 && text[charIdx - 1] == '\n') {
                    lineY += (this.lineHeight - 2) >> 1;
                } else {
                    lineY += this.lineHeight - 2;
                }
                relX = 1;
                anchorX = x;
                if ((align & 4) != 4) {
                    int ss = charIdx + 1;
                    int ee = text.length;
                    for (int i = ss; i < text.length; i++) {
                        if (text[i] == '\n') { ee = i; break; }
                        if (text[i] == '\u0000') break;
                    }
                    int nextLen = this.measureWidth(text, ss, ee);
                    if ((align & 1) == 1) anchorX -= nextLen >> 1;
                    else if ((align & 8) == 8) anchorX -= nextLen;
                }
            } else {
                if ((drawY + 11 >= clipY) && (drawY <= clipY + clipH)) {
                    if (ch != ' ') {
                        int dx = anchorX + relX + this.glyphs.getFrameModuleX(0, glyph);
                        if ((dx >= clipX) && (dx <= clipX + clipW)) {
                            this.glyphs.drawModule(g, this.glyphs.getFrameModule(0, glyph), dx, drawY + this.glyphs.getFrameModuleY(0, glyph), 20, 0);
                        }
                    }
                }
                relX += this.glyphs.getModuleWidth(this.glyphs.getFrameModule(0, glyph)) - this.spacing;
            }
            charIdx++;
        }
    }

    public void drawString(Graphics g, String s, int x, int y, int align) {
        char[] chars = s.toCharArray();
        this.drawText(g, chars, 0, s.length(), x, y, align);
    }

    public void drawChars(Graphics g, char[] chars, int x, int y, int align) {
        this.drawText(g, chars, 0, chars.length, x, y, align);
    }

    public void drawPlain(Graphics g, char[] chars, int x, int y) {
        int clipX = g.getClipX();
        int clipW = g.getClipWidth();
        int relX = 0;
        int relY = 0;
        int i = 0;
        while (i < chars.length) {
            char ch = chars[i];
            if (ch == '\u0000') return;
            int glyph = ch - 32;
            if (ch == '\n') {
                relY += this.lineHeight;
                relX = 0;
            } else {
                if (ch != ' ') {
                    int dx = x + relX + this.xOffsets[glyph];
                    if ((dx >= clipX) && (dx <= clipX + clipW)) {
                        this.glyphs.drawModule(g, this.glyphs.getFrameModule(0, glyph), dx, y + relY + this.yOffsets[glyph], 20, 0);
                    }
                }
                relX += this.advances[glyph] - this.spacing;
            }
            i++;
        }
    }

    public int measureWidth(char[] chars, int start, int end) {
        int w = 0;
        int max = 0;
        int i = start;
        while (i < end) {
            char ch = chars[i];
            if (ch == '\u0000') break;
            if (ch == '\n') {
                if (w > max) max = w;
                w = 0;
            } else {
                w += this.advances[ch - 32] - this.spacing;
            }
            i++;
        }
        if (w > max) max = w;
        return max;
    }

    public int measureHeight(char[] chars, int start, int end) {
        int total = 0;
        int rowH = 0;
        int i = start;
        while (i < end) {
            char ch = chars[i];
            if (ch == '\u0000') break;
            if (ch == '\n') {
                if ((i > 0) && (chars[i - 1] == '\n')) {
                    rowH = (this.lineHeight - 2) >> 1;
                } else {
                    rowH = this.lineHeight - 2;
                }
                total += rowH;
            } else {
                int h = this.heights[ch - 32];
                if (rowH < h) rowH = h;
            }
            i++;
        }
        total += rowH;
        return total;
    }

    public void insertLineBreaks(char[] chars, int maxW) {
        int prev = 0;
        int flag = 0;
        int breakCnt = 0;
        int end = chars.length;
        int lastBr = 0;
        maxW -= 2;
        int ptr = 0;
        while (ptr < end) {
            int lineStart = ptr;
            int k = ptr;
            while (k < end) {
                char ch = chars[ptr++];
                if (ch == '\u0000') return;
                if (ch == ' ' || ch == '\n') {
                    // a word wider than maxW that starts the line stays whole on it
                    if (this.measureWidth(chars, lineStart, ptr) >= maxW && maxW > 0 && flag > lineStart) {
                        ptr = flag;
                        ptr++;
                        chars[flag] = '\n';
                        break;
                    } else {
                        flag = ptr - 1;
                        k++;
                    }
                } else {
                    if (ch == '\n') {
                        break;
                    }
                    if (ptr >= end && flag >= lineStart) {
                        if (this.measureWidth(chars, lineStart, ptr) >= maxW && maxW > 0) {
                            chars[flag] = '\n';
                            ptr = k + 1;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        if ((chars.length > ptr) && (chars[ptr] == '\u0000')) {
                            break;
                        }
                        k++;
                    }
                }
            }
        }
    }

    public char[][] wrapText(String s, int maxW) {
        char[][] result;
        String[] work = new String[s.length()];
        int found = 0;
        int startLine = 0;
        int ptr = 0;
        int breakAt = -1;
        char[] mirror = s.toCharArray();
        while (ptr < mirror.length) {
            if (s.charAt(ptr) == ' ') {
                int lw = this.measureWidth(mirror, startLine, ptr);
                if (lw > maxW) {
                    if (breakAt > startLine) {
                        work[found++] = s.substring(startLine, breakAt);
                        startLine = breakAt + 1;
                        while ((startLine < s.length()) && (s.charAt(startLine) == ' ')) {
                            startLine++;
                        }
                        breakAt = ptr;
                    }
                } else {
                    breakAt = ptr;
                }
            }
            ptr++;
        }
        int tail = this.measureWidth(mirror, startLine, ptr);
        if (tail > maxW && breakAt > startLine) {
            work[found++] = s.substring(startLine, breakAt);
            startLine = breakAt + 1;
            while ((startLine < s.length()) && (s.charAt(startLine) == ' ')) {
                startLine++;
            }
        }
        if (ptr > startLine) {
            work[found++] = s.substring(startLine, ptr);
        }
        result = new char[found][];
        for (int i = 0; i < found; i++) {
            result[i] = work[i].toCharArray();
        }
        return result;
    }

    public int[] measureBounds(char[] chars, int start, int end) {
        int curW = 0;
        int topY = this.maxHeight - 1;
        int botY = 0;
        int maxW = 0;
        int totalH = 0;
        int i = 0;
        while (i < chars.length) {
            int c = chars[i];
            if (c >= 224) {
                c -= 128;
                chars[i] = (char) c;
            }
            i++;
        }
        i = start;
        while (i < end) {
            char ch = chars[i];
            if (ch == '\u0000') break;
            if (ch == '\n') {
                if (curW > maxW) maxW = curW;
                totalH += botY;
                curW = 0;
            } else {
                int glyph = ch - 32;
                int top = this.yOffsets[glyph];
                if (top < topY) topY = top;
                int bot = top + this.heights[glyph];
                if (botY < bot) botY = bot;
                curW += this.advances[glyph] - this.spacing;
            }
            i++;
        }
        totalH += botY;
        if (curW > maxW) maxW = curW;
        return new int[]{maxW, topY, botY, totalH};
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

}

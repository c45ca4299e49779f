/*
 * Keeps three horizontal slots and a table of up to 32 overlay entries drawn relative to them.
 * Each slot is a rectangle with a fill color, animation flags and a countdown; the entries are
 * text labels, images, animated fighter sprites and avatar images. initSlots must run first, then
 * setRect before setState, because setState starts the countdown at the slot width. tick lowers
 * each active slot's countdown by 10, and moveEntries drifts stage entries and counts other
 * entries down the same way. computeLayout turns flags and a countdown into the clip rectangle and
 * offset that drawSlots and drawEntries use, and clearEntries empties the shared static tables
 * before a new set is added.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CooldownBar {
    /**
     * Element type codes stored in entries[i][1]; addEntry uses them to pick where the drawable
     * comes from, and drawEntries uses them to pick the drawing call.
     */
    public static final short TEXT_LABEL = 2;
    public static final short FIGHTER_SPRITE = 1;
    public static final short SPRITE = 0;
    public static final short AVATAR = 3;

    /** Slot rectangle: x, y, width, height. */
    private short[] sourceRect = new short[4];

    /** Clip rectangle computed by computeLayout for the current state. */
    private short[] clipRect = new short[4];

    /** Draw offset computed by computeLayout for sliding elements. */
    private short[] offset = new short[2];

    private int color;
    /**
     * Countdown in the same units as the slot width; setState starts it at the width and tick
     * lowers it by 10 down to 0.
     */
    private short remaining;
    /**
     * Flags for computeLayout; bit 4 also makes drawEntries clip this slot's entries to it, and
     * zero makes tick skip the slot.
     */
    private byte active;
    /** The slot instances. */
    private static CooldownBar[] slots = new CooldownBar[3];

    /**
     * Stores overlay element data for each entry indexed by position:
     * slot, element type, id, x, y, font image, stage, flags, remaining amount, option id.
     */
    private static short[][] entries = new short[32][10];

    /** Holds overlay element references indexed by overlay position. */
    private static Object[] drawables = new Object[32];

    /**
     * Number of used rows in entries and drawables; addEntry writes row entryCount with no bound
     * check, so at most 32 entries fit between calls to clearEntries.
     */
    public static int entryCount;
    /**
     * Images looked up by baseId for SPRITE entries and, offset by the avatar variant, for AVATAR
     * entries.
     */
    public static Image[] images;

    /**
     * Source of TEXT_LABEL strings; it must be set before addEntry builds a label, and
     * clearEntries drops it.
     */
    public static TextTable textTable;
    public static boolean overlayEnabled;
    /**
     * Copied into entries[i][6] of SPRITE entries when they are added; a stage of 1 there adds
     * random jitter in moveEntries.
     */
    public static byte stage;
    /**
     * Step added to a drifting entry's x and y on each moveEntries call.
     */
    public static byte offsetX;
    public static byte offsetY;

    private CooldownBar() {
    }


    /**
     * Must run before any other slot method, since they all dereference slots[index].
     */
    public static void initSlots() {
        for (int i = 0; i < 3; i++) {
            slots[i] = new CooldownBar();
        }
    }

    public static void setRect(int index, int unusedX, int y, int width, int height) {
        // The x position is always 4.
        slots[index].sourceRect[0] = 4;
        slots[index].sourceRect[1] = (short) y;
        slots[index].sourceRect[2] = (short) width;
        slots[index].sourceRect[3] = (short) height;
    }

    /**
     * Restarts the countdown at the slot's current width, so setRect must come first; with width
     * 100 the slot counts down to 0 over ten ticks.
     */
    public static void setState(int index, int color, byte flags) {
        slots[index].color = color;
        slots[index].active = flags;
        slots[index].remaining = slots[index].sourceRect[2];
    }

    public static void reset() {
        for (int i = 0; i < 3; i++) {
            slots[i].color = 0;
            slots[i].active = 0;
            slots[i].remaining = 0;
        }
    }

    public static int getX(int index) {
        return slots[index].sourceRect[0];
    }

    public static int getY(int index) {
        return slots[index].sourceRect[1];
    }

    /**
     * Stops at 0 rather than going negative; for example 25 becomes 15, then 5, then 0.
     */
    public static void tick() {
        for (int i = 0; i < 3; i++) {
            if (slots[i].active == 0) {
                continue;
            }
            if (slots[i].remaining > 0) {
                slots[i].remaining -= 10;
                if (slots[i].remaining < 0) {
                    slots[i].remaining = 0;
                }
            }
        }
    }

    /**
     * Recomputes the slot's clip from its own flags and countdown and installs it on g, so
     * whatever is drawn next is masked to the slot.
     */
    public static void drawSlot(Graphics g, int index) {
        slots[index].computeLayout(slots[index].active, slots[index].remaining);
        slots[index].applyClip(g);
    }

    private void applyClip(Graphics g) {
        g.setClip(clipRect[0], clipRect[1], clipRect[2],
                  clipRect[3]);
    }

    /**
     * Flag 2 slides the content by the elapsed amount, flag 1 shrinks the
     * clip width; flag 0x10 reverses the direction.
     */
    private void computeLayout(int flags, int elapsed) {
        // Flag 2 is tested first, so a slot with both 1 and 2 set slides and keeps its full width.
        int width = sourceRect[2];
        int dx = 0;
        int clipShift = 0;
        if ((flags & 2) != 0) {
            if ((flags & 0x10) != 0) {
                dx = elapsed;
            } else {
                dx = -elapsed;
            }
        } else if ((flags & 1) != 0) {
            // Without 0x10 the left edge stays and the clip shrinks from the right; with 0x10 the
            // clip x moves right by elapsed, so the right edge stays put. For x 4, width 100,
            // elapsed 30 and flags 0x11 the clip becomes x 34, width 70.
            width -= elapsed;
            if ((flags & 0x10) != 0) {
                clipShift = elapsed;
            } else {
                clipShift = 0;
            }
        }
        clipRect[0] = (short) (clipShift > 0 ? sourceRect[0] + clipShift
                                             : sourceRect[0]);
        clipRect[1] = sourceRect[1];
        clipRect[2] = (short) width;
        clipRect[3] = sourceRect[3];
        offset[0] = (short) dx;
        // Only horizontal motion is produced; offset[1] is always 0.
        offset[1] = 0;
    }

    /**
     * Appends one entry at row entryCount, placed offsetX and subX from the slot's x and y, and
     * stores its drawable in the matching drawables row.
     */
    public static void addEntry(int elementType, int index, byte baseId, short offsetX, short subX, byte fontImage, byte flags, byte optionId, boolean highlighted) {
        int baseX = getX(index);
        int baseY = getY(index);
        // Free space in the slot to the right of the entry; it becomes the starting countdown for
        // sliding or shrinking entries in entries[i][8].
        int overlayWidth = slots[index].sourceRect[2] - offsetX;
        if (elementType == 2) {
            int colorA = -1;
            int colorB = -1;
            // Highlighted labels, or all labels when Overlay.scriptMode is 1, get fixed colors
            // (white for slot 2) and a fixed width of 107, which also becomes their countdown.
            if (Overlay.scriptMode == 1 ||
                highlighted) {
                if (index == 2) {
                    colorA = 0xFFFFFF;
                } else {
                    colorA = 0xFFFF9E;
                }
                colorB = 0;
                overlayWidth = 107;
            }
            TextLabel label = new TextLabel(textTable.getString(baseId),
                                            null, overlayWidth, -1,
                                            GameController.fontSmall, 0,
                                            colorA, colorB, 1024);
            drawables[entryCount] = label;
        } else if (elementType == SPRITE) {
            drawables[entryCount] = images[baseId];
        } else if (elementType == FIGHTER_SPRITE) {
            // Fighter sprites are loaded on first use and then shared through Fighter.sprites.
            if (!Fighter.loaded[baseId]) {
                Fighter.loadSprite(baseId, "R3.PAK", "R5.PAK");
            }
            drawables[entryCount] = Fighter.sprites[baseId];
        } else if (elementType == AVATAR) {
            // Avatar images come in pairs, variant 0 for the male avatar and 1 otherwise, so
            // baseId 5 picks images[5] or images[6].
            int variant = GameController.maleAvatar ? 0 : 1;
            if (baseId == 0) {
                drawables[entryCount] = GameController.avatarImages[variant];
            } else {
                drawables[entryCount] = images[baseId + variant];
            }
        }
        entries[entryCount][0] = (short) index;

        entries[entryCount][1] = (short) elementType;

        entries[entryCount][2] = baseId;

        entries[entryCount][3] = (short) (offsetX + baseX);

        entries[entryCount][4] = (short) (subX + baseY);

        entries[entryCount][5] = fontImage;

        // Only SPRITE entries get a stage; -1 marks every other entry as non-drifting for
        // moveEntries and drawEntries.
        entries[entryCount][6] = (short) (
                elementType == 0 ? stage : -1);

        entries[entryCount][7] = flags;

        // A slide or shrink entry starts with its countdown at the full free width, so it begins
        // fully offset or fully clipped and settles as moveEntries counts it down.
        entries[entryCount][8] = (short) ((flags & 3) != 0 ? overlayWidth : 0);

        entries[entryCount][9] = optionId;
        entryCount++;
    }

    /**
     * Drifting entries (stage 0 or more) move by offsetX and offsetY and wrap around the slot;
     * other entries with slide or shrink flags lower their countdown by 10, down to 0.
     */
    public static void moveEntries(int index) {
        int baseX = getX(index);
        int baseY = getY(index);
        short boundsX = slots[index].sourceRect[2];
        short boundsY = slots[index].sourceRect[3];
        for (int i = 0; i < entryCount; i++) {
            short x = entries[i][3];
            int y = entries[i][4];
            // This local shadows the static stage field, which is why the test below names
            // CooldownBar.stage.
            short stage = entries[i][6];
            short flags = entries[i][7];
            int elapsed = entries[i][8];
            if (stage >= 0) {
                int newX = x + (offsetX + (stage == 1 ? Overlay.randomOffset(4) : 0));
                // Passing the slot's right edge sends the entry back to 50 plus Game.random(50)
                // units left of the slot's x and shifts y by Overlay.randomOffset(25); the bottom
                // edge is handled the same way on y.
                if (newX > baseX + boundsX) {
                    newX = baseX - 50 - Game.random(50);
                    y += Overlay.randomOffset(25);
                }
                int newY = y + (offsetY + (stage == 1 ? Overlay.randomOffset(4) : 0));
                if (newY > baseY + boundsY) {
                    newY = baseY - 50 - Game.random(50);
                    newX += Overlay.randomOffset(25);
                }
                // With stage 1 on both the entry and the class, RandomUtil.nextRandomPercent(100)
                // above 90 puts the entry near 80, 13 from the slot corner, with jitter, instead
                // of at the moved position.
                if (stage == 1 && RandomUtil.nextRandomPercent(100) > 90
                        && CooldownBar.stage == 1) {
                    entries[i][3] = (short) (baseX + 80 + Overlay.randomOffset(4));
                    entries[i][4] = (short) (baseY + 13 + Overlay.randomOffset(4));
                } else {
                    entries[i][3] = (short) newX;
                    entries[i][4] = (short) newY;
                }
            } else if (flags != 0 && elapsed > 0) {
                elapsed -= 10;
                if (elapsed < 0) {
                    elapsed = 0;
                }
                entries[i][8] = (short) elapsed;
            }
        }
    }

    /**
     * Empties the images array in place rather than dropping it, releases all drawables and resets
     * the count, so addEntry starts again at row 0.
     */
    public static void clearEntries() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
        }
        if (drawables != null) {
            for (int i = 0; i < 32; i++) {
                drawables[i] = null;
            }
        }
        entryCount = 0;
        textTable = null;
    }

    /**
     * Draws entries in insertion order, so later entries appear on top.
     */
    public static void drawEntries(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        if (overlayEnabled) {
            Overlay.paintTable(g);
        }
        for (int i = 0; i < entryCount; i++) {
            int entryElement = entries[i][1];
            int ex = entries[i][3];
            int ey = entries[i][4];
            int entryFrame = entries[i][5];
            int slot = entries[i][0];
            int flags = entries[i][7];
            int elapsed = entries[i][8];
            int styleId = entries[i][9];
            // Text labels show only with option id 0 or when that id equals
            // Overlay.selectedOption; the font's active image is switched per label and reset to 0
            // after the loop.
            if (entryElement == TEXT_LABEL) {
                if (styleId == 0 ||
                    (styleId > 0 && Overlay.selectedOption == styleId)) {
                    g.setClip(0, 0, Screen.width, Screen.height);
                    GameController.fontSmall.setActiveImage(entryFrame);
                    ((TextLabel) drawables[i]).draw(g, ex, ey);
                }
            } else {
                // Clip choice for images: drifting entries use Overlay.savedSlot's clip, and
                // counting-down entries are offset (slide) or clipped (shrink) by their own
                // countdown. Flag 4 on the entry or its slot clips to the slot, and any other
                // entry draws unclipped.
                if (entries[i][6] >= 0) {
                    drawSlot(g, Overlay.savedSlot);
                } else if (flags != 0 && elapsed > 0) {
                    // Uses the slot's clipRect and offset as scratch, overwriting the values for
                    // the slot's own countdown; drawSlot recomputes them before use.
                    slots[slot].computeLayout(flags, elapsed);
                    if ((flags & 2) != 0) {
                        ex += slots[slot].offset[0];
                        ey += slots[slot].offset[1];
                    } else {
                        slots[slot].applyClip(g);
                    }
                } else if (((flags | slots[slot].active) & 4) != 0) {
                    drawSlot(g, slot);
                } else {
                    g.setClip(0, 0, Screen.width, Screen.height);
                }
                switch (entryElement) {
                    case SPRITE:
                    case AVATAR:
                        g.drawImage((Image) drawables[i], ex, ey,
                                     Graphics.TOP | Graphics.LEFT);
                        break;
                    case FIGHTER_SPRITE:
                        ((AnimatedImage) drawables[i]).drawFrame(g,
                                5, ex, ey, 0);
                        break;
                }
            }
        }
        GameController.fontSmall.setActiveImage(0);
    }

    /**
     * Clips to the full slot rectangle and fills the computed clip rectangle in the slot color;
     * with flag 1, width 100 and countdown 70 fill 30 pixels, and the fill grows as tick runs.
     */
    public static void drawSlots(Graphics g) {
        for (int i = 0; i < 3; i++) {
            slots[i].computeLayout(slots[i].active,
                                             slots[i].remaining);
            g.setClip(slots[i].sourceRect[0],
                         slots[i].sourceRect[1],
                         slots[i].sourceRect[2],
                         slots[i].sourceRect[3]);
            g.setColor(slots[i].color);
            g.fillRect(
                    slots[i].clipRect[0],
                    slots[i].clipRect[1],
                    slots[i].clipRect[2],
                    slots[i].clipRect[3]);
        }
    }


}

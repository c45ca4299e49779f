/*
 * Runs the game's top-level screen flow as a state machine built on two bytes: update() first
 * calls applyStateChange, which commits a requested nextState and does that state's one-time entry
 * work, then runs the per-frame logic of the committed state, while paint() draws according to the
 * same state. Startup moves through states 1, 2 and 3 to load resources over several frames, then
 * on to language selection (9), volume (8), the title (7) and the main menu (4). Menus form a
 * parent-linked stack of Menu objects held in currentScreen and are moved through with openScreen
 * and popScreen; each move picks a soft-key icon row with selectRow. Text pages are assembled in
 * the shared TextTable.buffer and shown through showMessage, showMessageList or the card boards of
 * state 12. Settings, name and achievements are stored in the SETTINGS record by saveSettings and
 * read back by loadSettings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController {
    /**
     * Set by the state 5 entry work when a game starts; while it is true, paint draws only the
     * loading screen, whatever the state.
     */
    public static boolean loading;
    public static byte state;
    /**
     * Requested state. Anything assigned during a frame takes effect at the next applyStateChange,
     * which is the start of the next update, so the rest of the current frame still runs under the
     * old state.
     */
    private static byte nextState;
    public static GlyphFont fontSmall;
    public static GlyphFont fontBody;
    private static boolean dirty;
    public static TextTable textTable;
    private static Image titleImage;
    private static Image backgroundImage;
    private static Image overlayImage;
    public static boolean specialMode;
    private static Menu currentScreen;
    private static Image[] frames;
    /**
     * loadStep counts finished startup steps, and paint copies it into paintedStep after drawing
     * that step's picture, so the state 2 picture is drawn once and not on every frame.
     */
    private static byte loadStep;
    private static byte paintedStep;
    public static byte variant;
    /**
     * One row per selectRow index, each {left soft-key icon frame, right soft-key icon frame,
     * slide flag}; -1 means no icon in that slot. getMenuDirection turns frames 1 and 48 into back
     * and 49 into select, so row 4 is select-only and row 5 has select on the left and back on the
     * right.
     */
    private static byte[][] menuLinks = new byte[][] { { -1, -1, 0 }, { -1, 2, 0 }, { 49, 2, 1 }, { 1, 2, 1 }, { 49, -1, 0 }, { 49, 48, 0 }, { -1, 48, 0 } };
    /**
     * Eight-character, space-padded edit buffer for the player name. While it is null,
     * saveSettings writes only a zero length byte and no name.
     */
    private static char[] nameChars;
    public static String playerName = "YOU";
    public static boolean maleAvatar = true;
    public static byte menuRow = 0;
    /**
     * Vertical push in pixels for each soft-key slot. selectRow sets it, decayScroll shrinks it,
     * and drawMenuArrows adds it to the icon's y, so an icon starts lower and slides up into
     * place.
     */
    public static short[] scrollOffsets = new short[2];
    private static boolean tutorialDone;
    private static boolean bonusUnlocked;
    public static byte languageIndex = -1;
    /**
     * Seven flags, written to SETTINGS after the 42 menu values and cleared by resetSettings.
     */
    public static boolean[] achievements = new boolean[7];
    private static boolean hasSavedGame;
    private static Fixed ratioSmall;
    private static Fixed ratioMedium;
    private static int labelWidth;
    private static int labelY;
    private static Fixed ratioLarge;
    private static int titleY;
    private static short[] menuTextIds;
    private static char[] cachedText;
    private static int textY;
    private static int textHeight;
    private static char[] titleText;
    /**
     * Up to three text columns for state 11. showMessage fills the first and clears the rest, and
     * showMessageList fills as many as it is given.
     */
    private static char[][] columns;
    /**
     * Layout chosen by showMessage or showMessageList: 0 and 2 wait for a confirm, 1 adds a second
     * key that leads to returnStateAlt, and 3 adds scrolling and a clip band.
     */
    private static int layoutMode;
    /**
     * States entered when a message page is closed, returnState by the confirm key and
     * returnStateAlt by the alternate key used in layout 1.
     */
    private static byte returnState;
    private static byte returnStateAlt;
    private static GlyphFont activeFont;
    /**
     * scrollY is the top y of scrolled content. scrollLimit is both its starting and its largest
     * value and also the height of the unclipped band kept at the top and bottom of the screen.
     */
    private static int scrollLimit;
    private static int scrollY;
    private static int[] columnX = new int[3];
    private static int[] columnFlags = new int[3];
    /**
     * Soft-key row saved when a message or board opens and restored by selectRow when it closes.
     */
    private static int savedRow;
    private static Fixed ratioTiny;
    private static int bottomY;
    private static int centerX;
    private static int margin;
    public static int leftX;
    /**
     * Column x positions for showMessageList, computed in state 1: rowBounds starts a second
     * column at mid-screen, bounds puts it at the right margin.
     */
    private static int[] rowBounds;
    public static int[] bounds;
    private static Fixed ratioFifteen;
    private static Fixed ratioFiftyFive;
    /**
     * Per-column anchors for showMessageList; 4 and 8 are Graphics.LEFT and Graphics.RIGHT, so
     * offsetPair left-aligns the first column and right-aligns the second.
     */
    private static int[] labelPairs;
    final static int[] offsetPair;
    /**
     * Fixed five-card rows for the two boards that setupBoard shows; categoryIds and
     * categoryIdsAlt hold the label text per row, -1 meaning no label.
     */
    private static Card[][] menuTemplates;
    private static Card[][] alternateTemplates;
    private static int[] categoryIds;
    private static int[] categoryIdsAlt;
    /**
     * The board that state 12 draws: currentTemplates holds its card rows and currentLabels the
     * text under each row.
     */
    private static int[] currentIds;
    private static Card[][] currentTemplates;
    private static char[][] currentLabels;
    private static Fixed ratioSeventyFive;
    /**
     * Total pixel height of the board's rows and labels; state 12 stops scrolling up once its
     * bottom reaches the lower clip edge.
     */
    private static int contentHeight;
    /**
     * 0 while the name screen is browsed as a menu, 1 while the name is being typed.
     */
    private static byte nameEditState;
    public static Image[] avatarImages;
    private final static int[] modeTitleIds;
    /**
     * Text packs indexed by languageIndex; changeLanguage loads the first name of each pair.
     */
    public final static String[][] packNames;
    /**
     * App property names for the game link label, indexed by languageIndex 0..4.
     */
    private static String[] gameLinkPropertyNames;

    public GameController() {
    }

    /** Covers the given area with up to four stacked dither patterns. */
    public static void drawFade(Graphics g, int x, int y, int width, int height, int level) {
        // Levels outside 0..3 draw nothing. The four masks mark disjoint pixel sets, each about
        // one pixel in five, so level 0 darkens about 20% of the pixels and level 3 about 80%.
        if (level >= 0 && level < 4) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // The clip starts at x 0 whatever x is, and the caller's clip is put back once the
            // tiling ends.
            g.setClip(0, y, width, height);
            int top = y;
            while (y < top + height) {
                // The first row of tiles starts at the given x and later rows restart at 0; width
                // is the right edge, not a width measured from x.
                for (; x < width; x += 32) {
                    // Every tile stacks masks 0 through level, so each added layer covers a
                    // further fifth of the pixels.
                    for (int layer = 0; layer <= level; layer++) {
                        AnimatedImage.drawRegion(g, frames[layer], x, y, 0, 0, 32, 32, Graphics.TOP | Graphics.LEFT, 0);
                    }
                }
                y += 32;
                x = 0;
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static boolean start() {
        // Only requests state 1; the loading begins at the first update after this call.
        nextState = 1;
        return true;
    }

    public static void setNextState(byte newState) {
        nextState = newState;
    }

    public static int getState() {
        return state;
    }

    /**
     * Commits nextState into state and runs that state's entry work once. It is called at the top
     * of each update, so entry work always runs before that frame's per-state logic.
     */
    public static void applyStateChange() {
        if (state == nextState) {
            return;
        }
        // A negative request, as left by some message pages, is never committed.
        if (nextState < 0) {
            return;
        }
        // These states have no entry work and are committed as they are; values not listed reach
        // the default branch, which returns without committing.
        switch (nextState) {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
            case 11 :
            case 12 :
            case 18 :
            case 21 :
                break;
            case 4 :
                // Unwinds one menu level and then drops the rest, so the main menu below is opened
                // with no parent.
                popScreen();
                currentScreen = null;
                Overlay.clearMenus();
                titleImage = null;
                backgroundImage = null;
                // A match left from the pause menu is kept for the next game to continue.
                if (Game.inProgress && Game.gameMode < 2) {
                    Overlay.saveGame();
                    Game.inProgress = false;
                }
                // State 7 drops the title overlay on leaving, so it is loaded again here, from a
                // different pack entry, for the loading screen.
                if (overlayImage == null) {
                    overlayImage = ResourceLoader.loadImage("R0.PAK", 8, MIDletMM.m_MIDlet);
                }
                // Picks the root menu by whether the game link was enabled from the app properties
                // in state 9.
                openScreen(Screen.gameLinkEnabled ? 23 : 24);
                // A fresh player for the menus, seated like seat 0 at the table.
                Game.player = new Fighter(0, -1, Game.seatX(0), Game.seatY(0), false);
                break;
            // Sets up the chosen mode and sets loading, so paint shows the loading screen while
            // the table is prepared.
            case 5 :
                currentScreen = null;
                switch (Game.gameMode) {
                    case 0 :
                        for (int i = 17; i < 22; i++) {
                            applySetting(i);
                        }
                        MIDletMM.m_CanvasMM.reset();
                        loading = true;
                        break;
                    case 1 :
                        // The special career uses fixed values. The bankroll set here is replaced
                        // a few lines down by difficulty × baseValue, which here gives 5 × 83333 =
                        // 416665.
                        if (specialMode) {
                            Game.baseValue = 83333;
                            Game.prices[0] = 1000;
                            Game.prices[1] = 2000;
                            Game.currentStyle = 0;
                            Game.displayFlags = 8207;
                            Game.difficulty = 5;
                            Game.fastMode = true;
                            Game.bankroll = 1000000;
                            variant = 0;
                        } else {
                            for (int i = 9; i < 17; i++) {
                                applySetting(i);
                            }
                        }
                        // For a normal career this uses the difficulty and base value that the
                        // applySetting loop for items 9..16 has just set.
                        Game.bankroll = Game.difficulty * Game.baseValue;
                        Game.round = 0;
                        MIDletMM.m_CanvasMM.reset();
                        loading = true;
                        break;
                    case 2 :
                        Game.currentStyle = 0;
                        Game.displayFlags = 8207;
                        MIDletMM.m_CanvasMM.reset();
                        loading = true;
                        break;
                    case 3 :
                        Game.speed = 6;
                        MIDletMM.m_CanvasMM.reset();
                        loading = true;
                        break;
                    default :
                        break;
                }
                if (Game.gameMode == 2) {
                    Overlay.startGame();
                } else {
                    Overlay.loadRoundImages(1);
                    Overlay.enterDefaultTable();
                }
                // Frees the menu resources dropped above before the game starts.
                System.gc();
                Thread.yield();
                break;
            case 6 :
                // A game in progress gets menu 27, otherwise menu 26.
                if (Game.inProgress) {
                    currentScreen = Menu.create(textTable, 27, Menu.templates[27], null);
                } else {
                    currentScreen = Menu.create(textTable, 26, Menu.templates[26], null);
                }
                selectRow(4);
                if (!Screen.silent) {
                    Sound.play(Sound.track3);
                }
                break;
            case 7 :
                Menu.focusIndex = -1;
                Menu.setFocus((byte) 0);
                // Title text position as a fraction of screen height, about 272 on a 320 pixel
                // screen.
                titleY = Fixed.multiply(Fixed.fromInt(Screen.height), ratioLarge).toInt();
                Sound.play(Sound.bgm);
                break;
            case 8 :
                openMenu(1, 4);
                break;
            case 9 :
                openMenu(0, 4);
                break;
            case 10 :
                // The credits start just below the screen, and update moves them up one pixel per
                // frame.
                textY = Screen.height;
                currentScreen = popScreen();
                Menu.setFocus((byte) -1);
                selectRow(6);
                // The credits text is built and measured once, then reused on later visits.
                if (cachedText == null) {
                    // Credits: one text entry per line, -1 marks an empty line
                    TextTable table = textTable;
                    TextTable.clearBuffer();
                    // The first entry opens the text, and each -1 after it adds one more line
                    // break, so a -1 that follows a text leaves one empty line.
                    TextTable.buffer.insert(0, table.getText(menuTextIds[0]));
                    TextTable.buffer.append('\n');
                    for (int i = 1; i < menuTextIds.length; i++) {
                        if (menuTextIds[i] == -1) {
                            TextTable.buffer.append('\n');
                        } else {
                            if (menuTextIds[i] == 266) {
                                TextTable.buffer.append(Screen.version);
                            } else {
                                TextTable.buffer.append(table.getText(menuTextIds[i]));
                            }
                            TextTable.buffer.append('\n');
                        }
                    }
                    cachedText = TextTable.toChars(TextTable.buffer);
                    // textHeight tells update when the last line has scrolled off the top.
                    textHeight = fontBody.measureHeight(cachedText, 0, cachedText.length);
                }
                break;
            case 13 :
                try {
                    Screen.clearKeys();
                    Screen.resetInput();
                    // If the platform must close the app before it can open the URL, the app
                    // requests state 0 and exits.
                    if (MIDletMM.m_MIDlet.platformRequest(Screen.gameUrl)) {
                        nextState = 0;
                        MIDletMM.m_MIDlet.notifyDestroyed();
                        break;
                    }
                    // When the request went through without closing the app, key state is cleared
                    // again so keys pressed during the one-second pause are dropped.
                    Thread.sleep(1000L);
                    Screen.clearKeys();
                    Screen.resetInput();
                } catch (ConnectionNotFoundException e) {
                    TextTable.clearBuffer();
                    TextTable.buffer.insert(0, textTable.getText(490));
                    TextTable.buffer.append('\n');
                    TextTable.buffer.append(Screen.gameUrlText);
                    showMessage(null, TextTable.toChars(TextTable.buffer), 0, (byte) 4, (byte) -1, Screen.height >> 1, Screen.width >> 1, 1);
                } catch (Exception e) {
                }
                break;
            case 14 :
                // The name and avatar menu opens only until the tutorial is done; otherwise update
                // moves on to state 20.
                if (!tutorialDone) {
                    currentScreen = Menu.create(textTable, 31, Menu.templates[31], currentScreen);
                    nameEditState = 0;
                    avatarImages = ResourceLoader.loadImages("R0.PAK", 9, 2, MIDletMM.m_MIDlet);
                    // With no saved name, the buffer is built from default text 35, cut or padded
                    // with spaces to eight characters.
                    if (nameChars == null) {
                        nameChars = new char[8];
                        char[] defaultName = textTable.getText(35);
                        for (int i = 0; i < 8; i++) {
                            if (i < defaultName.length) {
                                nameChars[i] = defaultName[i];
                            } else {
                                nameChars[i] = ' ';
                            }
                        }
                        playerName = String.valueOf(nameChars).trim();
                    }
                    selectRow(4);
                }
                break;
            case 15 :
                currentScreen = Menu.create(textTable, 32, Menu.templates[32], null);
                selectRow(4);
                break;
            case 16 :
                openMenu(8, 4);
                // The label indent is about 4.2% of the width and the label y about a third of the
                // height; on a 240 pixel wide screen text 151 wraps at 240 - 2 × 10 = 220 pixels.
                labelWidth = Fixed.multiply(ratioSmall, Fixed.fromInt(Screen.width)).toInt();
                labelY = Fixed.multiply(ratioMedium, Fixed.fromInt(Screen.height)).toInt();
                fontBody.insertLineBreaks(textTable.getText(151), Screen.width - (labelWidth << 1));
                break;
            case 17 :
                // Erases all stored progress. resetSettings re-applies the values held in
                // Menu.values, saveSettings writes them, and the SETTINGS record is then deleted
                // together with the career and save records.
                Game.gamesPlayed = 0;
                Storage.delete("USER_STATS");
                resetSettings();
                saveSettings();
                Storage.delete("SETTINGS");
                Storage.delete("CAREER");
                // Removes the three normal save slots and the special-mode slot 1.
                for (int i = 0; i < 3; i++) {
                    Storage.delete(Overlay.getSaveKey(i, false));
                }
                Storage.delete(Overlay.getSaveKey(1, true));
                Game.player = new Fighter(0, -1, Game.seatX(0), Game.seatY(0), false);
                break;
            case 19 :
                // Starts a new career from defaults: each option 9..16 whose template carries flag
                // 0x4000 goes back to its template default (entry 3), the rest to 0.
                Game.prices[1] = 250;
                Game.currentStyle = 0;
                Game.handCount = 0;
                for (int i = 9; i < 17; i++) {
                    if ((Menu.templates[i][0] & 0x4000) != 0) {
                        Menu.values[i] = Menu.templates[i][3];
                    } else {
                        Menu.values[i] = 0;
                    }
                }
                // Menu 35 shows the reset options, and state 19 waits for action 224 to start the
                // game.
                currentScreen = Menu.create(textTable, 35, Menu.templates[35], null);
                selectRow(4);
                break;
            case 20 :
                // hasSavedGame records whether this mode has a saved game. When it is false no
                // menu is opened, and update step 20 calls enterNextScreen instead.
                if (hasSavedGame = Overlay.hasSave(Game.gameMode, specialMode)) {
                    if (Game.gameMode == 0) {
                        currentScreen = Menu.create(textTable, 30, Menu.templates[30], currentScreen);
                    } else {
                        currentScreen = Menu.create(textTable, 41, Menu.templates[41], currentScreen);
                    }
                    selectRow(5);
                    // modeTitleIds has three entries, so gameMode must be 0..2 at this point.
                    Menu.modeTitle = textTable.getText(modeTitleIds[Game.gameMode]);
                }
                break;
            default :
                return;
        }
        // Commits the request; entry work runs once per change, because a repeated request equal
        // to state returns at the top.
        dirty = true;
        state = nextState;
    }

    /**
     * Advances one frame and returns true only in state 0 or an unknown state, the cases where the
     * caller's loop gets a true result.
     */
    public static boolean update() {
        applyStateChange();
        switch (state) {
            case 0 :
                return true;
            case 1 : {
                // Dither masks for the fade effect, each one a different offset of the same pattern
                frames = new Image[4];
                // Layer i marks every fifth pixel from offsets[i], about 205 of 1024 pixels, in
                // opaque black ARGB; the offsets 0, 2, 1 and 3 fall on different remainders mod 5,
                // so no two layers share a pixel.
                int[] offsets = { 0, 2, 1, 3 };
                for (int i = 0; i < 4; i++) {
                    int[] pixels = new int[1024];
                    for (int p = offsets[i]; p < 1024; p += 5) {
                        pixels[p] = -16777216;
                    }
                    frames[i] = Image.createRGBImage(pixels, 32, 32, true);
                }
                (fontSmall = new GlyphFont(MIDletMM.m_MIDlet, "R0.PAK", 11, 12)).spacing = -1;
                backgroundImage = ResourceLoader.loadImage("R0.PAK", 0, MIDletMM.m_MIDlet);
                titleImage = ResourceLoader.loadImage("R0.PAK", 1, MIDletMM.m_MIDlet);
                activeFont = fontBody = new GlyphFont(MIDletMM.m_MIDlet, "R0.PAK", 13, 14);
                // Layout metrics as fractions of the screen: on 240×320, margin ≈ 0.055 × 240 ≈ 13
                // and leftX ≈ 0.155 × 320 ≈ 49, a height used as the top of message text.
                bottomY = Fixed.multiply(ratioTiny, Fixed.fromInt(Screen.height)).toInt();
                centerX = Fixed.multiply(Menu.titleRatio, Fixed.fromInt(Screen.width)).toInt();
                leftX = Fixed.multiply(ratioFifteen, Fixed.fromInt(Screen.height)).toInt();
                margin = Fixed.multiply(ratioFiftyFive, Fixed.fromInt(Screen.width)).toInt();
                // With a 240 pixel width and a 13 pixel margin, rowBounds is {13, 133} and bounds
                // is {13, 227}.
                rowBounds = new int[] { margin, margin + (Screen.width >> 1) };
                int[] centeredBounds = { margin, (Screen.width >> 1) - (margin >> 1) };
                bounds = new int[] { margin, Screen.width - margin };
                overlayImage = ResourceLoader.loadImage("R0.PAK", 7, MIDletMM.m_MIDlet);
                // The counters start equal, so paint shows nothing new until state 2 raises
                // loadStep.
                loadStep = 0;
                paintedStep = 0;
                nextState = 2;
                return false;
            }
            case 2 :
                // Second startup frame: images, glyph recolours, the first text pack and the
                // fighter frames load here.
                Menu.iconImages = ResourceLoader.loadImages("R0.PAK", 2, 5, MIDletMM.m_MIDlet);
                fontSmall.recolor(1, new int[][] { { -16777216, -1 } });
                fontBody.recolor(1, new int[][] { { -1, -65536 } });
                fontBody.recolor(2, new int[][] { { -1, -16711936 } });
                Overlay.tableImage = ResourceLoader.loadImage("R1.PAK", 18, MIDletMM.m_MIDlet);
                (Overlay.chipImage = ResourceLoader.loadImage("R1.PAK", 19, MIDletMM.m_MIDlet)).getWidth();
                // Loads text pack 0 so that text 35 and later lookups work before the player picks
                // a language.
                changeLanguage(0);
                Fighter.namesA = TextTable.load(MIDletMM.m_MIDlet, "R7.PAK", 0, 76);
                Fighter.namesB = TextTable.load(MIDletMM.m_MIDlet, "R7.PAK", 1, 76);
                (Card.font = new AnimatedImage()).loadImage(MIDletMM.m_MIDlet, "R4.PAK", 4);
                Card.font.loadData(MIDletMM.m_MIDlet, "R4.PAK", 0);
                (Overlay.iconSheet = new AnimatedImage()).loadImage(MIDletMM.m_MIDlet, "R4.PAK", 5);
                Overlay.iconSheet.loadData(MIDletMM.m_MIDlet, "R4.PAK", 1);
                (Menu.arrowSheet = new AnimatedImage()).loadImage(MIDletMM.m_MIDlet, "R4.PAK", 15);
                Menu.arrowSheet.loadData(MIDletMM.m_MIDlet, "R4.PAK", 3);
                (Overlay.cardSheet = new AnimatedImage()).loadImage(MIDletMM.m_MIDlet, "R4.PAK", 14);
                Overlay.cardSheet.loadData(MIDletMM.m_MIDlet, "R4.PAK", 2);
                // The default name is set here, but the state 3 reset clears nameChars again
                // unless loadSettings restores a saved name.
                playerName = String.valueOf(nameChars = textTable.getText(35));
                Fighter.initTables(20);
                Fighter.loadFrames("R6.PAK");
                System.gc();
                // Raising loadStep lets paint draw the title picture once while state is still 2.
                loadStep++;
                nextState = 3;
                return false;
            case 3 :
                // Third startup frame: music and sound effects, then the stored settings.
                Sound.bgm = new Sound("./audio.pak", 5, -1, true, 0);
                Sound.track4 = new Sound("./audio.pak", 4, -1, true, 0);
                Sound.track3 = new Sound("./audio.pak", 3, -1, true, 0);
                Sound.track2 = new Sound("./audio.pak", 2, 1, false, 0);
                Sound.track1 = new Sound("./audio.pak", 1, 1, false, 0);
                Sound.track0 = new Sound("./audio.pak", 0, 1, false, 0);
                Sound.click = new Sound("./snd_click.amr", 1, false);
                Sound.check = new Sound("./snd_check.amr", 1, false);
                Sound.clack = new Sound("./snd_clack.amr", 1, false);
                Sound.dealt = new Sound("./snd_dealt.amr", 1, false);
                Sound.fold = new Sound("./snd_fold.amr", 1, false);
                Sound.gunshot = new Sound("./snd_gunshot.wav", 1, false);
                Sound.pileup = new Sound("./snd_pileup.amr", 1, false);
                Sound.ring = new Sound("./snd_ring.wav", 1, false);
                Sound.shuffle = new Sound("./snd_shuffle.amr", 1, false);
                Sound.tillTick = new Sound("./snd_tilltick.amr", 1, false);
                resetSettings();
                // Forces the language picked in state 9 to reload its pack even when it matches
                // the one loaded in state 2.
                languageIndex = -1;
                // A missing or unreadable record is deleted, and the values re-applied by
                // resetSettings stay in force.
                if (!loadSettings()) {
                    Storage.delete("SETTINGS");
                }
                // The loaded items take effect; volume and music come from the volume menu.
                for (int i = 4; i < 8; i++) {
                    applySetting(i);
                }
                applySetting(22);
                // Startup always ends in the language menu.
                nextState = 9;
                return false;
            case 4 :
                handleInput();
                return false;
            case 5 :
                decayScroll();
                // Overlay.update returning 0 goes back to the main menu and 2 opens the pause
                // menu; other results keep the game running.
                switch (Overlay.update()) {
                    case 0 :
                        nextState = 4;
                        break;
                    case 2 :
                        nextState = 6;
                        break;
                    default :
                        break;
                }
                return false;
            case 6 :
                handleInput();
                return false;
            case 7 :
                // Key mask 196640 is the confirm used across the screens; it leaves the title and
                // drops the title overlay.
                if (Screen.wasPressed(196640)) {
                    nextState = 4;
                    Screen.releaseKey(196640);
                    overlayImage = null;
                }
                Menu.pollInput();
                return false;
            case 8 : {
                int keys = Screen.pressedKeys();
                decayScroll();
                Menu.pollInput();
                // 4100 and 8448 are the keys the menu moves on, and 0x3104 is their union.
                currentScreen.handle(4100, 8448, keys);
                if (Screen.wasPressed(196640)) {
                    // Selection 0 also switches music off, and both values are stored as menu
                    // items 2 and 3.
                    Sound.setVolume(currentScreen.selected, currentScreen.selected > 0);
                    Menu.values[2] = currentScreen.selected;
                    Menu.values[3] = currentScreen.selected > 0 ? 1 : 0;
                    nextState = 7;
                    currentScreen = popScreen();
                }
                return false;
            }
            case 9 : {
                int keys = Screen.pressedKeys();
                decayScroll();
                Menu.pollInput();
                currentScreen.handle(4100, 8448, keys);
                if (Screen.wasPressed(196640)) {
                    // The language menu's selected row is used directly as languageIndex.
                    changeLanguage(currentScreen.selected);
                    saveSettings();
                    byte language = languageIndex;
                    String linkEnabled;
                    // The game link is set up only when the GameLinkEnabled property exists and
                    // equals TRUE in any case.
                    if ((linkEnabled = MIDletMM.m_MIDlet.getAppProperty("GameLinkEnabled")) != null) {
                        Screen.gameLinkEnabled = linkEnabled.equalsIgnoreCase("TRUE");
                        if (Screen.gameLinkEnabled) {
                            TextTable.clearBuffer();
                            // Only indexes 0..4 have a link property name.
                            if (language <= 4) {
                                String linkName;
                                if ((linkName = MIDletMM.m_MIDlet.getAppProperty(gameLinkPropertyNames[language])) != null) {
                                    char[] name = TextTable.unescape(linkName.toUpperCase());
                                    textTable.setText(97, GlyphFont.remapChars(name, 0, name.length));
                                }
                                Screen.gameUrl = MIDletMM.m_MIDlet.getAppProperty("GameUrl");
                                TextTable.clearBuffer();
                                // Break the URL into lines of at most 27 characters
                                String url;
                                // A 60-character URL becomes lines of 27, 27 and 6 characters; a
                                // URL of exactly 27 characters stays on one line.
                                if ((url = Screen.gameUrl.toUpperCase()).length() < 27) {
                                    TextTable.buffer.insert(0, url);
                                } else {
                                    TextTable.buffer.insert(0, url.substring(0, 27));
                                    int pos = 27;
                                    while (pos < url.length()) {
                                        TextTable.buffer.append('\n');
                                        if (pos + 27 < url.length()) {
                                            TextTable.buffer.append(url.substring(pos, pos + 27));
                                            pos += 27;
                                            continue;
                                        }
                                        TextTable.buffer.append(url.substring(pos, url.length()));
                                        pos = url.length();
                                    }
                                }
                                // The URL lines are copied out of the shared buffer and passed
                                // through GlyphFont.remapChars. State 13 shows them when the link
                                // cannot be opened.
                                Screen.gameUrlText = new char[TextTable.buffer.length()];
                                TextTable.buffer.getChars(0, TextTable.buffer.length(), Screen.gameUrlText, 0);
                                GlyphFont.remapChars(Screen.gameUrlText, 0, TextTable.buffer.length());
                            }
                        }
                    }
                    // Volume selection follows the language choice.
                    nextState = 8;
                }
                return false;
            }
            case 10 :
                Menu.pollInput();
                // A 600 pixel credits text on a 320 pixel screen scrolls for about 920 frames
                // before it ends by itself.
                textY--;
                // Key mask 1310720 ends the credits early.
                if (Screen.isKeyDown(1310720) || textY + textHeight < 0) {
                    Screen.clearKeys();
                    nextState = 4;
                }
                return false;
            case 11 :
                Menu.pollInput();
                decayScroll();
                switch (layoutMode) {
                    case 0 :
                    case 2 :
                    case 3 :
                        if (Screen.wasPressed(196640)) {
                            nextState = returnState;
                        }
                        // Layout 3 scrolls one line per frame while a key is held.
                        if (layoutMode == 3) {
                            int textH = activeFont.measureHeight(columns[0], 0, columns[0].length);
                            if (Screen.isKeyDown(8448)) {
                                // Scrolling up stops once the bottom of the text is inside the
                                // band that ends scrollLimit pixels above the screen bottom.
                                if (scrollY + textH > Screen.height - scrollLimit) {
                                    scrollY -= activeFont.getLineHeight();
                                }
                                // The break skips the down check, so only one direction moves per
                                // frame.
                                break;
                            }
                            // Scrolling down stops at scrollLimit, the first line's starting y.
                            if (Screen.isKeyDown(4100) && (scrollY += activeFont.getLineHeight()) > scrollLimit) {
                                scrollY = scrollLimit;
                            }
                        }
                        break;
                    case 1 :
                        // In layout 1 the alternate key is checked first and wins when both are
                        // pressed.
                        if (Screen.wasPressed(1310720)) {
                            nextState = returnStateAlt;
                            break;
                        }
                        if (Screen.wasPressed(196640)) {
                            nextState = returnState;
                        }
                        break;
                    default :
                        break;
                }
                return false;
            case 12 :
                Menu.pollInput();
                if (Screen.wasPressed(196640)) {
                    selectRow(savedRow);
                    // Sets state and nextState together, so the return skips applyStateChange and
                    // that state's entry work; the menu is left as it was.
                    state = nextState = returnState;
                    Menu.scrollIndex = -1;
                    Menu.setCurrent(currentScreen);
                }
                if (Screen.isKeyDown(8448)) {
                    // Same scrolling as layout 3, bounded by contentHeight instead of a measured
                    // text.
                    if (scrollY + contentHeight > Screen.height - scrollLimit) {
                        scrollY -= activeFont.getLineHeight();
                    }
                } else if (Screen.isKeyDown(4100) && (scrollY += activeFont.getLineHeight()) > scrollLimit) {
                    scrollY = scrollLimit;
                }
                return false;
            case 13 :
                // Reached when the link request neither closed the app nor threw: back to the main
                // menu with the soft keys as they were.
                currentScreen = null;
                nextState = 4;
                Menu.scrollIndex = -1;
                selectRow(savedRow);
                return false;
            case 14 :
                decayScroll();
                if (tutorialDone) {
                    nextState = 20;
                } else {
                    switch (nameEditState) {
                        case 0 : {
                            int action;
                            // handleInput hands back actions it does not handle itself; 223 starts
                            // name entry and 224 finishes this screen.
                            if ((action = handleInput()) == 223) {
                                nameEditState = 1;
                                Screen.startTextInput();
                                int length;
                                // The cursor goes on the last character before the first space:
                                // for "YOU" padded to eight it is 2, and a name that starts with a
                                // space gives -1.
                                for (length = 0; length < nameChars.length && nameChars[length] != ' '; length++) {}
                                Screen.cursor = (byte) (length - 1);
                                break;
                            }
                            if (action == 224) {
                                popScreen();
                                tutorialDone = true;
                                saveSettings();
                                // A new menu 32 with no parent replaces the finished name menu
                                // before the next screen is picked.
                                currentScreen = Menu.create(textTable, 32, Menu.templates[32], null);
                                enterNextScreen();
                            }
                            break;
                        }
                        case 1 :
                            decayScroll();
                            Menu.pollInput();
                            // Key mask 1023 selects the typing keys; typeInto writes into the
                            // buffer at the cursor.
                            if (Screen.isKeyDown(1023)) {
                                Screen.typeInto(nameChars);
                                Screen.clearKeys();
                                break;
                            }
                            if (Screen.wasPressed(196640)) {
                                String name;
                                // An all-space name is not accepted, so editing stays open until
                                // some character is typed.
                                if ((name = String.valueOf(nameChars).trim()).length() > 0) {
                                    playerName = name;
                                    nameEditState = 0;
                                    Game.player.name = playerName;
                                    Game.player.nameChars = playerName.toCharArray();
                                }
                                break;
                            }
                            // Erases the character under the cursor and steps back, stopping at -1
                            // when the buffer is empty.
                            if (Screen.wasPressed(Screen.KEY_LEFT) && Screen.cursor >= 0) {
                                nameChars[Screen.cursor] = ' ';
                                if (--Screen.cursor < -1) {
                                    Screen.cursor = -1;
                                }
                            }
                            break;
                        default :
                            break;
                    }
                }
                return false;
            case 15 :
                decayScroll();
                // Action 224 marks the bonus screen as seen so enterNextScreen skips it from then
                // on.
                if (handleInput() == 224) {
                    popScreen();
                    bonusUnlocked = true;
                    saveSettings();
                    nextState = 5;
                }
                return false;
            case 16 : {
                int keys = Screen.pressedKeys();
                decayScroll();
                Menu.pollInput();
                currentScreen.handle(4100, 8448, keys);
                if (Screen.wasPressed(196640)) {
                    // Selected row 1 turns the career option on; any other row turns it off.
                    Game.careerOption = currentScreen.selected == 1;
                    nextState = 5;
                    currentScreen = popScreen();
                }
                return false;
            }
            case 17 :
                nextState = 4;
                return false;
            case 18 :
                return false;
            case 19 :
                decayScroll();
                if (handleInput() == 224) {
                    popScreen();
                    saveSettings();
                    nextState = 5;
                }
                return false;
            case 20 :
                if (!hasSavedGame) {
                    enterNextScreen();
                } else if (currentScreen.id != 30 && currentScreen.id != 41) {
                    handleInput();
                } else {
                    decayScroll();
                    int keys = Screen.pressedKeys();
                    // On this path decayScroll runs twice, so the icon slide moves 8 pixels per
                    // frame.
                    decayScroll();
                    Menu.pollInput();
                    if ((keys & 0x3104) != 0) {
                        currentScreen.handle(4100, 8448, keys);
                    }
                    if (isPrevPressed()) {
                        popScreen();
                        nextState = 4;
                    } else if (isSelectPressed()) {
                        Sound.play(null);
                        Sound.playOnce(Sound.click);
                        int action;
                        // Actions with bit 0x1000 open the submenu numbered by their low twelve
                        // bits.
                        if (((action = currentScreen.getAction()) & 0x1000) != 0) {
                            openScreen(action & 0xfff);
                        } else {
                            switch (action) {
                                case 109 :
                                    popScreen();
                                    enterNextScreen();
                                    break;
                                case 110 :
                                    // The page built here has layout 1: confirm leads to state 21,
                                    // which deletes the save, and the alternate key returns here.
                                    popScreen();
                                    TextTable.clearBuffer();
                                    TextTable.buffer.insert(0, textTable.getText(3));
                                    TextTable.buffer.append('\n');
                                    fontBody.insertLineBreaks(textTable.getText(9), Screen.width - 40);
                                    TextTable.buffer.append(textTable.getText(9));
                                    showMessage(null, TextTable.toChars(TextTable.buffer), 1, (byte) 21, (byte) 20, Screen.height >> 1, Screen.width >> 1, 1);
                                    break;
                                default :
                                    break;
                            }
                        }
                    }
                }
                return false;
            case 21 :
                // Deletes the save and moves on as if none had existed.
                Overlay.deleteSave(true);
                enterNextScreen();
                return false;
            default :
                return true;
        }
    }

    public static void paint(Graphics g, int canvasWidth, int canvasHeight) {
        // While loading, only the loading screen is drawn: the text at the bottom depends on
        // Game.altText, and the state is not consulted.
        if (loading) {
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            activeFont.drawChars(g, textTable.getText(Game.altText ? 10 : 56), 2, Screen.height - 2, Graphics.BOTTOM | Graphics.LEFT);
            if (Game.gameMode != 2) {
                // Shows the variant's label, text 100 + variant, for every mode except 2.
                activeFont.drawChars(g, textTable.getText(100 + variant), 2, 2, Graphics.TOP | Graphics.LEFT);
            }
            if (Game.gameMode == 1 && specialMode) {
                g.drawImage(overlayImage, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
        switch (state) {
            case 1 :
                // The background fills the whole canvas in white and is centred at the screen
                // origin.
                if (backgroundImage != null) {
                    g.setColor(0x00ffffff);
                    g.fillRect(0, 0, Screen.canvas.getWidth(), Screen.canvas.getHeight());
                    g.drawImage(backgroundImage, Screen.originX, Screen.originY, Graphics.HCENTER | Graphics.VCENTER);
                }
                return;
            case 2 :
                // Draws once per loadStep change: when update raises loadStep to 1, this shows the
                // title picture a single time.
                if (paintedStep < loadStep) {
                    switch (loadStep) {
                        case 1 :
                            if (titleImage != null) {
                                g.setColor(11193036);
                                g.fillRect(0, 0, Screen.width, Screen.height);
                                g.drawImage(titleImage, Screen.originX, Screen.originY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        default :
                            break;
                    }
                    paintedStep = loadStep;
                }
                return;
            case 3 :
                return;
            case 4 :
                drawScreen(g);
                return;
            case 5 :
                Overlay.paint(g);
                return;
            case 6 :
                drawMenuScreen(g);
                return;
            case 7 :
                Menu.drawBackdrop(g);
                // The overlay is dropped when the title is left, so this check also covers a paint
                // that comes after the drop.
                if (overlayImage != null) {
                    AnimatedImage.drawRegion(g, overlayImage, Screen.width >> 1, Screen.height >> 1, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER, 0);
                    fontBody.drawChars(g, textTable.getText(2), Screen.width >> 1, titleY, Graphics.HCENTER | Graphics.TOP);
                    fontBody.drawChars(g, textTable.getText(11), 2, Screen.height - 2, Graphics.LEFT | Graphics.BOTTOM);
                }
                return;
            case 8 :
            case 9 :
                drawMenuScreen(g);
                return;
            case 10 :
                Menu.drawBackdrop(g);
                // The credits scroll up as update decreases textY.
                fontBody.drawChars(g, cachedText, Screen.width >> 1, textY, Graphics.HCENTER | Graphics.TOP);
                drawMenuArrows(g);
                return;
            case 11 : {
                Menu.drawBackdrop(g);
                Menu.drawTitle(g, titleText, centerX, bottomY, Graphics.TOP | Graphics.LEFT);
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                // In layout 3 the text is clipped to the band between scrollLimit and screen
                // height - scrollLimit, and text 305 is drawn below it.
                if (layoutMode == 3) {
                    g.setClip(0, scrollLimit, Screen.width, Screen.height - (scrollLimit << 1));
                }
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i] != null) {
                        // Each column keeps TOP and adds its own horizontal anchor from
                        // columnFlags.
                        activeFont.drawChars(g, columns[i], columnX[i], scrollY, Graphics.TOP | columnFlags[i]);
                    }
                }
                if (layoutMode == 3) {
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    activeFont.drawChars(g, textTable.getText(305), Screen.width >> 1, Screen.height - scrollLimit, Graphics.TOP | Graphics.HCENTER);
                }
                drawMenuArrows(g);
                return;
            }
            case 12 : {
                Card[][] templates = currentTemplates;
                char[][] labels = currentLabels;
                Menu.drawBackdrop(g);
                Menu.drawTitle(g, titleText, 3, bottomY, Graphics.TOP | Graphics.LEFT);
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                g.setClip(0, scrollLimit, Screen.width, Screen.height - (scrollLimit << 1));
                int y = scrollY;
                // Rows are centred on the first row's length: five cards 20 pixels wide on a 240
                // pixel screen start at 120 - 50 = 70.
                int startX = (Screen.width >> 1) - (Card.cardWidth() * templates[0].length >> 1);
                if (templates != null) {
                    // Drawing stops at the first null row or card.
                    for (int row = 0; row < templates.length && templates[row] != null; row++) {
                        int x = startX;
                        for (int col = 0; col < templates[row].length && templates[row][col] != null; col++) {
                            templates[row][col].draw(g, x, y, true);
                            x += Card.cardWidth();
                        }
                        y += Card.cardHeight();
                        // A labelled row is followed by its text and one extra line of space, the
                        // same amounts that contentHeight adds up.
                        if (labels[row] != null) {
                            activeFont.drawChars(g, labels[row], Screen.width >> 1, y, Graphics.HCENTER | Graphics.TOP);
                            y += activeFont.measureHeight(labels[row], 0, labels[row].length) + activeFont.getLineHeight();
                        }
                    }
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                activeFont.drawChars(g, textTable.getText(305), Screen.width >> 1, Screen.height - scrollLimit, Graphics.TOP | Graphics.HCENTER);
                drawMenuArrows(g);
                return;
            }
            case 14 :
                if (currentScreen != null && !tutorialDone) {
                    int rowY = Menu.menuY;
                    int x = (Screen.width >> 1) + Menu.columnOffset;
                    int boxHeight = activeFont.getLineHeight() - 2;
                    int boxY = rowY + 4;
                    // The name row is drawn on top of the menu only when drawScreen reports the
                    // menu area visible.
                    if (drawScreen(g)) {
                        int avatar = Menu.values[22];
                        if (avatarImages != null) {
                            // Menu item 22 picks the avatar image.
                            g.drawImage(avatarImages[avatar], 56, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        // While typing, the raw eight-character buffer is shown in an 80 pixel
                        // box.
                        if (nameEditState == 1) {
                            g.setColor(0);
                            g.fillRect(x, boxY, 80, boxHeight);
                            g.setColor(0x00ffffff);
                            g.drawRect(x, boxY, 80, boxHeight);
                            activeFont.drawChars(g, nameChars, x, rowY, Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                        // The name row is highlighted when action 223 is focused.
                        if (currentScreen.getAction() == 223) {
                            g.setColor(Menu.highlightColor);
                            g.fillRect(x, boxY, Screen.width - x, boxHeight);
                        }
                        activeFont.drawString(g, playerName, x, rowY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                return;
            case 15 :
            case 19 :
                drawScreen(g);
                return;
            case 16 :
                drawMenuScreen(g);
                fontBody.drawChars(g, textTable.getText(151), labelWidth, labelY, Graphics.TOP | Graphics.LEFT);
                return;
            case 20 :
                drawScreen(g);
                break;
            default :
                break;
        }
    }

    /**
     * Builds a root menu with no parent and always shows soft-key row 4, whatever the second
     * argument is.
     */
    private static void openMenu(int id, int defaultRow) {
        currentScreen = null;
        currentScreen = Menu.create(textTable, id, Menu.templates[id], null);
        selectRow(4);
    }

    private static void drawMenuScreen(Graphics g) {
        // Items are drawn only when Menu.setClip reports a drawable area; the soft keys are drawn
        // in every case.
        if (Menu.setClip(g) && currentScreen != null) {
            currentScreen.drawItems(g, fontBody, Menu.menuX, Menu.menuY, Menu.menuSpacing, false);
        }
        drawMenuArrows(g);
    }

    /**
     * Picks soft-key row row; a slot's icon slides in only if the new row sets bit 0 of its flag
     * and the slot's frame changes. Going from row 4 {49, -1} to row 2 {49, 2} keeps slot 0 still
     * and starts slot 1 one frame width below its place.
     */
    public static void selectRow(int row) {
        int i = 0;
        for (; i <= 1; i++) {
            byte newLink = menuLinks[row][i];
            if ((newLink > -1) && (newLink != menuLinks[menuRow][i]) && ((menuLinks[row][2] & 1) != 0)) {
                scrollOffsets[i] = (short) Overlay.iconSheet.getFrameWidth(newLink);

                continue;
            }
            scrollOffsets[i] = 0;
        }

        menuRow = (byte) row;
    }

    /**
     * Each call moves a sliding icon 4 pixels: an offset of 18 goes 14, 10, 6, 2, 0.
     */
    private static void decayScroll() {
        int i = 0;
        for (; i <= 1; i++) {
            if (scrollOffsets[i] > 0) {
                scrollOffsets[i] -= 4;
                if (scrollOffsets[i] < 0) {
                    scrollOffsets[i] = 0;
                }
            }

        }
    }

    public static boolean isPrevPressed() {
        // A soft key means back only when its slot currently shows frame 1 or 48.
        if (((getMenuDirection(0) == 1) && Screen.wasPressed(Screen.KEY_SOFT_LEFT)) || ((getMenuDirection(1) == 1) && Screen.wasPressed(Screen.KEY_SOFT_RIGHT))) {
            return true;
        }
        return false;
    }

    public static boolean isSelectPressed() {
        // Key mask 65568 always selects; a soft key selects only when its slot shows frame 49.
        if (!Screen.wasPressed(65568)) {
            if (!((getMenuDirection(1) == 0) && Screen.wasPressed(Screen.KEY_SOFT_RIGHT))) {
                if (!((getMenuDirection(0) == 0) && Screen.wasPressed(Screen.KEY_SOFT_LEFT))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static int getMenuLink(int linkIndex) {
        return menuLinks[menuRow][linkIndex];
    }

    private static int getMenuDirection(int linkIndex) {
        // Maps the frame in slot linkIndex of the current row: 1 and 48 give 1 (back), 2 gives 2,
        // 49 gives 0 (select), anything else -1.
        switch (getMenuLink(linkIndex)) {
            case 1 :
            case 48 :

                return 1;
            case 2 :

                return 2;
            case 49 :
                return 0;
            default :
        }
        return -1;
    }

    public static void drawMenuArrows(Graphics g) {
        if (menuLinks[menuRow] == null) {
            return;
        }
        // Icons anchor one pixel below the bottom edge; a positive scrollOffsets entry pushes its
        // slot's icon further down during the slide-in.
        int i = Screen.height + 1;
        byte link;
        if ((link = menuLinks[menuRow][0]) > -1) {
            Overlay.iconSheet.drawFrame(g, link, 1, (i + scrollOffsets[0]), (Graphics.BOTTOM | Graphics.LEFT));
        }

        if ((link = menuLinks[menuRow][1]) > -1) {
            Overlay.iconSheet.drawFrame(g, link, Screen.width, (i + scrollOffsets[1]), (Graphics.BOTTOM | Graphics.RIGHT));
        }
    }

    public static void repaintCanvas() {
        // serviceRepaints blocks until the requested paint has run, so the screen is up to date
        // when this returns.
        Canvas c = (Canvas)Screen.canvas;
        c.repaint();
        c.serviceRepaints();
    }

    public static void saveSettings() {
        // Record layout: name length byte, then the UTF name only when that byte is above 0, then
        // the tutorial and bonus flags, 42 menu values as ints and 7 achievement flags;
        // loadSettings reads them in this order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytes);
        try {
            if (nameChars != null) {
                // On reading, the length byte only decides whether a UTF string follows, since the
                // UTF string carries its own length.
                dataOut.writeByte(playerName.length());
                dataOut.writeUTF(playerName);
            } else {
                dataOut.writeByte(0);
            }

            dataOut.writeBoolean(tutorialDone);
            dataOut.writeBoolean(bonusUnlocked);
            for (int i = 0; i < 42; i++) {
                dataOut.writeInt(Menu.values[i]);
            }
            for (int i = 0; i < 7; i++) {
                dataOut.writeBoolean(achievements[i]);
            }
        } catch (Exception e) {}
        // Stream errors are ignored, and whatever bytes were written so far are stored as record
        // 1.
        Storage.writeRecord("SETTINGS", 1, bytes.toByteArray());
    }

    /**
     * Returns false when the record is missing or cannot be read in full; fields read before the
     * failure keep their new values.
     */
    private static boolean loadSettings() {
        byte[] data;
        if ((data = Storage.readRecord("SETTINGS", 1)) == null) {
            return false;
        }
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(bytes);
        try {
            int nameLen;
            if ((nameLen = dataIn.readByte()) > 0) {
                playerName = dataIn.readUTF();
                nameChars = new char[8];
                for (int i = 0; i < 8; i++) {
                    nameChars[i] = ' ';
                }

                // A stored name longer than eight characters makes getChars throw, which ends the
                // load with false.
                playerName.getChars(0, playerName.length(), nameChars, 0);
            }

            tutorialDone = dataIn.readBoolean();
            bonusUnlocked = dataIn.readBoolean();
            for (int i = 0; i < 42; i++) {
                Menu.values[i] = dataIn.readInt();
            }
            for (int i = 0; i < 7; i++) {
                achievements[i] = dataIn.readBoolean();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles one frame of menu input: moves the focus, steps option values, goes back, or runs
     * the focused action. Returns actions it does not handle so callers such as states 14, 15 and
     * 19 can act on them, and -1 otherwise.
     */
    private static int handleInput() {
        if ((currentScreen.id == 23) || (currentScreen.id == 24)) {
            // On the root menus the background music starts again if nothing is playing.
            if (Sound.current == null) {
                Sound.play(Sound.bgm);
            }
        }
        int key = Screen.pressedKeys();
        decayScroll();
        Menu.pollInput();
        if ((key & 0x3104) != 0) {
            // Up and down keys the menu does not use for moving the focus change the current
            // option's value instead.
            if (!currentScreen.handle(4100, 8448, key)) {
                updateOptionValue(currentScreen, key);
                Screen.clearKeys();
            }
        }
        if (isPrevPressed()) {
            popScreen();
        } else if (isSelectPressed()) {
            Sound.play(null);
            Sound.playOnce(Sound.click);
            int action = currentScreen.getAction();
            // A terminal screen is an option leaf: its value is applied, the screen is marked
            // unlocked, the settings are saved and the menu goes back one level.
            if (currentScreen.isTerminal()) {
                applySetting(currentScreen.id);
                Menu.unlocked[currentScreen.id] = true;
                saveSettings();
                popScreen();
            } else {
                int targetState = -1;
                if ((action & 0x1000) != 0) {
                    openScreen(action & 0xfff);
                } else {
                    char[] gameInfo;
                    char[] message;
                    switch (action) {
                        case 57 :
                            // Layout 1 pages return to the main menu on confirm and to the pause
                            // menu on the alternate key.
                            showMessage(null, textTable.getText(3), 1, (byte) 4, (byte) 6, (Screen.height >> 1), (Screen.width >> 1), 1);
                            break;
                        case 96 :
                            targetState = 10;
                            break;
                        case 97 :
                            fontBody.insertLineBreaks(textTable.getText(489), (Screen.width - 40));
                            TextTable.clearBuffer();
                            TextTable.buffer.insert(0, textTable.getText(489));
                            // Confirming leads to state 13, which asks the platform to open the
                            // game URL; the alternate key stays in the current state.
                            showMessage(null, textTable.getText(489), 1, (byte) 13, state, (Screen.height >> 1), (Screen.width >> 1), 1);
                            break;
                        case 98 :
                            // Confirming here requests state 0, where update returns true.
                            showMessage(null, textTable.getText(59), 1, (byte) 0, (byte) 4, (Screen.height >> 1), (Screen.width >> 1), 1);
                            break;
                        case 100 :
                            // Actions 100..106 each show a game info page for one variant, built
                            // from its entry in Game.holeCardCounts and five label texts.
                            gameInfo = buildGameInfo(Game.holeCardCounts[0], textTable.getText(1), textTable.getText(338), textTable.getText(342), textTable.getText(346), textTable.getText(344));
                            showMessage(buildTextForId(100), gameInfo, 0, state, (byte) -1, leftX, margin, 4);
                            break;
                        case 101 :
                            gameInfo = buildGameInfo(Game.holeCardCounts[1], textTable.getText(1), textTable.getText(338), textTable.getText(343), textTable.getText(346), textTable.getText(344));
                            showMessage(buildTextForId(101), gameInfo, 0, state, (byte) -1, leftX, margin, 4);
                            break;
                        case 102 :
                            gameInfo = buildGameInfo(Game.holeCardCounts[2], textTable.getText(1), textTable.getText(338), textTable.getText(342), textTable.getText(346), textTable.getText(345));
                            showMessage(buildTextForId(102), gameInfo, 0, state, (byte) -1, leftX, margin, 4);
                            break;
                        case 103 :
                            gameInfo = buildGameInfo(Game.holeCardCounts[3], textTable.getText(1), textTable.getText(339), textTable.getText(342), textTable.getText(347), textTable.getText(345));
                            showMessage(buildTextForId(103), gameInfo, 0, state, (byte) -1, leftX, margin, 4);
                            break;
                        case 104 :
                            gameInfo = buildGameInfo(Game.holeCardCounts[4], textTable.getText(1), textTable.getText(338), textTable.getText(342), textTable.getText(346), textTable.getText(344));
                            showMessage(buildTextForId(104), gameInfo, 0, state, (byte) -1, leftX, margin, 4);
                            break;
                        case 105 :
                            gameInfo = buildGameInfo(Game.holeCardCounts[5], textTable.getText(341), textTable.getText(338), textTable.getText(342), textTable.getText(346), textTable.getText(344));
                            showMessage(buildTextForId(105), gameInfo, 0, state, (byte) -1, leftX, margin, 4);
                            break;
                        case 106 :
                            gameInfo = buildGameInfo(Game.holeCardCounts[6], textTable.getText(340), textTable.getText(338), textTable.getText(342), textTable.getText(346), textTable.getText(344));
                            showMessage(buildTextForId(106), gameInfo, 0, state, (byte) -1, leftX, margin, 4);
                            break;
                        case 109 :
                            currentScreen = null;
                            // Sets state along with nextState, so the table resumes without the
                            // state 5 entry work that would set the mode up again.
                            Overlay.resumeTable();
                            selectRow(Overlay.nextScreen);
                            nextState = 5;
                            state = 5;
                            break;
                        case 113 :
                            TextTable.clearBuffer();
                            TextTable.buffer.insert(0, textTable.getText(3));
                            TextTable.buffer.append('\n');
                            TextTable.buffer.append(textTable.getText(6));
                            message = TextTable.toChars(TextTable.buffer);
                            showMessage(null, message, 1, (byte) 4, (byte) 6, (Screen.height >> 1), (Screen.width >> 1), 1);
                            break;
                        case 122 :
                            TextTable.clearBuffer();
                            TextTable.buffer.insert(0, textTable.getText(3));
                            TextTable.buffer.append('\n');
                            fontBody.insertLineBreaks(textTable.getText(9), (Screen.width - 40));
                            TextTable.buffer.append(textTable.getText(9));
                            message = TextTable.toChars(TextTable.buffer);
                            // Confirming leads to state 17, which erases the stored data; the
                            // alternate key returns to the main menu.
                            showMessage(textTable.getText(122), message, 1, (byte) 17, (byte) 4, (Screen.height >> 1), (Screen.width >> 1), 1);
                            break;
                        case 158 :
                            // Each mode choice goes through state 14, the name screen, which the
                            // first completion turns off.
                            Game.gameMode = 0;
                            targetState = 14;
                            break;
                        case 175 :
                            Game.gameMode = 1;
                            specialMode = true;
                            targetState = 14;
                            break;
                        case 176 :
                            Game.gameMode = 1;
                            specialMode = false;
                            targetState = 14;
                            break;
                        case 205 :
                            Game.gameMode = 2;
                            targetState = 14;
                            break;
                        case 208 : {
                            // Two pages shown side by side: headings 306..315 in the left column
                            // and texts 317, 316 and 318..326 in the right, starting at the
                            // rowBounds positions.
                            char[] bonusTitle = textTable.getText(208);
                            char[][] bonusPages = new char[2][];
                            TextTable.clearBuffer();
                            TextTable.buffer.insert(0, textTable.getText(306));
                            for (int i2 = 307; i2 < 316; i2++) {
                                TextTable.buffer.append("\n\n");
                                TextTable.buffer.append(textTable.getText(i2));
                            }
                            bonusPages[0] = TextTable.toChars(TextTable.buffer);
                            TextTable.clearBuffer();
                            TextTable.buffer.insert(0, textTable.getText(317));
                            TextTable.buffer.append("\n\n");
                            TextTable.buffer.append(textTable.getText(316));
                            TextTable.buffer.append("\n\n");
                            TextTable.buffer.append(textTable.getText(318));
                            for (int i2 = 319; i2 < 327; i2++) {
                                TextTable.buffer.append("\n\n");
                                TextTable.buffer.append(textTable.getText(i2));
                            }
                            bonusPages[1] = TextTable.toChars(TextTable.buffer);
                            showMessageList(bonusTitle, bonusPages, 3, state, (byte) -1, leftX, rowBounds, labelPairs);
                            break;
                        }
                        case 210 :
                            setupBoard((byte) 0, state);
                            break;
                        case 211 :
                            setupBoard((byte) 1, state);
                            break;
                        case 213 :
                            TextTable.clearBuffer();
                            TextTable.buffer.insert(0, textTable.getText(330));
                            TextTable.buffer.append("\n\n\n\n");
                            message = TextTable.toChars(TextTable.buffer);
                            showMessage(textTable.getText(213), message, 3, state, (byte) -1, leftX, margin, 4);
                            break;
                        case 215 :
                        case 216 :
                        case 217 :
                        case 218 :
                        case 219 :
                        case 220 :
                        case 221 :
                            // Actions 215..221 pick variants 0..6 for mode 3 and start it straight
                            // away.
                            variant = (byte) (action - 215);
                            Game.altText = true;
                            Game.gameMode = 3;
                            targetState = 5;
                            MIDletMM.m_CanvasMM.reset();
                            break;
                        case 222 : {
                            char[] moveTitle = textTable.getText(222);
                            TextTable.clearBuffer();
                            TextTable.buffer.insert(0, textTable.getText(348));
                            TextTable.buffer.append(":\n\n");
                            TextTable.buffer.append(textTable.getText(392));
                            // Pairs heading i with body i + 44, so 349..391 are matched with
                            // 393..435; the first pair is 348 and 392.
                            for (int i2 = 349; i2 < 392; i2++) {
                                TextTable.buffer.append("\n\n\n\n\n");
                                TextTable.buffer.append(textTable.getText(i2));
                                TextTable.buffer.append(":\n\n");
                                TextTable.buffer.append(textTable.getText(i2 + 44));
                            }
                            TextTable.buffer.append("\n\n\n\n");
                            showMessage(moveTitle, TextTable.toChars(TextTable.buffer), 3, state, (byte) -1, leftX, margin, 4);
                            break;
                        }
                        case 441 :
                            showMessageList(textTable.getText(441), buildStatsPage(), 3, state, (byte) -1, leftX, bounds, offsetPair);
                            break;
                        case 442 : {
                            // Without a player the stats page is shown; buildStatsPage then yields
                            // text 12 and an empty second column.
                            if (Game.player == null) {
                                showMessageList(textTable.getText(442), buildStatsPage(), 3, state, (byte) -1, leftX, bounds, offsetPair);
                                break;
                            }
                            if (Game.player != null) {
                                Fighter player = Game.player;
                                titleText = textTable.getText(442);
                                currentTemplates = new Card[5][5];
                                currentLabels = new char[5][];
                                // Fills at most five rows and stops at the first null hand. Each
                                // row holds five cards taken from that hand's bestCards entries.
                                for (int i2 = 0; (i2 < currentTemplates.length) && (player.bestHands[i2] != null); i2++) {
                                    for (int j = 0; j < currentTemplates[i2].length; j++) {
                                        currentTemplates[i2][j] = new Card(player.bestHands[i2].bestCards[j].suit, player.bestHands[i2].bestCards[j].rank);
                                    }

                                    currentLabels[i2] = Game.handTypeName(player.bestHands[i2].labelCode);
                                }

                                returnState = state;
                                scrollY = scrollLimit = Fixed.multiply(ratioSeventyFive, Fixed.fromInt(Screen.height)).toInt();
                                Menu.setFocus((byte) -1);
                                // The row is saved before selectRow(4) so that closing the board
                                // brings back the row that was showing before it.
                                savedRow = menuRow;
                                selectRow(4);
                                nextState = 12;
                                contentHeight = 0;
                                // Each of the five rows adds a card height whether it was filled
                                // or not.
                                for (int i2 = 0; i2 < currentTemplates.length; i2++) {
                                    contentHeight += Card.cardHeight();
                                    if (currentLabels[i2] != null) {
                                        contentHeight += (activeFont.measureHeight(currentLabels[i2], 0, currentLabels[i2].length) + activeFont.getLineHeight());
                                    }
                                }

                            }

                            break;
                        }
                        default :
                            // Any other action returns at once, so targetState is not applied.
                            return action;
                    }
                    if (targetState > -1) {
                        nextState = (byte) targetState;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Builds the value label for option itemIndex and stores value in Menu.values when a label is
     * made; items with no label case return null and leave the value alone.
     */
    public static char[] formatOption(int itemIndex, int value, boolean increment, boolean decrement) {
        char[] chars = null;
        int[] range;
        int newValue;
        switch (itemIndex) {
            case 0x9 :
                // When stepping, values of 10 or more that are multiples of 10 are skipped: going
                // up onto 20 gives 21, going down onto 20 gives 19.
                if ((increment || decrement) && (value >= 10) && (value % 10) == 0) {
                    value += (increment ? 1 : -1);
                }
                newValue = Game.toIndex(value);
                // Option 9 may not fall below 40 times the second price, 10000 when that price is
                // 250; a lower value is replaced by Game.clampIndex of that minimum.
                int minimum = Game.prices[1] * 40;
                if (newValue < minimum) {
                    value = Game.clampIndex(minimum);
                }
                chars = Game.getLabel(value);
                break;
            case 0xa :
                range = new int[2];
                Game.splitRange(value, range);
                chars = Game.getLabelPair(range[0], range[1]);
                break;
            case 0xe :
                chars = TextTable.intToChars(value);
                break;
            case 0x12 :
                if ((increment || decrement) && (value >= 10) && (value % 10) == 0) {
                    value += (increment ? 1 : -1);
                }
                chars = Game.getLabel(value);
                break;
            case 0x15 :
                chars = TextTable.intToChars(value);
                break;
        }
        if (chars != null) {
            Menu.values[itemIndex] = value;
        }
        return chars;
    }

    /**
     * Steps the menu's option by one within limits[2]..limits[1] and refreshes its label; key 0,
     * as openScreen passes, changes nothing and only formats the current value.
     */
    private static void updateOptionValue(Menu menu, int key) {
        int oldVal;
        int newVal = oldVal = Menu.values[menu.id];
        boolean increment = false;
        boolean decrement = false;
        // 0x1004 and 0x2100 are the same masks as 4100 and 8448 used for menu moves, so the keys
        // that move the focus also step values.
        if ((key & 0x1004) != 0) {
            increment = true;
            if ((oldVal < menu.limits[1])) {
                newVal = oldVal + 1;
            }

        } else if ((key & 0x2100) != 0) {
            decrement = true;
            if ((oldVal > menu.limits[2])) {
                newVal = oldVal - 1;
            }

        }
        // The stored label is also what the menu draws from then on.
        char[] label = formatOption(menu.id, newVal, increment, decrement);
        Menu.valueTexts[menu.id] = label;
        menu.updateValue(fontBody, label);
    }

    /**
     * Copies one stored menu value into the game or sound settings; a negative stored value is
     * first replaced by the template default in entry 3.
     */
    private static void applySetting(int itemIndex) {
        int vol;
        if ((vol = Menu.values[itemIndex]) < 0) {
            vol = Menu.templates[itemIndex][3];
            Menu.values[itemIndex] = vol;
        }
        switch (itemIndex) {
            case 0x2 :
                Sound.setVolume(Menu.values[itemIndex], (Sound.musicOn > 0));
                break;
            case 0x3 :
                Sound.setVolume(Menu.values[2], (Menu.values[itemIndex] > 0));
                break;
            case 0x4 :
                Sound.sfxOn = ((Menu.values[itemIndex] > 0) ? 1 : 0);
                break;
            case 0x5 :
                // 0 maps to chatter mode 1, 1 to 2 and 2 to 0; other values leave chatterMode unchanged.
                switch (vol) {
                    case 0x0 :
                        Game.chatterMode = 1;
                        break;
                    case 0x1 :
                        Game.chatterMode = 2;
                        break;
                    case 0x2 :
                        Game.chatterMode = 0;

                    default :
                }
                break;
            case 0x6 :
                // Values 0..2 become the colour mode directly; other values leave it unchanged.
                switch (vol) {
                    case 0x0 :
                        Game.colorMode = 0;
                        break;
                    case 0x1 :
                        Game.colorMode = 1;
                        break;
                    case 0x2 :
                        Game.colorMode = 2;
                }
                break;
            case 0x7 :
                // Value 3 is stored as sort mode 4; other values are used as they are.
                if (vol == 3) {
                    Game.sortMode = 4;
                    break;
                }

                Game.sortMode = vol;
                break;
            case 0x9 :
                Game.baseValue = Game.toIndex(vol);
                break;
            // Raising the second price can lift option 9's minimum, so option 9 is raised and
            // re-applied here; that call does not come back to item 10, so the recursion ends
            // after one level.
            case 0xa :
                Game.splitRange(vol, Game.prices);
                int minimum = Game.prices[1] * 40;
                if (Game.toIndex(Menu.values[9]) < minimum) {
                    int val = Game.clampIndex(minimum);
                    Menu.values[9] = val;
                    char[] label = Game.getLabel(val);
                    Menu.valueTexts[9] = label;
                    applySetting(9);
                }

                break;
            case 0xb :
                // The value indexes the preset table, so it must lie within Game.flagPresets.
                Game.displayFlags = Game.flagPresets[vol];
                break;
            case 0xc :
                Game.currentStyle = (byte) vol;
                break;
            case 0xd :
                Game.fastMode = (vol == 0);
                break;
            case 0xe :
                Game.difficulty = (byte) vol;
                break;
            case 0xf :
                variant = (byte) vol;
                break;
            case 0x10 :
                Game.autoPlay = (vol == 1);
                break;
            case 0x11 :
                variant = (byte) vol;
                break;
            case 0x12 :
                Preference.mode = Game.toIndex(vol);
                break;
            case 0x13 :
                Game.autoPlay = (vol == 1);
                break;
            case 0x14 :
                // Value 0 gives the same 0x200f (8207) that state 5 sets for mode 2 and the
                // special career.
                switch (vol) {
                    case 0x0 :
                        Game.displayFlags = 0x200f;
                        break;
                    case 0x1 :
                        Game.displayFlags = 0x100a;
                        break;
                    default :
                        Game.displayFlags = 0;
                }
                break;
            case 0x15 :
                // Stored values start at 0, so value 0 is speed 1.
                Game.speed = vol + 1;
                break;
            case 0x16 :
                maleAvatar = (Menu.values[itemIndex] == 0);
                break;
            case 0x24 :
                break;
        }
    }

    /**
     * Re-applies items 0..21 except the two sound items 2 and 3, then clears the name, the two
     * progress flags and the achievements; Menu.values itself is left as it is.
     */
    private static void resetSettings() {
        int i = 0;
        for (; i < 22; i++) {
            if ((2 != i) && (3 != i)) {
                applySetting(i);
            }

        }
        nameChars = null;
        tutorialDone = false;
        bonusUnlocked = false;
        i = 0;
        for (; i < 7; i++) {
            achievements[i] = false;
        }

    }

    /**
     * Pushes menu id on top of the current one, whose parent becomes the old screen.
     */
    private static Menu openScreen(int id) {
        currentScreen = Menu.create(textTable, id, Menu.templates[id], currentScreen);
        int row = 4;
        // Auto-open screens get their value label formatted as soon as they open.
        if (currentScreen.autoOpen) {
            updateOptionValue(currentScreen, 0);
        }
        // Screens with a child show the back icon too (row 5).
        if (currentScreen.child != null) {
            row = 5;
        }
        selectRow(row);
        return currentScreen;
    }

    /**
     * Moves to the parent menu and returns it; at the root currentScreen becomes null and null is
     * returned.
     */
    private static Menu popScreen() {
        if (currentScreen == null) {
            return null;
        }
        if ((currentScreen = currentScreen.getParent()) == null) {
            return null;
        }
        int row = 4;
        // The name screen, state 14, keeps the select-only row even when the parent has a child.
        if ((currentScreen.child != null) && (state != 14)) {
            row = 5;
        }
        selectRow(row);
        return currentScreen;
    }

    /**
     * Draws the current menu and the soft keys and returns whether Menu.setClip found the menu
     * area drawable.
     */
    private static boolean drawScreen(Graphics g) {
        boolean visible;
        if ((visible = Menu.setClip(g)) && (currentScreen != null)) {
            int menuY = Menu.menuY;
            int menuX = Menu.menuX;
            boolean settingsMode = false;
            // A scrolling screen draws its child's items first and then its own values as a panel
            // next to them.
            if (currentScreen.scrolls) {
                menuY = currentScreen.child.drawItems(g, fontBody, menuX, menuY, 4, false);
                int centered = (Screen.width >> 1) + Menu.columnOffset;
                int right = Screen.width - currentScreen.contentWidth;
                // The panel goes at mid-screen plus the column offset, or further left when its
                // contentWidth would run off the right edge.
                menuX = (right > centered) ? centered : right;
                settingsMode = true;
                // Keep the value panel above the soft-key icons
                int buttonReserve = 0;
                if (Overlay.iconSheet == null) {
                    buttonReserve = 0;
                } else {
                    byte link;
                    if ((link = menuLinks[menuRow][0]) > -1) {
                        buttonReserve = Overlay.iconSheet.getFrameWidth(link);
                    }

                    if ((link = menuLinks[menuRow][1]) > -1) {
                        if (buttonReserve < Overlay.iconSheet.getFrameWidth(link)) {
                            buttonReserve = Overlay.iconSheet.getFrameWidth(link);
                        }

                    }

                }
                // Keeps the panel's bottom above a reserve equal to the wider soft-key icon's
                // frame width, moving it up when it would reach into that strip.
                if ((menuY + currentScreen.contentHeight) >= (Screen.height - buttonReserve)) {
                    menuY = (Screen.height - buttonReserve) - currentScreen.contentHeight;
                }
            }
            currentScreen.drawItems(g, fontBody, menuX, menuY, Menu.menuSpacing, settingsMode);
        }
        drawMenuArrows(g);
        return visible;
    }

    /**
     * Reloads the text and help packs only when the index changes; index 0 keeps the extra sheet
     * that was loaded before.
     */
    private static void changeLanguage(int index) {
        if (index != languageIndex) {
            languageIndex = (byte) index;
            String path = packNames[languageIndex][0];
            textTable = TextTable.load(MIDletMM.m_MIDlet, path, 0, 495);
            Game.helpTexts = TextTable.load(MIDletMM.m_MIDlet, path, 1, 355);
            if (languageIndex > 0) {
                Overlay.extraSheet = new AnimatedImage();
                // Language 1 loads sheet entries 6 and 7, each later language the next pair, up to
                // 12 and 13 for index 4.
                int frameIndex = 6 + ((languageIndex - 1) << 1);
                Overlay.extraSheet.loadImage(MIDletMM.m_MIDlet, "R4.PAK", frameIndex);
                Overlay.extraSheet.loadData(MIDletMM.m_MIDlet, "R4.PAK", frameIndex + 1);
            }
            System.gc();
        }
    }

    /**
     * Prepares a single-column page for state 11 and requests that state; the page appears from
     * the next applyStateChange on. A null text leaves everything unchanged.
     */
    public static void showMessage(char[] title, char[] text, int layoutType, byte nextStateOnClose, byte nextStateOnClear, int scrollLimitY, int indentX, int flags) {
        if (text == null) {
            return;
        }
        titleText = title;
        columns[0] = text;
        // Line breaks are put into the caller's array itself, fitted to the width between the two
        // margins.
        activeFont.insertLineBreaks(columns[0], (Screen.width - (margin << 1)));
        for (int i = 1; i < columns.length; i++) {
            columns[i] = null;
        }
        layoutMode = layoutType;
        returnState = nextStateOnClose;
        returnStateAlt = nextStateOnClear;
        // Saved before selectRow changes the row, so closing the page can bring the old row back.
        savedRow = menuRow;
        scrollY = scrollLimitY;
        scrollLimit = scrollLimitY;
        columnX[0] = indentX;
        columnFlags[0] = flags;
        Menu.setFocus((byte) -1);
        nextState = 11;
        if (layoutMode == 1) {
            selectRow(5);
        } else {
            selectRow(4);
        }
    }

    /**
     * Like showMessage but with up to three columns, each with its own x and anchor; arrays longer
     * than three are refused and nothing changes.
     */
    public static void showMessageList(char[] title, char[][] lines, int layoutType, byte nextStateOnClose, byte nextStateOnClear, int scrollLimitY, int[] indentsX, int[] flags) {
        if ((lines == null) || (lines.length > columns.length) || (indentsX.length > columns.length) || (flags.length > columns.length)) {
            return;
        }
        titleText = title;
        for (int i = 0; i < lines.length; i++) {
            columns[i] = lines[i];
            columnX[i] = indentsX[i];
            columnFlags[i] = flags[i];
            // Every column wraps at the distance from the first to the last x minus 20: with
            // rowBounds {13, 133} that is 100 pixels.
            activeFont.insertLineBreaks(columns[i], (indentsX[lines.length - 1] - indentsX[0] - 20));
        }
        for (int i = lines.length; i < columns.length; i++) {
            columns[i] = null;
        }
        layoutMode = layoutType;
        returnState = nextStateOnClose;
        // Multi-column pages have no alternate key.
        returnStateAlt = -1;
        savedRow = menuRow;
        scrollY = scrollLimitY;
        scrollLimit = scrollLimitY;
        Menu.setFocus((byte) -1);
        nextState = 11;
        if (layoutMode == 1) {
            selectRow(5);
        } else {
            selectRow(4);
        }
    }

    /**
     * Text 331 with the given text id's text put in as its argument.
     */
    private static char[] buildTextForId(int id) {
        TextTable.clearBuffer();
        TextTable.buffer.insert(0, textTable.getTextWithArgs(331, new char[][] { textTable.getText(id) }));
        return TextTable.toChars(TextTable.buffer);
    }

    /**
     * Builds six heading/value pairs from texts 332..337, with a blank line between pairs; holeCards is
     * written as a number.
     */
    private static char[] buildGameInfo(int holeCards, char[] label1, char[] label2, char[] label3, char[] label4, char[] label5) {
        TextTable.clearBuffer();
        TextTable.buffer.insert(0, textTable.getText(332));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(holeCards);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.getText(333));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(label1);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.getText(334));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(label2);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.getText(335));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(label3);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.getText(336));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(label4);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.getText(337));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(label5);
        return TextTable.toChars(TextTable.buffer);
    }

    /**
     * Returns two columns for the stats page: labels 443..467 and the matching values, each
     * followed by the same spacing so the rows line up.
     */
    public static char[][] buildStatsPage() {
        char[][] lines = new char[2][];
        TextTable.clearBuffer();
        // With no player the labels column is text 12 and the values column is empty.
        if (Game.player == null) {
            TextTable.buffer.insert(0, textTable.getText(12));
            lines[0] = TextTable.toChars(TextTable.buffer);
            TextTable.clearBuffer();
            lines[1] = TextTable.toChars(TextTable.buffer);
            return lines;
        }
        TextTable.buffer.insert(0, textTable.getText(443));
        TextTable.buffer.append(" \n \n");
        for (int i = 444; i < 468; i++) {
            TextTable.buffer.append(textTable.getText(i));
            TextTable.buffer.append(" \n \n");
        }
        lines[0] = TextTable.toChars(TextTable.buffer);
        TextTable.clearBuffer();
        Fighter p = Game.player;
        int gamesPlayed = Game.gamesPlayed;
        int showdownCount = p.showdowns;
        int turnsCount = p.turns;
        // Avoid division by zero in the percentages below
        if (gamesPlayed == 0) {
            gamesPlayed = 1;
        }
        if (showdownCount == 0) {
            showdownCount = 1;
        }
        if (turnsCount == 0) {
            turnsCount = 1;
        }
        if (playerName == null) {
            TextTable.buffer.insert(0, " ");
            TextTable.buffer.append(" \n \n");
        } else {
            TextTable.buffer.insert(0, playerName);
            TextTable.buffer.append(" \n \n");
        }
        // The count shows the real number; only the divisors below use the clamped copies.
        TextTable.buffer.append(Game.gamesPlayed);
        TextTable.buffer.append(" \n \n");
        // With the clamps above, 3 hands won and 0 hands played show as 300%.
        TextTable.buffer.append((p.handsWon * 100) / gamesPlayed);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.flopsSeen * 100) / gamesPlayed);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.riversSeen * 100) / gamesPlayed);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.showdowns * 100) / gamesPlayed);
        TextTable.buffer.append("% \n \n");
        // Showdowns won are counted against showdowns, not against games.
        TextTable.buffer.append((p.showdownsWon * 100) / showdownCount);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(Game.formatValue(p.netWinnings));
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(Game.formatValue(p.biggestPot));
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(p.bestStreak);
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(p.worstStreak);
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(" \n \n");
        // Action rates are counted against turns: 7 calls in 20 turns show as 35%.
        TextTable.buffer.append((p.allIns * 100) / turnsCount);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.folds * 100) / turnsCount);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.checks * 100) / turnsCount);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.calls * 100) / turnsCount);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.bets * 100) / turnsCount);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.raises * 100) / turnsCount);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((p.reraises * 100) / turnsCount);
        TextTable.buffer.append("% \n \n");
        // Fold rates per street and wins without showdown are counted against games.
        int preFlopPercent = (p.foldsPreFlop * 100) / gamesPlayed;
        int flopPercent = (p.foldsOnFlop * 100) / gamesPlayed;
        int turnPercent = (p.foldsOnTurn * 100) / gamesPlayed;
        int riverPercent = (p.foldsOnRiver * 100) / gamesPlayed;
        int noShowdownPercent = (p.winsWithoutShowdown * 100) / gamesPlayed;
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(preFlopPercent);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(flopPercent);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(turnPercent);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(riverPercent);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(noShowdownPercent);
        TextTable.buffer.append("% \n \n");
        lines[1] = TextTable.toChars(TextTable.buffer);
        return lines;
    }

    /**
     * Fills the state 12 board from one of the two fixed card sets and requests state 12;
     * nextStateOnClose is where confirm leads.
     */
    private static void setupBoard(byte boardType, byte nextStateOnClose) {
        switch (boardType) {
            case 0 :
                currentIds = categoryIds;
                currentTemplates = menuTemplates;
                titleText = textTable.getText(439);

                break;
            case 1 :
                currentIds = categoryIdsAlt;
                currentTemplates = alternateTemplates;
                titleText = textTable.getText(440);

                break;
            default :
        }
        // Board 0 has ten labelled rows; board 1 has twelve rows, of which only the first two and
        // the last carry a label.
        currentLabels = new char[currentIds.length][];
        for (int i = 0; i < currentLabels.length; i++) {
            if (currentIds[i] == -1) {
                currentLabels[i] = null;
            } else {
                currentLabels[i] = textTable.getText(currentIds[i]);
            }
        }

        // The scroll top is 0.175 of the screen height, about 56 on a 320 pixel screen.
        returnState = nextStateOnClose;
        nextState = 12;
        savedRow = menuRow;
        scrollY = scrollLimit = Fixed.multiply(ratioSeventyFive, Fixed.fromInt(Screen.height)).toInt();
        Menu.setFocus((byte) -1);
        selectRow(4);
        contentHeight = 0;
        // Each row adds its card height, and each labelled row adds its text height plus one line.
        for (int i = 0; i < currentTemplates.length; i++) {
            contentHeight += Card.cardHeight();
            if (currentIds[i] != -1) {
                contentHeight += (activeFont.measureHeight(currentLabels[i], 0, currentLabels[i].length) + activeFont.getLineHeight());
            }
        }

    }

    /**
     * Picks what follows mode selection: the bonus screen for mode 0 until it has been seen, the
     * option menu for mode 2 with no save, a notice page before the special career or a new normal
     * career, and otherwise the game itself.
     */
    private static void enterNextScreen() {
        if ((Game.gameMode == 0) && !bonusUnlocked) {
            nextState = 15;
            return;
        }
        if ((Game.gameMode == 2) && !Overlay.hasSave(Game.gameMode, false)) {
            nextState = 16;
            return;
        }
        if (Game.gameMode == 1) {
            if (specialMode) {
                // The notice page's confirm key goes straight to the game.
                showMessage(textTable.getText(468), textTable.getText(470), 0, (byte) 5, (byte) -1, leftX, margin, 4);
                return;
            }
            if (!Overlay.hasSave(1, false)) {
                // Without a save, a normal career passes through the reset screen of state 19
                // after the notice.
                showMessage(textTable.getText(468), textTable.getText(469), 0, (byte) 19, (byte) -1, leftX, margin, 4);
                return;
            }
        }
        nextState = 5;
    }

    static {
        // Screen fractions used by the layout code, read with Fixed.parse into fixed-point values.
        ratioSmall = Fixed.parse("0.042");
        ratioMedium = Fixed.parse("0.333");
        ratioLarge = Fixed.parse("0.850");
        // Text ids for the credits, in order; -1 adds an empty line and 0x10a (266) is replaced
        // with Screen.version.
        menuTextIds = new short[] { 0x102, -1, -1, 0x103, 0x104, -1, -1, 0x105, 0x106, -1, -1, 0x107, 0x108, -1, -1, 0x109, -1, -1, 0x10a, -1, -1, 0x10b, -1, -1, -1, -1, -1, 0x10c, -1, -1, -1, 0x10d, 0x10e, -1, -1, 0x10f, 0x110, -1, -1, 0x111, 0x112, -1, -1, 0x113, 0x114, -1, -1, 0x115, 0x116, -1, -1, 0x117, 0x118, -1, -1, 0x119, 0x11a, -1, -1, 0x11b, 0x11c, -1, -1, 0x11d, 0x11e, 0x11f, -1, -1, 0x120, 0x121, -1, -1, 0x122, 0x123, -1, -1, 0x124, 0x125, 0x126, 0x127, -1, -1, -1, -1, -1, 0x12a, -1, -1, -1, 0x12b, 0x12c, -1, -1, 0x12d, 0x12e, -1, -1, 0x12f, 0x130 };
        columns = new char[3][];
        ratioTiny = Fixed.parse("0.050");
        ratioFifteen = Fixed.parse("0.155");
        ratioFiftyFive = Fixed.parse("0.055");
        labelPairs = new int[] { 4, 4 };
        offsetPair = new int[] { 4, 8 };
        // Each Card takes a suit and a rank; every row here has five cards.
        menuTemplates = new Card[][] { { new Card(0, 8), new Card(0, 9), new Card(0, 10), new Card(0, 11), new Card(0, 12) }, { new Card(3, 2), new Card(3, 3), new Card(3, 4), new Card(3, 5), new Card(3, 6) }, { new Card(1, 11), new Card(3, 11), new Card(0, 11), new Card(2, 11), new Card(2, 1) }, { new Card(1, 8), new Card(0, 8), new Card(2, 8), new Card(3, 12), new Card(2, 12) }, { new Card(2, 8), new Card(2, 11), new Card(2, 0), new Card(2, 4), new Card(2, 5) }, { new Card(3, 5), new Card(2, 6), new Card(1, 7), new Card(2, 8), new Card(0, 9) }, { new Card(3, 3), new Card(0, 3), new Card(2, 3), new Card(1, 9), new Card(0, 12) }, { new Card(1, 12), new Card(0, 12), new Card(3, 1), new Card(2, 1), new Card(3, 9) }, { new Card(1, 10), new Card(0, 10), new Card(0, 0), new Card(2, 6), new Card(3, 7) }, { new Card(2, 12), new Card(3, 1), new Card(1, 2), new Card(3, 3), new Card(0, 4) } };
        alternateTemplates = new Card[][] { { new Card(3, 3), new Card(3, 2), new Card(3, 1), new Card(3, 0), new Card(3, 12) }, { new Card(1, 3), new Card(3, 2), new Card(0, 1), new Card(2, 0), new Card(2, 12) }, { new Card(1, 4), new Card(3, 2), new Card(0, 1), new Card(2, 0), new Card(2, 12) }, { new Card(1, 4), new Card(3, 3), new Card(0, 1), new Card(2, 0), new Card(2, 12) }, { new Card(1, 4), new Card(3, 3), new Card(0, 2), new Card(2, 0), new Card(2, 12) }, { new Card(1, 4), new Card(3, 3), new Card(0, 2), new Card(2, 1), new Card(2, 12) }, { new Card(1, 4), new Card(3, 3), new Card(0, 2), new Card(2, 1), new Card(2, 0) }, { new Card(1, 5), new Card(3, 2), new Card(0, 1), new Card(2, 0), new Card(2, 12) }, { new Card(1, 5), new Card(3, 3), new Card(0, 1), new Card(2, 0), new Card(2, 12) }, { new Card(1, 5), new Card(3, 3), new Card(0, 2), new Card(2, 0), new Card(2, 12) }, { new Card(1, 5), new Card(3, 3), new Card(0, 2), new Card(2, 1), new Card(2, 12) }, { new Card(1, 5), new Card(3, 3), new Card(0, 2), new Card(2, 1), new Card(2, 0) } };
        categoryIds = new int[] { 0xe, 0x183, 0x10, 0x16b, 0x169, 0x182, 0x14, 0x186, 0x16, 0x16e };
        // Only rows 0, 1 and 11 of the alternate board carry labels.
        categoryIdsAlt = new int[] { 0x1b4, 0x1b5, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0x1b6 };
        ratioSeventyFive = Fixed.parse("0.175");
        modeTitleIds = new int[] { 158, 173, 205 };
        // Entry order matches gameLinkPropertyNames, so one languageIndex selects both.
        packNames = new String[][] { { "R2.PAK", "R8.PAK" }, { "R2ES.PAK", "R8ES.PAK" }, { "R2FR.PAK", "R8FR.PAK" }, { "R2IT.PAK", "R8IT.PAK" }, { "R2DE.PAK", "R8DE.PAK" } };
        gameLinkPropertyNames = new String[] { "GameLinkName-en", "GameLinkName-es", "GameLinkName-fr", "GameLinkName-it", "GameLinkName-de" };
    }
}

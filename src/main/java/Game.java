/*
 * Runs a poker table as static state that update() advances one step at a time. Phase 8 calls
 * startHand, which deals, posts the blinds and enters phase 1. In phase 1, play() handles one
 * seat's turn per call: opponents act at once through Fighter.decideAction, while the player's
 * turn goes through Overlay menus that report back via menuChoice and entryConfirmed. When no seat
 * is still pending, nextRound deals board cards. When one player is left or the river betting
 * ends, finishHand pays the pot layer by layer and sets phase 7, and endHand then starts another
 * hand or ends the match. Career matches (gameMode 2) can rebuild the deck order from
 * Overlay.roundLayouts before play starts. save and load write and read the match between hands.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The poker table engine (Texas Hold'em against the AI players) and the option helpers. */
public final class Game {
    // Match and table state
    public static Fighter[] players;
    /**
     * The human's fighter. startMatch and load both put it in seat 0, and the checks here that
     * treat seat 0 as the player rely on that.
     */
    public static Fighter player;
    public static int playerCount;
    /**
     * The seat whose turn it is, or -1 between hands. paintOverlay draws the dealer button only
     * while it is at least 0.
     */
    public static int activeIndex;
    /**
     * The seat that opened the current betting round. turnIndex counts seats from here.
     */
    public static int firstActive;
    public static int turnIndex;
    /**
     * Betting round of the hand: 0 before the flop, 1 after three board cards, 2 and 3 after one
     * more card each. Finishing round 3 leads to the showdown.
     */
    public static int round;
    public static History board = new History();
    public static History historySource = new History();
    /**
     * Every chip put in during the hand. finishHand empties it layer by layer.
     */
    public static Wallet pot = new Wallet(0);
    /**
     * The highest spend of any seat in this round. It starts at the big blind before the flop and
     * at 0 on every later round.
     */
    public static int currentBet;
    public static int betAmount;
    public static int betsThisRound;
    public static int raiseCount;
    /**
     * The minimum bet step. stake() adds at least this much over the call, and keyToChars steps
     * the typed amount by it.
     */
    public static int betUnit;
    public static int blind;
    /**
     * Counted down by one after each finished hand while above 0.
     */
    public static int allInRounds;
    /**
     * Average hand strength of the active seats, set in nextRound and kept at least 1.
     */
    public static long averageStrength = 1;
    /**
     * Average stack plus one of the active seats, set in nextRound and kept at least 1.
     */
    public static long averageStack = 1;
    public static boolean scripted;
    public static int scriptStep;
    public static int scriptChoice;
    public static TextTable helpTexts;
    public static int handsPlayed;
    public static boolean fastMode;
    public static int chatterMode;
    /**
     * Table phase as this class uses it: 1 betting, 2 after resume, 7 hand finished, 8 deal the
     * next hand, 9 choose a discard, 17 and 19 set by Overlay before a bonus choice, 20 side-game
     * offer.
     */
    public static int phase;
    public static boolean matchOver;
    public static boolean playerWon;
    public static boolean paused;
    public static boolean fastForward;
    public static int menuChoice;
    public static Menu textEntry;
    public static boolean entryConfirmed;
    public static int chosenItem;
    public static byte sideGameType;
    public static int customLevel;
    public static boolean sideGameActive;
    public static boolean careerOption;
    public static boolean alwaysWin;
    public static boolean showAllHands;
    public static boolean showAiInfo;
    public static AnimatedImage backdropSprite;
    public static Image backdropImage;
    public static byte gameMode;
    public static boolean inProgress;
    public static boolean altText;
    public static int gamesPlayed;
    public static int handCount;
    public static int gameType;

    // Options
    public static int baseValue;
    public static int[] prices = new int[2];
    public static byte currentStyle;
    public static int displayFlags;
    public static int[] flagPresets = { 0x200f, 0x100a, 0 };
    public static byte difficulty;
    public static int bankroll;
    public static int speed;
    public static boolean autoPlay;
    public static int colorMode;
    public static int sortMode;
    /**
     * Hole cards per seat by gameType (0-6). Types 2 and 3 deal three, which discardAfterFlop cuts
     * to two after the flop.
     */
    public static int[] holeCardCounts = { 2, 2, 3, 3, 4, 2, 2 };

    private static final Random rng = new Random();
    /**
     * Big blinds by step, read by splitRange with the index clamped to 0..9.
     */
    private static final int[] BIG_BLINDS = { 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000 };
    /** Tournament: the blinds double once every BLIND_HANDS hands. */
    static final int BLIND_HANDS = 10;
    private static final int TEXT_BLINDS_UP = 471;

    // Text ids: action names by announce kind (0 bet, 1 check, 2 fold, 3 call, 4 raise)
    private static final int[] ACTION_TEXTS = { 26, 24, 37, 25, 27 };
    // Phrase slots of Fighter.statusText by announce kind: 0 won, 1 lost at showdown, 2 folded,
    // 3 raised, 5 called, 7 checked, 8 all-in
    private static final int[] ACTION_PHRASES = { 3, 7, 2, 5, 3 };
    private static final int TEXT_NO_ACTION = 28, TEXT_WINS = 29, TEXT_SPLIT = 30, TEXT_MATCH_WON = 31,
            TEXT_MATCH_LOST = 32, TEXT_POT = 33, TEXT_SKIP = 34, TEXT_ALL_IN = 36;

    /**
     * Reused from hand to hand while its size fits the game type: 53 cards for gameType 6,
     * otherwise 52.
     */
    private static Card[] deck;
    /**
     * Index of the next card to deal from deck.
     */
    private static int deckPos;
    /**
     * Dealer seat. startHand moves it to the next live seat before dealing, so a stored value one
     * seat back reproduces the same dealer.
     */
    private static int dealer;
    private static int smallBlind;
    /** Inside phase 1: 0 deal a hand, 1 betting. */
    private static int step;
    /**
     * Time in milliseconds before which update() will not run play(), unless fastForward or
     * fastMode is set.
     */
    private static long waitUntil;
    /** Seats that still have to act in this betting round. */
    private static boolean[] pending;
    /**
     * The player's three menu actions, copied from Fighter.actionPlan. Code 6 shows as "no
     * action", and codes 0 and 4 open amount entry.
     */
    private static byte[] plan = new byte[3];
    /**
     * The action code, 0 or 4, that the typed amount belongs to.
     */
    private static int entryCode;
    /**
     * The digits typed so far, at most eight.
     */
    private static StringBuffer entry = new StringBuffer();
    /**
     * The latest "name: action" line. It is cleared when a hand starts or ends.
     */
    private static char[] status;
    /**
     * Set only when river betting completes. finishHand then reveals hands and counts showdown
     * statistics.
     */
    private static boolean showdown;
    /**
     * Limits offerSkip to one skip menu per hand.
     */
    private static boolean skipOffered;

    private Game() {
    }

    /**
     * Masking off the sign bit keeps the remainder at 0 or above, so the result lies in 0..n-1.
     * For example, random(52) gives 0..51, and any n of 0 or less gives 0.
     */
    public static int random(int n) {
        return n <= 0 ? 0 : (rng.nextInt() & 0x7fffffff) % n;
    }

    /** The first seat after from that is still in the hand and can act, or current if the search reaches it first. */
    public static int nextActive(int from, int current) {
        // Checks each other seat in turn order and then current itself, which is returned even
        // when not pending. For example, with 4 seats, from = 1 and only seat 3 pending, seats 2
        // and 3 are tried and 3 is returned. Callers check pending again to tell a real turn from
        // the end of a round.
        for (int i = 1; i <= playerCount; i++) {
            int seat = (from + i) % playerCount;
            if (seat == current || pending[seat]) {
                return seat;
            }
        }
        return current;
    }

    public static boolean isPotLimit() {
        // && binds tighter than ||, so this is true for game type 1 in any mode, or for tournament
        // style 1.
        return gameType == 1 || gameMode == 1 && currentStyle == 1;
    }

    /** Tournament style 2: a bet or raise is one betUnit over the call. */
    public static boolean isFixedLimit() {
        return gameMode == 1 && currentStyle == 2;
    }

    /** What the acting seat just did (kinds 0 bet, 1 check, 2 fold, 3 call, 4 raise). */
    public static void announce(int kind, int amount) {
        Fighter f = players[activeIndex];
        // 0x29a is used as a sentinel amount: with it the pot is not changed and no number is
        // appended to the action text.
        if (amount != 0x29a) {
            pot.setAmount(pot.chips + amount);
        }
        if (kind == 2) {
            f.active = false;
        }
        // Only a bet or raise that lifts this seat's spend above currentBet reopens the round.
        // Every other active seat with chips must act again. Example: currentBet 20 and a raise to
        // a spend of 60 make currentBet 60, and all others become pending.
        if ((kind == 0 || kind == 4) && f.spent > currentBet) {
            currentBet = f.spent;
            raiseCount++;
            betsThisRound++;
            for (int i = 0; i < playerCount; i++) {
                pending[i] = i != activeIndex && players[i].active && players[i].bank.chips > 0;
            }
        }
        TextTable.clearBuffer();
        // A seat left with no chips is announced as all-in for every kind except a fold.
        TextTable.appendChars(TextTable.buffer, text(f.bank.chips == 0 && kind != 2 ? TEXT_ALL_IN : ACTION_TEXTS[kind]));
        if (amount != 0x29a) {
            // A call shows the amount paid now, while a bet or raise shows the seat's total spend
            // this round.
            TextTable.buffer.append(' ').append(kind == 3 ? amount : f.spent);
        }
        char[] action = TextTable.toChars(TextTable.buffer);
        f.setFloatText(action, -1, 0);
        status = TextTable.concat(TextTable.concat(f.nameChars, TextTable.valueSeparator), action);
        // Only opponents speak, and only when no bubble is already showing.
        if (f != player && !Fighter.bubbleVisible()) {
            f.showBubble(f.statusText(f.bank.chips == 0 && kind != 2 ? 8 : ACTION_PHRASES[kind]), 2000);
        }
    }

    public static void setPhase(int p) {
        phase = p;
    }

    /** One step of the table. */
    public static void update() {
        GameController.loading = false;
        for (int i = 0; i < playerCount; i++) {
            players[i].update();
        }
        long now = System.currentTimeMillis();
        // In phase 7 the hand closes after the autoplay wait, or once Overlay has no pending
        // action. matchOver blocks this, so a hand waiting on offerChoice stays open until
        // handleChoice.
        if (phase == 7 && !matchOver && (autoPlay ? now >= waitUntil : !Overlay.isActionPending())) {
            endHand();
        } else if (phase == 8) {
            startHand();
        } else if (phase == 1 && (fastForward || fastMode || now >= waitUntil)) {
            play();
        }
    }

    public static void resume() {
        // a side game's end stays "over" so that Overlay goes back to the career
        matchOver = sideGameActive && gameMode == 3;
        // resume sets phase 2, which update() does not act on.
        phase = 2;
    }

    /** Amount entry: digits type, UP and DOWN step by a blind, LEFT deletes. */
    public static char[] keyToChars(int keys) {
        // Bits 0-9 are digit keys, and the highest pressed digit wins. Bit 0x1000 adds betUnit,
        // 0x2000 subtracts it, and 0x4000 deletes the last digit. Null means nothing changed.
        int digit = -1;
        for (int i = 0; i < 10; i++) {
            if ((keys & (1 << i)) != 0) {
                digit = i;
            }
        }
        if (digit >= 0 && entry.length() < 8) {
            entry.append((char) ('0' + digit));
        } else if ((keys & 0x3000) != 0) {
            // Example: with the entry "10" and betUnit 20, DOWN gives -10, which fails n > 0 and
            // clears the entry. UP from "50" gives "70".
            int n = parseEntry() + ((keys & 0x1000) != 0 ? betUnit : -betUnit);
            entry.setLength(0);
            if (n > 0) {
                entry.append(n);
            }
        } else if ((keys & 0x4000) != 0 && entry.length() > 0) {
            entry.setLength(entry.length() - 1);
        } else {
            return null;
        }
        return entryLabel();
    }

    /** The answer to Overlay.showChoice: 0 yes (Overlay has set chosenItem and phase 17 or 19), -1 no. */
    public static void handleChoice(int n) {
        matchOver = false;
        // Stores 1 for yes and 0 for no.
        scriptChoice = n + 1;
        if (n == 0 && phase >= 17) {
            // phase 17 deals the hands of bonusSlots' first row next, phase 19 those of its second
            bonusLayouts = Overlay.bonusSlots[phase == 17 ? 0 : 1];
            bonusHand = 0;
        }
        Overlay.clearMessage();
        // Phase 8 makes the next update() deal a hand.
        phase = 8;
    }

    /** Seats the player and the opponents roundData asks for ([2] players, [3] game type, [5..8] table fighters). */
    public static void startMatch(boolean freshStart, byte[] roundData) {
        // Seat 0 is the player, so only the opponents from the previous match are released.
        if (players != null) {
            for (int i = 1; i < players.length; i++) {
                players[i].release();
            }
        }
        Fighter.clearSlots();
        Fighter.trimNames(40);
        // continue (menu 30/41) keeps the record: new deletes it before the table opens
        if (gameMode < 2 && Overlay.loadGame()) {
            return;
        }
        // Career matches take the game type from roundData[3], and the other modes take it from
        // GameController.variant.
        gameType = gameMode == 2 ? roundData[3] : GameController.variant;
        altText = gameMode == 3;
        playerCount = roundData[2];
        players = new Fighter[playerCount];
        pending = new boolean[playerCount];
        players[0] = player;
        // The quick game uses Preference.mode as the stack when it is above 0. Every other case
        // uses 1000.
        int stack = gameMode == 0 && Preference.mode > 0 ? Preference.mode : 1000;
        // t walks roundData[5..8] and moves on only when a fighter is claimed. A negative entry
        // therefore stops the walk, and that seat and every later one get fighter -1.
        for (int i = 1, t = 5; i < playerCount; i++) {
            int x = seatX(i), y = seatY(i);
            if (t < 9 && roundData[t] >= 0) {
                Fighter.claimSlot(roundData[t]);
                players[i] = new Fighter(1, roundData[t++], x, y, false);
            } else {
                players[i] = new Fighter(1, -1, x, y, false);
            }
        }
        for (int i = 0; i < playerCount; i++) {
            players[i].bank.setAmount(stack);
            players[i].alive = true;
            players[i].active = false;
            players[i].history.cards.removeAllElements();
            players[i].floatText = null;
        }
        if (player.turns == 0) {
            handsPlayed = 0;
        }
        gamesPlayed = handsPlayed;
        // the quick game's blinds follow its stack, the other modes' come from prices
        blind = betUnit = gameMode != 0 && prices[1] > 0 ? prices[1] : Math.max(2, stack / 50);
        smallBlind = gameMode != 0 && prices[0] > 0 ? prices[0] : blind >> 1;
        board.cards.removeAllElements();
        pot.setAmount(0);
        // A random seat, which startHand moves one live seat on before the first deal.
        dealer = random(playerCount);
        activeIndex = -1;
        matchOver = false;
        playerWon = false;
        inProgress = true;
        status = null;
        // The tournament setup and careerMatch both run after the default stacks and blinds are
        // set, so they override them. careerMatch returns early outside gameMode 2.
        if (gameMode == 1) {
            startTournament();
        }
        careerMatch();
    }

    /** configure(true, ...) readies the first hand of a new match. */
    public static void configure(boolean a, boolean b) {
        // Step 0 makes the next play() call go to startHand. Argument b is not read.
        if (a) {
            step = 0;
            phase = 1;
        }
    }

    /** The match between hands: a hand in play goes back to the stacks and is dealt again, same dealer. */
    public static void save(DataOutputStream out) {
        // Mid-hand means cards are dealt and betting is under way. Such a hand is stored as if it
        // had not begun, so load deals it afresh.
        boolean midHand = phase == 1 && step == 1;
        try {
            out.writeByte(playerCount);
            out.writeByte(gameType);
            // One seat back, because startHand moves the dealer forward again on the redeal.
            out.writeByte(midHand ? (dealer + playerCount - 1) % playerCount : dealer);
            out.writeInt(blind);
            out.writeInt(smallBlind);
            // One less, because startHand counts the redealt hand again.
            out.writeInt(midHand ? handCount - 1 : handCount);
            for (int i = 0; i < playerCount; i++) {
                Fighter f = players[i];
                // Each seat's stake in the unfinished hand is added to its bank just for
                // writeState, then taken off again, so the live hand goes on with the same banks.
                int back = midHand ? f.totalSpent : 0;
                f.bank.setAmount(f.bank.chips + back);
                f.netWinnings += back;
                f.writeState(out);
                f.bank.setAmount(f.bank.chips - back);
            }
            Fighter.saveStats(player);
        } catch (IOException e) {
        }
    }

    /** Seats the saved match: the player in seat 0, the opponents as Fighter.readState restores them. */
    public static boolean load(DataInputStream in) {
        // The read order must match save exactly: playerCount, gameType, dealer, blind,
        // smallBlind, handCount, then one state per fighter with the player first.
        try {
            playerCount = in.readByte();
            gameType = in.readByte();
            dealer = in.readByte();
            blind = betUnit = in.readInt();
            smallBlind = in.readInt();
            handCount = in.readInt();
            players = new Fighter[playerCount];
            pending = new boolean[playerCount];
            players[0] = player;
            player.readState(in);
            for (int i = 1; i < playerCount; i++) {
                players[i] = new Fighter(1, -1, seatX(i), seatY(i), true);
                players[i].readState(in);
            }
        } catch (IOException e) {
            // On a read error the seats may already be replaced, and the method reports false.
            return false;
        }
        for (int i = 0; i < playerCount; i++) {
            players[i].active = false;
            players[i].history.cards.removeAllElements();
            players[i].floatText = null;
        }
        board.cards.removeAllElements();
        pot.setAmount(0);
        gamesPlayed = handsPlayed;
        // Step 0 makes the next play() call deal a fresh hand.
        step = 0;
        activeIndex = -1;
        matchOver = false;
        playerWon = false;
        inProgress = true;
        status = null;
        return true;
    }

    public static char[] getStatusText() {
        return status;
    }

    public static void paintBackground(Graphics g) {
        // 20 is Graphics.TOP | Graphics.LEFT. Busted opponents are drawn with sprite frame 1
        // instead of flashing.
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        if (backdropImage != null) {
            g.drawImage(backdropImage, Screen.originX, 0, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 1; i < playerCount; i++) {
            if (players[i].alive) {
                players[i].paintFlash(g, 20);
            } else {
                players[i].paintSprite(g, 1, 20);
            }
        }
        if (Overlay.tableImage != null) {
            // The table image sits 50 pixels below the first opponent row.
            g.drawImage(Overlay.tableImage, Screen.originX, seatY(1) + 50, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static void paintOverlay(Graphics g) {
        for (int i = 1; i < playerCount; i++) {
            Fighter f = players[i];
            // The label of the seat on turn is highlighted during betting.
            f.paintLabel(g, 1, 0, i == activeIndex && phase == 1);
            f.paintBar(g, i, 0);
            for (int c = 0; c < f.history.cards.size(); c++) {
                Card card = f.history.get(c);
                // An opponent's cards are face up when showAllHands is set, or when they are
                // revealed and the seat has not folded.
                drawCard(g, Overlay.cardSheet, card, f.posX - 4 + c * 10, f.posY + 76,
                        showAllHands || card.revealed && f.active);
            }
        }
        int w = Card.cardWidth() + 2;
        int y = seatY(0) - Card.cardHeight() - 12;
        for (int c = 0; c < board.cards.size(); c++) {
            // The board is centred on five card slots even before all five are dealt, so cards
            // keep their places as the turn and river arrive. For example, with w = 20 the first
            // card starts 50 pixels left of originX.
            drawCard(g, Card.font, board.get(c), Screen.originX - (w * 5 >> 1) + c * w, y, true);
        }
        char[] potText = TextTable.concat(TextTable.concat(text(TEXT_POT), TextTable.space), pot.chipsText);
        drawText(g, potText, Screen.originX, y + Card.cardHeight() + 1, -1, 0, Graphics.TOP | Graphics.HCENTER);
        Fighter p = player;
        for (int c = 0; c < p.history.cards.size(); c++) {
            Card card = p.history.get(c);
            // The player's cards end at posX and run leftward. A card marked selected is raised by
            // the hand's lift.
            drawCard(g, Card.font, card, p.posX - w * (p.history.cards.size() - 1) + c * w, p.posY - (card.selected ? p.history.lift : 0), true);
        }
        if (p.floatText != null) {
            drawText(g, p.floatText, p.posX + w + 2, p.posY, -1, 0, Graphics.TOP | Graphics.LEFT);
        }
        // The hand name appears only when bit 2 of displayFlags is set.
        if (board.cards.size() > 0 && p.active && (displayFlags & 2) != 0) {
            drawText(g, text(handName(p.history.handType)), p.posX + w + 2, p.posY + 12, -1, 2, Graphics.TOP | Graphics.LEFT);
        }
        if (phase == 1 && activeIndex >= 0) {
            Fighter d = players[dealer];
            // The dealer button sits left of the player's cards, or below the dealer opponent.
            int dx = dealer == 0 ? p.posX - w - 12 : d.posX + 10, dy = dealer == 0 ? p.posY : d.posY + 80;
            g.setColor(0xffffff);
            g.fillArc(dx, dy, 9, 9, 0, 360);
            GameController.fontSmall.drawChars(g, new char[] { 'D' }, dx + 5, dy + 1, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < playerCount; i++) {
            players[i].paintBubble(g, 0);
        }
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int color, int style, int anchor) {
        drawText(g, formatValue(value), x, y, color, style, anchor);
    }

    /** Body font; style picks the font image (0 white, 1 red, 2 green), a colour the red one. */
    public static void drawText(Graphics g, char[] text, int x, int y, int color, int style, int anchor) {
        if (text == null) {
            return;
        }
        // Any colour of 0 or more picks image 1 whatever the style. Image 0 is set again
        // afterwards so that other callers draw in the default image.
        GameController.fontBody.setActiveImage(color >= 0 ? 1 : style);
        GameController.fontBody.drawChars(g, text, x, y, anchor);
        GameController.fontBody.setActiveImage(0);
    }

    /** Seat x: the player's cards in the middle, the opponents spread over the width. */
    public static int seatX(int seat) {
        if (seat == 0) {
            return Screen.width >> 1;
        }
        // Opponents sit at odd multiples of width / (2 * (playerCount - 1)). Example: width 240
        // and four players put seats 1, 2 and 3 at x 40, 120 and 200.
        return Screen.width * (2 * seat - 1) / (2 * (playerCount - 1));
    }

    /** Seat y: the player's cards at the bottom, the opponents in two staggered rows at the top. */
    public static int seatY(int seat) {
        if (seat == 0) {
            return Screen.height - 40;
        }
        // Example: height 320 puts odd seats at y 6 and even seats at y 28.
        return (Screen.height >> 2) - 74 + ((seat & 1) == 0 ? 22 : 0);
    }

    // --- The hand ---

    private static void startHand() {
        int seated = 0;
        for (int i = 0; i < playerCount; i++) {
            Fighter f = players[i];
            // Seats with no chips sit the hand out, and their alive flag also decides who is dealt
            // in and who the dealer and blinds pass to.
            f.alive = f.bank.chips > 0;
            f.active = f.alive;
            f.spent = f.totalSpent = f.raisesThisRound = 0;
            f.nextAction = -1;
            f.acting = false;
            f.floatText = null;
            f.history.cards.removeAllElements();
            if (f.alive) {
                seated++;
            }
        }
        if (deck == null || deck.length != (gameType == 6 ? 53 : 52)) {
            deck = new Card[gameType == 6 ? 53 : 52];
            for (int i = 0; i < deck.length; i++) {
                // Suit is i % 4 and rank is i / 4, so in the 53-card deck the last card has suit 0
                // and rank 13.
                deck[i] = new Card(i % 4, i / 4);
            }
        }
        // Fisher-Yates shuffle: each position swaps with a random one at or below it.
        for (int i = deck.length - 1; i > 0; i--) {
            int j = random(i + 1);
            Card c = deck[i];
            deck[i] = deck[j];
            deck[j] = c;
        }
        for (int i = 0; i < deck.length; i++) {
            deck[i].variant = (byte) colorMode;
            deck[i].revealed = false;
            deck[i].selected = false;
        }
        deckPos = 0;
        board.cards.removeAllElements();
        board.refresh();
        pot.setAmount(0);
        dealer = nextSeat(dealer);
        // Cards go one at a time around the table, starting left of the dealer, for as many passes
        // as the game type's hole-card count. Only live seats receive cards.
        for (int k = 0; k < holeCardCounts[gameType]; k++) {
            for (int i = 1; i <= playerCount; i++) {
                Fighter f = players[(dealer + i) % playerCount];
                if (f.alive) {
                    f.history.cards.addElement(deck[deckPos++]);
                }
            }
        }
        // Must come after the normal deal, because a guided or bonus hand replaces these hands and
        // the deck order.
        dealScripted();
        sortCards(player.history.cards);
        // customLevel overrides the blinds. In a tournament, tournamentBlinds then overrides them
        // again.
        if (customLevel > 0) {
            blind = betUnit = customLevel;
            smallBlind = blind >> 1;
        }
        tournamentBlinds();
        // Heads-up, the dealer posts the small blind. With two seats, the first to act before the
        // flop is then the dealer again.
        int small = seated == 2 ? dealer : nextSeat(dealer);
        int big = nextSeat(small);
        post(players[small], smallBlind);
        post(players[big], blind);
        round = 0;
        currentBet = blind;
        betsThisRound = 1;
        raiseCount = 0;
        for (int i = 0; i < playerCount; i++) {
            // The blind posters stay pending, so the big blind still gets to act when everyone
            // just calls.
            pending[i] = players[i].active && players[i].bank.chips > 0;
            players[i].history.refresh();
        }
        // Before the flop, the first to act is the live seat after the big blind.
        firstActive = activeIndex = nextSeat(big);
        turnIndex = 0;
        showdown = false;
        skipOffered = false;
        status = null;
        handsPlayed++;
        gamesPlayed = handsPlayed;
        handCount++;
        step = 1;
        phase = 1;
        waitUntil = System.currentTimeMillis() + delay();
        Sound.play(Sound.shuffle);
    }

    private static void post(Fighter f, int amount) {
        // The pot grows by what Fighter.putChips returns.
        pot.setAmount(pot.chips + f.putChips(amount));
        f.setFloatText(formatValue(f.spent), -1, 0);
    }

    private static void play() {
        if (step == 0) {
            startHand();
            return;
        }
        int inHand = 0;
        for (int i = 0; i < playerCount; i++) {
            if (players[i].active) {
                inHand++;
            }
        }
        // Everyone else has folded, so the hand is paid without a showdown.
        if (inHand <= 1) {
            finishHand();
            return;
        }
        if (!pending[activeIndex]) {
            activeIndex = nextActive(activeIndex, activeIndex);
            // No seat is left to act in this round.
            if (!pending[activeIndex]) {
                nextRound();
                return;
            }
        }
        // Example: firstActive 3, activeIndex 1 and four seats give turnIndex 2.
        turnIndex = (activeIndex - firstActive + playerCount) % playerCount;
        Fighter f = players[activeIndex];
        if (f != player) {
            // An opponent acts within this single call.
            f.planActions();
            f.decideAction(0);
            afterAction();
        } else if (offerOpen) {
            // the side game was declined: Overlay gave the turn back (Fighter.resetTurn)
            offerOpen = false;
            Overlay.clearMessage();
            openActionMenu();
        } else if (!f.acting) {
            f.planActions();
            System.arraycopy(Fighter.actionPlan, 0, plan, 0, 3);
            f.resetTurn();
            menuChoice = -1;
            entryConfirmed = false;
            if (!offerSideGame()) {
                openActionMenu();
            }
        } else if (entryConfirmed) {
            entryConfirmed = false;
            int amount = parseEntry();
            // An empty or zero entry reopens the action menu.
            if (amount <= 0) {
                openActionMenu();
            } else {
                act(f, entryCode, stake(f, entryCode, amount));
            }
        } else if (menuChoice >= 0) {
            // scriptPresses counts the scripted menu selections left. After the last one, the
            // matchOver set by dealScripted is cleared.
            if (scriptPresses > 0 && --scriptPresses == 0) {
                matchOver = false;
            }
            int code = plan[menuChoice];
            menuChoice = -1;
            // Bet and raise ask for an amount first, code 6 does nothing, and any other code acts
            // at once.
            if (code == 0 || code == 4) {
                entryCode = code;
                entry.setLength(0);
                textEntry = Overlay.createLabelMenu(entryLabel(), 0);
            } else if (code != 6) {
                act(f, code, 0);
            }
        }
    }

    /** The player's chosen action, carried out by Fighter.decideAction. */
    static void act(Fighter f, int code, int amount) {
        f.nextAction = (byte) code;
        betAmount = amount;
        f.decideAction(0);
        f.acting = false;
        afterAction();
    }

    /** What a typed bet or raise puts in: at least a blind more, at most the stack (and the pot limit). */
    static int stake(Fighter f, int code, int typed) {
        // Example: a raise with currentBet 100, a spend of 40, typed 50 and betUnit 20 gives 60 to
        // call plus 50, so 110. It is then capped by the remaining budget under the pot or fixed
        // limit, and by the stack.
        int toCall = code == 4 ? currentBet - f.spent : 0;
        int total = toCall + Math.max(typed, betUnit);
        if ((isPotLimit() || isFixedLimit()) && total > f.remainingBudget()) {
            total = f.remainingBudget();
        }
        return Math.min(total, f.bank.chips);
    }

    private static void afterAction() {
        pending[activeIndex] = false;
        // && binds tighter than ||, so the skip is offered when the player has folded on his own
        // turn, or whenever his stack is empty.
        if (activeIndex == 0 && !player.active || player.bank.chips == 0) {
            offerSkip();
        }
        activeIndex = nextActive(activeIndex, activeIndex);
        waitUntil = System.currentTimeMillis() + delay();
    }

    /** Once the player is out of the betting, a menu lets him run the hand to its end. */
    private static void offerSkip() {
        if (!skipOffered) {
            skipOffered = true;
            Overlay.createTextMenu(new char[][] { text(TEXT_SKIP) }, 0);
        }
    }

    private static void nextRound() {
        for (int i = 0; i < playerCount; i++) {
            // Per-round spend resets. totalSpent keeps the whole hand's stake for finishHand.
            players[i].spent = 0;
            players[i].raisesThisRound = 0;
        }
        if (round == 3) {
            showdown = true;
            finishHand();
            return;
        }
        round++;
        // Three cards go out on the flop, then one card each on rounds 2 and 3.
        for (int k = round == 1 ? 3 : 1; k > 0; k--) {
            board.cards.addElement(deck[deckPos++]);
        }
        board.refresh();
        if (round == 1 && (gameType == 2 || gameType == 3)) {
            discardAfterFlop();
        }
        Sound.play(Sound.dealt);
        currentBet = betsThisRound = raiseCount = 0;
        int canAct = 0;
        for (int i = 0; i < playerCount; i++) {
            Fighter f = players[i];
            pending[i] = f.active && f.bank.chips > 0;
            if (pending[i]) {
                canAct++;
            }
            if (f.active) {
                f.history.refresh();
                if (round == 1) {
                    f.flopsSeen++;
                } else if (round == 3) {
                    f.riversSeen++;
                }
            }
        }
        // With fewer than two seats able to bet, nobody is left pending. Each later play() call
        // then goes straight back here, dealing the rest of the board up to the showdown.
        if (canAct < 2) {
            for (int i = 0; i < playerCount; i++) {
                pending[i] = false;
            }
        }
        long totalStrength = 0, totalStack = 0;
        int n = 0;
        for (int i = 0; i < playerCount; i++) {
            Fighter f = players[i];
            if (f.active) {
                f.handStrength = f.history.strength();
                f.stackSize = f.bank.chips + 1;
                totalStrength += f.handStrength;
                totalStack += f.stackSize;
                n++;
            }
        }
        // n is at least 2 here, because play() calls nextRound only when more than one seat is
        // still in the hand.
        averageStrength = Math.max(1, totalStrength / n);
        averageStack = Math.max(1, totalStack / n);
        // After the flop, the first pending seat after the dealer opens the betting.
        firstActive = activeIndex = nextActive(dealer, dealer);
        waitUntil = System.currentTimeMillis() + delay();
    }

    /** Pineapple: after the flop each player throws one hole card away; the player picks his in phase 9. */
    private static void discardAfterFlop() {
        for (int i = 1; i < playerCount; i++) {
            if (players[i].active) {
                players[i].history.discard();
            }
        }
        History h = player.history;
        // During fastForward the player's discard is made by History.discard, like the opponents'.
        if (player.active && fastForward) {
            h.discard();
        } else if (player.active) {
            // Three labels, as the game types that come here deal three hole cards.
            char[][] labels = new char[3][];
            for (int c = 0; c < 3; c++) {
                labels[c] = h.get(c).toString().toCharArray();
            }
            Overlay.createTextMenu(labels, 0);
            h.get(0).selected = true;
            h.selectedCard = 0;
            h.lift = 0;
            phase = 9;
        }
    }

    /** Pays the pot: to the last player in, or at showdown to the best hands, pot by pot. */
    static void finishHand() {
        // won collects pot winnings per seat. Chips returned uncalled go straight to the bank
        // instead, and wins only marks seats that won something.
        int[] won = new int[playerCount];
        boolean[] wins = new boolean[playerCount];
        int levelDone = 0;
        while (pot.chips > 0) {
            // the smallest stake still in the hand caps this (side) pot
            int level = Integer.MAX_VALUE;
            for (int i = 0; i < playerCount; i++) {
                Fighter f = players[i];
                // Example: A is all in for 100 while B and C have 300 each, all active. The first
                // pass takes level 100 and a share of 300 that all three can win. The second pass
                // takes level 300, and because no active stake is higher it takes the remaining
                // 400 for B and C only.
                if (f.active && f.totalSpent > levelDone && f.totalSpent < level) {
                    level = f.totalSpent;
                }
            }
            // the top pot also takes what folded players put in above it
            boolean last = true;
            for (int i = 0; i < playerCount; i++) {
                if (players[i].active && players[i].totalSpent > level) {
                    last = false;
                }
            }
            // No active stake is above the layers already paid, so the rest of the pot goes to the
            // active seats that reached levelDone.
            if (level == Integer.MAX_VALUE) {
                level = levelDone;
            }
            int share = 0;
            for (int i = 0; i < playerCount; i++) {
                share += Math.max(0, Math.min(players[i].totalSpent, level) - levelDone);
            }
            if (last) {
                share = pot.chips;
            }
            History best = null;
            int count = 0;
            for (int i = 0; i < playerCount; i++) {
                Fighter f = players[i];
                if (f.active && f.totalSpent >= level) {
                    // The first eligible hand becomes best with c = 1. Later ones replace it when
                    // better, or add to the tie count when equal.
                    int c = best == null ? 1 : beats(i, f.history, best);
                    if (c > 0) {
                        best = f.history;
                        count = 0;
                    }
                    if (c >= 0) {
                        count++;
                    }
                }
            }
            for (int i = 1, paid = 0; i <= playerCount; i++) {
                // Payment starts left of the dealer, and the first winner paid takes the odd
                // chips. Example: a share of 101 between two winners pays 51 and 50.
                int seat = (dealer + i) % playerCount;
                Fighter f = players[seat];
                if (f.active && f.totalSpent >= level && (f.history == best || beats(seat, f.history, best) == 0)) {
                    int part = share / count + (paid == 0 ? share % count : 0);
                    paid += part;
                    // A layer exactly as large as its level step has a single contributor.
                    // Example: B spent 500 and C 300. The top layer is 200, which is 500 - 300, so
                    // B gets it back.
                    if (share == level - levelDone) {
                        // nobody else put chips in this pot: they go back uncalled, won by no one
                        f.bank.setAmount(f.bank.chips + part);
                        f.netWinnings += part;
                    } else {
                        won[seat] += part;
                        wins[seat] = true;
                    }
                }
            }
            pot.setAmount(pot.chips - share);
            levelDone = level;
        }
        int winners = 0, top = 0;
        for (int i = 0; i < playerCount; i++) {
            if (wins[i]) {
                winners++;
                // top is the seat with the largest win. On equal wins the earlier seat stays. With
                // no winner at all, top stays 0.
                top = won[i] > won[top] || !wins[top] ? i : top;
            }
        }
        byte[] winnerSeats = new byte[winners];
        for (int i = 0, k = 0; i < playerCount; i++) {
            Fighter f = players[i];
            if (showdown && f.active) {
                f.showdowns++;
                for (int c = 0; c < f.history.cards.size(); c++) {
                    f.history.get(c).revealed = true;
                }
            }
            if (wins[i]) {
                winnerSeats[k++] = (byte) i;
                f.bank.setAmount(f.bank.chips + won[i]);
                f.netWinnings += won[i];
                f.handsWon++;
                if (showdown) {
                    f.showdownsWon++;
                } else {
                    f.winsWithoutShowdown++;
                }
                if (won[i] > f.biggestPot) {
                    f.biggestPot = won[i];
                }
                f.setFloatText(TextTable.concat(text(TEXT_WINS), TextTable.concat(TextTable.space, formatValue(won[i]))), -1, 0);
            }
        }
        Fighter.updateStreaks(players, winnerSeats);
        // Only a complete five-card best hand is recorded.
        if (showdown && player.active && player.history.bestCards[4] != null) {
            Fighter.addBestHand(player);
        }
        // the message: who won what, and with which hand
        Fighter w = players[top];
        char[][] lines = new char[2][];
        // The split text appears when more than one seat won anything, which includes a main pot
        // and a side pot going to different seats.
        lines[0] = winners > 1 ? text(TEXT_SPLIT)
                : TextTable.concat(w.nameChars, TextTable.concat(TextTable.space, w.floatText));
        lines[1] = showdown ? text(handName(w.history.handType)) : null;
        if (lines[1] == null) {
            lines = new char[][] { lines[0] };
        }
        Overlay.setMessageLines(lines, null, autoPlay ? 3000L : -1L);
        for (int i = 1; i < playerCount; i++) {
            Fighter f = players[i];
            // Result 0 is a win and 1 is a loss at showdown. Any other case gives -2, which says
            // nothing.
            int result = wins[i] ? 0 : showdown && f.active ? 1 : -2;
            // An opponent speaks only when it is top, or when top is seat 0, and only when no
            // bubble is already showing.
            if (result >= 0 && (i == top || top == 0) && !Fighter.bubbleVisible()) {
                f.showBubble(f.statusText(result), 2500);
                f.playAnim(wins[i] ? 7 : 8);
            }
        }
        if (allInRounds > 0) {
            allInRounds--;
        }
        careerHandDone(wins[0]);
        activeIndex = -1;
        status = null;
        phase = 7;
        // The pause before update() may run endHand when autoplay is on.
        waitUntil = System.currentTimeMillis() + (fastMode ? 1000 : 3000);
        if (!autoPlay) {
            Overlay.requestCloseMessage();
        }
    }

    /** Compares a seat's hand; with "always win" the player beats everyone. */
    private static int beats(int seat, History h, History best) {
        // With alwaysWin, the player beats any hand, and any hand compared against the player's
        // loses. Otherwise compareTo gives a positive value for a better hand and 0 for a tie.
        if (alwaysWin && (seat == 0 || best == player.history)) {
            return seat == 0 ? 1 : -1;
        }
        return h.compareTo(best);
    }

    /** After a hand: the match ends when the player or every opponent has no chips. */
    private static void endHand() {
        Overlay.clearMessage();
        boolean opponentsLeft = false;
        for (int i = 1; i < playerCount; i++) {
            if (players[i].bank.chips > 0) {
                opponentsLeft = true;
            }
        }
        if (player.bank.chips > 0 && opponentsLeft) {
            // Phase 8 deals on, but offerChoice can turn the phase back to 7 and wait for a yes or
            // no.
            phase = 8;
            offerChoice();
            return;
        }
        matchOver = true;
        playerWon = player.bank.chips > 0;
        inProgress = false;
        // Only the quick game and the tournament keep a saved match, which is deleted once the
        // match ends.
        if (gameMode < 2) {
            Overlay.deleteSave(false);
        }
        Fighter.saveStats(player);
        Overlay.setMessageLines(new char[][] { text(playerWon ? TEXT_MATCH_WON : TEXT_MATCH_LOST) }, null, -1L);
        Overlay.requestCloseMessage();
    }

    private static void openActionMenu() {
        char[][] labels = new char[3][];
        for (int i = 0; i < 3; i++) {
            labels[i] = text(plan[i] == 6 ? TEXT_NO_ACTION : ACTION_TEXTS[plan[i]]);
        }
        Overlay.createTextMenu(labels, 0);
    }

    private static char[] entryLabel() {
        return TextTable.concat(TextTable.concat(text(ACTION_TEXTS[entryCode]), TextTable.space),
                TextTable.toChars(entry));
    }

    private static int parseEntry() {
        return entry.length() == 0 ? 0 : Integer.parseInt(entry.toString());
    }

    /** The next seat after from that is still in the match. */
    private static int nextSeat(int from) {
        // Seat from itself is the last one checked, so it is returned when no other seat is alive.
        for (int i = 1; i <= playerCount; i++) {
            if (players[(from + i) % playerCount].alive) {
                return (from + i) % playerCount;
            }
        }
        return from;
    }

    /** sortMode 1 by rank, 2 by suit, 4 by suit then rank; 0 as dealt. */
    private static void sortCards(java.util.Vector cards) {
        if (sortMode == 0 || cards.size() < 2) {
            return;
        }
        // Insertion sort that swaps only on a negative d, so equal cards keep their order and the
        // result is ascending. Example in rank mode: ranks 9 then 3 give d = -6, they swap, and
        // the order becomes 3, 9.
        for (int i = 1; i < cards.size(); i++) {
            for (int j = i; j > 0; j--) {
                Card a = (Card) cards.elementAt(j - 1), b = (Card) cards.elementAt(j);
                int d = sortMode != 1 && a.suit != b.suit ? b.suit - a.suit : sortMode == 2 ? 0 : b.rank - a.rank;
                if (d >= 0) {
                    break;
                }
                cards.setElementAt(b, j - 1);
                cards.setElementAt(a, j);
            }
        }
    }

    /** Opponents' thinking time: speed 1 is slowest. */
    private static int delay() {
        // Example: speed 1 waits 2400 ms and speed 2 waits 1200 ms. Speed 0 is treated as 3, which
        // waits 800 ms.
        return 2400 / (speed > 0 ? speed : 3);
    }

    private static void drawCard(Graphics g, AnimatedImage sheet, Card c, int x, int y, boolean faceUp) {
        if (faceUp) {
            // The face comes from frame variant * 4 + suit. The rank is part number rank of frame
            // 28 for suits 0 and 1, or of frame 29 for the others. Frame 20 is the back.
            sheet.drawFrame(g, c.variant * 4 + c.suit, x, y, 20);
            sheet.drawFrameModule(g, 28 + (c.suit < 2 ? 0 : 1), c.rank, x, y, 20, 0);
            markBest(g, sheet, c, x, y);
        } else {
            sheet.drawFrame(g, 20, x, y, 20);
        }
    }

    // --- The tournament (gameMode 1) ---

    /** A new tournament: the player brings baseValue, the opponents share bankroll, the blinds start at prices. */
    private static void startTournament() {
        player.bank.setAmount(baseValue);
        for (int i = 1; i < playerCount; i++) {
            // The bankroll is split evenly and any remainder is dropped. Example: 1000 over three
            // opponents gives 333 each.
            players[i].bank.setAmount(bankroll / (playerCount - 1));
        }
        handCount = 0;
        tournamentBlinds();
    }

    /** Before each tournament hand: prices doubled once for every BLIND_HANDS hands dealt so far. */
    private static void tournamentBlinds() {
        if (gameMode != 1) {
            return;
        }
        int level = handCount / BLIND_HANDS;
        // Example: prices {5, 10} at handCount 25 give level 2, so the blinds are 20 and 40.
        smallBlind = prices[0] << level;
        blind = betUnit = prices[1] << level;
        // The message shows only at the hand where a new level begins.
        if (level > 0 && handCount % BLIND_HANDS == 0) {
            Overlay.setMessageLines(new char[][] { text(TEXT_BLINDS_UP), getLabelPair(smallBlind, blind) }, null, 2500L);
        }
    }

    /** Hint bit 0x1 (ALL): a frame around each card of the player's best five. Bit 0x2 (ALL, SOME) names the hand. */
    private static void markBest(Graphics g, AnimatedImage sheet, Card c, int x, int y) {
        if ((displayFlags & 1) == 0 || board.cards.size() == 0 || !player.active) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            if (player.history.bestCards[i] == c) {
                g.setColor(0xffff00);
                // The frame is sized by sheet frame 0, whatever card is marked.
                g.drawRect(x - 1, y - 1, sheet.getFrameWidth(0) + 1, sheet.getFrameHeight(0) + 1);
            }
        }
    }

    /** Text ids 14-23 name the hand types: 23 high card, 22 one pair, up to 14 royal flush. */
    static int handName(int type) {
        return 23 - type;
    }

    private static char[] text(int id) {
        return GameController.textTable.getText(id);
    }

    // --- The career at the table ---

    /** Round 1's guided hands: the roundLayouts index of each; hand k replays Overlay's input sequence k. */
    private static final int[] GUIDED_LAYOUTS = { 0, 1, 7 };
    /** Menu selections in Overlay.scriptedInputs' sequences 0-3 (bonus hands replay sequence 3). */
    private static final int[] SCRIPT_PRESSES = { 1, 2, 2, 1 };
    /** Side quest q is done when the table fighter QUEST_RIVALS[q] goes broke in round QUEST_ROUNDS[q]. */
    private static final int[] QUEST_RIVALS = { 6, 11 }, QUEST_ROUNDS = { 2, 5 };
    private static final int TEXT_CHOICE = 481, TEXT_SIDE_GAME = 482;
    private static int matchHands, scriptPresses, bonusHand, layout, startStack;
    private static byte[] bonusLayouts;
    private static boolean offerOpen, sideGameOffered;
    private static Card[] order;
    private static boolean[] placed;
    private static int ordered;

    /** Career matches: the round's stake (chipStakes, rounds 6 and 7 share the last), guided hands, joker. */
    private static void careerMatch() {
        matchHands = scriptPresses = 0;
        bonusLayouts = null;
        layout = -1;
        offerOpen = sideGameOffered = false;
        scripted = false;
        if (gameMode != 2) {
            return;
        }
        Overlay.clearMenus();
        sideGameActive = false;
        scripted = careerOption && Overlay.currentRound == 1;
        scriptStep = -1;
        scriptChoice = 2;
        if (Overlay.sideQuestDone[1] == 2 && Overlay.currentRound > 5) {
            Overlay.jokerUnlocked = true;
        }
        // Rounds 6 and later use the sixth stake. The blinds are then one fiftieth of it, with the
        // small blind half of that.
        startStack = Overlay.chipStakes[Math.min(Overlay.currentRound, 6) - 1];
        for (int i = 0; i < playerCount; i++) {
            players[i].bank.setAmount(startStack);
        }
        blind = betUnit = startStack / 50;
        smallBlind = blind >> 1;
    }

    /** Deals a guided or bonus hand as its roundLayouts entry says; the player's presses are queued. */
    private static void dealScripted() {
        // matchHands counts the hands dealt in this match, so guided hands apply only to its first
        // three.
        int k = matchHands++;
        layout = -1;
        if (bonusLayouts != null && bonusHand < bonusLayouts.length) {
            layout = bonusLayouts[bonusHand++];
            // Bonus hands use script slot 3 for inputs and presses.
            k = 3;
        } else if (scripted && k < GUIDED_LAYOUTS.length) {
            layout = GUIDED_LAYOUTS[k];
        }
        scriptStep = layout < 0 ? -1 : k;
        if (layout < 0) {
            return;
        }
        // A layout has three lists of suit and rank byte pairs: [0] the player's hole cards, [1]
        // seat 1's, and [2] the board.
        byte[][] lay = Overlay.roundLayouts[layout];
        Card[] bySlot = new Card[52];
        // Maps suit * 13 + rank to the shuffled card, over the first 52 deck entries.
        for (int i = 0; i < 52; i++) {
            bySlot[deck[i].suit * 13 + deck[i].rank] = deck[i];
        }
        // the new deck order: hole cards, the board, then the rest as shuffled
        order = new Card[52];
        placed = new boolean[52];
        ordered = 0;
        for (int part = 0; part < 3; part++) {
            for (int i = 0; i < lay[part].length; i += 2) {
                placed[lay[part][i] * 13 + lay[part][i + 1]] = true;
            }
        }
        // Each live seat gets as many hole cards as the player's list names, or 2 if that list is
        // empty. Seats not named in the layout get unnamed cards.
        int holes = lay[0].length > 0 ? lay[0].length / 2 : 2;
        for (int i = 0; i < playerCount; i++) {
            Fighter f = players[i];
            f.history.cards.removeAllElements();
            byte[] own = i == 0 ? lay[0] : i == 1 ? lay[1] : new byte[0];
            for (int c = 0; f.alive && c < holes; c++) {
                f.history.cards.addElement(place(c * 2 < own.length ? bySlot[own[c * 2] * 13 + own[c * 2 + 1]] : null));
            }
        }
        // The board cards come next in the deck, so deckPos points at them for nextRound.
        deckPos = ordered;
        for (int i = 0; i < lay[2].length; i += 2) {
            place(bySlot[lay[2][i] * 13 + lay[2][i + 1]]);
        }
        // The remaining unnamed cards keep their shuffled order.
        for (int i = 0; i < 52; i++) {
            if (!placed[deck[i].suit * 13 + deck[i].rank]) {
                place(deck[i]);
            }
        }
        // Adds any named card no live seat took, so order still holds all 52 cards.
        for (int i = 0; i < 52 && ordered < 52; i++) {
            // named cards no seat took (a broke seat's)
            boolean in = false;
            for (int o = 0; o < ordered; o++) {
                in |= order[o] == deck[i];
            }
            if (!in) {
                order[ordered++] = deck[i];
            }
        }
        deck = order;
        // Overlay replays script k's inputs, and matchOver stays set while those presses remain.
        Overlay.queueInputs(k);
        scriptPresses = SCRIPT_PRESSES[k];
        matchOver = true;
    }

    /** Puts card next in the new deck order; a card already there (or null) becomes the next unnamed card. */
    private static Card place(Card card) {
        // A card already in order is treated as null.
        for (int k = 0; card != null && k < ordered; k++) {
            if (order[k] == card) {
                card = null;
            }
        }
        // A null is replaced by the first shuffled card that no layout names and that is not yet
        // placed.
        for (int i = 0; card == null; i++) {
            if (!placed[deck[i].suit * 13 + deck[i].rank]) {
                card = deck[i];
            }
        }
        placed[card.suit * 13 + card.rank] = true;
        return order[ordered++] = card;
    }

    /** After each career hand: hands won and lost, and the side quests the rivals' chips decide. */
    private static void careerHandDone(boolean won) {
        scriptPresses = 0;
        if (layout >= 0) {
            // A scripted hand has used its presses, so matchOver goes back to false.
            matchOver = false;
        }
        if (gameMode != 2) {
            return;
        }
        if (won) {
            // Both counters stop at 127. A loss counts only when the player was dealt into the
            // hand.
            Overlay.winCount = Math.min(Overlay.winCount + 1, 127);
        } else if (player.alive) {
            Overlay.lossCount = Math.min(Overlay.lossCount + 1, 127);
        }
        for (int q = 0; q < 2; q++) {
            for (int i = 1; i < playerCount; i++) {
                // A quest moves from state 1 to 2 when its rival is broke in the quest's round.
                if (Overlay.currentRound == QUEST_ROUNDS[q] && Overlay.sideQuestDone[q] == 1
                        && players[i].index == QUEST_RIVALS[q] && players[i].bank.chips == 0) {
                    Overlay.sideQuestDone[q] = 2;
                }
            }
        }
    }

    /** After a guided hand on a layout that itemPhases maps to a phase (7-12): yes or no. */
    private static void offerChoice() {
        // Only layouts 7 to 12, and only outside a bonus sequence.
        if (layout >= 7 && layout <= 12 && bonusLayouts == null) {
            phase = 7;
            // Phase 7 with matchOver set keeps update() from calling endHand, so the table waits
            // for handleChoice to set phase 8.
            matchOver = true;
            Overlay.setMessage(text(TEXT_CHOICE), null, -1L);
            Overlay.showChoice(0, 1, 0, layout);
        }
    }

    /** Once a career match, when the player's stack has doubled: a side game of the next game type. */
    private static boolean offerSideGame() {
        // Offered at most once per career match, never during scripted presses, and only once the
        // stack is at least double the starting stake.
        if (gameMode != 2 || sideGameOffered || scriptPresses > 0 || player.bank.chips < startStack * 2) {
            return false;
        }
        sideGameOffered = offerOpen = true;
        // The next game type, wrapping from 6 to 0. Text id 100 + type names it.
        sideGameType = (byte) ((gameType + 1) % 7);
        Overlay.setMessage(text(TEXT_SIDE_GAME), text(100 + sideGameType), -1L);
        Overlay.createMenu(4, 2);
        phase = 20;
        return true;
    }

    /**
     * The stepped money scale of the stake items: index 10 * decade + digit is digit * 10^decade,
     * so 9 is 9, 11 is 10 and 41 is 10000. Indices that are multiples of 10 are skipped.
     */
    public static int toIndex(int index) {
        // Example: index 25 gives 5 * 100 = 500. Index 20 has digit 0, taken as 1, so it gives
        // 100, the same as 21. Any index of 0 or less gives 0.
        int amount = Math.max(index % 10, 1);
        for (int d = index / 10; d > 0; d--) {
            amount *= 10;
        }
        return index <= 0 ? 0 : amount;
    }

    /** The smallest index on the scale whose amount is at least amount. */
    public static int clampIndex(int amount) {
        int decade = 0;
        // Example: amount 250 passes the tops 9 and 90, so it is in decade 2 with unit 100. (250 +
        // 99) / 100 = 3, giving index 23, which is 300.
        for (int top = 9; top < amount; top *= 10) {
            decade++;
        }
        int unit = toIndex(decade * 10 + 1);
        return amount <= 0 ? 0 : decade * 10 + (amount + unit - 1) / unit;
    }

    public static char[] getLabel(int index) {
        return formatValue(toIndex(index));
    }

    /** Item 10's blinds: the small and the big blind of step index. */
    public static void splitRange(int index, int[] range) {
        range[1] = BIG_BLINDS[Math.max(0, Math.min(index, BIG_BLINDS.length - 1))];
        // The small blind is half the big one. Example: index 3 gives 50 and 100.
        range[0] = range[1] >> 1;
    }

    public static char[] getLabelPair(int a, int b) {
        return TextTable.concat(TextTable.concat(formatValue(a), new char[] { '/' }), formatValue(b));
    }

    /** Money with a comma between thousands: 1,250,000. */
    public static char[] formatValue(long value) {
        StringBuffer text = new StringBuffer().append(Math.abs(value));
        // Example: -1250000 becomes "1250000", then "1250,000", then "1,250,000", and the minus
        // sign is added last.
        for (int i = text.length() - 3; i > 0; i -= 3) {
            text.insert(i, ',');
        }
        if (value < 0) {
            text.insert(0, '-');
        }
        return TextTable.toChars(text);
    }

    /** The name of a best hand's type, as the statistics' best hands label it. */
    public static char[] handTypeName(int code) {
        return text(handName(code));
    }
}

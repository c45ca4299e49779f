/*
 * Models one seat at a card table, either the human player or a computer opponent, with its chip
 * wallet, betting temperament, card history, lifetime statistics and animated sprite. Opponents
 * get a style from fixed tables by index or from random draws, and the resulting flags steer
 * decideAction, which turns hand strength, stack size and round into a bet, call, check, fold or
 * raise and pays it through putChips. Static arrays record which sprite and style indexes are
 * loaded or claimed and share sheet images by reference count, so initTables must run before
 * fighters are built, and release or resetSlots give the claims back. Player statistics persist
 * through saveStats and loadStats, and writeState and readState save and restore a seat in one
 * fixed field order. update, playAnim and the paint methods drive per-frame animation, sounds,
 * speech bubbles and labels.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fighter
{
	/**
	 * Action whose sound is still pending: check sets 0 and a fold sets 2, and update plays the
	 * matching sound once, then sets outcomeSent so it is not repeated.
	 */
	private static int lastOutcome;
	private static boolean outcomeSent;
	private static String[] outcomeNames;
	private static String[] styleNames;
	/**
	 * Text made of the styleA and styleB names joined by a slash, drawn under the name when
	 * Game.showAiInfo is set.
	 */
	private String label;
	public String name;
	public char[] nameChars;
	public History history;
	private boolean overLimit;
	/**
	 * 0 for the human player, 1 for a computer opponent, matching TYPE_PLAYER and TYPE_OPPONENT.
	 */
	private int kind;
	/**
	 * spent is what this seat has put in during the current betting round and is compared against
	 * Game.currentBet; totalSpent keeps growing across rounds.
	 */
	public int spent, totalSpent;
	public int raisesThisRound;
	public int posX, posY;
	public Wallet bank;
	public boolean active;
	public boolean acting;
	public boolean alive;
	/**
	 * Inputs to the opponent's betting, each turned into a percentage of Game.averageStrength or
	 * Game.averageStack in decideAction.
	 */
	public long handStrength, stackSize;
	public int handsWon, flopsSeen, riversSeen, showdowns, showdownsWon, folds, checks, calls, bets, raises, reraises, turns, foldsPreFlop, foldsOnFlop, foldsOnTurn, foldsOnRiver, winsWithoutShowdown, allIns;
	public long netWinnings;
	public int biggestPot, bestStreak;
	/**
	 * Consecutive hands won so far; updateStreaks resets it on every hand this seat does not win.
	 */
	private int curStreak;
	public int worstStreak;
	/**
	 * Consecutive hands not won, the counterpart of curStreak, feeding worstStreak.
	 */
	private int curMiss;
	/**
	 * Counts actions whose Game.betAmount went above the limit tested in decideAction.
	 */
	public int overflowCount;
	public History[] bestHands = new History[5];
	/**
	 * Temper flags from styleA: each of its four values sets exactly one of bold, cautious, steady
	 * or reckless in loadStyle.
	 */
	public boolean bold, cautious;
	private boolean steady, reckless;
	/**
	 * Strategy flags from styleB; one style can set several of them at once.
	 */
	private boolean guarded, evasive, heavy, brutal, dodgy;
	/**
	 * Action codes shared with actionPlan: 0 bet, 1 check, 2 fold, 3 call, 4 raise, and -1 when
	 * nothing is chosen yet.
	 */
	public byte nextAction;
	public byte lastAction;
	/**
	 * Three options offered for the current turn, refilled by planActions before decideAction
	 * reads them.
	 */
	public static byte[] actionPlan;
	private static boolean planHasCheck, planHasBet;
	/**
	 * One-shot flags: the next decideAction deducts what was already spent from its amount and
	 * then clears the flag.
	 */
	public boolean boostedAttack, boostedDefend;
	/**
	 * Sprites for table fighters, one per table index, loaded on demand and freed by releaseSlot.
	 */
	public static AnimatedImage[] sprites;
	private static Image[] sheetImages;
	/**
	 * Reference counts for sheetImages, one per imageSlot value; a sheet is dropped when its count
	 * falls to zero.
	 */
	private static byte[] sheetRefs;
	/**
	 * Shared animation sets for random-style fighters, filled by loadFrames; several fighters can
	 * draw with the same entry.
	 */
	private static AnimatedImage[] frames;
	private static Image[] frameImages;
	/**
	 * Table index 0..19 when fromTable is set, otherwise a random style index 0..15; negative
	 * until chooseStyle picks one.
	 */
	public int index;
	public Animation anim;
	private AnimatedImage sprite;
	private Image spriteImage;
	/**
	 * Tells whether index refers to the table arrays (inUse, sprites) or to the random styles
	 * (taken, slotTaken).
	 */
	private boolean fromTable;
	private int imageIndex;
	/**
	 * Fill colour chosen for this fighter; -1 means none yet. It is saved by writeState so a
	 * restored fighter keeps it.
	 */
	private int seed;
	public int styleA, styleB;
	public char[] floatText;
	/**
	 * Time in milliseconds until floatText stops showing, or -1 to show it with no time limit.
	 */
	private long floatUntil;
	private byte floatAlign;
	/**
	 * inUse and loaded are indexed by table fighter (20 entries), taken by random style index (16
	 * entries).
	 */
	private static boolean[] inUse;
	public static boolean[] loaded;
	private static boolean[] taken;
	/**
	 * Sheet image slot for each table index; equal values share one image, so indexes 3, 4, 7 and
	 * 19 all use slot 3.
	 */
	private static int[] imageSlot = new int[] { 4, 4, 0, 3, 3, 5, 1, 3, 5, 2, 6, 7, 8, 9, 10, 11, 12, 13, 14, 3 };
	/**
	 * Column 1 is the short name used as the display name in game mode 2.
	 */
	private static String[][] nameTable = new String[][] { { "CONSTANTIN LACROIX", "LACROIX" }, { "ALEX/THE WOLF", "ALEX" }, { "AMBRA MORETTI", "AMBRA" }, { "EROL MEHMET", "EROL" }, { "IVANOV ARKADIY", "ARKADIY" }, { "SERGEI RENKO", "RENKO" }, { "YURI TROGORYN", "YURI" }, { "JIMMY AUSTIN", "AUSTIN" }, { "JOSEF SOKOL", "JOSEF" }, { "OPAL ARDENNE", "OPAL" }, { "ANTONIO MORETTI", "MORETTI" }, { "CPT. AIDIN KEMAL", "CPT. KEMAL" }, { "BABRAK", "BABRAK" }, { "YVONNE COLETTE", "YVONNE" }, { "PRESIDENT BADASU", "BADASU" }, { "GENERAL CHEN", "CHEN" }, { "GIORGIOS BYBLOS", "GIORGIOS" }, { "PRINCE ALI", "ALI" }, { "TULTUK", "TULTUK" }, { "THE WOLF", "THE WOLF" } };
	/**
	 * Column 0 gives styleA, column 1 styleB and column 2 picks the name pool in randomName (0 for
	 * namesA).
	 */
	private static byte[][] statTable = new byte[][] { { 1, 4, 0, 5 }, { 3, 5, 0, 5 }, { 2, 1, 1, 3 }, { 2, 0, 0, 0 }, { 3, 3, 0, 0 }, { 1, 4, 0, 0 }, { 1, 1, 0, 0 }, { 1, 3, 0, 0 }, { 1, 3, 0, 0 }, { 2, 3, 1, 0 }, { 1, 3, 0, 10 }, { 2, 1, 0, 0 }, { 2, 5, 0, 0 }, { 1, 3, 1, 8 }, { 2, 3, 0, 0 }, { 2, 4, 0, 10 }, { 0, 3, 0, 11 }, { 2, 2, 0, 15 }, { 0, 2, 0, 0 }, { 2, 1, 0, 0 } };
	/**
	 * Column 0 is a fill colour and column 1 a mask; a negative fill makes applyColor return
	 * without binding.
	 */
	public static final int[][] colorTable = new int[][] { { 4630764, 16 }, { 14498876, 0 }, { -1, 0 }, { 11964279, 0 }, { 12079413, 0 }, { 5727358, 0 }, { -1, 0 }, { 11975820, 0 }, { 3232400, 16 }, { 13140158, 16 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { 12549762, 0 } };
	public TextLabel bubble;
	public static TextTable namesA;
	public static TextTable namesB;
	/**
	 * Names handed out since the last trimNames clear; only the keys matter, usedMarker is the
	 * shared value.
	 */
	private static Hashtable usedNames = new Hashtable(16);
	private static Object usedMarker = new Object();
	/**
	 * Shared by all fighters, so bubbleVisible reports whether any fighter's latest bubble is
	 * still on screen.
	 */
	private static long bubbleUntil;
	/**
	 * Vertical position of the flying chip icon while the flash runs, 0 when idle; it grows by 8
	 * per update until it reaches flashEnd.
	 */
	private short flashTicks;
	private short flashEnd;
	/**
	 * One flag per group of random styles, the group being slotIndex of the style index, so two
	 * fighters never share a group.
	 */
	private static boolean[] slotTaken = new boolean[8];
	/**
	 * Time until which the latest animation counts as recent; playAnim pushes it 3 to 12 seconds
	 * ahead.
	 */
	public long emoteUntil;

	/**
	 * winners holds indexes into fs, so a winner's position in fs must match the byte given.
	 */
	public static void updateStreaks(Fighter[] fs, byte[] winners)
	{
		for (int f = 0; f < fs.length; f++)
		{
			// The streak is zeroed first and only restored as prev + 1 when this seat is among the
			// winners; for example a streak of 2 becomes 3 on a win and 0 on a loss.
			int prev = fs[f].curStreak;
			fs[f].curStreak = 0;
			// curMiss rises for everyone and is set back to 0 below for winners, so worstStreak
			// ends up as the longest run of hands without a win.
			fs[f].curMiss++;

			for (int i = 0; i < winners.length; i++)
			{
				if (winners[i] == f)
				{
					fs[f].curMiss = 0;

					fs[f].curStreak = prev + 1;

					if (fs[f].curStreak > fs[f].bestStreak)
					{
						fs[f].bestStreak = fs[f].curStreak;
					}

					// A seat listed twice in winners still counts once per hand.
					break;
				}
			}

			if (fs[f].curMiss > fs[f].worstStreak)
			{
				fs[f].worstStreak = fs[f].curMiss;
			}
		}
	}

	/**
	 * Keeps bestHands ordered so that every entry compares at least as high as those after it. A new
	 * History from the current one is inserted before the first entry it is not below. Shifting
	 * drops the last entry. When all five slots are filled by higher entries, nothing is stored.
	 */
	public static void addBestHand(Fighter f)
	{
		for (int i = 0; i < f.bestHands.length; i++)
		{
			if (f.bestHands[i] == null)
			{
				f.bestHands[i] = new History(f.history);

				return;
			}
			else if (f.bestHands[i].compareTo(f.history) <= 0)
			{
				for (int j = f.bestHands.length - 1; j > i; j--)
				{
					f.bestHands[j] = f.bestHands[j - 1];
				}

				f.bestHands[i] = new History(f.history);

				return;
			}
		}
	}

	public Fighter()
	{
		// Only the history is made, with no wallet, name or sprite, so the rest must be filled in
		// elsewhere, for example by readState.
		this.initHistory();
	}

	public Fighter(int kind, int index, int posX, int posY, boolean fromSave)
	{
		boolean loadedStats = false;
		this.kind = kind;
		this.posX = posX;
		this.posY = posY;
		this.initHistory();

		switch (kind)
		{
			case 0:
				// The player's counters come from storage; loadedStats decides below whether they
				// are zeroed.
				this.name = GameController.playerName;
				this.index = index;
				lastAction = -1;
				bank = new Wallet(1);
				loadedStats = Fighter.loadStats(this);

				break;
			case 1:
				// A seat with no colour yet, so applyColor or loadStyleImages pick a random one.
				this.seed = -1;

				if (index < 0)
				{
					this.index = index;
					
					// A seat being restored from a save skips the random pick because readState
					// sets index and style afterwards.
					if (!fromSave)
					{
						this.chooseStyle();
					}

					this.loadStyle(this.index);
				}
				else
				{
					this.fromTable = true;
					this.loadStyle(index);

					if (Game.gameMode == 2)
					{ 
						// In mode 2 a table fighter uses its short table name; otherwise a random
						// name is drawn from the pool set by column 2 of statTable.
						this.name = Fighter.nameTable[index][1];
					}
					else
					{
						this.name = Fighter.randomName(Fighter.statTable[index][2] == 0);
					}

					// Outside mode 2 this passes first and force, so the fill colour is random; in
					// mode 2 the table colour and mask are used.
					applyColor(index, Game.gameMode != 2, true);
					this.attachAnim(index);
				}


				// Opponents use wallet type 2 and the player type 1, the same choice readState
				// makes.
				bank = new Wallet(2);

				break;
			default :
				break;
		}

		if (this.name != null)
		{
			this.nameChars = this.name.toCharArray();
		}

		this.alive = true;
		this.active = true;
		lastAction = -1;
		nextAction = -1;

		// Counters are only kept when this is the player and loadStats read them back.
		if (kind != Fighter.TYPE_PLAYER || !loadedStats)
		{
			this.handsWon = 0; 
			this.riversSeen = 0; 
			this.showdowns = 0; 
			this.showdownsWon = 0; 
			this.folds = 0; 
			this.checks = 0; 
			this.calls = 0; 
			this.bets = 0; 
			this.raises = 0; 
			this.reraises = 0; 
			this.foldsPreFlop = 0; 
			this.foldsOnFlop = 0; 
			this.foldsOnTurn = 0; 
			this.foldsOnRiver = 0; 
			this.winsWithoutShowdown = 0; 
			this.turns = 0; 
			this.allIns = 0;
			this.overflowCount = 0;
		}
	}

	/**
	 * Rebuilds the flags from scratch, so calling it again replaces any earlier style rather than
	 * adding to it.
	 */
	private void loadStyle(int index)
	{
		this.index = index;
		this.steady = false;
		this.reckless = false;
		this.cautious = false;
		this.bold = false;
		this.dodgy = false;
		this.brutal = false;
		this.heavy = false;
		this.evasive = false;
		this.guarded = false;
		// In mode 2, table index 15 is forced to RESULT_GOOD while Overlay.jokerUnlocked is set.
		// Random styles range over 0..3.
		this.styleA = fromTable ? (Game.gameMode == 2 && this.index == 15 && Overlay.jokerUnlocked ? Fighter.RESULT_GOOD : statTable[index][0]) : Game.random(4);

		switch (styleA)
		{
			// styleA 0..3 maps to bold, cautious, steady and reckless in that order.
			case (Fighter.RESULT_BAD) :
				this.bold = true;

				break;
			case (Fighter.RESULT_GOOD) :
				this.cautious = true;

				break;
			case (Fighter.RESULT_EXC) :
				this.steady = true;

				break;
			case (Fighter.RESULT_OUT) :
				this.reckless = true;
			default :
				break;
		}

		// In mode 2, table index 14 becomes STRAT_MANC once side quest 5 is done; otherwise side
		// quest 2 moves the table style up by one, capped at 5, and side quest 3 moves it down by
		// one, floored at 0. For example a table style of 3 becomes 4 after quest 2. Random styles
		// range over 0..5.
		this.styleB = fromTable ? (Game.gameMode == 2 ? (this.index == 14 && Overlay.sideQuestDone[5] == 1 ? Fighter.STRAT_MANC : (Overlay.sideQuestDone[2] == 1 ? (statTable[index][1] < 5 ? statTable[index][1] + 1 : statTable[index][1]) : (Overlay.sideQuestDone[3] == 1 ? (statTable[index][1] > 0 ? statTable[index][1] - 1 : statTable[index][1]) : statTable[index][1]))) : statTable[index][1]) : Game.random(6);

		switch (styleB)
		{
			// STRAT_BEAN falls through, so it sets both dodgy and evasive.
			case (Fighter.STRAT_BEAN) :
				this.dodgy = true;
			case (Fighter.STRAT_CONS) :
				this.evasive = true;

				break;
			case (Fighter.STRAT_BLUF) :
				this.guarded = true;

				break;
			case (Fighter.STRAT_AGGR) :
				this.heavy = true;

				break;
			case (Fighter.STRAT_RISK) :
				this.brutal = true;

				break;
			case (Fighter.STRAT_MANC) :
				this.guarded = true;
				this.brutal = true;
				this.heavy = true;

				break;
			default :
				break;
		}

		// Both name arrays are filled in the static block, so styleA must stay within 0..3 and
		// styleB within 0..5.
		this.label = new StringBuffer().append(Fighter.outcomeNames[this.styleA]).append("/").append(Fighter.styleNames[this.styleB]).toString();
	}

	private void initHistory()
	{
		// Every constructor calls this, so history is never null after construction.
		this.history = new History(Game.historySource);
	}

	/**
	 * Must run before any slot, sprite or style method, since those arrays are null until then.
	 */
	public static void initTables(int n)
	{
		sprites = new AnimatedImage[20];
		sheetImages = new Image[20];
		inUse = new boolean[20];
		loaded = new boolean[20];
		sheetRefs = new byte[20];
		taken = new boolean[16];

		frames = new AnimatedImage[12];
		frameImages = new Image[5];
	}

	/**
	 * Makes a single draw from 0..35 and does not retry: draws of 20 and up, index 10, an index in
	 * use or one whose group is taken all return -1. For example a draw of 25 gives -1.
	 */
	public static int findFreeSlot()
	{
		int index;

		if ((index = Game.random(36)) < 20 && !inUse[index] && !slotTaken[slotIndex(index)] && index != 10) {inUse[index] = true; return index;}
		else {return -1;}
	}

	/**
	 * loadSprite clears inUse for a newly loaded index, so the flag is set again here after
	 * loading.
	 */
	public static boolean claimSlot(int index)
	{
		if (!loaded[index]) Fighter.loadSprite(index, "R3.PAK", "R5.PAK");
		inUse[index] = true;

		return true;
	}

	public static void loadSprite(int index, String exterior, String interior)
	{
		if (!loaded[index])
		{
			sprites[index] = new AnimatedImage();
			sprites[index].loadData(MIDletMM.m_MIDlet, exterior, index);

			// Sprites sharing an imageSlot share one image, loaded by the first of them and
			// counted in sheetRefs.
			int si = imageSlot[index];

			if (sheetImages[si] == null)
			{
				sheetImages[si] = ResourceLoader.loadImage(interior, si, MIDletMM.m_MIDlet);
			}

			sprites[index].image = sheetImages[si];
			sheetRefs[si]++;
			inUse[index] = false;
			loaded[index] = true;
		}
	}

	/**
	 * Each of three bytes is random(256) + 32 clamped to 255, giving channels of 32..255; a draw
	 * of 240 becomes 272 and is clamped to 255. The result is always non-negative.
	 */
	private static int randomRgb(int n)
	{
		int c = 0;

		for (int i = 0; i < 3; i++)
		{
			int a;

			if ((a = Game.random(256) + 32) > 255) a = 255;

			c = (c << 8) | a;
		}

		return c;
	}

	/**
	 * Binds the sprite to the shared sheet image of its imageSlot, so loadSprite must have run for
	 * this index.
	 */
	public static void bindImage(int index, int fillColor, int maskColor)
	{
		int si = imageSlot[index];
		sprites[index].image = sheetImages[si];
	}

	/**
	 * With first false the table colour and mask are used. With first true the fill is a new
	 * random colour when force is set, otherwise the stored seed, which lets readState reuse a
	 * saved colour. A seed of -1 without force fails the check below, so nothing is bound.
	 */
	private void applyColor(int index, boolean first, boolean force)
	{
		int fillColor, maskColor;

		if ((fillColor = colorTable[index][0]) < 0) return;

		if (!first)
		{
			maskColor = colorTable[index][1];
		}
		else
		{
			fillColor = force ? randomRgb(32) : this.seed;
			maskColor = 0;
		}

		if (fillColor >= 0)
		{
			// The chosen fill is kept in seed so writeState can save it.
			this.seed = fillColor;
			bindImage(index, fillColor, maskColor);
		}
	}

	public static void releaseSlot(int index)
	{
		// The loaded flag, in-use flag and sprite are cleared together so a later claimSlot
		// reloads the sprite.
		boolean[] iu = Fighter.inUse; loaded[index] = false; iu[index] = false; sprites[index] = null;

		int si = imageSlot[index];

		// The count is floored at zero and the shared sheet image is dropped once no loaded sprite
		// counts on it.
		if (sheetRefs[si] > 0) sheetRefs[si]--;
		if (sheetRefs[si] <= 0) {sheetImages[si] = null; sheetRefs[si] = 0;}
	}

	public static void loadFrames(String exterior)
	{
		// Fills the 12 shared animation sets that loadStyleImages indexes, so it must run before
		// random-style fighters are made.
		frames = ResourceLoader.loadSprites(exterior, 0, 12, MIDletMM.m_MIDlet);
	}

	private static int slotIndex(int index)
	{
		int idx;
		// Packs bit 3 of the style index into bit 2 and keeps the low two bits, giving a group of
		// 0..7; index 13 (binary 1101) maps to 4 | 1 = 5.
		return idx = ((index >> 3) & 1) << 2 | (index & 3);
	}

	public static void clearSlots()
	{
		for (int i = 0; i < Fighter.slotTaken.length; i++) {Fighter.slotTaken[i] = false;}
	}

	private void loadStyleImages(int index, boolean force)
	{
		// Bit 3 picks the style family, the low two bits the look and bit 2 a variant. Index 3
		// gets variant 2, so spriteIndex 2, animIndex 6 and image 2; index 13 gives spriteIndex 8,
		// animIndex 10 and image 4. chooseStyle keeps the low bits below 3 when bit 3 is set, so
		// animIndex stays within the 12 frames.
		this.fromTable = false; int multX = (index >> 3) & 1; int multY = index & 3; int variant = (index >> 2) & 1;

		if (multX == 0 && multY == 3) variant = 2; int spriteIndex = (multX == 0 ? 0 : 7) + variant; int animIndex = (multX == 0 ? 3 : 9) + multY; int frameImageIndex = (multX == 0 ? 0 : 3) + variant;
		this.anim =  new Animation(Fighter.frames[animIndex]); this.sprite = Fighter.frames[spriteIndex]; this.imageIndex = frameImageIndex;
		if (this.seed < 0) this.seed = Fighter.randomRgb(32);
		// The first image seen for an imageIndex is cached and kept in spriteImage, because the
		// frames entry is shared and the paint methods put this image back before each draw.
		if (Fighter.frameImages[this.imageIndex] == null) Fighter.frameImages[this.imageIndex] = this.sprite.image; this.spriteImage = Fighter.frameImages[this.imageIndex];
		this.playAnim(0);
		// anim.y depends on posY, so posY must already be set when this runs.
		this.anim.y = this.posY - this.baseOffset();
		// Claims both the style index and its group, which release later frees.
		this.name = randomName(multX == 0); this.nameChars = this.name.toCharArray(); Fighter.taken[index] = true; Fighter.slotTaken[Fighter.slotIndex(index)] = true;
	}

	public static String randomName(boolean firstNames)
	{
		String name;
		int idx;

		do
		{
			// Retries until reserveName accepts a name, so a name is never handed out twice until
			// trimNames clears the set. The pool is indexed 0..75, so namesA and namesB need at
			// least 76 entries.
			idx = Game.random(76);
			name = firstNames ? Fighter.namesA.getString(idx) : Fighter.namesB.getString(idx);
		} while (!Fighter.reserveName(name));

		return name;
	}

	public final void chooseStyle()
	{
		// Outside mode 2 a table fighter is tried first; the random style path below is used when
		// index is still negative.
		if (this.index < 0 && Game.gameMode != 2)
		{
			this.index = Fighter.findFreeSlot();
			if (this.index < 20) {this.fromTable = true;}
		}

		if (this.index < 0)
		{
			int tries = 100;

			do
			{
				int index = Game.random(16);

				// The draw is split like loadStyleImages: family in bit 3, variant in bit 2, look
				// in the low two bits.
				int type = (index >> 3) & 1;
				int variant = (index >> 2) & 1;
				int style = index & 3;

				// Family 1 has no look 3, so a look of 3 is folded to 0; in mode 2 during round 4
				// only family 0 is drawn.
				if (type == 1 && style >= 3) style = 0;
				if (Game.gameMode == 2 && Overlay.currentRound == 4) type = 0;
				
				this.index = (type << 3) | (variant << 2) | style;
			} while ((taken[this.index] ||  Fighter.slotTaken[Fighter.slotIndex(this.index)]) && --tries > 0);
			this.loadStyleImages(this.index, false);
		}
		else
		{
			if (!fromTable)
			{
				loadStyleImages(this.index, false);
			}
			else
			{
				// Table fighters load their sprite, get a random colour and a name from the pool
				// chosen by column 2 of statTable.
				Fighter.claimSlot(this.index);
				applyColor(this.index, true, true);
				this.attachAnim(this.index);
				this.name = Fighter.randomName(Fighter.statTable[this.index][2] == 0);
				this.nameChars = this.name.toCharArray();
			}
		}
	}

	public static boolean reserveName(String name)
	{
		if (Fighter.usedNames.containsKey(name))
		{
			return false;
		}
		else
		{
			Fighter.usedNames.put(name, Fighter.usedMarker);

			return true;
		}
	}

	/**
	 * Clears the whole set, not just the excess, once it holds more than amount names; with amount
	 * 10 and 11 names it empties and returns true.
	 */
	public static boolean trimNames(int amount)
	{
		boolean done = false;

		if (Fighter.usedNames.size() > amount)
		{
			Fighter.usedNames.clear();
			done = true;
		}

		return done;
	}

	public final void release()
	{
		// Gives back whichever claim this fighter holds: the table index, or the style index and
		// its group. Reserved names stay reserved.
		if (this.index >= 0)
		{
			if (this.fromTable) {Fighter.inUse[this.index] = false;}
			else
			{
				Fighter.taken[this.index] = false;
				Fighter.slotTaken[Fighter.slotIndex(this.index)] = false;
			}
		}

		this.alive = false;
		this.active = false;
	}

	/**
	 * Gives the fighter his turn again: no action chosen yet, so the table asks anew.
	 */
	public final void resetTurn()
	{
		this.nextAction = -1;
		this.acting = true;
	}

	public final void showText(String value, long duration, int align)
	{
		setFloatText(value.toCharArray(), duration, align);
	}

	/**
	 * A negative duration keeps the text until it is replaced, since paintLabel treats floatUntil
	 * below 0 as no expiry.
	 */
	public final void setFloatText(char[] text, long duration, int align)
	{
		this.floatText = text;
		this.floatAlign = (byte) align;

		if (duration >= 0) {this.floatUntil = System.currentTimeMillis() + duration;}
		else {this.floatUntil = -1;}
	}

	public static boolean bubbleVisible()
	{
		return Fighter.bubbleUntil > System.currentTimeMillis();
	}

	/**
	 * Picks a line from Game.helpTexts; the player gets none. A negative result is used only for
	 * mode 2 table fighters and picks one of six lines per fighter. Otherwise mode 2 table
	 * fighters use 54 + index * 15 + result and the rest styleB * 9 + result.
	 */
	public final char[] statusText(int result)
	{
		if (this.kind == Fighter.TYPE_PLAYER) {return null;}
		int subMessage;

		if (result < 0)
		{
			if (!this.fromTable || Game.gameMode != 2) {return null;}
			subMessage = 63 + this.index * 15 + Game.random(6);
		}
		else
		{
			subMessage = this.fromTable && Game.gameMode == 2 ? (54 + this.index * 15 + result) : this.styleB * 9 + result;

			if (result == 5)
			{subMessage += coinFlip() ? 0 : 1;}
			else if (result == 3)
			{subMessage += coinFlip() ? 0 : 1;}
		}

		return Game.helpTexts.getText(subMessage);
	}

	/**
	 * Frees all 20 table indexes and all 16 style indexes; the group flags in slotTaken are
	 * cleared separately by clearSlots.
	 */
	public static void resetSlots()
	{
		for (int i = 0; i < 20; i++)
		{
			Fighter.releaseSlot(i);
			Fighter.inUse[i] = false;
		}

		for (int i = 0; i < 16; i++)
		{
			Fighter.taken[i] = false;
		}
	}

	/**
	 * Whatever the wallet actually pays counts toward spent and totalSpent and is taken off netWinnings.
	 */
	public final int putChips(int attemptedAmount)
	{
		// Starts the chip animation, which later triggers the flying chip in update.
		this.playAnim(3);
		int actualAmount = this.bank.pay(attemptedAmount);
		this.totalSpent += actualAmount;
		this.spent += actualAmount;
		this.netWinnings -= actualAmount;

		return actualAmount;
	}

	/**
	 * Pays what is still missing to reach the current bet. Calls that are not part of a raise
	 * count in calls.
	 */
	public final void call()
	{
		// putChips pays only what the wallet allows, so a short stack calls for less than the full
		// difference.
		Game.announce(3, this.putChips(Game.currentBet - this.spent));

		// decideAction reaches this through action 4 too, where the call is only the first part of
		// a raise.
		if (this.nextAction != 4) {this.calls++;}
		if (this.kind == Fighter.TYPE_PLAYER) {this.playResultSound();}
	}

	public final void check()
	{
		Game.announce(1, 0x29a);
		this.playAnim(2);
		this.checks++;
		// The pending sound is played by update once the check animation is running.
		lastOutcome = 0;
		outcomeSent = false;
	}

	/**
	 * Fills the three-slot plan whose codes match decideAction's nextAction values. planHasCheck
	 * is true when any slot is 1 and planHasBet when any slot is 0. A 0 slot only appears
	 * before any bet this round.
	 */
	public final void planActions()
	{
		// Slot 0 is always fold. With no bets yet the options are check and bet; after three
		// raises they are call and code 6 with no raise.
		if (Game.betsThisRound == 0)
		{
			actionPlan[0] = 2;
			actionPlan[1] = 1;
			actionPlan[2] = 0;
		}
		else if (Game.raiseCount >= 3)
		{
			actionPlan[0] = 2;
			actionPlan[1] = 3;
			actionPlan[2] = 6;
		}
		else
		{
			int toCall;

			// With nothing to call, check is offered, and a raise only when the seat has chips and
			// is not the last to act.
			if ((toCall = Game.currentBet - this.spent) == 0)
			{
				actionPlan[0] = 2;
				actionPlan[1] = 1;

				if (this.bank.chips > 0)
				{
					if (Game.turnIndex == Game.playerCount - 1) actionPlan[2] = 6;
					else actionPlan[2] = 4;
				}
				else
				{
					actionPlan[2] = 6;
				}
			}
			else if (toCall < this.bank.chips && Game.turnIndex != Game.playerCount - 1)
			{
				actionPlan[0] = 2;
				actionPlan[1] = 3;
				actionPlan[2] = 4;
			}
			else
			{
				actionPlan[0] = 2;
				actionPlan[1] = 3;
				actionPlan[2] = 6;
			}
		}

		planHasCheck = false; planHasBet = false;

		for (int i = 0; i != actionPlan.length; i++)
		{
			if (actionPlan[i] == 1) planHasCheck = true;
			else if (actionPlan[i] == 3) continue;
			else if (actionPlan[i] == 0) planHasBet = true;
		}
	}

	public final void decideAction(int stasisAmount)
	{
		// Only opponents choose here; for the player this block is skipped and the code below acts
		// on whatever nextAction and Game.betAmount already hold.
		if (this.kind == Fighter.TYPE_OPPONENT)
		{
			this.lastAction = this.nextAction; this.nextAction = -1;
			int range = -1, payment = -1;
			long averageStrength = Game.averageStrength, averageStack = Game.averageStack;
			byte boardType = Game.board.handType, boardRank = Game.board.highRank;
			// Set when both ratios are exactly 100, which later forces a plain call.
			int atAverage = 0;

			if (Game.round > 0)
			{
				// ratios against the table average, graded by the fighter's temper
				int strengthRatio = (int) (this.handStrength * 100L / averageStrength);
				int stackRatio = (int) (this.stackSize * 100L / averageStack);

				// A strength ratio of at least 285 gives payment 4 for every temper. For example,
				// handStrength 57 against averageStrength 20 gives 285. Payment 4 only comes from this
				// round > 0 branch, so the round 0 bet table has no case for it.
				if (strengthRatio >= 285)
				{
					payment = 4;
					range = 3;
				}
				else if (this.reckless)
				{
					// Each temper grades the ratios with its own cut-offs, lower from reckless to
					// bold, so a bold fighter reaches a higher payment with a weaker hand. A
					// reckless fighter with a strength ratio of 120 gets payment 2, at 190 it gets
					// 3, at 30 it gets 0.
					payment = strengthRatio > 95 ? (strengthRatio >= 190 ? 3 : 2) : (strengthRatio <= 30 ? 0 : 1);
					range = stackRatio > 95 ? (stackRatio >= 190 ? 3 : 2) : (stackRatio <= 30 ? 0 : 1);
				}
				else if (this.steady)
				{
					payment = strengthRatio > 90 ? (strengthRatio >= 180 ? 3 : 2) : (strengthRatio <= 25 ? 0 : 1);
					range = stackRatio > 90 ? (stackRatio >= 180 ? 3 : 2) : (stackRatio <= 25 ? 0 : 1);
				}
				else if (this.cautious)
				{
					payment = strengthRatio > 80 ? (strengthRatio >= 170 ? 3 : 2) : (strengthRatio <= 20 ? 0 : 1);
					range = stackRatio > 80 ? (stackRatio >= 170 ? 3 : 2) : (stackRatio <= 20 ? 0 : 1);
				}
				else if (this.bold)
				{
					payment = strengthRatio > 75 ? (strengthRatio >= 150 ? 3 : 2) : (strengthRatio <= 15 ? 0 : 1);
					range = stackRatio > 75 ? (stackRatio >= 150 ? 3 : 2) : (stackRatio <= 15 ? 0 : 1);
				}

				if (strengthRatio == 100 && stackRatio == 100)
				{
					atAverage = 1;
				}
			}
			else
			{
				// Before the board is dealt, strength comes from the hole cards alone: pairs, high
				// ranks of 9 and up, suited cards and rank gap.
				int sameSuit = 1, sameRank = 1, hasHigh = 0, lastSuit = this.history.get(0).suit, lastRank = this.history.get(0).rank, small = 20, large = -1;

				// Each card is compared with the one before it, so for two cards sameSuit and
				// sameRank mean suited and pair.
				for (int i = 0; i < this.history.cards.size(); i++)
				{
					if (this.history.get(i).rank >= 9) {hasHigh = 1;}
					if (this.history.get(i).suit != lastSuit) sameSuit = 0;
					if (this.history.get(i).rank != lastRank) sameRank = 0;

					lastSuit = this.history.get(i).suit; lastRank = this.history.get(i).rank;

					if (lastRank < small) small = lastRank;
					if (lastRank > large) large = lastRank;
				}

				// A pair scores 3 when its rank is 9 or more, or 6 or more for a bold fighter,
				// else 2. Otherwise with a high card, ranks 11 and 9 score 3 while 10 and 3 score
				// 1. Then suited or a gap of at most 4 scores 1, and anything else 0, or 1 when
				// bold.
				payment = sameRank != 0 ? (this.bold ? (lastRank >= 6 ? 3 : 2) : (lastRank >= 9 ? 3 : 2)) : (hasHigh != 0 ? (large >= 11 ? (small >= 9 ? 3 : 2) : (small >= 7 ? 2 : 1)) : (sameSuit != 0 ? 1 : (Math.abs(this.history.get(0).rank - this.history.get(1).rank) <= 4 ? 1 : (this.bold ? 1 : 0))));
			}

			int chips = this.bank.chips;
			int target = Game.currentBet;
			int toCall = target - this.spent;

			// toCall is capped at the stack, so a short seat never needs more than it has.
			if (toCall > chips) toCall = chips;

			int lateRound = 0, lastRound = 0;

			// Round 2 sets lateRound and any later round sets lastRound.
			if (Game.round != 0 && Game.round != 1)
			{
				if (Game.round == 2) lateRound = 1;
				else lastRound = 1;
			}

			// From round 2 on, a handType 1 holding on a board of handType 0, below the board's
			// high rank and below 9, drops payment by one, floored at 0; payment 2 becomes 1.
			if ((lateRound != 0 || lastRound != 0) && this.history.handType == 1 && boardType == 0 && this.history.highRank < boardRank && this.history.highRank < 9)
			{
				if (--payment < 0) payment = 0;
			}

			// callPercent is the call as a share of the stack, so 30 to call from 200 chips gives
			// 15. overStack is set when the full call exceeds the stack.
			int callPercent = toCall * 100 / chips, overStack = target - this.spent > chips ? 1 : 0, unit = Game.betUnit;
			// shortStack means at most four blinds, so with a blind of 10, 40 chips is short;
			// freeCheck means nothing is owed.
			int shortStack = chips <= Game.blind << 2 ? 1 : 0, freeCheck = toCall == 0 ? 1 : 0, bet = 0;

			if (Game.round == 0)
			{
				// Each round uses larger sizes: unit and twice unit here, then 2 and 3 units, 3
				// and 4, and 4 and 5 on round 3. Two chained coin flips come true a quarter of the
				// time, three an eighth.
				int high = unit << 1, low = unit;

				if (payment >= 3)
				{
					if (shortStack != 0) bet = chips;
					else if (this.heavy) bet = high;
					else if (coinFlip() && coinFlip()) bet = high;
					else bet = low;

					// A strong hand never bets below the call, so it never folds to a bet.
					if (bet < toCall) bet = toCall;
				}
				else if (payment == 2)
				{
					if (shortStack != 0 && coinFlip()) bet = chips;
					else if (this.heavy && coinFlip()) bet = high;
					else if (coinFlip() && coinFlip() && coinFlip()) bet = high;
					else bet = low;

					// When the chosen bet falls short of the call, it calls small bets up to high
					// and otherwise decides by stack, range and temper, with 0 meaning fold or
					// check.
					if (bet < toCall)
					{
						if (bet > 0 && toCall <= high) bet = toCall;
						else if (overStack != 0)
						{
							if (this.brutal && coinFlip() && coinFlip()) bet = toCall;
							else bet = 0;
						}
						else if (callPercent < 30 && range >= 3) bet = toCall;
						else if (callPercent > 15 && !this.brutal) bet = 0;
						else if (this.brutal && coinFlip()) bet = toCall;
						else if (this.evasive && !this.dodgy && coinFlip()) bet = 0;
						else if (coinFlip() && coinFlip()) bet = 0;
						else bet = toCall;
					}
				}
				else if (payment == 1)
				{
					// A weak hand opens only when checking is not offered, the stack is not short
					// and the fighter is not evasive, and it follows bets only up to high.
					if (!planHasCheck && shortStack == 0 && !this.evasive)
					{
						if (this.brutal) bet = low;
						else if (coinFlip()) bet = low;
						else bet = 0;
					}
					else bet = 0;

					if (bet < toCall)
					{
						if (bet > 0 && toCall <= high) bet = toCall;
						else bet = 0;
					}
				}
				else if (payment == 0)
				{
					bet = 0;
				}
			}
			else if (Game.round == 1)
			{
				int high = unit * 3, low = unit << 1;

				if (payment == 4)
				{
					bet = high;
					if (high < toCall) bet = toCall;
				}
				else if (payment == 3)
				{
					if (shortStack == 0 && (!this.brutal || !coinFlip()))
					{
						if (this.guarded && freeCheck != 0 && coinFlip()) bet = 0;
						else if (freeCheck != 0 && coinFlip() && coinFlip()) bet = 0;
						else if (this.heavy) bet = high;
						else if (coinFlip() && coinFlip()) bet = high;
						else bet = low;
					}
					else bet = chips;

					if (bet < toCall) bet = toCall;
				}
				else if (payment == 2)
				{
					if (shortStack != 0 && coinFlip()) bet = chips;
					else if (freeCheck != 0 && coinFlip() && coinFlip()) bet = 0;
					else if (this.heavy && coinFlip()) bet = high;
					else if (coinFlip() && coinFlip() && coinFlip()) bet = high;
					else bet = low;

					if (bet < toCall)
					{
						if (bet > 0 && toCall <= high) bet = toCall;
						else if (overStack != 0)
						{
							if (this.brutal && coinFlip() && coinFlip()) bet = toCall;
							else bet = 0;
						}
						else if (callPercent < 50 && range >= 3) bet = toCall;
						else if (callPercent > 15) bet = 0;
						else if (this.brutal && coinFlip()) bet = toCall;
						else if (this.evasive && coinFlip()) bet = 0;
						else if (coinFlip() && coinFlip()) bet = 0;
						else bet = toCall;
					}
				}
				else if (payment == 1)
				{
					if (shortStack == 0 && !this.evasive)
					{
						if (this.brutal) bet = low;
						else if (coinFlip() && coinFlip()) bet = low;
						else bet = 0;
					}
					else bet = 0;

					if (bet < toCall)
					{
						if (bet > 0 && toCall <= high) bet = toCall;
						else bet = 0;
					}
				}
				else if (payment == 0)
				{
					bet = 0;
				}
			}
			else if (Game.round == 2)
			{
				int high = unit << 2, low = unit * 3;

				if (payment == 4)
				{
					if (!this.heavy && (!this.brutal || !coinFlip()))
					{
						if (coinFlip() && coinFlip()) bet = chips;
						else if (coinFlip() && coinFlip()) bet = (chips / unit >> 1) * unit;
						else bet = unit * 5;
					}
					else bet = chips;

					if (bet < toCall) bet = toCall;
				}
				else if (payment == 3)
				{
					if (shortStack != 0) bet = chips;
					else if (this.guarded && freeCheck != 0 && coinFlip() && coinFlip()) bet = 0;
					else if (freeCheck != 0 && coinFlip() && coinFlip() && coinFlip()) bet = 0;
					else if (this.brutal && coinFlip() && coinFlip()) bet = chips;
					else if (this.heavy) bet = high;
					else if (coinFlip() && coinFlip()) bet = high;
					else bet = low;

					if (bet < toCall) bet = toCall;
				}
				else if (payment == 2)
				{
					if (shortStack != 0 && coinFlip()) bet = chips;
					else if (freeCheck != 0 && coinFlip() && coinFlip()) bet = 0;
					else if (this.brutal && coinFlip() && coinFlip() && coinFlip()) bet = chips;
					else if (this.heavy && coinFlip()) bet = high;
					else if (coinFlip() && coinFlip() && coinFlip()) bet = high;
					else bet = low;

					if (bet < toCall)
					{
						if (bet > 0 && toCall <= high) bet = toCall;
						else if (overStack != 0)
						{
							if (this.brutal && coinFlip() && coinFlip()) bet = toCall;
							else bet = 0;
						}
						else if (callPercent < 50 && range >= 3) bet = toCall;
						else if (callPercent > 30) bet = 0;
						else if (this.brutal && coinFlip()) bet = toCall;
						else if (this.evasive && coinFlip()) bet = 0;
						else if (coinFlip() && coinFlip()) bet = 0;
						else bet = toCall;
					}
				}
				else if (payment == 1)
				{
					if (shortStack == 0 && !this.evasive)
					{
						if (this.brutal && coinFlip()) bet = low;
						else if (coinFlip() && coinFlip() && coinFlip()) bet = low;
						else bet = 0;
					}
					else bet = 0;

					if (bet < toCall)
					{
						if (bet > 0 && toCall <= high) bet = toCall;
						else bet = 0;
					}
				}
				else if (payment == 0)
				{
					bet = 0;
				}
			}
			else if (Game.round == 3)
			{
				int high = unit * 5, low = unit << 2;

				if (payment == 4)
				{
					if (!this.heavy && !this.brutal)
					{
						if (coinFlip()) bet = chips;
						else bet = (chips / unit >> 1) * unit;
					}
					else bet = chips;

					if (bet < toCall) bet = toCall;
				}
				else if (payment == 3)
				{
					if (shortStack != 0) bet = chips;
					else if (this.guarded && freeCheck != 0 && coinFlip() && coinFlip()) bet = 0;
					else if (freeCheck != 0 && coinFlip() && coinFlip() && coinFlip()) bet = 0;
					else if (this.brutal) bet = chips;
					else if (this.heavy) bet = high;
					else if (coinFlip() && coinFlip()) bet = high;
					else bet = low;

					if (bet < toCall) bet = toCall;
				}
				else if (payment == 2)
				{
					if (shortStack != 0 && coinFlip()) bet = chips;
					else if (freeCheck != 0 && coinFlip() && coinFlip()) bet = 0;
					else if (this.brutal && coinFlip() && coinFlip()) bet = chips;
					else if (this.heavy && coinFlip()) bet = high;
					else if (coinFlip() && coinFlip() && coinFlip()) bet = high;
					else bet = low;

					if (bet < toCall)
					{
						if (bet > 0 && toCall <= high) bet = toCall;
						else if (overStack != 0)
						{
							if (this.brutal && coinFlip()) bet = toCall;
							else bet = 0;
						}
						else if (callPercent > 30) bet = 0;
						else if (this.brutal && coinFlip()) bet = toCall;
						else if (this.evasive && coinFlip()) bet = 0;
						else if (coinFlip() && coinFlip()) bet = 0;
						else bet = toCall;
					}
				}
				else if (payment == 1)
				{
					if (shortStack == 0 && !this.evasive)
					{
						if (this.brutal && coinFlip()) bet = low;
						else if (coinFlip() && coinFlip() && coinFlip()) bet = low;
						else bet = 0;
					}
					else bet = 0;

					if (bet < toCall)
					{
						if (bet > 0 && toCall <= high) bet = toCall;
						else bet = 0;
					}
				}
				else if (payment == 0)
				{
					bet = 0;
				}
			}

			int amount = bet;

			// While Game.allInRounds is positive the whole stack goes in, whatever was chosen
			// above, and overLimit is set.
			if (Game.allInRounds > 0)
			{
				amount = chips; this.overLimit = true;
			}

			if (atAverage != 0) {amount = toCall;}
			if (this.boostedAttack)
			{
				// Only one boost is used per decision, attack first; what was already spent is
				// taken off and the result floored at 0.
				if (amount > 0 && (amount -= this.spent) < 0) amount = 0; this.boostedAttack = false;
			}
			else if (this.boostedDefend)
			{
				if (amount > 0 && (amount -= this.spent) < 0) amount = 0; this.boostedDefend = false;
			}

			if (amount > chips) amount = chips;
			// Pot-limit and fixed-limit tables cap the amount at remainingBudget.
			if (Game.isPotLimit() || Game.isFixedLimit()) {int budget = this.remainingBudget(); if (amount > budget) amount = budget;}

			int stake = amount;

			// After three raises the stake is cut down to a plain call.
			if (Game.raiseCount >= 3 && this.spent + stake > target)
			{
				stake = target - this.spent;
			}

			// total is the seat's round contribution after this stake; at or below the target it
			// is a call, above it a bet or raise. With target 40, spent 10 and stake 30, total is
			// 40, a call.
			int total = this.spent + stake;

			if (stake == 0)
			{
				// Nothing to put in becomes a check when allowed, otherwise a fold.
				if (planHasCheck) this.nextAction = 1;
				else this.nextAction = 2;
			}
			else if (total == target)
			{
				this.nextAction = 3;
			}
			else if (total < target)
			{
				this.nextAction = 3;
			}
			else if (planHasBet)
			{
				this.nextAction = 0;
			}
			else
			{
				this.nextAction = 4;
			}

			Game.betAmount = stake;

			// A fold is turned into a check whenever slot 1 of the plan offers checking, so nobody
			// folds when checking is allowed.
			if (this.nextAction == 2 && actionPlan[1] == 1)
			{
				this.nextAction = 1;
			}

			// In scripted play the computed choice is replaced by a fixed action per round.
			// conquering is true when Game.nextActive(firstActive, activeIndex) returns
			// activeIndex itself.
			if (Game.scripted)
			{
				boolean conquering = Game.nextActive(Game.firstActive, Game.activeIndex) == Game.activeIndex;

				switch (Game.round)
				{
					case 0 :
						if (actionPlan[1] != 1)
						{
							if (conquering && lastAction >= 0) {this.nextAction = 2;}
							else this.nextAction = 3;
						}
						else
						{
							this.nextAction = 1;
						}

						break;
					case 1 :
						// A positive scriptStep leaves the computed action in place.
						if (Game.scriptStep < 0) {this.nextAction = 1;}
						else if (Game.scriptStep == 0) {this.nextAction = conquering ? (byte) 2 : (byte) 3;}

						break;
					case 2 :
						if (Game.scriptStep >= 0) {this.nextAction = 2;}
						else
						{
							switch (Game.scriptChoice)
							{
								case (0) :
									this.nextAction = 1;
									break;
								case (1) :
									this.nextAction = 0;
									// The scripted bet is twice the blind.
									Game.betAmount = Game.blind << 1;
									break;
								default :
									this.nextAction = 2;
									break;
							}
						}

						break;
					case 3 :
						this.nextAction = 1;

						break;
					default :
						break;
				}
			}
		}

		// Runs for both kinds of fighter. The limit is an eighth of the stack at pot-limit tables
		// and a fifth otherwise, taken before paying; with 500 chips and no pot limit it is 100,
		// so a betAmount of 120 sets overLimit, which picks the louder sound in playResultSound.
		int limit = Game.isPotLimit() ? this.bank.chips / 8 : this.bank.chips / 5;

		if (Game.betAmount > limit)
		{
			this.overLimit = true;
			this.overflowCount++;
		}
		else this.overLimit = false;

		if (this.nextAction == 0)
		{
			Game.announce(0, this.putChips(Game.betAmount));

			// A bet that empties the wallet counts as an all-in instead of a bet.
			if (this.bank.chips == 0) {this.allIns++;}
			else {this.bets++;}

			if (this.kind == Fighter.TYPE_PLAYER) {this.playResultSound();}
		}
		else if (this.nextAction == 1)
		{
			this.check();
		}
		else if (this.nextAction == 4)
		{
			// For action 4, call first pays up to the current bet. The rest of betAmount,
			// beyond what the call took, is paid next. With betAmount 60 and a call of 20, 40 more
			// is paid.
			int before = this.bank.chips;
			// The call is paid first and its chips are measured from the wallet, so the raise part
			// is only what is left.
			this.call();
			Game.announce(4, this.putChips(Game.betAmount - (before - this.bank.chips)));

			if (this.bank.chips == 0) {this.allIns++;}
			else if (this.raisesThisRound == 0) {this.raises++;}
			else {this.reraises++;}

			this.raisesThisRound++;

			if (this.kind == Fighter.TYPE_PLAYER) {this.playResultSound();}
		}
		else if (this.nextAction == 2)
		{
			this.playAnim(1);
			Game.announce(2, 0x29a);
			this.folds++;
			int round;
			if ((round = Game.round) == 0) { this.foldsPreFlop++; } else if (round == 1) { this.foldsOnFlop++; } else if (round == 2) { this.foldsOnTurn++; } else if (round == 3) { this.foldsOnRiver++; }
			lastOutcome = 2;
			outcomeSent = false;
		}
		else if (this.nextAction == 3)
		{
			this.call();
		}

		// Counts every pass, even when nextAction matches no branch.
		this.turns++;
	}

	public final int remainingBudget()
	{
		int budget;
		// What is owed plus one bet unit at fixed-limit, or plus the whole pot otherwise: with
		// currentBet 40, spent 10 and a pot of 200 that is 30 + 200 = 230.
		return budget = (Game.currentBet - this.spent) + (Game.isFixedLimit() ? Game.betUnit : Game.pot.chips);
	}

	private static boolean coinFlip()
	{
		return Game.random(2) == 0 ? true : false;
	}

	/**
	 * The field order here must match loadStats exactly. Counters are written as shorts, so a
	 * value of 40000 reads back as -25536. Up to five best hands follow a one-byte count. Failures are
	 * ignored.
	 */
	public static void saveStats(Fighter fighter)
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(byteStream);

		try
		{
			stream.writeShort(Game.handsPlayed);
			stream.writeShort(fighter.handsWon);
			stream.writeShort(fighter.flopsSeen);
			stream.writeShort(fighter.riversSeen);
			stream.writeShort(fighter.showdowns);
			stream.writeShort(fighter.showdownsWon);
			stream.writeShort(fighter.folds);
			stream.writeShort(fighter.checks);
			stream.writeShort(fighter.calls);
			stream.writeShort(fighter.bets);
			stream.writeShort(fighter.raises);
			stream.writeShort(fighter.reraises);
			stream.writeShort(fighter.foldsPreFlop);
			stream.writeShort(fighter.foldsOnFlop);
			stream.writeShort(fighter.foldsOnTurn);
			stream.writeShort(fighter.foldsOnRiver);
			stream.writeShort(fighter.winsWithoutShowdown);
			stream.writeShort(fighter.turns);
			stream.writeShort(fighter.allIns);
			stream.writeLong(fighter.netWinnings);
			stream.writeInt(fighter.biggestPot);
			stream.writeInt(fighter.bestStreak);
			stream.writeInt(fighter.worstStreak); 
			int handsSaved = 0;

			// Counting stops at the first empty slot, which addBestHand keeps at the end.
			for (int i = 0; i < fighter.bestHands.length && fighter.bestHands[i] != null; i++) {handsSaved++;}

			stream.writeByte(handsSaved);

			for (int i = 0; i < handsSaved; i++) {fighter.bestHands[i].write(stream);}

			// The bytes are taken before the streams close, which a byte array stream allows.
			Storage.writeRecord("USER_STATS", 0x0001, byteStream.toByteArray()); stream.close(); byteStream.close();
		}
		catch (Exception ex) 
		{
			//Failed to save player stats
		}
	}

	/**
	 * Returns false when nothing is stored or reading fails, and the constructor then zeroes the
	 * counters. netWinnings, biggestPot and the streaks are not part of that reset, so values read before a
	 * failure stay.
	 */
	private static boolean loadStats(Fighter fighter)
	{
		byte[] bytes;

		if ((bytes = Storage.readRecord("USER_STATS", 0x0001)) == null) return false;

		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		DataInputStream stream = new DataInputStream(byteStream);
		
		try
		{
			Game.handsPlayed = stream.readShort();
			fighter.handsWon = stream.readShort();
			fighter.flopsSeen = stream.readShort();
			fighter.riversSeen = stream.readShort();
			fighter.showdowns = stream.readShort();
			fighter.showdownsWon = stream.readShort();
			fighter.folds = stream.readShort();
			fighter.checks = stream.readShort();
			fighter.calls = stream.readShort();
			fighter.bets = stream.readShort();
			fighter.raises = stream.readShort();
			fighter.reraises = stream.readShort();
			fighter.foldsPreFlop = stream.readShort();
			fighter.foldsOnFlop = stream.readShort();
			fighter.foldsOnTurn = stream.readShort();
			fighter.foldsOnRiver = stream.readShort();
			fighter.winsWithoutShowdown = stream.readShort();
			fighter.turns = stream.readShort();
			fighter.allIns = stream.readShort();
			fighter.netWinnings = stream.readLong();
			fighter.biggestPot = stream.readInt();
			fighter.bestStreak = stream.readInt();
			fighter.worstStreak = stream.readInt();

			// A count above five indexes past bestHands; the exception is caught and false is
			// returned with the earlier fields already set.
			byte handsLoaded = stream.readByte();

			for (int i = 0; i < handsLoaded; i++)
			{
				fighter.bestHands[i] = new History(); fighter.bestHands[i].read(stream);
			}

			stream.close(); byteStream.close(); return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * readState reads these fields back in the same order; name and position are written only for
	 * a seat with a style index or for the player.
	 */
	public final void writeState(DataOutputStream stream)
	{
		try
		{
			stream.writeBoolean(this.alive);
			stream.writeByte(this.kind);
			stream.writeByte(this.index);
			stream.writeBoolean(this.fromTable);
			stream.writeInt(this.seed);
			this.bank.write(stream);
			if (this.index >= 0 || this.kind == TYPE_PLAYER) {stream.writeUTF(this.name); stream.writeShort(this.posX); stream.writeShort(this.posY);}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void readState(DataInputStream stream)
	{
		try
		{
			this.alive = stream.readBoolean();
			this.kind = stream.readByte();
			// The index is written as one byte, so values within -128..127 survive.
			this.index = stream.readByte();
			this.fromTable = stream.readBoolean();
			this.seed = stream.readInt();

			if (this.index >= 0)
			{
				// loadStyle uses the fromTable just read; for a random-style seat it draws a new
				// style rather than restoring the old one.
				this.loadStyle(this.index);

				if (this.fromTable)
				{
					// Clearing loaded forces claimSlot to reload the sprite, and applyColor with
					// force false reuses the saved seed outside mode 2.
					Fighter.inUse[this.index] = false;
					Fighter.loaded[this.index] = false;
					Fighter.claimSlot(this.index);
					applyColor(this.index, Game.gameMode != 2, false);
					this.attachAnim(this.index);
				}
				else this.loadStyleImages(this.index, false);
			}

			// The wallet is made anew before reading since the bank of a seat built for restoring
			// is not set up yet.
			this.bank = new Wallet(this.kind == TYPE_PLAYER ? 1 : 2);
			this.bank.read(stream);

			if (this.index >= 0 || this.kind == TYPE_PLAYER)
			{
				// The restored name is reserved so randomName cannot hand it to another fighter.
				this.name = stream.readUTF(); this.nameChars = this.name.toCharArray(); Fighter.reserveName(this.name);
				this.posX = stream.readShort(); this.posY = stream.readShort();

				// anim.y was set while posY held its earlier value, so it is recomputed from the
				// restored position.
				if (this.anim != null) {this.anim.y = this.posY - this.baseOffset();}
			}

			this.nextAction = -1;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void attachAnim(int index)
	{
		// The Animation is built on the shared table sprite, so the sprite must be loaded first.
		this.anim = new Animation(Fighter.sprites[index]);
		this.playAnim(0);
		this.anim.y = this.posY - this.baseOffset();
	}

	private int baseOffset()
	{
		int c;
		// Lifts taller frames so their base stays fixed: a frame 90 pixels high gives an offset of
		// 28, and anim.y becomes posY - 28.
		return (c = this.anim.sheet.getFrameHeight(0)) - 62;
	}

	public final int animLength()
	{
		return this.anim.sheet.getFrameCount();
	}

	public final void showBubble(char[] text, int duration)
	{
		if (text == null) return;
		// During scripted play only bubbles with a duration of 0 or less are shown.
		if (Game.scripted && duration > 0) return;
		if (Game.fastMode) return;
		if (this.kind == Fighter.TYPE_OPPONENT)
		{
			// Outside scripted play, opponent chatter mode 2 hides every opponent bubble and mode
			// 1 hides them except in game mode 2.
			if (!Game.scripted && Game.chatterMode == 2) return;
			if (!Game.scripted && Game.chatterMode == 1 && Game.gameMode != 2) return;
		}

		String string;

		if (this.kind == Fighter.TYPE_OPPONENT)
		{
			this.playAnim(4);
			StringBuffer buffer;
			TextTable.appendString(buffer = new StringBuffer(this.name), " :  ");
			TextTable.appendChars(buffer, text);
			string = buffer.toString();
		}
		else string = String.valueOf(text);

		// bubbleUntil is static, so the newest bubble of any fighter decides bubbleVisible.
		this.bubble = new TextLabel(string, null, 120, -1, GameController.fontSmall, duration, 0xffff9e, -1, 257); Fighter.bubbleUntil = System.currentTimeMillis() + duration;
	}

	public final void clearBubble()
	{
		this.bubble = null; Fighter.bubbleUntil = 0;
	}

	public final void update()
	{
		if (this.anim != null)
		{
			// A finished animation falls back to looping request code 6.
			this.anim.tick(); if (!this.anim.isPlaying()) {this.anim.loop(6);}
			else
			{
				if (!outcomeSent)
				{
					Fighter fighter = this;

					switch (lastOutcome)
					{
						case 0 :
							// The pending sound waits for a tick threshold: 0 ticks for outcome 0,
							// 3 ticks for outcome 2.
							if (fighter.anim.ticks() >= 0) {Sound.play(Sound.fold); outcomeSent = true;}
							break;
						case 2 :
							if (fighter.anim.ticks() >= 3) {Sound.play(Sound.check); outcomeSent = true;}
							break;
						default :
							break;
					}
				}

				// The chip animation, index 5 as started by putChips, launches the flying chip at
				// frames 5 or 6 unless one is already in flight.
				if (this.anim.current() == 5 && this.anim.frame() >= 5 && this.anim.frame() <= 6 && this.flashTicks == 0)
				{
					this.flashTicks = (short) (this.posY + 118); this.flashEnd = 280;
				}
			}
		}

		if (this.flashTicks > 0)
		{
			// Each update moves it 8 down until flashEnd, then the result sound plays; with posY
			// 100 it starts at 218 and ends after 8 updates at 282.
			if ((this.flashTicks += 8) >= this.flashEnd) {this.flashTicks = 0; this.playResultSound();}
		}

		if (this.bubble != null)
		{
			if (this.bubble.timeLeft <= 0) {this.bubble = null;}
		}
	}

	/**
	 * True while the chip flies or the animation plays, so callers can wait on this before moving
	 * on.
	 */
	public final boolean isBusy()
	{
		if (this.flashTicks > 0) return true;
		if (this.anim != null) return this.anim.isPlaying();

		return false;
	}

	private void playResultSound()
	{
		if (this.overLimit) {Sound.play(Sound.pileup);}
		else {Sound.play(Sound.clack);}
	}

	public final void playAnim(int what)
	{
		// Fast mode skips animations entirely, which also leaves emoteUntil unchanged.
		if (this.anim != null && !Game.fastMode)
		{
			int index = -1, duration = 0;

			switch (what)
			{
				case 0 :
					index = 1;
					break;
				case 1 :
					index = 7;
					break;
				case 2 :
					index = 4;
					break;
				case 3 :
					index = 5;
					break;
				case 4 :
					index = 8;
					break;
				// Request 5 and unknown codes map to no animation and are ignored.
				case 6 :
					index = 0;
					break;
				case 7 :
					index = 2;
					duration = 30;
					break;
				case 8 :
					index = 3;
					duration = 30;
					break;
				case 9 :
					index = 6;
					duration = 25;
					break;
				default :
					break;
			}

			if (index >= 0)
			{
				if (duration == 0) {this.anim.play(index);}
				else {this.anim.play(index, duration);}

				// Game.random(4) + 1 gives 1..4, so 3, 6, 9 or 12 seconds from now.
				this.emoteUntil = System.currentTimeMillis() + 3000 * (Game.random(4) + 1);
			}
		}
	}

	public final void paintBubble(Graphics g, int cameraX)
	{
		int x = this.posX - cameraX;

		if (this.bubble != null)
		{
			if (this.bubble.timeLeft > 0)
			{
				this.bubble.draw(g, x, this.posY);
			}
			else this.bubble = null;
		}
	}

	public final void paintSprite(Graphics g, int offset, int cameraX)
	{
		if (this.anim != null)
		{
			int x = this.posX - cameraX;
			
			// Table fighters draw from their animation's own sheet; style fighters first put their
			// cached image back onto the shared sprite.
			if (this.sprite == null) {this.anim.sheet.drawFrame(g, offset - 1, x, this.anim.y, 0);}
			else
			{
				this.sprite.image = this.spriteImage;
				this.sprite.drawFrame(g, offset - 1, x, this.anim.y, 0);
			}
		}
	}

	public final void paintFlash(Graphics g, int cameraX)
	{
		int x = this.posX - cameraX;

		if (this.flashTicks > 0)
		{
			// The icon slides horizontally from the fighter towards screen x 160 as flashTicks
			// goes from start to flashEnd, in 8-bit fixed point. With x 40, start 218, end 280 and
			// flashTicks 249, progress is 128 of 256 and the shift is 60.
			int start = this.posY + 118; int shift = (160 - x) * (((this.flashTicks - start) << 8) / (this.flashEnd - start)) >> 8;
			Overlay.iconSheet.drawFrame(g, 36, x + shift, this.flashTicks, 0x14);
		}

		// anim is used without a check here, so this must only be called once an animation is
		// attached.
		this.anim.x = x;

		if (this.sprite != null)
		{
			this.sprite.image = this.spriteImage;
			this.sprite.drawFrame(g, this.anim.sheetFrame(), x, this.anim.y, 0);
		}

		this.anim.paint(g, 0);
	}

	public final void paintBar(Graphics g, int index, int cameraX)
	{
		int x = this.posX - cameraX;

		// The chip marker is drawn only above the seat whose index is Game.activeIndex.
		this.bank.paint(g, x - 0x12, this.posY + 0x64); if (index == Game.activeIndex) {g.drawImage(Overlay.chipImage, x - 0x12, this.posY + 0x59, 0x14);}
	}

	public final void paintLabel(Graphics g, int offset, int cameraX, boolean active)
	{
		if (offset > 0)
		{
			int x = this.posX - cameraX, y = this.posY + 68 - 0x18, fh = GameController.fontBody.lineHeight - 2;

			Game.drawText(g, this.nameChars, x, y, active ? 0xc04040 : -1, 0, 17);
			if (Game.showAiInfo) {GameController.fontBody.drawString(g, this.label, x, y + fh, 17);}
			else{Game.drawText(g, this.bank.chipsText, x, y + fh, -1, 2, 17);}
			// The float text shows as a third line while its time has not run out, or with no
			// limit when floatUntil is negative.
			if (this.floatText != null && (this.floatUntil < 0 || System.currentTimeMillis() < this.floatUntil)) {Game.drawText(g, this.floatText, x, y + (fh << 1), -1, this.floatAlign, 17);}
			// An inactive seat gets the marker icon once the fold animation, index 7, has passed
			// frame 5 or stopped.
			if (!this.active && (!this.anim.isPlaying() || this.anim.current() != 7 || this.anim.frame() > 5)) {Overlay.iconSheet.drawFrame(g, 27, x - 5, this.posY + 86, 0x14);}
		}
	}

	static 
	{
		// These arrays are indexed by styleA and styleB, so their lengths set the valid style
		// ranges.
		Fighter.outcomeNames = new String[] { "BAD", "GOOD", "EXC", "OUT" };
		Fighter.styleNames = new String[] { "BEAN", "CONS", "BLUF", "AGGR", "RISK", "MANC" };
		Fighter.actionPlan = new byte[3];
	}

	/**
	 * Values of kind, also used to choose the wallet type.
	 */
	final private static int TYPE_PLAYER = 0;
	final private static int TYPE_OPPONENT = 1;

	final public static int RESULT_BAD = 0;
	final public static int RESULT_GOOD = 1;
	final public static int RESULT_EXC = 2;
	final public static int RESULT_OUT = 3;

	final public static int STRAT_BEAN = 0;
	final public static int STRAT_CONS = 1;
	final public static int STRAT_BLUF = 2;
	final public static int STRAT_AGGR = 3;
	final public static int STRAT_RISK = 4;
	final public static int STRAT_MANC = 5;
}

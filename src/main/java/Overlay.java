import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Overlay
{

   // --- Constants ---

   public static final byte STATE_LOADING       = 0;
   public static final byte STATE_TABLE         = 1;
   public static final byte STATE_REWARD        = 2;
   public static final byte STATE_MENU          = 3;
   public static final byte STATE_TITLE         = 4;
   public static final byte STATE_INTRO         = 5;
   public static final byte STATE_LANGUAGE      = 8;

   private static long waitUntil;

   public static byte gameState;
   public static boolean sceneReady;
   private static Menu activeMenu;

   public static Image tableImage;
   public static Image logoImage;
   public static Image chipImage;

   private static byte messageKind;
   private static char[][] messageLines = new char[5][];
   private static byte[] messageStyles;
   private static long messageExpiry;
   public static boolean messageShown;
   private static byte messageLineCount;
   private static byte blinkCount;
   private static byte highlightLine;
   private static long blinkTime;
   private static int yieldCount;

   public static AnimatedImage cardSheet;
   public static AnimatedImage iconSheet;
   public static AnimatedImage textFont;
   public static AnimatedImage extraSheet;
   private static int[] iconIndexMap = { 0, 2, 4, 1, 3 };

   public static byte currentRound;
   private static int roundPhase;
   private static char[][] roundLabels = new char[3][];

   private static byte[] scriptData;
   private static int scriptPos;
   private static boolean scriptWaiting = false;

   public static byte selectedOption;
   private static byte skipLevel;
   private static int scriptSlot;
   public static byte scriptMode;
   public static byte savedSlot;
   private static int savedScriptPos;

   private static boolean roundStarted;
   private static Sound activeSound;

   public static byte sideQuestFlag;
   public static boolean jokerUnlocked;
   private static byte[] roundUnlockMap = { -1, 0, -1, 1, -1, -1, -1 };
   public static byte[] sideQuestDone = new byte[6];
   public static int winCount = 0;
   public static int lossCount = 0;

   private static int rowHeight;
   public static boolean actionPending;
   private static byte[] choiceData = new byte[2];
   public static boolean dialogOpen;
   private static byte savedMode = -1;
   public static byte savedLevel = -1;
   public static byte nextScreen;
   private static Vector pendingInputs = new Vector(8);

   // --- Resource filenames per round ---

   private static String[] rcsFileNames = {
      "RCS0.PAK", "RCS1.PAK", "RCS2.PAK", "RCS3.PAK",
      "RCS4.PAK", "RCS5.PAK", "RCS6.PAK",
      "RCS7.PAK", "RCS8W.PAK", "RCS8L.PAK"
   };

   // --- Text entry count per script file ---

   private static int[][] textCounts = {
      { 12 }, { 11 }, {  32 }, { 17 }, { 22 },
      { 22 }, { 16 }, {  16 }, {  4 }, {  4 }
   };

   public static final int[] chipStakes = {
      1000, 10000, 50000, 100000, 500000, 1000000
   };

   // --- Table setup per round (entries 5 to 8: characters to load) ---

   private static byte[][] roundScripts = {
      // Round 1
      { 0, 0, 6, 0, 0, 0, 7, 16, 2 },
      // Round 2
      { 0, 0, 6, 2, 1, 2, 10, 6, 13 },
      // Round 3
      { 0, 0, 6, 3, 3, 9, 5, 8, -1 },
      // Round 4
      { 0, 0, 6, 5, 2, 12, 3, 18, -1 },
      // Round 5
      { 0, 0, 6, 6, 2, 11, 4, 3, -1 },
      // Round 6
      { 0, 0, 6, 4, 5, 19, 15, 14, 17 },
      // Round 7
      { 0, 0, 2, 1, 5, 1, -1, -1, -1 }
   };

   private static byte[] defaultScript = { 0, 0, 6, 0, 0, -1, -1, -1, -1 };

   // --- Backdrop image indices per round in R1.PAK ---

   private static int[][] imageRanges = {
      { 6, 7 }, { 8, 9 }, { 10, 11 }, { 12, 13 },
      { 14, 15 }, { 16, 17 }, { 16, 17 }
   };

   private static int[] imageIndices = { 0, 1, 2, 3, 4, 5, 5 };

   private static Image backdropImage;
   private static AnimatedImage backdropSprite;

   // --- Vertical offset of the extra backdrop frames per round ---

   private static short[][] backdropOffsetTable = {
      { 48 },
      { 44 },
      {  0 },
      { 34 },
      {  0 },
      {  0 },
      {  0 }
   };

   public static short[] backdropOffsets = new short[3];

   // --- Setup ---

   public static void startGame()
   {
      CooldownBar.initSlots();
      layoutRowsDefault();

      if (restoreCareer())
      {
         roundStarted = false;
         gameState = STATE_INTRO;
         beginRound(currentRound);
         return;
      }

      GameController.loading = false;
      currentRound = 0;
      savedScriptPos = -1;
      sideQuestDone = new byte[6];
      sideQuestFlag = 0;
      jokerUnlocked = false;
      winCount = lossCount = 0;
      roundStarted = true;
      loadScript(rcsFileNames[0], textCounts[0][0]);
      roundPhase = 1;
      gameState = STATE_INTRO;
   }

   public static void enterDefaultTable()
   {
      enterTable(null);
   }

   // --- Table entry ---

   private static void enterTable(byte[] params)
   {
      byte[] roundData;

      if (params != null)
         roundData = params;
      else
         roundData = defaultScript;

      Sound.stopAll();
      clearMessage();

      Game.backdropSprite = backdropSprite;
      Game.backdropImage = backdropImage;
      CooldownBar.overlayEnabled = false;

      boolean freshStart = ((Game.gameMode != 2) || (!roundStarted)) && (!Game.sideGameActive);

      if (!freshStart)
      {
         int resumePos = scriptPos - 1;

         // Save career progress
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);

         try
         {
            dos.writeByte(42);
            dos.writeByte(currentRound);
            dos.writeInt(resumePos);

            for (int i = 0; i < 6; i++)
                dos.writeByte(sideQuestDone[i]);

            dos.writeByte(sideQuestFlag);
            dos.writeByte(winCount);
            dos.writeByte(lossCount);
            dos.writeBoolean(Game.careerOption);
         }
         catch (Exception e) { }

         Storage.writeRecord("CAREER", 1, bos.toByteArray());
      }

      Game.startMatch(freshStart, roundData);
      Game.configure(true, false);

      sceneReady = false;
      Game.paused = false;
      gameState = STATE_TABLE;
      GameController.selectRow(1);
   }

   public static void resumeTable()
   {
      Game.paused = false;
      gameState = STATE_TABLE;
   }

   // --- Main update loop ---

   public static int update()
   {
      int queuedInput;
      char[] chars;

      // Check cheat codes
      if (cheatIndex < cheatCodes.length)
      {
         if (Screen.wasPressed(cheatCodes[cheatIndex]))
            cheatIndex++;
      }
      else if (Screen.hasInput())
      {
         if (Screen.isKeyDown(0x01))
         {
            cheatEnabled = !cheatEnabled;
            showTimedMessage("CHEAT " + (cheatEnabled ? "ENABLED" : "DISABLED"), "LEVEL SKIP", 3000L);
         }
         else if (Screen.isKeyDown(0x02))
         {
            showTimedMessage("CHEAT (THIS ROUND):", "PLAYERS ALL-IN", 3000L);
            Game.allInRounds = 1;
         }
         else if (Screen.isKeyDown(0x04))
         {
            if (Game.allInRounds > 0)
               Game.allInRounds = 0;
            else
               Game.allInRounds = 10000;
            showTimedMessage("CHEAT " + (Game.allInRounds > 0 ? "ENABLED" : "DISABLED"), "PLAYERS ALL-IN", 3000L);
         }
         else if (Screen.isKeyDown(0x08))
         {
            Game.alwaysWin = !Game.alwaysWin;
            showTimedMessage("CHEAT " + (Game.alwaysWin ? "ENABLED" : "DISABLED"), "ALWAYS WIN", 3000L);
         }
         else if (Screen.isKeyDown(0x10))
         {
            Game.showAiInfo = !Game.showAiInfo;
            showTimedMessage("CHEAT " + (Game.showAiInfo ? "ENABLED" : "DISABLED"), "VIEW PLAYER AI INFO", 3000L);
         }
         else if (Screen.isKeyDown(0x20))
         {
            Game.showAllHands = !Game.showAllHands;
            showTimedMessage("CHEAT " + (Game.showAllHands ? "ENABLED" : "DISABLED"), "SHOW ALL HANDS", 3000L);
         }
         else if (Screen.isKeyDown(0x40))
         {
            Game.players[0].bank.setAmount(100);
            showTimedMessage("CHEAT ENABLED", "LOW CHIPS", 3000L);
         }
         else if (Screen.isKeyDown(0x80))
         {
            sideQuestDone[0] = 2;
            sideQuestDone[1] = 2;
            showTimedMessage("CHEAT ENABLED", "ALL SIDE QUESTS COMPLETE", 3000L);
         }
         else if (Screen.isKeyDown(0x100))
         {
            sideQuestDone[4] = 1;
            sideQuestDone[2] = 1;
            Game.customLevel = 80;
            Game.players[4].bank.setAmount(100000);
            showTimedMessage("CHEAT ENABLED", "CUSTOM", 3000L);
         }

         Screen.clearKeys();
         cheatIndex = 0;
      }

      queuedInput = Screen.pressedKeys();

      switch (gameState)
      {
         case STATE_TABLE:
            if (messageShown)
            {
               long timeNow = System.currentTimeMillis();

               if (blinkCount > 0 && timeNow >= blinkTime)
               {
                  if ((--blinkCount & 1) == 1)
                     blinkTime = timeNow + 50L;
                  else
                     blinkTime = timeNow + 150L;
               }

               if (messageExpiry >= 0L && messageExpiry < timeNow)
                  clearMessage();
            }

            // Match finished: go on with the career or leave the table
            if (Game.phase == 2)
            {
               if (Game.gameMode == 2)
               {
                  if ((!Game.playerWon) && (currentRound < 7))
                  {
                     gameState = STATE_MENU;
                     break;
                  }

                  roundStarted = true;
                  gameState = STATE_INTRO;
                  update();

                  if (!Game.playerWon)
                     startMusic();

                  break;
               }

               gameState = STATE_MENU;
               clearMenus();
               System.gc();
               break;
            }

            if ((Game.phase == 8) && (activeMenu != null))
               activeMenu = null;

            // Dismiss the pending prompt
            if ((actionPending) && (!dialogOpen) && (Screen.wasPressed(196640)))
            {
               Screen.clearKeys();
               actionPending = false;
               clearMessage();

               if (Game.matchOver)
                  Game.resume();
            }

            sceneReady = true;

            if (activeMenu != null)
            {
               if (Game.matchOver)
               {
                  if (dialogOpen)
                  {
                     // Dismiss the choice dialog after selection
                     if (Screen.wasPressed(196640))
                     {
                        int buttonClick = activeMenu.selected;
                        activeMenu = null;

                        GameController.selectRow(1);
                        Screen.clearKeys();
                        actionPending = false;
                        dialogOpen = false;

                        Game.board.refresh();

                        if (buttonClick == 1)
                        {
                           Game.chosenItem = choiceData[1];

                           byte nextPhase;

                           if ((nextPhase = itemPhases[Game.chosenItem]) >= 0)
                              Game.setPhase(nextPhase);

                           Game.handleChoice(0);
                        }
                        else
                        {
                           Game.handleChoice(-1);
                        }

                        return gameState;
                     }

                     activeMenu.handle(16400, 32832, queuedInput);
                  }
                  else
                  {
                     if (!Screen.isKeyDown(Screen.KEY_SOFT_RIGHT))
                        Screen.clearKeys();

                     // Replay queued key presses and pauses
                     if (isWaitOver())
                     {
                        int nextInput = -1;

                        if (pendingInputs.size() > 0)
                        {
                           nextInput = ((Integer) pendingInputs.firstElement()).intValue();
                           pendingInputs.removeElementAt(0);
                        }

                        if (nextInput > 0)
                        {
                           if ((nextInput & 0x10000000) != 0)
                              Screen.simulateKey(nextInput & 0xFFFFFFF);
                           else
                              setWaitTimer(nextInput);
                        }
                     }

                     queuedInput = Screen.pressedKeys();
                  }
               }

               if (Game.phase == 20)
               {
                  if (Screen.wasPressed(196640))
                  {
                     int menuChoice = activeMenu.selected;
                     activeMenu = null;

                     Game.board.refresh();

                     boolean accepted = menuChoice == 0;

                     if (accepted)
                     {
                        GameController.variant = Game.sideGameType;
                        savedMode = Game.gameMode;
                        savedLevel = Game.sideGameType;
                        Game.setPhase(2);
                        Game.sideGameActive = true;
                        Game.gameMode = 3;
                        GameController.state = -1;
                        GameController.showMessage(null, GameController.textTable.getText(8), 0, (byte) 5, (byte) -1,
                                        Screen.height >> 1, Screen.width >> 1, 1);
                        System.gc();
                     }

                     if (accepted)
                     {
                        gameState = STATE_LANGUAGE;
                        break;
                     }

                     Game.players[0].resetTurn();
                     Game.setPhase(1);
                  }
                  else
                  {
                     activeMenu.handle(16400, 32832, queuedInput);
                  }
               }
               else if (Game.phase == 9)
               {
                  if ((queuedInput & 0xc050) != 0)
                  {
                     Game.players[0].history.get(activeMenu.selected).selected = false;
                     activeMenu.handle(16400, 32832,
                                           queuedInput);
                     Game.players[0].history.get(activeMenu.selected).selected = true;
                     Game.players[0].history.selectedCard
                     = (byte)activeMenu.selected;
                     Game.players[0].history.lift = 0;
                  }
                  else if (Screen.wasPressed(196640))
                  {
                     Game.players[0].history.pick(activeMenu.selected);
                     activeMenu = null;
                     Game.players[0].history.selectedCard = -2;
                  }
                  else if (Game.players[0].history.lift < 16)
                     Game.players[0].history.lift += 4;
               }
               else if (Game.players[0].acting || Game.fastForward)
               {
                  if (Game.textEntry != null)
                  {
                     if (GameController.isSelectPressed())
                     {
                        Game.entryConfirmed = true;
                        Game.textEntry = null;

                        while (activeMenu != null)
                           activeMenu = activeMenu.getParent();

                        GameController.selectRow(1);
                        clearMessage();
                     }
                     else if (GameController.isPrevPressed())
                     {
                        Game.textEntry = null;
                        activeMenu = activeMenu.getParent();
                        GameController.selectRow(2);
                        clearMessage();
                     }
                     else if ((chars = Game.keyToChars(queuedInput)) != null)
                     {
                        Game.textEntry.setText(0, chars);
                     }
                  }
                  else
                  {
                     activeMenu.handle(16400, 32832, queuedInput);

                     if (GameController.isSelectPressed())
                     {
                        Screen.clearKeys();
                        Game.menuChoice = activeMenu.selected;

                        if (Game.menuChoice < 2)
                        {
                           activeMenu = activeMenu.getParent();
                           GameController.selectRow(1);
                        }
                     }
                  }
               }
               else if ((queuedInput & 0x32120) != 0)
               {
                  // Run the table until the hand is over
                  Screen.clearKeys();
                  Game.fastForward = true;
                  yieldCount = 0;
                  activeMenu = null;

                  while ((Game.phase != 8)
                         && (Game.phase != 7))
                  {
                     Thread.yield();
                     Game.update();
                     yieldCount++;
                  }

                  Game.fastForward = false;
               }
            }

            if ((sceneReady) && (Screen.wasPressed(Screen.KEY_SOFT_RIGHT)))
            {
               Fighter.saveStats(Game.players[0]);
               gameState = STATE_REWARD;
               nextScreen = GameController.menuRow;
               Screen.clearKeys();
               Game.paused = true;
            }

            if (!Game.paused)
               Game.update();

            break;

         case STATE_MENU:
            if (!Game.matchOver)
            {
               GameController.showMessageList(GameController.textTable.getText(441), GameController.buildStatsPage(), 3,
                               (byte) 4, (byte) -1, GameController.leftX, GameController.bounds,
                               GameController.offsetPair);
            }
            else if (savedMode < 0)
            {
               gameState = STATE_LOADING;
            }
            else
            {
               gameState = STATE_LANGUAGE;
               Game.gameMode = savedMode;
               savedMode = -1;
               GameController.state = -1;
               GameController.showMessage(null, GameController.textTable.getText(7), 0,
                               (byte) 5, (byte) -1, Screen.height >> 1, Screen.width >> 1, 1);
            }

            break;

         case STATE_TITLE:
            if (Screen.wasPressed(196640))
               gameState = STATE_LOADING;

            break;

         case STATE_INTRO:
            if ((cheatEnabled) && (Screen.wasPressed(1)))
            {
               actionPending = false;

               if (currentRound < roundScripts.length)
                  beginRound(currentRound + 1);
               else if (roundPhase > 0) // past the last round: to the script's own end
                  scriptPos = scriptData.length;

               return gameState;
            }

            switch (roundPhase)
            {
               case 0:
                  loadScript(rcsFileNames[currentRound],
                             textCounts[currentRound][0]);

                  if (currentRound <= roundScripts.length)
                  {
                     byte[] roundScript = roundScripts[currentRound - 1];
                     boolean[] shouldLoad = new boolean[20];
                     byte character;

                     for (int i = 0; i < 4; i++)
                     {
                        character = roundScript[(5 + i)];

                        if (character < 0)
                           break;

                        Fighter.loadSprite(character, "R3.PAK", "R5.PAK");
                        shouldLoad[character] = true;
                        int animation;

                        if ((animation = Fighter.colorTable[character][0]) >= 0)
                           Fighter.bindImage(character, animation,
                                                Fighter.colorTable[character][1]);
                     }

                     // Free the ones we're not preloading
                     for (int i = 0; i < 20; i++)
                     {
                        if (!shouldLoad[i] && Fighter.loaded[i])
                           Fighter.releaseSlot(i);
                     }
                  }

                  System.gc();
                  roundPhase = 2;
                  break;

               case 1:
                  CooldownBar.tick();

                  if (activeMenu != null)
                  {
                     activeMenu.handle(16400, 32832, queuedInput);
                     selectedOption = (byte)(activeMenu.selected + 1);

                     if (!Screen.wasPressed(196640))
                        return gameState;

                     Screen.clearKeys();
                     actionPending = false;
                     activeMenu = null;

                     byte quest;

                     if ((selectedOption - 1 == 1)
                           && (((quest = roundUnlockMap[(currentRound - 1)]) >= 0)))
                        sideQuestDone[quest] = 1;
                  }

                  if ((Screen.wasPressed(196640)) && (actionPending))
                     actionPending = false;

                  if (Screen.wasPressed(32832))
                     waitUntil = -1L;

                  if (actionPending)
                     return gameState;

                  if (scriptPos >= 0)
                  {
                     if (runScript())
                     {
                        CooldownBar.moveEntries(savedSlot);
                     }
                     else
                     {
                        Sound.stopAll();

                        if (currentRound > roundScripts.length)
                        {
                           deleteSave(true);
                           gameState = STATE_MENU;
                           return gameState;
                        }
                        else if (++currentRound <= roundScripts.length)
                           beginRound(currentRound);
                        else
                        {
                           roundPhase = 0;
                           currentRound += (Game.playerWon ? 0 : 1);
                        }
                     }
                  }

                  break;

               case 2:
                  if (isWaitOver())
                  {
                     roundPhase = 1;

                     if (currentRound < 8)
                        startMusic();
                  }

                  break;
            }

            break;

         default:
            break;
      }

      return gameState;
   }

   // --- Menus ---

   public static void clearMenus()
   {
      if (activeMenu != null)
      {
         do
         {
            activeMenu = activeMenu.getParent();
         }
         while (activeMenu != null);
      }
   }

   // --- Scripted input queue ---

   public static void queueInputs(int command)
   {
      int[] inputSequences = scriptedInputs[command];

      for (int i = 0; i < inputSequences.length; i++)
      {
         int input = inputSequences[i];
         pendingInputs.addElement(new Integer(input));
      }
   }

   private static void setWaitTimer(int delay)
   {
      waitUntil = (System.currentTimeMillis() + delay);
   }

   private static boolean isWaitOver()
   {
      if (waitUntil >= 0L)
      {
         long timeNow = System.currentTimeMillis();

         if (timeNow >= waitUntil)
         {
            waitUntil = -1L;
            return true;
         }
         else
            return false;
      }
      else
         return true;
   }

   // --- Scene loading ---

   public static void loadRoundImages(int round)
   {
      round--;

      Image[] table;

      table = ResourceLoader.loadImages("R1.PAK", imageRanges[round][0], 2, MIDletMM.m_MIDlet);
      backdropImage = table[1];
      backdropSprite = new AnimatedImage();
      backdropSprite.loadData(MIDletMM.m_MIDlet, "R1.PAK", imageIndices[round]);
      backdropSprite.image = table[0];

      for (int i = 0; i < backdropOffsetTable[round].length; i++)
         backdropOffsets[i] = backdropOffsetTable[round][i];

      CooldownBar.overlayEnabled = true;
   }

   private static void beginRound(int round)
   {
      currentRound = (byte) round;
      layoutRowsCentered();
      loadRoundImages(round);
      roundLabels[0] = GameController.textTable.getText(236 + (currentRound << 1));
      roundLabels[1] = GameController.textTable.getText(237 + (currentRound << 1));
      roundLabels[2] = GameController.textTable.getText(100
                                             + roundScripts[(currentRound - 1)][3]);

      if (GameController.avatarImages == null)
         GameController.avatarImages = ResourceLoader.loadImages("R0.PAK", 9, 2, MIDletMM.m_MIDlet);

      if (currentRound == 4)
      {
         sideQuestDone[2] = 2;
         sideQuestDone[3] = 2;
      }

      GameController.loading = false;
      roundPhase = 0;
      setWaitTimer(2000);
   }

   // --- Script loading ---

   private static void loadScript(String rcsFile, int textCount)
   {
      CooldownBar.clearEntries();
      scriptData = ResourceLoader.loadBytes(rcsFile, 0, MIDletMM.m_MIDlet);

      int headerSize = Bytes.readInt(scriptData, 0);

      if (scriptData[8] == 1)
      {
         scriptMode = scriptData[9];
         CooldownBar.images = ResourceLoader.loadImages(rcsFile, 1, headerSize, MIDletMM.m_MIDlet);

         int fid = 1;
         fid += GameController.languageIndex;
         fid += headerSize;
         CooldownBar.textTable = TextTable.load(MIDletMM.m_MIDlet, rcsFile, fid, textCount);

         // Resume a saved career at its script position
         if (savedScriptPos > 0)
         {
            scriptPos = savedScriptPos;
            savedScriptPos = 0;
         }
         else
            scriptPos = 10;
         scriptSlot = 0;
      }
   }

   // --- Geometry helpers ---

   public static int randomOffset(int offset)
   {
      return Game.random(offset << 1) - offset;
   }

   // --- Script interpreter ---

   private static boolean runScript()
   {
      byte opcode;

      if (!isWaitOver())
         return true;

      while (scriptPos < scriptData.length)
      {
         switch ((opcode = scriptData[(scriptPos++)]))
         {
            case 2:
               scriptSlot = scriptData[(scriptPos++)];
               int color = Bytes.readInt(scriptData, scriptPos);
               scriptPos += 4;
               byte flags = scriptData[(scriptPos++)];
               CooldownBar.setState(scriptSlot, color, flags);
               break;

            case 3:
               byte textId;
               short oriX;
               short oriY;
               byte fontImage;
               boolean highlighted = false;

               textId = scriptData[(scriptPos++)];
               oriX = Bytes.readShort(scriptData, scriptPos);
               scriptPos += 2;
               oriY = Bytes.readShort(scriptData, scriptPos);
               scriptPos += 2;
               fontImage = scriptData[(scriptPos++)];

               if ((fontImage & 0x80) == 128)
               {
                  highlighted = true;
                  fontImage = (byte)(fontImage & 0x7F);
               }

               byte optionId = scriptData[(scriptPos++)];

               if (optionId == 2)
                  createMenu(2, 0);

               if (skipLevel == 0)
                  CooldownBar.addEntry(2, scriptSlot, textId, oriX, oriY, fontImage, (byte) 0,
                                    optionId, highlighted);

               break;

            case 5:
               int kind;
               byte entryId;
               short entryX;

               kind = scriptData[(scriptPos++)];
               entryId = scriptData[(scriptPos++)];
               entryX = Bytes.readShort(scriptData, scriptPos);
               scriptPos += 2;
               short entryY = Bytes.readShort(scriptData, scriptPos);
               scriptPos += 2;
               byte entryMode = scriptData[(scriptPos++)];

               if (skipLevel == 0)
               {
                  if (kind == 1)
                  {
                     CooldownBar.overlayEnabled = true;
                  }
                  else
                  {
                     int archetype = 0;

                     if (kind == 2)
                     {
                        archetype = 1;
                        entryMode |= 4;
                     }
                     else if (kind == 3)
                     {
                        archetype = 3;
                        entryMode |= 4;
                     }

                     CooldownBar.addEntry(archetype, scriptSlot, entryId, entryX,
                                       entryY, (byte) 0, entryMode, (byte) 0, false);

                     if (scriptSlot == 1)
                     {
                        CooldownBar.overlayEnabled = false;
                     }
                  }
               }

               break;

            case 1:
               scriptMode = scriptData[(scriptPos++)];

               if (scriptMode == 1)
                  layoutRowsCentered();
               else
                  layoutRowsDefault();

               break;

            case 4:
               CooldownBar.stage = scriptData[(scriptPos++)];
               CooldownBar.offsetX = scriptData[(scriptPos++)];
               CooldownBar.offsetY = scriptData[(scriptPos++)];
               savedSlot = (byte) scriptSlot;
               break;

            case 12:
               scriptWaiting = false;
               enterTable(roundScripts[(currentRound - 1)]);
               return true;

            case 13:
               if (skipLevel > 0)
               {
                  skipLevel--;
                  return true;
               }

               scriptWaiting = false;
               actionPending = true;
               return true;

            case 6:
               short scriptValue;

               scriptValue = Bytes.readShort(scriptData, scriptPos);
               scriptPos += 2;

               if (skipLevel == 0)
                  setWaitTimer(scriptValue);

               return true;

            case 11:
               CooldownBar.stage = -1;
               break;

            case 7:
               byte soundId;

               if ((soundId = scriptData[(scriptPos++)]) == 0)
               {
                  if (activeSound != null)
                     Sound.stopAll();
                  else
                     startMusic();
               }
               else
               {
                  Sound sound = Sound.forId(soundId);

                  if (soundId == 11)
                  {
                     int volume;

                     if ((volume
                             = Sound.parsePercent("1.5")) > 100)
                        volume = 100;

                     sound.setVolume(volume);
                  }
                  else if (soundId == 13)
                  {
                     int length = 400;

                     if (Sound.vibration != 0)
                        Screen.display.vibrate(length);
                  }

                  Sound.play(sound);
                  break;
               }

               break;

            case 10:
               byte condition;

               if ((condition = scriptData[(scriptPos++)]) == 0)
               {
                  selectedOption = 0;
                  resetScriptFlags();
               }
               else if (selectedOption > 0)
               {
                  if (selectedOption != condition)
                     skipLevel = 1;
                  else
                     resetScriptFlags();
               }
               else if (condition >= 100)
               {
                  int quest = condition - 100;

                  if ((sideQuestDone[quest] == 2) && (quest <= 1))
                  {
                     switch (quest)
                     {
                        case 0:
                           sideQuestFlag = 1;
                           break;

                        case 1:
                           jokerUnlocked = true;
                           break;
                     }

                     resetScriptFlags();
                  }
                  else if (quest >= 2)
                  {
                     boolean responseFlag = false;

                     switch (quest)
                     {
                        case 2:
                           if (lossCount >= 25)
                           {
                              responseFlag = true;
                              sideQuestDone[2] = 1;
                           }

                           break;

                        case 3:
                           if (lossCount < 25)
                           {
                              responseFlag = true;
                              sideQuestDone[3] = 1;
                           }

                           break;

                        case 4:
                           if (winCount >= 50)
                           {
                              responseFlag = true;
                              sideQuestDone[4] = 1;
                           }

                           break;

                        case 5:
                           if (winCount < 50)
                           {
                              responseFlag = true;
                              sideQuestDone[5] = 1;
                           }

                           break;
                     }

                     if (responseFlag)
                        resetScriptFlags();
                     else
                        skipLevel = 1;
                  }
                  else
                     skipLevel = 1;
               }

               break;

            case 14:
               scriptWaiting = false;
               GameController.loading = false;
         }
      }

      return false;
   }

   private static void resetScriptFlags()
   {
      CooldownBar.stage = -1;
      scriptSlot = 0;
      CooldownBar.entryCount = 0;
      CooldownBar.reset();
   }

   // --- Menu factories ---

   public static Menu createMenu(int container, int option)
   {
      if (option > 0)
         GameController.selectRow(option);

      activeMenu = Menu.create(GameController.textTable, container,
                               Menu.inGameMenus[container], activeMenu);

      return activeMenu;
   }

   public static Menu createTextMenu(char[][] lines, int menuStyle)
   {
      GameController.selectRow(2);
      activeMenu = Menu.createFromLines(lines, activeMenu, 1);
      return activeMenu;
   }

   public static Menu createLabelMenu(char[] text, int menuStyle)
   {
      GameController.selectRow(3);
      activeMenu = Menu.createFromLines(null, activeMenu, 0);
      activeMenu.setText(0, text);
      return activeMenu;
   }

   // --- Message overlay ---

   public static void showMessage(int messageId, char[] title, char[] text)
   {
      messageKind = (byte) messageId;
      setMessage(title, text, -1L);

      if (messageId == 4)
      {
         Sound.play(Sound.ring);
      }
      else if (messageId == 3)
      {
         Sound.play(Sound.tillTick);
      }
      else if (messageId == 0)
      {
         Sound.play(Sound.check);
      }
   }

   private static void showTimedMessage(String title, String text,
                                        long duration)
   {
      char[] titleChars;
      char[] textChars = null;

      titleChars = null;

      if (title != null)
         titleChars = title.toCharArray();

      textChars = text.toCharArray();
      setMessage(titleChars, textChars, duration);
   }

   private static void setMessageTimer(long delay)
   {
      messageShown = true;

      if (delay > 0L)
         messageExpiry = System.currentTimeMillis() + delay;
      else
         messageExpiry = -1L;
   }

   public static void setMessage(char[] line1, char[] line2, long duration)
   {
      if (messageLineCount > 0)
         clearMessage();

      messageLines[0] = line1;
      messageLines[1] = line2;
      messageLineCount = (byte)((line2 != null) ? 2 : 1);
      setMessageTimer(duration);
   }

   // --- Multi-line message with per-line styles ---

   public static void setMessageLines(
      char[][] lines,
      byte[] styles,
      long duration)
   {
      if (messageLineCount > 0)
         clearMessage();

      Overlay.messageStyles = styles;
      int i;

      for (i = 0; i < lines.length; i++)
         messageLines[i] = lines[i];

      messageLineCount = (byte)i;
      setMessageTimer(duration);
   }

   public static void clearMessage()
   {
      messageKind = -1;

      for (int i = 0; i < messageLines.length; i++)
         messageLines[i] = null;

      messageLineCount = 0;
      messageShown = false;
      blinkCount = 0;
      messageStyles = null;
   }

   public static void requestCloseMessage()
   {
      if (actionPending)
         return;

      if (messageKind >= 0)
      {
         while (messageLineCount < 3)
            messageLineCount++;
      }

      if (Game.matchOver)
      {
         blinkCount = 6;
         highlightLine = messageLineCount;
         blinkTime = System.currentTimeMillis() + 3000L;
      }

      messageLines[(messageLineCount++)] = GameController.textTable.getText(2);
      setMessageTimer(-1L);
      actionPending = true;
   }

   public static boolean isActionPending()
   {
      return actionPending;
   }

   public static void showChoice(int von, int bis, int startIdx, int preset)
   {
      choiceData[0] = -1;
      choiceData[1] = (byte) preset;
      createMenu(3, 2);
      dialogOpen = true;
      actionPending = true;
   }

   private static void startMusic()
   {
      if (activeSound == null)
      {
         activeSound = Sound.forId(2);
         int arpVolume = Sound.parsePercent("0.90");
         activeSound.setVolume(arpVolume);
      }
      Sound.playMusic(activeSound);
   }

   // --- Layout ---

   private static void layoutRowsDefault()
   {
      int rowWidth = Screen.width - 8;
      int slotHeight = (Screen.height - 12) / 3;
      rowHeight = slotHeight;

      CooldownBar.setRect(0, 4, 3, rowWidth, slotHeight);
      CooldownBar.setRect(1, 4, 3 + (slotHeight + 3), rowWidth, slotHeight);
      CooldownBar.setRect(2, 4, 3 + (slotHeight + 3) + (slotHeight + 3), rowWidth, slotHeight);
   }

   private static void layoutRowsCentered()
   {
      int rowWidth = Screen.width - 8;
      int middleHeight = (Screen.height - 12) >> 1;
      int edgeHeight = middleHeight >> 1;

      rowHeight = middleHeight;

      CooldownBar.setRect(0, 4, 3, rowWidth, edgeHeight);
      CooldownBar.setRect(1, 4, 3 + (edgeHeight + 3), rowWidth, middleHeight);
      CooldownBar.setRect(2, 4, 3 + (edgeHeight + 3) + (middleHeight + 3), rowWidth, edgeHeight);
   }

   // --- Rendering ---

   public static void paintTable(Graphics g)
   {
      CooldownBar.drawSlot(g, 1);
      backdropSprite.drawFrame(g, 0, CooldownBar.getX(1), CooldownBar.getY(1), 20);
      backdropSprite.drawFrame(g, 1, CooldownBar.getX(1), CooldownBar.getY(1), 20);

      for (int i = 2; i < backdropSprite.getFrameCount(); i++)
         backdropSprite.drawFrame(g, i, CooldownBar.getX(1) - 20,
                                  CooldownBar.getY(1) + backdropOffsets[0], 20);

      g.setClip(0, 0, Screen.width, Screen.height);
   }

   public static void paint(Graphics g)
   {
      switch (gameState)
      {
         case STATE_TABLE:
            Game.paintBackground(g);

            Graphics igraphics = g;
            int promptY = Screen.height - GameController.fontBody.lineHeight - 2;

            int menuLink = GameController.getMenuLink(0);
            int arrowOffset = 0;

            if (menuLink > -1)
            {
               int boardHeight;
               boardHeight = iconSheet.getPartBottom(menuLink,
                                                    iconSheet.getFrameModuleCount(menuLink) - 1);

               arrowOffset = boardHeight + 5
                             - GameController.scrollOffsets[0];
            }
            else
               iconSheet.drawFrame(igraphics, 21, 0, Screen.height, 36);

            GameController.drawMenuArrows(igraphics);

            Game.drawNumber(igraphics, Game.players[0].bank.chips, 8,
                             promptY - arrowOffset, -1, 2, 20);

            Game.players[0].bank.paint(igraphics, 5, promptY - arrowOffset);

            if (messageShown)
            {
               // Highlighted line blinks while blinkCount runs down
               boolean shouldDisplay = false;

               if ((blinkCount & 1) == 0)
                  shouldDisplay = true;

               int textOffset = 10;
               int anchor = 20;

               if (messageKind >= 0)
               {
                  AnimatedImage icons;
                  int icon;
                  int iconX = 0;
                  int textExtra = 0;

                  if (GameController.languageIndex == 0)
                  {
                     icon = 7 + messageKind;
                     icons = iconSheet;
                  }
                  else
                  {
                     icon = iconIndexMap[messageKind];
                     icons = iconSheet;
                     iconSheet.drawFrame(igraphics, 12 +
                                        messageKind, 0, 0, 20);
                     textExtra = 12;
                     iconX = 6;
                  }

                  icons.drawFrame(igraphics, icon, iconX,
                                  0, 20);

                  textOffset = (icons.getFrameWidth(icon) + textExtra);
               }

               int lineHeight = GameController.fontBody.lineHeight;

               if ((messageLines[0] != null) && (((0
                                                   != highlightLine) || (shouldDisplay))))
               {
                  if (messageStyles != null)
                     GameController.fontBody.setActiveImage(
                                           messageStyles[0]);

                  GameController.fontBody.drawChars(igraphics, messageLines[0], textOffset, 0, 20);
               }

               if ((messageLines[1] != null) && ((1 != highlightLine) || (shouldDisplay)))
               {
                  if (messageStyles != null)
                     GameController.fontBody.setActiveImage(
                                           messageStyles[1]);

                  GameController.fontBody.drawChars(igraphics, messageLines[1], textOffset,
                                        lineHeight, 20);
               }

               if (textOffset > 10)
               {
                  textOffset = Screen.width - 1;
                  anchor = 24;
               }

               for (int lineIndex = 2; lineIndex < (int)
                       messageLineCount; lineIndex++)
               {
                  if ((messageLines[lineIndex] != null) && ((lineIndex != highlightLine) || (shouldDisplay)))
                  {
                     if (messageStyles != null)
                     {
                        int styleIndex = 0;

                        if (lineIndex < messageStyles.length)
                           styleIndex = lineIndex;

                        GameController.fontBody.setActiveImage(
                                              messageStyles[styleIndex]);
                     }

                     GameController.fontBody.drawChars(igraphics, messageLines[lineIndex], textOffset,
                                           lineIndex * lineHeight, anchor);
                  }
               }

               GameController.fontBody.setActiveImage(0);
            }
            else
            {
               char[] statusText;

               if ((!Game.matchOver)
                     && ((statusText = Game.getStatusText()) != null))
                  GameController.fontBody.drawChars(igraphics, statusText, 10, 0, 20);
            }

            Game.paintOverlay(g);

            if (activeMenu != null)
               activeMenu.paint(g, GameController.fontBody, Screen.originX, Screen.height - GameController.fontBody.maxHeight, 17);

            break;

        // Intro
        case STATE_INTRO:
            switch (roundPhase)
            {
                case 1:
                    g.setColor(0);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    CooldownBar.drawSlots(g);
                    CooldownBar.drawEntries(g);

                    if (actionPending && activeMenu == null)
                    {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        GameController.fontBody.drawPlain(g, GameController.textTable.getText(2), 0, Screen.height - GameController.fontBody.maxHeight);
                    }

                    if (activeMenu != null)
                        activeMenu.paint(g, GameController.fontBody, Screen.originX, Screen.height - GameController.fontBody.maxHeight, 17);

                    break;

                case 0:
                case 2:
                    g.setClip(0, 0, Screen.width, Screen.height);
                    g.setColor(0);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    Overlay.paintTable(g);
                    GameController.fontSmall.setActiveImage(1);

                    GameController.fontSmall.drawPlain(g, Overlay.roundLabels[0], CooldownBar.getX(0),
                        CooldownBar.getY(0)
                            + (Overlay.rowHeight >> 1)
                            - GameController.fontSmall.getMaxHeight() - 3);

                    GameController.fontSmall.drawPlain(g, Overlay.roundLabels[1], CooldownBar.getX(2),
                        CooldownBar.getY(2));

                    GameController.fontSmall.drawPlain(g, Overlay.roundLabels[2], CooldownBar.getX(2),
                        CooldownBar.getY(2)
                            + GameController.fontSmall.getLineHeight());
                    break;
            }
            break;
      }
   }

   // --- Save record keys ---

   private static String[] modeKeys = {
      "GAME_QUICK", "GAME_TOURN", "GAME_CAREER"
   };

   public static String getSaveKey(int mode, boolean variant)
   {
      String key;

      if (mode == 1 && variant)
         key = "GAME_TOURN_PM";
      else
         key = modeKeys[mode];

      return key;
   }

   // --- Save/Load ---

   public static void saveGame()
   {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bos);
      Game.save(out);
      String rkey = getSaveKey(Game.gameMode, GameController.specialMode);
      Storage.writeRecord(rkey, 1, bos.toByteArray());
   }

   public static boolean loadGame()
   {
      String rkey = getSaveKey(Game.gameMode, GameController.specialMode);
      byte[] data;

      if ((data = Storage.readRecord(rkey, 1)) == null)
         return false;

      ByteArrayInputStream bin = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bin);
      return Game.load(in);
   }

   public static boolean hasSave(int mode, boolean variant)
   {
      String rkey = getSaveKey(mode, variant);
      boolean hasSave = Storage.exists(rkey);

      if (mode == 2 && !hasSave)
         hasSave = Storage.exists("CAREER");

      return hasSave;
   }

   public static void deleteSave(boolean force)
   {
      String rkey = getSaveKey(Game.gameMode, GameController.specialMode);
      Storage.delete(rkey);

      if ((Game.gameMode == 2) && (force))
         Storage.delete("CAREER");
   }

   // --- Cheat Codes ---

   private static char[] cheatCodes = { '\u0001', '\u0800', '@', '@', '\u0400' };
   private static int cheatIndex = 0;
   private static boolean cheatEnabled = false;

   // --- Career auto-resume ---

   private static boolean restoreCareer()
   {
      byte[] data;
      if ((data = Storage.readRecord("CAREER", 1)) == null)
         return false;

      ByteArrayInputStream bin = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bin);

      try
      {
         if (in.readByte() != 42)
            return false;

         currentRound = in.readByte();
         savedScriptPos = in.readInt();

         for (int i = 0; i < 6; i++)
            sideQuestDone[i] = in.readByte();

         sideQuestFlag = in.readByte();
         winCount = in.readByte();
         lossCount = in.readByte();
         Game.careerOption = in.readBoolean();
      }
      catch (Exception ex)
      {
         return false;
      }

      if (currentRound > 0)
         return true;

      return false;
   }

   // --- Scripted inputs: delays in ms, or key codes flagged with 0x10000000 ---

   private static int[][] scriptedInputs = {
      { 1000, 268500992 },
      { 500, 268468224, 1000, 268500992, 500, 268468224, 1000, 268500992 },
      { 500, 268468224, 1000, 268500992, 500, 268468224, 1000, 268500992 },
      { 1000, 268468224, 500, 268468224, 1000, 268500992 }
   };

   public static final byte[][][] roundLayouts = {
      { { 2, 3, 0, 1 }, { 2, 12, 0, 0 },
         { 2, 10, 0, 6, 1, 0, 3, 3, 3, 9 } },
      { { 2, 10, 0, 11 }, { 2, 8, 0, 10 },
         { 2, 12, 0, 12, 1, 11, 3, 10, 3, 8 } },
      { { 2, 12, 3, 10, 0, 0, 1, 10 }, { 1, 7, 2, 5, 3, 0, 3, 1 }, { 0, 11, 1, 5, 2, 10, 3, 7, 0, 3 } },
      { { 2, 12, 3, 10, 0, 0, 1, 10 }, { 1, 7, 2, 5, 2, 3, 1, 12 }, { 0, 11, 1, 5, 2, 10, 3, 6, 0, 3 } },
      { { 3, 12, 3, 8, 1, 3 }, { 1, 7, 2, 5, 2, 0 }, { 0, 12, 2, 5, 3, 2, 3, 7, 3, 3 } },
      { { 3, 12, 3, 8, 1, 3 }, { 1, 7, 2, 5, 2, 0 }, { 0, 12, 2, 5, 3, 2, 3, 7, 3, 3 } },
      { { 3, 12, 3, 8, 1, 3 }, { 1, 7, 2, 5, 2, 0 }, { 0, 12, 2, 5, 3, 2, 3, 7, 3, 3 } },
      { { 2, 10, 0, 11 }, { 2, 8, 0, 10 }, { 2, 12, 0, 11, 1, 10, 3, 9, 2, 8 } },
      { { 2, 12, 3, 8, 0, 0, 1, 2 }, {}, { 0, 11, 1, 5, 2, 10, 3, 9, 0, 3 } },
      { { 2, 12, 3, 10, 0, 0, 1, 10 }, { 1, 7, 2, 5, 2, 3, 1, 12 }, { 0, 11, 1, 5, 3, 6, 3, 10, 1, 10 } },
      { { 3, 12, 3, 8, 1, 3 }, { 1, 7, 2, 5, 2, 0 }, { 2, 12, 1, 9, 2, 8, 3, 1, 3, 0 } },
      { { 2, 12, 3, 8, 0, 0 }, {}, { 2, 7, 3, 0, 1, 0, 3, 7, 3, 3 } },
      { { 3, 12, 3, 8, 1, 3 }, { 1, 7, 2, 5, 2, 0 }, { 0, 12, 2, 5, 3, 2, 3, 7, 3, 3 } },
      { { 1, 10, 0, 2, 2, 5, 0, 1 }, {}, { 0, 12, 2, 9, 3, 7, 0, 3, 0, 0 } },
      { { 1, 12, 0, 2, 2, 3, 2, 0 }, {}, { 0, 12, 2, 12, 3, 11, 2, 1, 0, 0 } },
      { { 1, 10, 0, 2, 2, 5, 0, 1 }, {}, { 0, 12, 2, 9, 3, 7, 0, 3, 0, 0 } },
      { { 2, 12, 3, 8, 0, 0, 1, 2 }, {}, { 0, 11, 1, 5, 2, 10, 3, 9, 0, 3 } },
      { {}, {}, { 0, 3, 3, 2, 2, 1, 1, 0, 0, 12 } }
   };

   public static byte[][] bonusSlots = {
      { 13, 17 },
      { 14, 15, 16, 17 }
   };

   /** Table phase to switch to for each chosen item; -1 for none. */
   private static byte[] itemPhases = {
      -1, -1, -1, -1, -1, -1, -1,
      17, 17, 19, 17, 17, 17
   };

   public static final short[][][] pokerTables = {
      {
         { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
         { 11, 12 },
         { 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26
         },
         { 36, 37, 38, 39, 47,
            48, 49, 50, 27
         },
         { 28, 29, 30 },
         { 31 },
         { 32, 51 },
         { 52, 53 },
         { 40, 41, 42, 43, 44 },
         { 45 },
         { 46 },
         { 33, 34, 35 },
         { 54, 55 },
         { 56, 57, 58, 59, 60, 61 },
         { 62, 63, 64, 65, 66 },
         { 67, 68, 69, 70, 71, 72, 73 }
      },
      {
         { 4170, 7 },
         { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
         { 11, 12 },
         { 13, 14, 15, 16, 17, 18, 19, 20,
           79, 80, 81, 82, 83, 22, 23, 24, 25, 26
         },
         { 36, 37, 38, 39, 47,
           48, 49, 50, 27
         },
         { 28, 29, 30 },
         { 31 },
         { 32, 51 },
         { 52, 53, 40, 41, 42, 43 },
         { 44 },
         { 45 },
         { 46 },
         { 33, 34, 35 },
         { 54, 55 },
         { 56, 57, 58, 59, 60, 61 },
         { 62, 63, 64, 65, 66 },
         { 67, 68, 69, 70, 71, 72, 73 }
      },
      {
         { 4170, 8 },
         { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
         { 119, 12 },
         { 13, 14, 15, 16, 17, 18, 19, 20, 21,
           22, 23, 24, 25, 26
         },
         { 36, 37, 38, 39, 47,
           48, 49, 50, 27
         },
         { 28, 29, 30 },
         { 31 },
         { 32, 51 },
         { 52, 53, 40, 41, 42, 43 },
         { 44 },
         { 45 },
         { 46 },
         { 33, 34, 35 },
         { 54, 55 },
         { 56, 57, 58, 59, 60, 61 },
         { 62, 63, 64, 65, 66 },
         { 120, 68, 69, 70, 71, 72, 73 }
      },
      {
         { 4217, 9 },
         { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
         { 119, 12 },
         { 13, 14, 15, 16, 17, 18, 19, 20, 21,
           135, 136, 137, 138
         },
         { 36, 37, 38, 39, 140,
           48, 49, 141, 27
         },
         { 28, 29, 30 },
         { 31 },
         { 32, 51 },
         { 52, 53, 139, 41, 42, 43 },
         { 44 },
         { 45 },
         { 46 },
         { 33, 34, 35 },
         { 54, 55 },
         { 56, 57, 58, 59, 60, 61 },
         { 142, 123 },
         { 124 },
         { 125, 126 },
         {},
         {},
         {},
         { 143, 144 },
         { 129, 130,
           145, 146, 147, 132, 148, 71, 72, 73
         },
         { 133, 134 }
      },
      {
         { 4170, 10 },
         { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
         { 88, 12 },
         { 13, 14, 15, 16, 17, 18, 19, 20, 21,
           22, 23, 24, 25, 26
         },
         { 36, 37, 38, 39, 47,
           48, 49, 50, 27
         },
         { 28, 29, 30 },
         { 31 },
         { 32, 51 },
         { 52, 53, 40, 41, 42, 43 },
         { 44 },
         { 45 },
         { 46 },
         { 33, 34, 35 },
         { 54, 55 },
         { 56, 57, 58, 59, 60, 90 },
         { 115 },
         { 62, 63, 64, 65,
           66, 92, 68, 69, 70, 71, 72, 73
         }
      },
      {
         { 4170, 11 },
         { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
         { 88, 12 },
         { 13, 14, 15, 16, 17, 18, 19, 20, 21,
           22, 23, 24, 25, 26
         },
         { 89 },
         { 36 },
         { 37, 38, 39, 47, 48, 49, 50, 27 },
         { 28, 29, 30 },
         { 31 },
         { 32, 51 },
         { 52, 53, 40, 41, 42, 43 },
         { 44 },
         { 45 },
         { 46 },
         { 33, 34, 35 },
         { 54, 55 },
         { 56, 57, 58, 59, 60, 90, 91 },
         { 62, 63, 64, 65, 66 },
         { 92, 68, 69, 70, 71, 72, 73 }
      },
      {
         { 4170, 12 },
         { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
         { 88, 12 },
         { 13, 14, 15, 16, 17, 18, 19, 20, 21,
           22, 23, 24, 25, 26
         },
         { 36, 37, 38, 47, 48,
           49, 50, 27
         },
         { 28, 29, 30 },
         { 31 },
         { 32, 104 },
         { 105 },
         { 106 },
         { 52, 53, 40, 41, 42, 43 },
         { 44 },
         { 45 },
         { 46 },
         { 33, 34, 35 },
         { 54, 55 },
         { 56, 57, 58, 59, 60, 90, 107 },
         { 62, 63, 64, 65, 66 },
         { 92, 68, 69, 70, 71, 72, 73 }
      },
      {
         { 75, 76 },
         { 77, 78 }
      },
      {
         { 75, 116 },
         { 117 },
         { 118 }
      },
      {
         { 122, 123 },
         {}, { 124 },
         { 125, 126 }, {}, {},
         { 127 }, {}, {},
         { 128 },
         { 129, 130, 131, 132, 133, 134 }
      },
      {
         { 99 },
         { 100, 112 },
         { 113 },
         { 114 }
      },
      {
         { 75, 84 },
         { 85 },
         { 86 },
         { 87 }
      },
      {
         { 99 },
         { 100 },
         { 101 },
         { 102 },
         {},
         { 103 }
      }
   };
}

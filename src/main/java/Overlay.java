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

   private static int[][] fileRecordSizes = {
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

   private static short[][] roundBonusTable = {
      { 48 },
      { 44 },
      {  0 },
      { 34 },
      {  0 },
      {  0 },
      {  0 }
   };

   public static short[] roundBonuses = new short[3];

   // --- Setup ---

   public static void startGame()
   {
      Cutscene.initSlots();
      layoutRowsDefault();

      if (restoreCareer())
      {
         roundStarted = false;
         gameState = STATE_INTRO;
         beginRound(currentRound);
         return;
      }

      Hud.loading = false;
      currentRound = 0;
      savedScriptPos = -1;
      roundStarted = true;
      loadScript(rcsFileNames[0], fileRecordSizes[0][0]);
      roundPhase = 1;
      gameState = STATE_INTRO;
   }

   public static void enterDefaultTable()
   {
      enterTable((byte[]) null);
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

      Table.backdropSprite = backdropSprite;
      Table.backdropImage = backdropImage;
      Cutscene.overlayEnabled = false;

      boolean freshStart = ((Table.gameMode != 2) || (!roundStarted)) && (!Table.sideGameActive);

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
            dos.writeBoolean(Table.careerOption);
         }
         catch (Exception e) { }

         SaveStore.write("CAREER", 1, bos.toByteArray());
      }

      Table.startMatch(freshStart, roundData);
      Table.configure(true, false);

      sceneReady = false;
      Table.paused = false;
      gameState = STATE_TABLE;
      Hud.selectRow(1);
   }

   public static void resumeTable()
   {
      Table.paused = false;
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
         if (MainCanvas.wasPressed(cheatCodes[cheatIndex]))
            cheatIndex++;
      }
      else if (MainCanvas.hasInput())
      {
         if (MainCanvas.isDown(0x01))
         {
            cheatEnabled = !cheatEnabled;
            showTimedMessage("CHEAT " + (cheatEnabled ? "ENABLED" : "DISABLED"), "LEVEL SKIP", 3000L);
         }
         else if (MainCanvas.isDown(0x02))
         {
            showTimedMessage("CHEAT (THIS ROUND):", "PLAYERS ALL-IN", 3000L);
            Table.allInRounds = 1;
         }
         else if (MainCanvas.isDown(0x04))
         {
            if (Table.allInRounds > 0)
               Table.allInRounds = 0;
            else
               Table.allInRounds = 10000;
            showTimedMessage("CHEAT " + (Table.allInRounds > 0 ? "ENABLED" : "DISABLED"), "PLAYERS ALL-IN", 3000L);
         }
         else if (MainCanvas.isDown(0x08))
         {
            Table.alwaysWin = !Table.alwaysWin;
            showTimedMessage("CHEAT " + (Table.alwaysWin ? "ENABLED" : "DISABLED"), "ALWAYS WIN", 3000L);
         }
         else if (MainCanvas.isDown(0x10))
         {
            Table.showAiInfo = !Table.showAiInfo;
            showTimedMessage("CHEAT " + (Table.showAiInfo ? "ENABLED" : "DISABLED"), "VIEW PLAYER AI INFO", 3000L);
         }
         else if (MainCanvas.isDown(0x20))
         {
            Table.showAllHands = !Table.showAllHands;
            showTimedMessage("CHEAT " + (Table.showAllHands ? "ENABLED" : "DISABLED"), "SHOW ALL HANDS", 3000L);
         }
         else if (MainCanvas.isDown(0x40))
         {
            Table.players[0].chips.setAmount(100);
            showTimedMessage("CHEAT ENABLED", "LOW CHIPS", 3000L);
         }
         else if (MainCanvas.isDown(0x80))
         {
            sideQuestDone[0] = 2;
            sideQuestDone[1] = 2;
            showTimedMessage("CHEAT ENABLED", "ALL SIDE QUESTS COMPLETE", 3000L);
         }
         else if (MainCanvas.isDown(0x100))
         {
            sideQuestDone[4] = 1;
            sideQuestDone[2] = 1;
            Table.customLevel = 80;
            Table.players[4].chips.setAmount(100000);
            showTimedMessage("CHEAT ENABLED", "CUSTOM", 3000L);
         }

         MainCanvas.clearKeys();
         cheatIndex = 0;
      }

      queuedInput = MainCanvas.getPressed();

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
            if (Table.phase == 2)
            {
               if (Table.gameMode == 2)
               {
                  if ((!Table.playerWon) && (currentRound < 7))
                  {
                     gameState = STATE_MENU;
                     break;
                  }

                  roundStarted = true;
                  gameState = STATE_INTRO;
                  update();

                  if (!Table.playerWon)
                     startMusic();

                  break;
               }

               gameState = STATE_MENU;
               clearMenus();
               System.gc();
               break;
            }

            if ((Table.phase == 8) && (activeMenu != null))
               activeMenu = null;

            // Dismiss the pending prompt
            if ((actionPending) && (!dialogOpen) && (MainCanvas.wasPressed(196640)))
            {
               MainCanvas.clearKeys();
               actionPending = false;
               clearMessage();

               if (Table.matchOver)
                  Table.resume();
            }

            sceneReady = true;

            if (activeMenu != null)
            {
               if (Table.matchOver)
               {
                  if (dialogOpen)
                  {
                     // Dismiss the choice dialog after selection
                     if (MainCanvas.wasPressed(196640))
                     {
                        int buttonClick = activeMenu.selected;
                        activeMenu = null;

                        Hud.selectRow(1);
                        MainCanvas.clearKeys();
                        actionPending = false;
                        dialogOpen = false;

                        Table.board.refresh();

                        if (buttonClick == 1)
                        {
                           Table.chosenItem = choiceData[1];

                           byte nextPhase;

                           if ((nextPhase = slotTable[Table.chosenItem]) >= 0)
                              Table.setPhase(nextPhase);

                           Table.handleChoice(0);
                        }
                        else
                        {
                           Table.handleChoice(-1);
                        }

                        return gameState;
                     }

                     activeMenu.handleKeys(16400, 32832, queuedInput);
                  }
                  else
                  {
                     if (!MainCanvas.isDown(262144))
                        MainCanvas.clearKeys();

                     MainCanvas.clearKeys();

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
                              MainCanvas.simulateKey(nextInput & 0xFFFFFFF);
                           else
                              setWaitTimer(nextInput);
                        }
                     }

                     queuedInput = MainCanvas.getPressed();
                  }
               }

               if (Table.phase == 20)
               {
                  if (MainCanvas.wasPressed(196640))
                  {
                     int menuChoice = activeMenu.selected;
                     activeMenu = null;

                     Table.board.refresh();

                     boolean accepted = menuChoice == 0;

                     if (accepted)
                     {
                        Hud.variant = Table.level;
                        savedMode = Table.gameMode;
                        savedLevel = Table.level;
                        Table.setPhase(2);
                        Table.sideGameActive = true;
                        Table.gameMode = 3;
                        Hud.state = -1;
                        Hud.showMessage(null, Hud.textTable.getText(8), 0, (byte) 5, (byte) -1,
                                        MainCanvas.screenHeight >> 1, MainCanvas.screenWidth >> 1, 1);
                        System.gc();
                     }

                     if (accepted)
                     {
                        gameState = STATE_LANGUAGE;
                        break;
                     }

                     Table.players[0].resetTurn();
                     Table.setPhase(1);
                  }
                  else
                  {
                     activeMenu.handleKeys(16400, 32832, queuedInput);
                  }
               }
               else if (Table.phase == 9)
               {
                  if ((queuedInput & 0xc050) != 0)
                  {
                     Table.players[0].cards.getCard(activeMenu.selected).raised = 0;
                     activeMenu.handleKeys(16400, 32832,
                                           queuedInput);
                     Table.players[0].cards.getCard(activeMenu.selected).raised = 1;
                     Table.players[0].cards.selectedCard
                     = (byte)activeMenu.selected;
                     Table.players[0].cards.lift = 0;
                  }
                  else if (MainCanvas.wasPressed(196640))
                  {
                     Table.players[0].cards.pick(activeMenu.selected);
                     activeMenu = null;
                     Table.players[0].cards.selectedCard = -2;
                  }
                  else if (Table.players[0].cards.lift < 16)
                     Table.players[0].cards.lift += 4;
               }
               else if (Table.players[0].acting || Table.fastForward)
               {
                  if (Table.textEntry != null)
                  {
                     if (Hud.isSelectPressed())
                     {
                        Table.entryConfirmed = true;
                        Table.textEntry = null;

                        while (activeMenu != null)
                           activeMenu = activeMenu.close();

                        Hud.selectRow(1);
                        clearMessage();
                     }
                     else if (Hud.isPrevPressed())
                     {
                        Table.textEntry = null;
                        activeMenu = activeMenu.close();
                        Hud.selectRow(2);
                        clearMessage();
                     }
                     else if ((chars = Table.keyToChars(queuedInput)) != null)
                     {
                        Table.textEntry.setText(0, chars);
                     }
                  }
                  else
                  {
                     activeMenu.handleKeys(16400, 32832, queuedInput);

                     if (Hud.isSelectPressed())
                     {
                        MainCanvas.clearKeys();
                        Table.menuChoice = activeMenu.selected;

                        if (Table.menuChoice < 2)
                        {
                           activeMenu = activeMenu.close();
                           Hud.selectRow(1);
                        }
                     }
                  }
               }
               else if ((queuedInput & 0x32120) != 0)
               {
                  // Run the table until the hand is over
                  MainCanvas.clearKeys();
                  Table.fastForward = true;
                  yieldCount = 0;
                  activeMenu = null;

                  while ((Table.phase != 8)
                         && (Table.phase != 7))
                  {
                     Thread.yield();
                     Table.update();
                     yieldCount++;
                  }

                  Table.fastForward = false;
               }
            }

            if ((sceneReady) && (MainCanvas.wasPressed(262144)))
            {
               Characters.saveStats(Table.players[0]);
               gameState = STATE_REWARD;
               nextScreen = Hud.currentScreen;
               MainCanvas.clearKeys();
               Table.paused = true;
            }

            if (!Table.paused)
               Table.update();

            break;

         case STATE_MENU:
            if (!Table.matchOver)
            {
               Hud.showMessage(Hud.textTable.getText(441), Hud.buildStatsPage(), 3,
                               (byte) 4, (byte) -1, Hud.leftX, Hud.bounds,
                               Hud.offsetPair);
            }
            else if (savedMode < 0)
            {
               gameState = STATE_LOADING;
            }
            else
            {
               gameState = STATE_LANGUAGE;
               Table.gameMode = savedMode;
               savedMode = -1;
               Hud.state = -1;
               Hud.showMessage(null, Hud.textTable.getText(7), 0,
                               (byte) 5, (byte) -1, MainCanvas.screenHeight >> 1, MainCanvas.screenWidth >> 1, 1);
            }

            break;

         case STATE_TITLE:
            if (MainCanvas.wasPressed(196640))
               gameState = STATE_LOADING;

            break;

         case STATE_INTRO:
            if ((cheatEnabled) && (MainCanvas.wasPressed(1)))
            {
               actionPending = false;
               beginRound(currentRound + 1);
               return gameState;
            }

            switch (roundPhase)
            {
               case 0:
                  loadScript(rcsFileNames[currentRound],
                             fileRecordSizes[currentRound][0]);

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

                        Characters.loadCharacter(character, "R3.PAK", "R5.PAK");
                        shouldLoad[character] = true;
                        int animation;

                        if ((animation = Characters.bindings[character][0]) >= 0)
                           Characters.bindImage(character, animation,
                                                Characters.bindings[character][1]);
                     }

                     // Free the ones we're not preloading
                     for (int i = 0; i < 20; i++)
                     {
                        if (!shouldLoad[i] && Characters.loaded[i])
                           Characters.unload(i);
                     }
                  }

                  System.gc();
                  roundPhase = 2;
                  break;

               case 1:
                  Cutscene.tick();

                  if (activeMenu != null)
                  {
                     activeMenu.handleKeys(16400, 32832, queuedInput);
                     selectedOption = (byte)(activeMenu.selected + 1);

                     if (!MainCanvas.wasPressed(196640))
                        return gameState;

                     MainCanvas.clearKeys();
                     actionPending = false;
                     activeMenu = null;

                     byte quest;

                     if ((selectedOption - 1 == 1)
                           && (((quest = roundUnlockMap[(currentRound - 1)]) >= 0)))
                        sideQuestDone[quest] = 1;
                  }

                  if ((MainCanvas.wasPressed(196640)) && (actionPending))
                     actionPending = false;

                  if (MainCanvas.wasPressed(32832))
                     waitUntil = -1L;

                  if (actionPending)
                     return gameState;

                  if (scriptPos >= 0)
                  {
                     if (runScript())
                     {
                        Cutscene.moveEntries(savedSlot);
                     }
                     else
                     {
                        Sound.stopAll();

                        if (currentRound > roundScripts.length)
                        {
                           gameState = STATE_MENU;
                           return gameState;
                        }
                        else if (++currentRound <= roundScripts.length)
                           beginRound(currentRound);
                        else
                        {
                           roundPhase = 0;
                           currentRound += (Table.playerWon ? 0 : 1);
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
            activeMenu = activeMenu.close();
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
      backdropSprite.load(MIDletMM.m_MIDlet, "R1.PAK", imageIndices[round]);
      backdropSprite.image = table[0];

      for (int i = 0; i < roundBonusTable[round].length; i++)
         roundBonuses[i] = roundBonusTable[round][i];

      Cutscene.overlayEnabled = true;
   }

   private static void beginRound(int round)
   {
      currentRound = (byte) round;
      layoutRowsCentered();
      loadRoundImages(round);
      roundLabels[0] = Hud.textTable.getText(236 + (currentRound << 1));
      roundLabels[1] = Hud.textTable.getText(237 + (currentRound << 1));
      roundLabels[2] = Hud.textTable.getText(100
                                             + roundScripts[(currentRound - 1)][3]);

      if (Hud.avatarImages == null)
         Hud.avatarImages = ResourceLoader.loadImages("R0.PAK", 9, 2, MIDletMM.m_MIDlet);

      if (currentRound == 4)
      {
         sideQuestDone[2] = 2;
         sideQuestDone[3] = 2;
      }

      Hud.loading = false;
      roundPhase = 0;
      setWaitTimer(2000);
   }

   // --- Script loading ---

   private static void loadScript(String rcsFile, int textCount)
   {
      Cutscene.clearEntries();
      scriptData = ResourceLoader.loadBytes(rcsFile, 0, MIDletMM.m_MIDlet);

      int headerSize = Bytes.readInt(scriptData, 0);

      if (scriptData[8] == 1)
      {
         scriptMode = scriptData[9];
         Cutscene.images = ResourceLoader.loadImages(rcsFile, 1, headerSize, MIDletMM.m_MIDlet);

         int fid = 1;
         fid += Hud.languageIndex;
         fid += headerSize;
         Cutscene.textTable = TextTable.load(MIDletMM.m_MIDlet, rcsFile, fid, textCount);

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

   public static int scaleOffset(int offset)
   {
      return Table.random((offset << 1)) - offset;
   }

   // --- Script interpreter ---

   private static boolean runScript()
   {
      byte resource;

      if (!isWaitOver())
         return true;

      while (scriptPos < scriptData.length)
      {
         switch ((resource = scriptData[(scriptPos++)]))
         {
            case 2:
               scriptSlot = scriptData[(scriptPos++)];
               int animation = Bytes.readInt(scriptData, scriptPos);
               scriptPos += 4;
               byte flipH = scriptData[(scriptPos++)];
               Cutscene.setState(scriptSlot, animation, flipH);
               break;

            case 3:
               byte entrySlot;
               short oriX;
               short oriY;
               byte mode;
               boolean flipV = false;

               entrySlot = scriptData[(scriptPos++)];
               oriX = Bytes.readShort(scriptData, scriptPos);
               scriptPos += 2;
               oriY = Bytes.readShort(scriptData, scriptPos);
               scriptPos += 2;
               mode = scriptData[(scriptPos++)];

               if (((int) mode & 0x80) == 128)
               {
                  flipV = true;
                  mode = (byte)((int) mode & 0x7F);
               }

               byte frame = scriptData[(scriptPos++)];

               if (frame == 2)
                  createMenu(2, 0);

               if (skipLevel == 0)
                  Cutscene.addEntry(2, scriptSlot, entrySlot, oriX, oriY, mode, (byte) 0,
                                    frame, flipV);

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
                     Cutscene.overlayEnabled = true;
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

                     Cutscene.addEntry(archetype, scriptSlot, entryId, entryX,
                                       entryY, (byte) 0, entryMode, (byte) 0, false);

                     if (scriptSlot == 1)
                     {
                        Cutscene.overlayEnabled = false;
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
               Cutscene.stage = scriptData[(scriptPos++)];
               Cutscene.offsetX = scriptData[(scriptPos++)];
               Cutscene.offsetY = scriptData[(scriptPos++)];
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
               Cutscene.stage = -1;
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
                  Sound sound = Sound.create(soundId);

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
                        MainCanvas.display.vibrate(length);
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
               Hud.loading = false;
         }
      }

      return false;
   }

   private static void resetScriptFlags()
   {
      Cutscene.stage = -1;
      scriptSlot = 0;
      Cutscene.entryCount = 0;
      Cutscene.reset();
   }

   // --- Menu factories ---

   public static Menu createMenu(int container, int option)
   {
      if (option > 0)
         Hud.selectRow(option);

      activeMenu = Menu.create(Hud.textTable, container,
                               Menu.styles[container], activeMenu);

      return activeMenu;
   }

   public static Menu createTextMenu(char[][] lines, int menuStyle)
   {
      Hud.selectRow(2);
      activeMenu = Menu.createFromLines(lines, activeMenu, 1);
      return activeMenu;
   }

   public static Menu createLabelMenu(char[] text, int menuStyle)
   {
      Hud.selectRow(3);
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
         Sound.play(Sound.alertSound);
      }
      else if (messageId == 3)
      {
         Sound.play(Sound.warningSound);
      }
      else if (messageId == 0)
      {
         Sound.play(Sound.noticeSound);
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

      if (Table.matchOver)
      {
         blinkCount = 6;
         highlightLine = messageLineCount;
         blinkTime = System.currentTimeMillis() + 3000L;
      }

      messageLines[(messageLineCount++)] = Hud.textTable.getText(2);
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
         activeSound = Sound.create(2);
         int arpVolume = Sound.parsePercent("0.90");
         activeSound.setVolume(arpVolume);
      }
      Sound.playMusic(activeSound);
   }

   // --- Layout ---

   private static void layoutRowsDefault()
   {
      int rowWidth = MainCanvas.screenWidth - 8;
      int slotHeight = (MainCanvas.screenHeight - 12) / 3;
      rowHeight = slotHeight;

      Cutscene.setRect(0, 4, 3, rowWidth, slotHeight);
      Cutscene.setRect(1, 4, 3 + (slotHeight + 3), rowWidth, slotHeight);
      Cutscene.setRect(2, 4, 3 + (slotHeight + 3) + (slotHeight + 3), rowWidth, slotHeight);
   }

   private static void layoutRowsCentered()
   {
      int rowWidth = MainCanvas.screenWidth - 8;
      int middleHeight = (MainCanvas.screenHeight - 12) >> 1;
      int edgeHeight = middleHeight >> 1;

      rowHeight = middleHeight;

      Cutscene.setRect(0, 4, 3, rowWidth, edgeHeight);
      Cutscene.setRect(1, 4, 3 + (edgeHeight + 3), rowWidth, middleHeight);
      Cutscene.setRect(2, 4, 3 + (edgeHeight + 3) + (middleHeight + 3), rowWidth, edgeHeight);
   }

   // --- Rendering ---

   public static void paintTable(Graphics g)
   {
      Cutscene.drawSlot(g, 1);
      backdropSprite.drawFrame(g, 0, Cutscene.getX(1), Cutscene.getY(1), 20);
      backdropSprite.drawFrame(g, 1, Cutscene.getX(1), Cutscene.getY(1), 20);

      for (int i = 2; i < backdropSprite.getFrameCount(); i++)
         backdropSprite.drawFrame(g, i, Cutscene.getX(1) - 20,
                                  Cutscene.getY(1) + roundBonuses[0], 20);

      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   public static void paint(Graphics g)
   {
      switch (gameState)
      {
         case STATE_TABLE:
            Table.paintBackground(g);

            Graphics igraphics = g;
            int promptY = MainCanvas.screenHeight - Hud.fontBody.lineHeight - 2;

            int menuLink = Hud.getMenuLink(0);
            int arrowOffset = 0;

            if (menuLink > -1)
            {
               int boardHeight;
               boardHeight = textFont.getPartBottom(menuLink,
                                                    textFont.getPartCount(menuLink) - 1);

               arrowOffset = boardHeight + 5
                             - Hud.scrollOffsets[0];
            }
            else
               textFont.drawFrame(igraphics, 21, 0, MainCanvas.screenHeight, 36);

            Hud.drawMenuArrows(igraphics);

            Table.drawNumber(igraphics, Table.players[0].chips.amount, 8,
                             promptY - arrowOffset, -1, 2, 20);

            Table.players[0].chips.draw(igraphics, 5, promptY - arrowOffset);

            if (messageShown)
            {
               // Highlighted line blinks while blinkCount runs down
               boolean shouldDisplay = false;

               if ((((int) blinkCount) & 1) == 0)
                  shouldDisplay = true;

               int textOffset = 10;
               int anchor = 20;

               if (messageKind >= 0)
               {
                  AnimatedImage icons;
                  int icon;
                  int iconX = 0;
                  int textExtra = 0;

                  if (Hud.languageIndex == 0)
                  {
                     icon = 7 + messageKind;
                     icons = textFont;
                  }
                  else
                  {
                     icon = iconIndexMap[messageKind];
                     icons = iconSheet;
                     textFont.drawFrame(igraphics, 12 + (int)
                                        messageKind, 0, 0, 20);
                     textExtra = 12;
                     iconX = 6;
                  }

                  icons.drawFrame(igraphics, icon, iconX,
                                  0, 20);

                  textOffset = (icons.getFrameWidth(icon) + textExtra);
               }

               int lineHeight = Hud.fontBody.lineHeight;

               if ((messageLines[0] != null) && (((0
                                                   != highlightLine) || (shouldDisplay))))
               {
                  if (messageStyles != null)
                     Hud.fontBody.setStyle((int)
                                           messageStyles[0]);

                  Hud.fontBody.drawText(igraphics, messageLines[0], textOffset, 0, 20);
               }

               if ((messageLines[1] != null) && ((1 != highlightLine) || (shouldDisplay)))
               {
                  if (messageStyles != null)
                     Hud.fontBody.setStyle((int)
                                           messageStyles[1]);

                  Hud.fontBody.drawText(igraphics, messageLines[1], textOffset,
                                        lineHeight, 20);
               }

               if (textOffset > 10)
               {
                  textOffset = MainCanvas.screenWidth - 1;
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

                        Hud.fontBody.setStyle((int)
                                              messageStyles[styleIndex]);
                     }

                     Hud.fontBody.drawText(igraphics, messageLines[lineIndex], textOffset,
                                           lineIndex * lineHeight, anchor);
                  }
               }

               Hud.fontBody.setStyle(0);
            }
            else
            {
               char[] statusText;

               if ((!Table.matchOver)
                     && ((statusText = Table.getStatusText()) != null))
                  Hud.fontBody.drawText(igraphics, statusText, 10, 0, 20);
            }

            Table.paintOverlay(g);

            if (activeMenu != null)
               activeMenu.paint(g, Hud.fontBody, MainCanvas.centerX, MainCanvas.screenHeight - Hud.fontBody.height, 17);

            break;

        // Intro
        case STATE_INTRO:
            switch (roundPhase)
            {
                case 1:
                    g.setColor(0);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    Cutscene.drawSlots(g);
                    Cutscene.drawEntries(g);

                    if (actionPending && activeMenu == null)
                    {
                        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                        Hud.fontBody.drawChars(g, Hud.textTable.getText(2), 0, MainCanvas.screenHeight - Hud.fontBody.height);
                    }

                    if (activeMenu != null)
                        activeMenu.paint(g, Hud.fontBody, MainCanvas.centerX, MainCanvas.screenHeight - Hud.fontBody.height, 17);

                    break;

                case 0:
                case 2:
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    Overlay.paintTable(g);
                    Hud.fontSmall.setStyle(1);

                    Hud.fontSmall.drawChars(g, Overlay.roundLabels[0], Cutscene.getX(0),
                        Cutscene.getY(0)
                            + (Overlay.rowHeight >> 1)
                            - Hud.fontSmall.getHeight() - 3);

                    Hud.fontSmall.drawChars(g, Overlay.roundLabels[1], Cutscene.getX(2),
                        Cutscene.getY(2));

                    Hud.fontSmall.drawChars(g, Overlay.roundLabels[2], Cutscene.getX(2),
                        Cutscene.getY(2)
                            + Hud.fontSmall.getLineHeight());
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

   public static void saveCareer()
   {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bos);
      Table.save(out);
      String rkey = getSaveKey(Table.gameMode, Hud.tournamentVariant);
      SaveStore.write(rkey, 1, bos.toByteArray());
   }

   public static boolean loadCareer()
   {
      String rkey = getSaveKey(Table.gameMode, Hud.tournamentVariant);
      byte[] data;

      if ((data = SaveStore.read(rkey, 1)) == null)
         return false;

      ByteArrayInputStream bin = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bin);
      return Table.load(in);
   }

   public static boolean hasSave(int mode, boolean variant)
   {
      String rkey = getSaveKey(Table.gameMode, variant);
      boolean hasSave = SaveStore.exists(rkey);

      if (mode == 2 && !hasSave)
         hasSave = SaveStore.exists("CAREER");

      return hasSave;
   }

   public static void deleteSave(boolean force)
   {
      String rkey = getSaveKey(Table.gameMode, Hud.tournamentVariant);
      SaveStore.delete(rkey);

      if ((Table.gameMode == 2) && (force))
         SaveStore.delete("CAREER");
   }

   // --- Cheat Codes ---

   private static char[] cheatCodes = { '\u0001', '\u0800', '@', '@', '\u0400' };
   private static int cheatIndex = 0;
   private static boolean cheatEnabled = true;

   // --- Career auto-resume ---

   private static boolean restoreCareer()
   {
      byte[] data;
      if ((data = SaveStore.read("CAREER", 1)) == null)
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
         Table.careerOption = in.readBoolean();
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
   private static byte[] slotTable = {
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

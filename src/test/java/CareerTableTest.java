/*
 * Plays a guided career through the emulator, then calls Game's choice and hand-end handlers
 * directly. Tests run in name order because b_ works on the career that a_ left open.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A guided career at the table (issue 11): scripted hands, the choice and its bonus hands, side quests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTableTest {
    /**
     * Lists each hole card as suit then rank: "01 23 " is suit 0 rank 1 and suit 2 rank 3.
     */
    static String cards(Fighter f) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < f.history.cards.size(); i++) {
            b.append(f.history.get(i).suit).append(f.history.get(i).rank).append(' ');
        }
        return b.toString();
    }

    @Test
    public void a_guidedHandsReplayTheirInputsAndTheChoiceDealsBonusHands() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        CareerTest.openCareer(true, true);
        assertTrue(Game.careerOption);
        Game.fastMode = true;
        CareerTest.playUntil(() -> Game.handsPlayed == 1 && Game.phase == 1);
        assertTrue(Game.scripted);
        assertEquals("01 23 ", cards(Game.players[0]));
        assertEquals("212 00 ", cards(Game.players[1]));
        // sequence 0 folds the hand by itself: keys pressed meanwhile are dropped
        for (long end = System.currentTimeMillis() + 20000; Game.players[0].active && System.currentTimeMillis() < end; ) {
            Emulator.press(-4);
        }
        assertFalse(Game.players[0].active);
        assertEquals(1, Game.players[0].folds);
        CareerTest.playUntil(() -> Overlay.dialogOpen);
        assertEquals(3, Game.handsPlayed);
        // After the third hand a dialog opens; -4 then -5 picks item 7, recorded as choice 1, and
        // play goes on to a fourth hand.
        Emulator.press(-4);
        Emulator.press(-5);
        assertEquals(7, Game.chosenItem);
        assertEquals(1, Game.scriptChoice);
        CareerTest.playUntil(() -> Game.handsPlayed == 4);
        assertEquals(4, Game.players[0].history.cards.size());
        assertEquals(3, Overlay.winCount + Overlay.lossCount);
    }

    @Test
    public void b_choiceRefusedAndQuestRivalBroke() throws Exception {
        Game.phase = 7;
        Game.handleChoice(-1);
        assertEquals(8, Game.phase);
        assertEquals(0, Game.scriptChoice);
        assertFalse(Game.matchOver);
        // careerHandDone is private, so it is called by reflection; with side quest 0 at 1 in
        // round 2, the rival at index 6 keeps it at 1 while holding 5 chips and moves it to 2 once
        // broke.
        Method done = Game.class.getDeclaredMethod("careerHandDone", boolean.class);
        done.setAccessible(true);
        Overlay.currentRound = 2;
        Overlay.sideQuestDone[0] = 1;
        Game.players[1].index = 6;
        Game.players[1].bank.setAmount(5);
        done.invoke(null, true);
        assertEquals(1, Overlay.sideQuestDone[0]);
        Game.players[1].bank.setAmount(0);
        done.invoke(null, false);
        assertEquals(2, Overlay.sideQuestDone[0]);
    }
}

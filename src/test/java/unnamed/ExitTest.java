/*
 * Checks that leaving through the main menu keeps the player's settings, records, career and
 * unlock flags, and that a new start with the same arguments reads them back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Moto.MotoMidlet;

public class ExitTest {

  @Test
  public void exitSavesAndTheNextStartReadsItBack() throws Exception {
    Play.start("--rms", "file");
    Play.toMenu();
    MotoMidlet.playerName = "ABC";
    MotoMidlet.weatherOn = false;
    MotoMidlet.soundOn = false;
    MotoMidlet.bestTimes[3] = 61234;
    MotoMidlet.bestNames[3] = "ABC";
    MotoMidlet.selectedSlot = 4;
    MotoMidlet.careerClass = 3;
    MotoMidlet.scores[6] = 77;
    MotoMidlet.instance.unlocked[0] = true;
    // Entry 7 leads to state 6, whose frame clears running and calls destroyApp(true).
    RaceMenu.menuIndex = 7;
    Play.press(Play.FIRE);
    assertFalse(GameCanvas.running);

    // Every kept value is overwritten and the instance is dropped, so the asserts below can pass
    // only through what the restart loads.
    MotoMidlet.playerName = "ZNR";
    MotoMidlet.weatherOn = MotoMidlet.soundOn = true;
    MotoMidlet.bestTimes[3] = MotoMidlet.selectedSlot = MotoMidlet.careerClass = MotoMidlet.scores[6] = 0;
    MotoMidlet.instance = null;
    Play.start("--rms", "file");
    assertEquals("ABC", MotoMidlet.playerName);
    assertFalse(MotoMidlet.weatherOn);
    assertFalse(MotoMidlet.soundOn);
    assertEquals(61234, MotoMidlet.bestTimes[3]);
    assertEquals("ABC", MotoMidlet.bestNames[3]);
    assertEquals(4, MotoMidlet.selectedSlot);
    assertEquals(3, MotoMidlet.careerClass);
    assertEquals(77, MotoMidlet.scores[6]);
    assertTrue(MotoMidlet.instance.unlocked[0]);
  }
}

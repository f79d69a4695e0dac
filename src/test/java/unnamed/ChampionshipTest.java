/*
 * Championship tests, driven through the game's screens by key presses. The class setup starts the
 * game once and brings it to the menu, and before each test a fresh championship of class 3 with
 * the first pilot is started. One test runs a whole race and follows the results, standings and
 * state 11 screens. The other two set distances and points by hand and then call finishRace or
 * enter state 22 directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Moto.MotoMidlet;

public class ChampionshipTest {

  @BeforeClass
  public static void start() throws Exception {
    Play.start();
    Play.toMenu();
  }

  /** Main menu entry 10, class 3, the first pilot, then New on the championship screen. */
  @Before
  public void newChampionship() {
    Play.mainMenu();
    // Entry 1 of the main menu page is the championship.
    RaceMenu.menuIndex = 1;
    Play.press(Play.FIRE);
    assertEquals(33, GameCanvas.state);
    Play.press(Play.UP);
    Play.press(Play.FIRE);
    Play.press(Play.FIRE);
    assertEquals(10, GameCanvas.state);
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    assertEquals(8, GameCanvas.state);
    assertEquals(1, GameCanvas.gameMode);
    assertEquals(3, MotoMidlet.careerClass);
    // Fire on the bike screen (state 8) starts the race, and the extra frame lets it begin, so
    // each test finds state 0.
    Play.press(Play.FIRE);
    Play.frames(1);
  }

  @Test
  public void aRaceGivesPointsThenStandingsThenSaveAndContinue() {
    assertEquals(0, GameCanvas.state);
    // Row 2 of rivalNames belongs to class 3, and rider 3 takes entry 3 of it.
    assertEquals(GameCanvas.rivalNames[2][3], GameCanvas.riders[3].label);
    RaceTest.drive(5000);
    Play.press(Play.FIRE);
    // Fire on the times screen (state 20) leads to the classification (state 21), since gameMode
    // is not 3.
    assertEquals(21, GameCanvas.state);
    Play.press(Play.FIRE);
    assertEquals(22, GameCanvas.state);
    int total = 0;
    for (int i = 0; i < 8; i++) {
      total += GameCanvas.riders[i].points;
    }
    // Each place's points are given once, so the total is the sum of placePoints: 112.
    assertEquals(25 + 20 + 16 + 13 + 11 + 10 + 9 + 8, total);
    Play.press(Play.FIRE);
    assertEquals(11, GameCanvas.state);
    // The first entry of state 11 saves and continues: the next track, slot 1, and the player's
    // points kept in scores[0].
    Play.press(Play.FIRE);
    assertEquals(8, GameCanvas.state);
    assertEquals(1, GameCanvas.trackIndex);
    assertEquals(1, MotoMidlet.selectedSlot);
    assertEquals(GameCanvas.riders[0].points, MotoMidlet.scores[0]);
  }

  @Test
  public void pointsGoByPlaceAndStandingsByPoints() {
    // By distance the places run rider 1, 3, 5, 7, 0, 4, 6, 2. So rider 0 is fifth for 11 points,
    // and rider 2 is last for 8 on top of its 40, giving 48.
    int[] distance = {500, 900, 100, 800, 300, 700, 200, 600};
    for (int i = 0; i < 8; i++) {
      GameCanvas.riders[i].distance = distance[i];
    }
    GameCanvas.riders[2].points = 40;
    GameCanvas.finishRace();
    int[] points = new int[8];
    for (int i = 0; i < 8; i++) {
      points[i] = GameCanvas.riders[i].points;
    }
    assertArrayEquals(new int[] {11, 25, 48, 20, 10, 16, 9, 13}, points);

    // Drawing state 22 sorts order by points: 48, 25, 20, 16, 13, 11, 10, 9, which puts rider 6
    // last.
    GameCanvas.enterState(22, 0);
    Play.frames(1);
    String[] standings = new String[8];
    for (int i = 0; i < 8; i++) {
      standings[i] = GameCanvas.order[i].label;
    }
    assertEquals(GameCanvas.riders[2].label, standings[0]);
    assertEquals(GameCanvas.riders[1].label, standings[1]);
    assertEquals(GameCanvas.riders[6].label, standings[7]);
  }

  @Test
  public void winningTheLastTrackUnlocksTheSecondPilot() {
    // The rival leads on the first pass and the player on the second. The others have at most 107
    // points, so 200 always stands first.
    for (int lead = 1; lead >= 0; lead--) {
      MotoMidlet.instance.unlocked[2] = false;
      GameCanvas.trackIndex = 7;
      for (int i = 0; i < 8; i++) {
        GameCanvas.riders[i].points = i == lead ? 200 : 100 + i;
      }
      GameCanvas.enterState(22, 0);
      Play.frames(1);
      Play.press(Play.FIRE);
      // the final standings lead to the main menu, not to state 11
      assertEquals(4, GameCanvas.state);
      assertEquals(lead == 0, MotoMidlet.instance.unlocked[2]);
    }
    // Only the flag of careerClass 3, index 2, is set.
    assertTrue(MotoMidlet.instance.unlocked[2]);
    assertFalse(MotoMidlet.instance.unlocked[0]);
  }
}

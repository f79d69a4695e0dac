package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import Moto.MotoMidlet;

public class RaceTest {

  @BeforeClass
  public static void start() throws Exception {
    Play.start();
    Play.toMenu();
  }

  @Before
  public void mainMenu() {
    Play.mainMenu();
  }

  /** From the main menu: entry 0 (quick race) or 2 (time trial), class 1, the first pilot, track t. */
  static void startRace(int entry, int t) {
    // Set directly, so every race starts from the same entry.
    RaceMenu.menuIndex = entry;
    // Three presses choose the entry, then the class, then the pilot.
    Play.press(Play.FIRE);
    Play.press(Play.FIRE);
    Play.press(Play.FIRE);
    // Each press moves on by one track.
    for (int i = 0; i < t; i++) {
      Play.press(Play.RIGHT);
    }
    Play.press(Play.FIRE);
    // State 8 comes just before the race; one more press and a frame make it state 0.
    assertEquals(8, GameCanvas.state);
    Play.press(Play.FIRE);
    Play.frames(1);
    assertEquals(0, GameCanvas.state);
  }

  /** Holds up, and leans back toward the middle of the road; stops when the race is over. */
  static int drive(int frames) {
    Racer player = GameCanvas.riders[0];
    int n = 0;
    // Up stays held throughout, while a lean is pressed and released within a single frame.
    Play.canvas.keyPressed(Play.UP);
    // The count stops once the state leaves 0, so it returns the frames actually raced.
    for (; n < frames && GameCanvas.state == 0; n++) {
      int x = player.positions[0].x;
      int lean = x > 40 ? Play.RIGHT : x < -40 ? Play.LEFT : 0;
      if (lean != 0) {
        Play.canvas.keyPressed(lean);
      }
      Play.frames(1);
      if (lean != 0) {
        Play.canvas.keyReleased(lean);
      }
    }
    Play.canvas.keyReleased(Play.UP);
    return n;
  }

  @Test
  public void quickRaceEndsInResultsThenClassificationThenMenu() {
    startRace(0, 1);
    assertEquals(3, GameCanvas.track.laps);
    drive(5000);
    assertEquals(20, GameCanvas.state);
    // After three laps the counter stands at one past the last.
    assertEquals(4, GameCanvas.riders[0].lap);
    // The race's time becomes the record for track 1.
    assertEquals(GameCanvas.raceTime, MotoMidlet.bestTimes[1]);
    // the rivals' laps are timed too
    for (int i = 1; i < 8; i++) {
      assertTrue(GameCanvas.riders[i].lapTimes[0] > 0);
    }
    Play.press(Play.FIRE);
    assertEquals(21, GameCanvas.state);
    for (int i = 0; i < 8; i++) {
      assertEquals(i + 1, GameCanvas.order[i].place);
    }
    Play.press(Play.FIRE);
    assertEquals(4, GameCanvas.state);
    assertEquals(1, GameCanvas.menuPage);
  }

  @Test
  public void pauseOpensMenuPageZeroAndItsFirstEntryResumes() {
    startRace(0, 0);
    drive(30);
    int y = GameCanvas.riders[0].positions[0].y;
    long time = GameCanvas.riders[0].totalTime;
    Play.press(Play.SOFT_LEFT);
    assertEquals(4, GameCanvas.state);
    assertEquals(0, GameCanvas.menuPage);
    // The ten paused frames add nothing to the race time.
    Play.frames(10);
    Play.press(Play.FIRE);
    assertEquals(0, GameCanvas.state);
    // a frame of the race before the pause and one after it
    assertEquals(time + 2 * GameCanvas.FRAME_MS, GameCanvas.riders[0].totalTime);
    assertTrue(GameCanvas.riders[0].positions[0].y >= y);
  }

  @Test
  public void theRaceGoesOnWhenThePhoneResumesTheGame() throws Exception {
    startRace(0, 0);
    drive(30);
    int y = GameCanvas.riders[0].positions[0].y;
    // A name that no record store holds, so a reset on resume would show.
    MotoMidlet.playerName = "QRS";
    MIDletAccess phone = MIDletBridge.getMIDletAccess(MotoMidlet.instance);
    phone.pauseApp();
    phone.startApp();
    assertEquals(Play.canvas, MotoMidlet.instance.gameScreen);
    assertEquals("QRS", MotoMidlet.playerName);
    assertEquals(0, GameCanvas.state);
    drive(1);
    assertTrue(GameCanvas.riders[0].positions[0].y > y);
  }

  @Test
  public void timeTrialRidesAlone() {
    startRace(2, 0);
    assertEquals(3, GameCanvas.gameMode);
    drive(5000);
    for (int i = 1; i < 8; i++) {
      assertEquals(0, GameCanvas.riders[i].speed);
      // The rivals never move off the grid, behind the start.
      assertTrue(GameCanvas.riders[i].positions[0].y < 0);
    }
    // the time against the records, and no classification
    assertEquals(20, GameCanvas.state);
    Play.press(Play.FIRE);
    assertEquals(4, GameCanvas.state);
  }

  @Test
  public void theLastLapEndsTheRace() {
    startRace(0, 0);
    Racer player = GameCanvas.riders[0];
    player.lap = GameCanvas.track.laps;
    // Segments are 250 long, so this puts the player 300 short of the line on the last lap.
    player.positions[0].y = GameCanvas.track.segmentCount * 250 - 300;
    player.speed = 100;
    Play.frames(2);
    assertEquals(0, GameCanvas.raceState);
    Play.frames(1);
    assertEquals(1, GameCanvas.raceState);
    // the finish goes on for 40 frames, with no more steering; fire held to the end is no select
    Play.canvas.keyPressed(Play.LEFT);
    Play.hold(Play.FIRE, 39);
    Play.canvas.keyReleased(Play.LEFT);
    // Left was held the whole time, yet the steering stays at 0.
    assertEquals(0, player.steering);
    assertEquals(0, GameCanvas.state);
    Play.frames(2);
    assertEquals(20, GameCanvas.state);
  }

  @Test
  public void theBarrierAtSpeedThrowsTheRiderWhoStandsAgain() {
    startRace(0, 0);
    Racer player = GameCanvas.riders[0];
    // segment 8 has a sign: the barrier stands beside segment 7
    player.positions[0].y = 7 * 250 + 10;
    Play.frames(1);
    // The frame moved the player, so put it back beside the barrier.
    player.positions[0].y = 7 * 250 + 10;
    player.speed = 170;
    player.positions[0].x = 200;
    Play.frames(1);
    assertEquals(0, GameCanvas.crashFlag);
    // At 170 the hit only slows the bike, from 170 to 135.
    assertEquals(135, player.speed);

    player.positions[0].y = 7 * 250 + 10;
    player.speed = 200;
    // Cleared so that the second hit starts as the first one did.
    player.sideSlip = 0;
    player.positions[0].x = 200;
    Play.frames(1);
    assertTrue(GameCanvas.crashFlag > 0);
    // the 21 steps of the fall, the first drawn on the frame of the crash
    Play.hold(Play.UP, 19);
    assertTrue(GameCanvas.crashFlag > 0);
    Play.frames(1);
    assertEquals(0, GameCanvas.crashFlag);
    // The rider stands again in the middle of the road.
    assertEquals(0, player.positions[0].x);
    Play.hold(Play.UP, 10);
    assertTrue(player.speed > 0);
    assertEquals(0, GameCanvas.state);
  }

  @Test
  public void theHazardPushesTheBikeAwayFromItsSide() {
    startRace(0, 0);
    Racer player = GameCanvas.riders[0];
    // segment 144 holds a kind -5 hazard, seed % 50 from the middle of the road
    int hazard = GameCanvas.track.segments[144].seed % 50;
    for (int side = -1; side <= 1; side += 2) {
      // one frame to project the hazard and the bike, standing, then one at speed
      player.speed = 0;
      for (int i = 0; i < 2; i++) {
        player.positions[0].y = 143 * 250 + 10;
        player.positions[0].x = hazard + side * 10;
        Play.frames(1);
        player.speed = 160;
      }
      assertEquals(side, Integer.signum(player.sideSlip));
    }
  }

  @Test
  public void placesFollowTheDistance() {
    startRace(0, 0);
    drive(5);
    // the player starts behind the seven rivals
    assertEquals(8, GameCanvas.riders[0].place);
    assertEquals(1, GameCanvas.riders[7].place);
    // Place follows distance only; 1000 ahead puts the player first.
    GameCanvas.riders[0].distance = GameCanvas.riders[7].distance + 1000;
    Play.frames(1);
    assertEquals(1, GameCanvas.riders[0].place);
    assertEquals(2, GameCanvas.riders[7].place);
  }

  @Test
  public void aRecordTakesOnlyABetterTime() {
    // This calls finishRace directly on set values, with no race run.
    GameCanvas.track.setTheme(2);
    GameCanvas.trackIndex = 2;
    Racer player = GameCanvas.riders[0];
    MotoMidlet.playerName = "XYZ";
    MotoMidlet.bestTimes[2] = 100000;
    MotoMidlet.bestSplits[2] = 30000;
    player.totalTime = 90000;
    player.lapTimes = new long[] {31000, 30500, 29000, 29500, 1, 0, 0, 0, 0, 0};
    GameCanvas.finishRace();
    assertEquals(90000, MotoMidlet.bestTimes[2]);
    assertEquals("XYZ", MotoMidlet.bestNames[2]);
    // track 2 has 4 laps: the fifth entry is no lap of this race
    assertEquals(29000, MotoMidlet.bestSplits[2]);
    assertEquals("XYZ", MotoMidlet.splitNames[2]);

    MotoMidlet.playerName = "QQQ";
    // 95000 is slower than the 90000 record, so the record stays.
    player.totalTime = 95000;
    GameCanvas.finishRace();
    assertEquals("XYZ", MotoMidlet.bestNames[2]);
    assertEquals(90000, MotoMidlet.bestTimes[2]);
  }
}

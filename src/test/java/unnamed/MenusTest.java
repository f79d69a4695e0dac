/*
 * Walks the main menu and the screens it opens by key presses. Each test begins on the main menu
 * page. Together they cover cycling the entries, help and credits, the options' name form and
 * switches, the quick race path through the class, pilot, preview and bike screens, a locked
 * pilot, and the records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Moto.MotoMidlet;

public class MenusTest {

  @BeforeClass
  public static void start() throws Exception {
    Play.start();
    Play.toMenu();
  }

  @Before
  public void mainMenu() {
    Play.mainMenu();
  }

  @Test
  public void mainMenuCyclesItsEntriesAndOpensTheCredits() {
    // menuItems[1] is the main menu page. LEFT from the first entry wraps to the last, and two
    // RIGHTs wrap to 0 and then 1.
    int[] page = GameCanvas.menu.menuItems[1];
    Play.press(Play.LEFT);
    assertEquals(page.length - 1, RaceMenu.menuIndex);
    Play.press(Play.RIGHT);
    Play.press(Play.RIGHT);
    assertEquals(1, RaceMenu.menuIndex);
    assertEquals("Campeonato", Texts.menuLabels[page[RaceMenu.menuIndex]]);
    // '#' has no game action, so keyDirection holds its code, 35, which opens the credits (state
    // 3).
    Play.press('#');
    assertEquals(3, GameCanvas.state);
  }

  @Test
  public void helpAndCreditsReturnOnSelect() {
    // Help opens state 5 and the credits state 3. After 20 frames, select returns to the main
    // menu.
    for (int entry = 4; entry <= 6; entry += 2) {
      // entry 4 is help, entry 6 the credits
      Play.mainMenu();
      RaceMenu.menuIndex = entry;
      Play.press(Play.FIRE);
      assertEquals(entry == 4 ? 5 : 3, GameCanvas.state);
      Play.frames(20);
      Play.press(Play.FIRE);
      assertEquals(4, GameCanvas.state);
    }
  }

  @Test
  public void optionsSetTheNameAndSwitchWeatherAndSound() throws Exception {
    RaceMenu.menuIndex = 3;
    Play.press(Play.FIRE);
    assertEquals(41, GameCanvas.state);
    MotoMidlet midlet = MotoMidlet.instance;

    // The options run name, weather and sound downward. The three UPs at the end reach the first
    // entry, which leads back to state 4.
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    assertEquals(midlet.nameForm, shown());
    MotoMidlet.nameField.setString("ABC");
    // OK stores the field's text as playerName and shows the canvas again.
    midlet.commandAction(midlet.okCommand, midlet.nameForm);
    assertEquals(Play.canvas, shown());
    assertEquals("ABC", MotoMidlet.playerName);

    boolean weather = MotoMidlet.weatherOn;
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    assertEquals(!weather, MotoMidlet.weatherOn);

    // music plays from the main menu on, the sound switch stops it and starts it again
    MotoMidlet.soundOn = true;
    Play.press(Play.DOWN);
    assertNotNull(GameCanvas.music);
    // Switching sound off makes the next frame's stopMusic close the tune and clear music.
    Play.press(Play.FIRE);
    assertFalse(MotoMidlet.soundOn);
    assertNull(GameCanvas.music);
    Play.press(Play.FIRE);
    assertTrue(MotoMidlet.soundOn);
    Play.press(Play.UP);
    Play.press(Play.UP);
    Play.press(Play.UP);
    Play.press(Play.FIRE);
    assertEquals(4, GameCanvas.state);
    assertEquals(Player.STARTED, GameCanvas.music.getState());
  }

  @Test
  public void quickRaceLeadsToThePreviewAndTheBikeChoice() {
    // Entry 0, the quick race, opens the class screen (state 33). DOWN picks class 2 and leads to
    // the pilot choice (state 44).
    Play.press(Play.FIRE);
    assertEquals(33, GameCanvas.state);
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    assertEquals(44, GameCanvas.state);
    assertEquals(2, MotoMidlet.difficulty);
    // the second pilot of class 2 is open on a first run, that of class 1 is not
    Play.press(Play.RIGHT);
    Play.press(Play.FIRE);
    assertEquals(7, GameCanvas.state);
    assertEquals(GameCanvas.pilotNames[1][1], GameCanvas.riders[0].label);

    Play.press(Play.LEFT);
    Play.press(Play.FIRE);
    assertEquals(8, GameCanvas.state);
    assertEquals(Texts.trackNames[8], GameCanvas.track.name);

    int bike = GameCanvas.riders[0].bikeType;
    Play.press(Play.SOFT_LEFT);
    assertEquals(12, GameCanvas.state);
    Play.press(Play.SOFT_LEFT);
    Play.frames(20);
    // Each change moves bikeType one step through six, so 5 wraps to 0.
    assertEquals((bike + 1) % 6, GameCanvas.riders[0].bikeType);
    Play.press(Play.FIRE);
    Play.frames(10);
    assertEquals(8, GameCanvas.state);
  }

  @Test
  public void lockedPilotCannotBeChosen() {
    Play.press(Play.FIRE);
    Play.press(Play.FIRE);
    // Class 1's second pilot is locked, so fire leaves the pilot screen (state 44) as it was.
    assertEquals(1, MotoMidlet.difficulty);
    Play.press(Play.RIGHT);
    Play.press(Play.FIRE);
    assertEquals(44, GameCanvas.state);
  }

  @Test
  public void recordsShowAndReturn() {
    // Entry 5 is the records (state 42), and select there returns to state 4.
    RaceMenu.menuIndex = 5;
    Play.press(Play.FIRE);
    assertEquals(42, GameCanvas.state);
    Play.press(Play.FIRE);
    assertEquals(4, GameCanvas.state);
  }

  /**
   * Waits 200 ms before asking the display what it shows, since the switch to or from the name
   * form happens outside the test's thread.
   */
  private static Object shown() throws InterruptedException {
    Thread.sleep(200);
    return MotoMidlet.display.getCurrent();
  }
}

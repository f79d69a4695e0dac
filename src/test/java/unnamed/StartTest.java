package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Moto.MotoMidlet;

public class StartTest {

  @Test
  public void theIntroPlaysThenAKeyOpensTheMainMenu() throws Exception {
    Play.start();
    // State 40 is the intro.
    assertEquals(40, GameCanvas.state);
    // first-run settings, as no record store holds any yet
    assertTrue(MotoMidlet.soundOn);
    assertEquals("AAA", MotoMidlet.bestNames[0]);
    // the fall, the title sliding in, the flash on the 45th frame
    Play.frames(45);
    assertEquals(40, GameCanvas.state);
    // The 46th frame ends the intro, so the key that follows opens the menu.
    Play.frames(1);
    Play.press(Play.FIRE);
    assertEquals(4, GameCanvas.state);
    assertEquals(1, GameCanvas.menuPage);
  }
}

package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import Moto.MotoMidlet;

/**
 * Starts the game as the phone does, in MicroEmulator with no window and its record stores in
 * memory, then plays it a frame at a time: the game's own thread is stopped so that each frame
 * takes GameCanvas.FRAME_MS of game time, however fast the test runs.
 */
public class Play {
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
  public static GameCanvas canvas;
  public static Image screen;

  /** Headless keeps the record stores in memory; "--rms", "file" keeps them on disk. */
  public static void start(String... rms) throws Exception {
    // The caller passes the option pair as it stands on the command line, so the store kind is its
    // second entry.
    String[] args = {"--usesystemclassloader", "--rms", rms.length > 0 ? rms[1] : "memory", "Moto.MotoMidlet"};
    Headless.main(args);
    // Wait until the midlet and its game screen both exist before taking the canvas.
    while (MotoMidlet.instance == null || MotoMidlet.instance.gameScreen == null) {
      Thread.sleep(10);
    }
    canvas = MotoMidlet.instance.gameScreen;
    // This stops the game's own loop, and the sleep gives it time to end, so only the test paints
    // frames from here on.
    GameCanvas.running = false;
    Thread.sleep(300);
    screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
    // Fixed, so every paint moves the game on by FRAME_MS.
    GameCanvas.elapsed = GameCanvas.FRAME_MS;
  }

  public static void frames(int n) {
    for (int i = 0; i < n; i++) {
      // One paint is one frame, drawn into the off-screen image.
      canvas.paint(screen.getGraphics());
    }
  }

  /** Presses and releases a key, with a frame between; then one more frame. */
  public static void press(int key) {
    hold(key, 1);
    frames(1);
  }

  public static void hold(int key, int n) {
    canvas.keyPressed(key);
    frames(n);
    canvas.keyReleased(key);
  }

  /** Back to the main menu, on its first entry. */
  public static void mainMenu() {
    // State 4 is the menu and page 1 its main page, as the tests check.
    GameCanvas.enterState(4, 1);
    RaceMenu.menuIndex = 0;
    frames(1);
  }

  /** From the start to the main menu: the intro runs 45 frames, then a key. */
  public static void toMenu() {
    frames(50);
    press(FIRE);
  }
}

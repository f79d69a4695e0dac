package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import Moto.MotoMidlet;

/**
 * The screen MotoMidlet shows. The game's state stands in static fields that the menu, the track,
 * the renderer and the riders read; a thread repaints it about 20 times a second and every paint
 * runs one frame of the current state: RaceMenu's screens, or the race and the screens after it.
 */
public class GameCanvas extends Canvas implements Runnable {
  /**
   * Twenty frames a second. elapsed starts at one frame so a paint before run's first measure
   * still moves by a normal step.
   */
  public static final int FRAME_MS = 50;

  /**
   * paint handles no state 40, so the first frames go to RaceMenu.drawState.
   */
  public static int state = 40, menuPage = 1, gameMode, trackIndex, frame, raceState, crashFlag;
  // keyDirection is the game action of the last key (1 up, 6 down, 2 left, 5 right, 8 fire), or its
  // code when it has none ('#' is 35); softKey is -6 or -7 for the soft keys. keyPressed marks a key
  // that no screen has handled yet.
  public static int keyDirection, softKey;
  public static boolean keyPressed;
  // game actions held down, one bit each: 1 << UP and so on
  public static int held;
  public static long elapsed = FRAME_MS;
  public static boolean running;

  public static int viewX, viewY, screenWidth, screenHeight;
  public static Graphics graphics;
  public static Track track;
  public static RoadRenderer renderer;
  public static RaceMenu menu;
  public static Racer[] riders = new Racer[8];
  public static Point3 camera = new Point3();

  public static Image backgroundImage, menuBackground, titleImage, bottomBar, uiImage, statsPanel,
      bikePanel, riderImage, bikeImage, spriteImage, signSheet, backdrop;
  // the back and fore layer of the track's landscape, set by Track.setTheme
  public static Image[] trackLayers = new Image[2];
  // roadside signs (segment kinds 1-4) and hazards (kinds -2 and -4, then -5), six rows each
  public static Image[] sprites = new Image[6];
  public static int[] spriteWidths = {32, 32, 32, 32, 32, 32};
  public static int[] spriteHeights = {32, 32, 32, 32, 32, 32};

  // The rider's fall, one entry a step of 20 in the intro's timer: the cell of riderImage (61 px
  // high) and bikeImage (52 px high), and how far each is lifted from where it stands.
  public static int[] riderFrames = {0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
  public static int[] riderOffsets = {0, -8, -15, -21, -26, -30, -33, -35, -36, -36, -35, -33, -30,
      -26, -21, -15, -8, 0, 0, 0, 0};
  public static int[] bikeFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
  public static int[] bikeOffsets = {0, 4, 7, 9, 10, 9, 7, 4, 0, 2, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  // The racers' frame table: 7 frames a row of spriteImage (steering, see Racer.drawCar), 6 rows by
  // distance, each frame in 3 pieces of 6 bytes: sheet x, sheet y, width, height, and the offset
  // x, y it is drawn at. Frame 8 is the second row's frame 1, its pieces at (30, 32), (30, 42) and
  // (30, 53) of the sheet.
  public static byte[] spriteData = new byte[42 * 3 * 6];
  static {
    for (int i = 0; i < 42 * 3; i++) {
      int piece = i % 3;
      // Sheet x and y reach 180 (column 6, or row 5 piece 2: 5 * 32 + 20), past a byte's 127. The
      // cast stores them negative and drawSprite reads them back with & 255.
      byte[] record = {(byte) (i / 3 % 7 * 30), (byte) (i / 21 * 32 + piece * 10), 30,
          (byte) (piece < 2 ? 10 : 12), 0, (byte) (piece * 10)};
      // Record i is piece i % 3 of frame i / 3, at byte i * 6, where drawSprite looks for it.
      System.arraycopy(record, 0, spriteData, i * 6, 6);
    }
  }

  // the seven rivals of each class; entry 0 is the player's place
  public static String[][] rivalNames = {
      {"", "Pau Ribas", "Leo Vidal", "Iker Sanz", "Marc Roca", "Nico Ferrer", "Hugo Pardo", "Aitor Gil"},
      {"", "Dani Soler", "Raúl Mora", "Sergi Vila", "Jordi Prat", "Álex Costa", "Toni Bravo", "Luis Nieto"},
      {"", "Carlos Rey", "Víctor Luna", "Óscar Peña", "Pablo Cruz", "Adrián Mas", "Javi Ortiz", "Rubén Sáez"}};
  // the two pilots of each class; the second is chosen once MotoMidlet.unlocked says so
  public static String[][] pilotNames = {{"Quim Serra", "Edu Lara"}, {"Toni Elias", "Biel Font"},
      {"Santi Roig", "Max Duran"}};

  // points by place in a championship race
  public static final int[] placePoints = {25, 20, 16, 13, 11, 10, 9, 8};
  // the riders by place after a race (results) or by points (standings)
  public static Racer[] order = new Racer[8];
  // the player's race time and best lap, taken when it crosses the line
  public static long raceTime, bestLap;

  public static Player music, effect;
  public static int musicIndex = -1;

  public GameCanvas() {
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    // A picture that fails to load is null, and drawRegion skips it, so it goes undrawn.
    backgroundImage = loadImage("/background");
    menuBackground = loadImage("/menuback");
    titleImage = loadImage("/title");
    bottomBar = loadImage("/bottombar");
    uiImage = loadImage("/ui");
    statsPanel = loadImage("/stats");
    bikePanel = loadImage("/bike");
    riderImage = loadImage("/riderfall");
    bikeImage = loadImage("/bikefall");
    spriteImage = loadImage("/racer");
    signSheet = loadImage("/signs");
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = loadImage("/sprite" + i);
    }
    track = new Track();
    renderer = new RoadRenderer(0, 0, screenWidth, screenHeight);
    for (int i = 0; i < 8; i++) {
      riders[i] = new Racer(spriteImage, 30, 32, 7, 0, 0, "", spriteData);
    }
    menu = new RaceMenu();
    // This is set before the thread starts, or its loop would end at once. The thread starts last
    // because paint uses everything built above.
    running = true;
    new Thread(this).start();
  }

  public void run() {
    long last = System.currentTimeMillis();
    while (running) {
      long now = System.currentTimeMillis();
      elapsed = now - last;
      last = now;
      repaint();
      serviceRepaints();
      try {
        // This sleeps for the rest of the 50 ms, so a 30 ms frame sleeps 20. A frame of 50 ms or
        // more still sleeps 1.
        Thread.sleep(Math.max(1, FRAME_MS - (System.currentTimeMillis() - now)));
      } catch (InterruptedException e) {
      }
    }
  }

  public void paint(Graphics g) {
    graphics = g;
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    frame++;
    int before = state;
    // With sound off any tune is closed every frame, and playMusic starts none.
    if (!MotoMidlet.soundOn) {
      stopMusic();
    }
    switch (state) {
      case -2:
        startRace();
        break;
      case 0:
        race(g);
        break;
      case 6:
        running = false;
        MotoMidlet.instance.destroyApp(true);
        break;
      case 20:
      case 21:
      case 22:
        drawResults();
        break;
      case 42:
        drawRecords();
        break;
      default:
        int next = menu.drawState(g, keyDirection, keyPressed, screenWidth, screenHeight);
        if (next != state) {
          enterState(next, menuPage);
        }
    }
    // a new screen starts on its first entry; RaceMenu reads the cursor until the frame's end
    if (state != before) {
      menu.cursor = 0;
    }
  }

  protected void keyPressed(int code) {
    int action = 0;
    try {
      // getGameAction throws for a code that is no key; action then stays 0.
      action = getGameAction(code);
    } catch (IllegalArgumentException e) {
    }
    softKey = code == -6 || code == -7 ? code : 0;
    keyDirection = action != 0 ? action : code;
    held |= 1 << action;
    keyPressed = true;
  }

  protected void keyReleased(int code) {
    try {
      held &= ~(1 << getGameAction(code));
    } catch (IllegalArgumentException e) {
    }
  }

  /** Moves to state s with menu page p (4 with page 0 is the pause menu); pending keys are dropped. */
  public static void enterState(int s, int p) {
    state = s;
    menuPage = p;
    keyDirection = 0;
    softKey = 0;
    keyPressed = false;
  }

  /** True once for a fire or right soft key press, which it consumes. */
  public static boolean isSelectPressed() {
    if (keyPressed && (keyDirection == FIRE || softKey == -7)) {
      keyPressed = false;
      return true;
    }
    return false;
  }

  /** Puts every rider back at the start for a new race; names, bikes and points stay. */
  public static void resetRace() {
    for (int i = 0; i < 8; i++) {
      riders[i].resetForRace();
    }
    raceState = 0;
    crashFlag = 0;
  }

  /** A new championship: no points, the first track. */
  public static void startCareer() {
    resetRace();
    trackIndex = 0;
    for (int i = 0; i < 8; i++) {
      riders[i].points = 0;
    }
  }

  /**
   * State -2: laps, times and places start afresh; the player keeps the figures state 8 gave the
   * bike, and the rivals line up ahead of it, rival 7 the farthest, at speeds that rise with the
   * class (class 2 gives 194 to 218). In a time trial they stay off the road.
   */
  public static void startRace() {
    int level = gameMode == 1 ? MotoMidlet.careerClass : MotoMidlet.difficulty;
    Racer player = riders[0];
    // These are read before resetRace and written back after, so the player races on the figures
    // state 8 set.
    int top = player.maxSpeed, accel = player.accel, brake = player.brake;
    resetRace();
    player.maxSpeed = top;
    player.accel = accel;
    player.brake = brake;
    trackIndex = track.theme;
    for (int i = 1; i < 8; i++) {
      // Rival 1 starts at 200 and rival 7 at 1100. A level 1 race gives speeds 174 to 198.
      riders[i].positions[0].y = gameMode == 3 ? -1000000 : 50 + i * 150;
      riders[i].speed = gameMode == 3 ? 0 : 150 + level * 20 + i * 4;
    }
    for (int i = 0; i < 8; i++) {
      riders[i].distance = riders[i].positions[0].y;
      riders[i].armed = 0;
    }
    track.position = player.positions[0].y;
    enterState(0, 0);
  }

  /** One frame of the race: the keys, the riders' moves, the places, then the road and the HUD. */
  public static void race(Graphics g) {
    Racer player = riders[0];
    if (crashFlag == 0 && raceState == 0) {
      if ((held & (1 << UP | 1 << FIRE)) != 0) {
        player.accelerate();
      }
      if ((held & 1 << DOWN) != 0) {
        player.brake();
      }
      // the world's x grows toward the left of the screen
      if ((held & 1 << LEFT) != 0) {
        player.steer(1);
      } else if ((held & 1 << RIGHT) != 0) {
        player.steer(-1);
      } else if (player.steering > 5) {
        player.steer(-1);
      } else if (player.steering < -5) {
        player.steer(1);
      }
    } else if (crashFlag > 0) {
      player.brake();
    }
    // The camera stays on the last frame's place: on the frame the player crosses the line its y
    // wraps to the start of the ring, which RoadRenderer makes good in raceState 1.
    track.position = player.positions[0].y;
    player.updatePhysics(track, elapsed);
    for (int i = 1; i < 8 && gameMode != 3; i++) {
      riders[i].updateRacing(track, elapsed);
    }
    // After the finish raceState counts frames. Past 40, two seconds at 50 ms a frame, the results
    // come.
    if (raceState > 0) {
      raceState++;
    } else if (player.lap > track.laps) {
      raceState = 1;
      finishRace();
    }
    rankByDistance();

    track.projectRoad(renderer);
    camera.x = player.positions[0].x;
    // 70 above the road's height of 55, which sets the horizon where the landscape layers end
    camera.z = -15;
    camera.y = track.position - track.segOffset;
    renderer.drawScene(g, camera, track);
    g.setClip(0, 0, screenWidth, screenHeight);
    if (crashFlag > 0) {
      // the fall as the intro draws it, then the bike stands again in the middle of the road
      int step = crashFlag - 1;
      int x = player.offsetX - 15;
      int y = player.offsetY - 28;
      // Both tables lift: rider offsets are negative and added, bike offsets positive and
      // subtracted.
      drawRegion(0, 61 * riderFrames[step], 30, 61, x, y + riderOffsets[step], riderImage);
      drawRegion(0, 52 * bikeFrames[step], 39, 52, x, y - bikeOffsets[step], bikeImage);
      // After entry 20 the fall ends, and the bike stands at x 0, upright and with no slide.
      if (++crashFlag > 21) {
        crashFlag = 0;
        player.positions[0].x = 0;
        player.steering = 0;
        player.drift = 0;
        player.sideSlip = 0;
      }
    } else {
      player.drawCar(g);
    }

    drawRegion(0, 0, 176, 24, 0, screenHeight - 24, bottomBar);
    // lap is one past track.laps after the finish, so this shows 3/3, not 4/3.
    drawText(255, 255, 0, "Vuelta " + Math.min(player.lap, track.laps) + "/" + track.laps, 4, 2, Graphics.LEFT);
    if (gameMode != 3) {
      drawText(255, 255, 0, player.place + "/8", screenWidth - 4, 2, Graphics.RIGHT);
    }
    drawText(255, 255, 0, player.speed + " km/h", 4, screenHeight - 18, Graphics.LEFT);
    drawText(255, 255, 0, formatTime(raceState > 0 ? raceTime : player.totalTime), screenWidth - 4, screenHeight - 18, Graphics.RIGHT);
    if (raceState > 0) {
      drawText(255, 255, 255, "Meta", screenWidth / 2, 40, Graphics.HCENTER);
    }
    if (raceState > 40) {
      // enterState drops the presses the race left pending, such as fire held to the line
      enterState(20, 0);
    } else if (raceState == 0 && softKey == -6) {
      // the left soft key pauses: menu page 0, whose entry 4 comes back here
      enterState(4, 0);
    }
  }

  /** Each rider's place by distance: 1 for the one farthest along. */
  public static void rankByDistance() {
    for (int i = 0; i < 8; i++) {
      int place = 1;
      for (int j = 0; j < 8; j++) {
        // Ties go to the lower index, so places 1 to 8 are each given once and order fills without
        // gaps. Equal riders 2 and 5 place 2 first.
        if (riders[j].distance > riders[i].distance || (riders[j].distance == riders[i].distance && j < i)) {
          place++;
        }
      }
      riders[i].place = place;
      order[place - 1] = riders[i];
    }
  }

  /**
   * The player has done the track's laps: the track's records of tracks 0-7 take a better race
   * time or lap with the player's name, and a championship race gives points by place.
   */
  public static void finishRace() {
    Racer player = riders[0];
    raceTime = player.totalTime;
    // This is the best of lapTimes 0 to laps - 1, so track.laps must be at least 1.
    bestLap = player.lapTimes[0];
    for (int i = 1; i < track.laps; i++) {
      bestLap = Math.min(bestLap, player.lapTimes[i]);
    }
    if (trackIndex < 8) {
      if (raceTime < MotoMidlet.bestTimes[trackIndex]) {
        MotoMidlet.bestTimes[trackIndex] = raceTime;
        MotoMidlet.bestNames[trackIndex] = MotoMidlet.playerName;
      }
      if (bestLap < MotoMidlet.bestSplits[trackIndex]) {
        MotoMidlet.bestSplits[trackIndex] = bestLap;
        MotoMidlet.splitNames[trackIndex] = MotoMidlet.playerName;
      }
    }
    // race ranks only after this returns, so points need places from this frame's distances.
    rankByDistance();
    if (gameMode == 1) {
      for (int i = 0; i < 8; i++) {
        // Points by place hand out 112 per race.
        riders[i].points += placePoints[riders[i].place - 1];
      }
    }
  }

  /**
   * States 20 (times and records), 21 (the race's classification, not in a time trial) and 22 (the
   * championship's standings); select goes on to the next, then to the main menu or, in a
   * championship, to RaceMenu's state 11. After the eighth track the standings are final and a
   * player standing first unlocks the second pilot of the class.
   */
  public static void drawResults() {
    drawRegion(0, 0, 176, 208, 0, 0, backgroundImage);
    int x = screenWidth / 2;
    if (state == 20) {
      drawText(205, 255, 69, Texts.trackNames[track.theme], x, 20, Graphics.HCENTER);
      drawText(255, 255, 0, "Tiempo: " + formatTime(raceTime), x, 50, Graphics.HCENTER);
      drawText(255, 255, 0, "Mejor vuelta: " + formatTime(bestLap), x, 70, Graphics.HCENTER);
      if (trackIndex < 8) {
        drawText(100, 255, 100, "Récords", x, 100, Graphics.HCENTER);
        drawText(255, 255, 0, formatTime(MotoMidlet.bestTimes[trackIndex]) + " " + MotoMidlet.bestNames[trackIndex], x, 120, Graphics.HCENTER);
        drawText(255, 255, 0, formatTime(MotoMidlet.bestSplits[trackIndex]) + " " + MotoMidlet.splitNames[trackIndex], x, 140, Graphics.HCENTER);
      }
    } else {
      if (state == 22) {
        // by points, the higher first; equal points keep the race's order
        for (int i = 1; i < 8; i++) {
          // This runs every frame of state 22; once sorted, nothing swaps.
          for (int j = i; j > 0 && order[j].points > order[j - 1].points; j--) {
            Racer r = order[j];
            order[j] = order[j - 1];
            order[j - 1] = r;
          }
        }
      }
      String title = state == 21 ? "Clasificación" : trackIndex == 7 ? "Clasificación final" : "Campeonato";
      drawText(205, 255, 69, title, x, 10, Graphics.HCENTER);
      for (int i = 0; i < 8; i++) {
        int tint = order[i] == riders[0] ? 0 : 255;
        drawText(255, 255, tint, (i + 1) + ". " + order[i].label, 10, 34 + i * 18, Graphics.LEFT);
        if (gameMode == 1) {
          // The classification shows what each place earned, the standings the totals.
          int points = state == 21 ? placePoints[i] : order[i].points;
          drawText(255, 255, tint, "" + points, screenWidth - 10, 34 + i * 18, Graphics.RIGHT);
        }
      }
    }
    drawSoftKeys();
    if (isSelectPressed()) {
      // A time trial goes from the times straight to the main menu. A quick race stops after the
      // classification.
      if (state == 20 && gameMode != 3) {
        enterState(21, 0);
      } else if (state == 21 && gameMode == 1) {
        enterState(22, 0);
      } else if (state == 22 && trackIndex < 7) {
        enterState(11, 0);
      } else {
        // careerClass counts from 1, so class 3 sets unlocked[2].
        if (state == 22 && order[0] == riders[0]) {
          MotoMidlet.instance.unlocked[MotoMidlet.careerClass - 1] = true;
        }
        // State 4 with page 1 is the main menu.
        enterState(4, 1);
      }
    }
  }

  /** State 42: each track's best race time and best lap, with their names; select returns. */
  public static void drawRecords() {
    drawRegion(0, 0, 176, 208, 0, 0, backgroundImage);
    drawText(205, 255, 69, Texts.menuLabels[14], screenWidth / 2, 4, Graphics.HCENTER);
    for (int i = 0; i < 8; i++) {
      int y = 22 + i * 23;
      drawText(100, 255, 100, Texts.trackNames[i], 4, y, Graphics.LEFT);
      drawText(255, 255, 0, formatTime(MotoMidlet.bestTimes[i]) + " " + MotoMidlet.bestNames[i], screenWidth - 4, y, Graphics.RIGHT);
      drawText(255, 255, 0, formatTime(MotoMidlet.bestSplits[i]) + " " + MotoMidlet.splitNames[i], screenWidth - 4, y + 11, Graphics.RIGHT);
    }
    drawSoftKeys();
    if (isSelectPressed()) {
      enterState(4, 1);
    }
  }

  /** m:ss.mmm, e.g. 83456 gives 1:23.456. */
  public static String formatTime(long ms) {
    // Minutes do not wrap: an hour gives 60:00.000. 5007 gives 0:05.007.
    long seconds = ms / 1000 % 60;
    long millis = ms % 1000;
    return ms / 60000 + ":" + (seconds < 10 ? "0" : "") + seconds + "." + (millis < 100 ? "0" : "") + (millis < 10 ? "0" : "") + millis;
  }

  public static Image loadImage(String name) {
    try {
      return Image.createImage(name + ".png");
    } catch (Exception e) {
      return null;
    }
  }

  /** Draws the w x h region of img at (sx, sy) with its top left corner at (dx, dy). */
  public static void drawRegion(int sx, int sy, int w, int h, int dx, int dy, Image img) {
    if (img == null) {
      return;
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.clipRect(dx, dy, w, h);
    // The whole image is drawn shifted so the region falls at (dx, dy), and the clip, kept inside
    // the screen, cuts the rest. The full clip is put back for drawText, which sets none.
    graphics.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /** Draws frame of a frame table such as spriteData, in its pieces. */
  public static void drawSprite(Image img, int x, int y, int frame, byte[] table, int pieces) {
    // Frame f's pieces are bytes f * pieces * 6 up to (f + 1) * pieces * 6, e.g. bytes 144 to 161
    // for frame 8 of 3 pieces.
    for (int i = frame * pieces * 6; i < (frame + 1) * pieces * 6; i += 6) {
      drawRegion(table[i] & 255, table[i + 1] & 255, table[i + 2], table[i + 3], x + table[i + 4], y + table[i + 5], img);
    }
  }

  public static void drawSprite(Image img, int x, int y, int frame, byte[] table) {
    drawSprite(img, x, y, frame, table, 3);
  }

  /** anchor is Graphics.LEFT, HCENTER or RIGHT; y is the top of the text. */
  public static void drawText(int r, int g, int b, String s, int x, int y, int anchor) {
    graphics.setColor(r, g, b);
    graphics.drawString(s, x, y, anchor | Graphics.TOP);
  }

  public static void drawText(String s, int x, int y) {
    drawText(255, 255, 255, s, x, y, Graphics.LEFT);
  }

  /** The select mark at the bottom right: fire or the right soft key goes on. */
  public static void drawSoftKeys() {
    // This is an 8 x 11 cell at (9, 88) of uiImage, 14 px in from the bottom right corner.
    drawRegion(9, 88, 8, 11, screenWidth - 14, screenHeight - 14, uiImage);
  }

  /** Tune n (0 menu, 1 preview, 2 bike choice) goes on if it plays already; another replaces it. */
  public static void playMusic(int n, int loops) {
    // Asking again for the tune already playing does nothing, so a screen may call this every
    // frame.
    if (MotoMidlet.soundOn && musicIndex != n) {
      stopMusic();
      music = startPlayer("/music" + n + ".mid", loops);
      musicIndex = n;
    }
  }

  public static void triggerEffect(int n, int loops) {
    // An effect still playing is not cut off; a new one starts only after it ends.
    if (MotoMidlet.soundOn && (effect == null || effect.getState() != Player.STARTED)) {
      if (effect != null) {
        effect.close();
      }
      effect = startPlayer("/effect" + n + ".mid", loops);
    }
  }

  public static void stopMusic() {
    if (music != null) {
      music.close();
      music = null;
    }
    musicIndex = -1;
  }

  public static Player startPlayer(String name, int loops) {
    try {
      InputStream in = GameCanvas.class.getResourceAsStream(name);
      Player player = Manager.createPlayer(in, "audio/midi");
      player.setLoopCount(loops);
      player.start();
      return player;
    } catch (Exception e) {
      return null;
    }
  }
}

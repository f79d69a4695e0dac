/*
 * Draws one frame of a pseudo-3D road view with MIDP Graphics, reading most track, rider and
 * sprite state from static GameCanvas fields. drawScene is the entry point. It projects a line of
 * points into screenCoords, then paints the sky gradient or flash frames, the ground, the parallax
 * backdrop and a back weather layer. It then walks 16 strips, drawing ground stripes, the road
 * surface from screenCoords, scenery sprites and riders, and finishes with the player's projection
 * and a front weather layer. The three backdrop scroll fields and each rider's armed flag carry
 * over between calls, so drawing order across frames matters.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * drawScene calls each of the other drawing methods, directly or through drawParallax, so one
 * instance serves one view and its fields carry over from frame to frame.
 */
public class RoadRenderer {

  /**
   * The strip loop runs z from 0 below segmentCount * 2 in steps of 4, so 32 gives 16 strips, one
   * per entry of frameIndexTable.
   */
  public int segmentCount = 32;
  /**
   * Number of entries of points projected into screenCoords each frame; 32 points fill the first
   * 64 ints.
   */
  public int pointCount = 32;
  public int phase = 0;
  /**
   * Sizes points, segments (half as many) and screenCoords (two ints per point).
   */
  public final int capacity = 128;

  /**
   * projectPoints adds this rectangle's origin and half its size to each point, then rescales from
   * a 176 by 162 layout.
   */
  public int viewX;
  public int viewY;
  public int viewWidth;
  public int viewHeight;
  public Point3[] points = new Point3[capacity];
  public TrackSegment[] segments = new TrackSegment[capacity / 2];
  /**
   * Holds projected x/y pairs in reverse order, so in drawScene indices z to z+3 give the two ends
   * of one cross-section and z+4 to z+7 the next.
   */
  public int[] screenCoords = new int[capacity * 2];
  public int cameraDepth = 6350;
  public int scale = 100;
  public int trackOffset = 0;
  /**
   * Pixel offsets added to every projected point before the view rescaling.
   */
  public int shiftX = 0;
  public int shiftY = 14;
  public Track theme;
  
  /**
   * Shared source for the randomly placed marks in drawWeather and the front layer of drawScene.
   */
  public Random random = new Random();
  
  /**
   * Gives the sprite row for each strip, indexed by z / 4 (0 to 15); rows grow from 0 to 5 along
   * the loop, and riders invert it as 5 minus the value.
   */
  public final int[] frameIndexTable = new int[] {
    0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 5
  };

  /**
   * Each of these stays in (-width, 0] and persists between frames.
   */
  public int farScroll;
  public int midScroll;
  public int nearScroll;

  public int tick = 0;

  /**
   * Places point i at (0, i, 0), so the points lie one unit apart along y, and allocates every
   * segment up front.
   */
  public RoadRenderer(int x, int y, int width, int height) {
    viewX = x;
    viewY = y;
    viewWidth = width;
    viewHeight = height;
    for (int i = 0; i < capacity; i++) {
      points[i] = new Point3(0, i, 0);
    }
    for (int i = 0; i < capacity / 2; i++) {
      segments[i] = new TrackSegment();
    }
  }

  public void reset() {
  }

  // Projects the points relative to p onto the screen, storing x/y pairs in reverse order.
  public void projectPoints(Point3 p, Point3[] points, int[] array, int count) {
    for (int i = 0; i < count; i++) {
      int deltaX = points[i].x - p.x;
      int deltaZ = points[i].z - p.z;
      int deltaY = points[i].y - p.y;
      int mid = this.points[i].x * this.points[i].z;
      int dividendX = deltaX * (deltaZ - 1023) - mid;
      int dividendY = deltaZ * (deltaX + 1023) - mid + deltaY * -25;
      // The shift by 9 divides the depth term by 512 before the 1000 bias is added; a zero result
      // is forced to 1 below so the divisions cannot throw.
      int divisor = (deltaZ * (deltaX + 24) - mid + deltaY * 1022 >> 9) + 1000;
      if (divisor == 0) {
        divisor = 1;
      }
      int x = viewX + dividendX / divisor + viewWidth / 2 + shiftX;
      int y = viewY + dividendY / divisor + viewHeight / 2 + shiftY;
      // Results are rescaled from a 176 by 162 layout to the view; point i lands in pair count - i
      // - 1, e.g. with count 2 point 0 fills slots 2 and 3.
      array[(count - i - 1) * 2] = x * viewWidth / 176;
      array[(count - i - 1) * 2 + 1] = y * viewHeight / 162;
    }
  }

  /**
   * Back weather layer chosen by track.variant: 50 short diagonal strokes for variants 1 and 4, 40
   * dots drifting left 3 pixels a frame for variant 2 while segIndex is 144 to 292, and 40 dots
   * moving down 2 pixels a frame for variant 3; other variants draw nothing.
   */
  public void drawWeather(Track track, Graphics g) {
    if (track.variant == 1 || track.variant == 4) {
      g.setColor(150, 150, 255);
      for (int i = 0; i < 50; i++) {
        // Math.abs of a remainder by viewWidth keeps x in 0 to viewWidth - 1 whatever the sign of
        // nextInt.
        int x = Math.abs(random.nextInt() % viewWidth);
        int y = Math.abs(random.nextInt() % viewHeight);
        g.drawLine(x, y, x - 2, y + 2);
      }
    } else if (track.variant == 2) {
      if (track.segIndex > 143 && track.segIndex < 293) {
        g.setColor(150, 80, 55);
        for (int i = 0; i < 40; i++) {
          // the remainder of a negative number is negative: 176 more brings it back on screen
          int x = ((i * 42439 - GameCanvas.frame * 3) % 176 + 176) % 176;
          int y = (i * 2423) % 176;
          g.drawLine(x, y, x, y);
        }
      }
    } else if (track.variant == 3) {
      g.setColor(210, 210, 220);
      for (int i = 0; i < 40; i++) {
        int x = (i * 2423) % 176;
        int y = ((GameCanvas.frame << 1) + i * 42439) % 176;
        g.drawLine(x, y, x, y);
      }
    }
  }

  public void drawScene(Graphics g, Point3 p, Track theme) {
    // Stored for drawSegmentSurface, which reads its colours.
    this.theme = theme;
    reset();
    // Must run before the strip loop, since drawSegmentSurface and the strip fills read
    // screenCoords.
    projectPoints(p, points, screenCoords, pointCount);
    g.setColor(this.theme.bgColor[0], this.theme.bgColor[1], this.theme.bgColor[2]);
    g.setClip(viewX, viewY, viewWidth, viewHeight);
    if (theme.variant != 4) {
      // 19 bands of 8 rows; each is bgColor shifted by i - 64 and clamped to 0..255, so the top
      // band is 64 darker, the band at i = 64 equals bgColor and the last is 80 lighter.
      for (int i = 0; i < 147; i += 8) {
        int m = i - 64;
        g.setColor(
            Math.min(Math.max(0, this.theme.bgColor[0] + m), 255),
            Math.min(Math.max(0, this.theme.bgColor[1] + m), 255),
            Math.min(Math.max(0, this.theme.bgColor[2] + m), 255));
        g.fillRect(viewX, viewY + i, viewWidth, 8);
      }
    } else {
      // Variant 4 replaces the gradient on set frames of each 400-frame cycle: black, white, black
      // on three consecutive frames (e.g. 150, 151, 152), five times per cycle; every other frame
      // draws the normal gradient.
      switch (GameCanvas.frame % 400) {
        case 150:
        case 152:
        case 206:
        case 208:
        case 216:
        case 218:
        case 300:
        case 302:
        case 370:
        case 372:
          g.setColor(0, 0, 0);
          g.fillRect(viewX, 0, viewWidth, 147);
          break;
        case 151:
        case 207:
        case 217:
        case 301:
        case 371:
          g.setColor(255, 255, 255);
          g.fillRect(viewX, 0, viewWidth, 147);
          break;
        default:
          for (int i = 0; i < 147; i += 8) {
            int m = i - 64;
            g.setColor(
                Math.min(Math.max(0, this.theme.bgColor[0] + m), 255),
                Math.min(Math.max(0, this.theme.bgColor[1] + m), 255),
                Math.min(Math.max(0, this.theme.bgColor[2] + m), 255));
            g.fillRect(viewX, viewY + i, viewWidth, 8);
          }
          break;
      }
    }
    // Ground below row 147 is 90 percent of groundColor.
    g.setColor(theme.groundColor[0] * 90 / 100, theme.groundColor[1] * 90 / 100, theme.groundColor[2] * 90 / 100);
    g.fillRect(viewX, viewY + 147, viewWidth, viewHeight - 147);
    drawParallax(g, viewWidth, viewHeight);
    // drawParallax leaves its own clip set, so the full view clip is restored here.
    g.setClip(viewX, viewY, viewWidth, viewHeight);
    drawWeather(theme, g);
    for (int z = 0; z < segmentCount * 2; z += 4) {
      TrackSegment segment = segments[z / 4];
      g.setClip(viewX, viewY, viewWidth, viewHeight);
      // Strips alternate between full and 90 percent ground colour by the parity of segIndex + z /
      // 4, so the stripes move as segIndex advances; both darken by z, clamped at 0 (z = 40
      // subtracts 40 per channel), and kind -1 uses half brightness without the darkening.
      if ((GameCanvas.track.segIndex + z / 4) % 2 == 0) {
        g.setColor(Math.max(GameCanvas.track.groundColor[0] - z, 0), Math.max(GameCanvas.track.groundColor[1] - z, 0),
            Math.max(GameCanvas.track.groundColor[2] - z, 0));
        if (segment.kind == -1) {
          g.setColor(GameCanvas.track.groundColor[0] / 2, GameCanvas.track.groundColor[1] / 2, GameCanvas.track.groundColor[2] / 2);
        }
      } else {
        g.setColor(Math.max(GameCanvas.track.groundColor[0] * 90 / 100 - z, 0),
            Math.max(GameCanvas.track.groundColor[1] * 90 / 100 - z, 0),
            Math.max(GameCanvas.track.groundColor[2] * 90 / 100 - z, 0));
        if (segment.kind == -1) {
          g.setColor(GameCanvas.track.groundColor[0] * 90 / 100 / 2, GameCanvas.track.groundColor[1] * 90 / 100 / 2,
              GameCanvas.track.groundColor[2] * 90 / 100 / 2);
        }
      }
      // The strip is filled from this cross-section's y down to the next one's.
      int y1 = screenCoords[z + 1];
      int y2 = screenCoords[z + 5];
      g.fillRect(viewX, y1, viewWidth, y2 - y1);
      drawSegmentSurface(g, z, segment);
      // Positive kinds place sprite kind - 1 at two projected points (flags 0 to 3); u selects the
      // second sheet column for the second copy of kinds 2 and 4.
      if (segment.kind > 0) {
        projectPoints(p, segment.scenery, segment.flags, 2);
        int w = GameCanvas.spriteWidths[segment.kind - 1];
        int h = GameCanvas.spriteHeights[segment.kind - 1];
        int u = 0;
        if (segment.kind == 2 || segment.kind == 4) {
          u = w;
        }
        // clipX below 0 draws only the first copy, above 0 only the second, and 0 both; each
        // sprite is bottom-centred on its projected point.
        if (segment.clipX <= 0) {
          GameCanvas.drawRegion(
              0,
              frameIndexTable[z / 4] * h,
              w,
              h,
              segment.flags[0] - w / 2,
              segment.flags[1] - h + 1,
              GameCanvas.sprites[segment.kind - 1]);
        }
        if (segment.clipX >= 0) {
          GameCanvas.drawRegion(
              u,
              frameIndexTable[z / 4] * h,
              w,
              h,
              segment.flags[2] - w / 2,
              segment.flags[3] - h + 1,
              GameCanvas.sprites[segment.kind - 1]);
        }
      } else if (segment.kind == -1) {
        // Seven projected points (14 ints in flags) bound two full-width bands, white then grey,
        // and two white blocks.
        projectPoints(p, segment.scenery, segment.flags, 7);
        g.setColor(255, 255, 255);
        g.fillRect(viewX, segment.flags[1], viewWidth, segment.flags[3] - segment.flags[1]);
        g.setColor(127, 127, 127);
        g.fillRect(viewX, segment.flags[3], viewWidth, segment.flags[5] - segment.flags[3]);
        g.setColor(255, 255, 255);
        g.fillRect(segment.flags[8], segment.flags[9], segment.flags[6] - segment.flags[8], segment.flags[7] - segment.flags[9]);
        g.fillRect(segment.flags[12], segment.flags[9], segment.flags[10] - segment.flags[12], segment.flags[7] - segment.flags[9]);
      } else if (segment.kind == -2 || segment.kind == -4 || segment.kind == -5) {
        // Kinds -2 and -4 use sprite 4 and kind -5 uses sprite 5, placed at one projected point.
        int spriteIndex = 4;
        if (segment.kind == -5) {
          spriteIndex = 5;
        }
        int w = GameCanvas.spriteWidths[spriteIndex];
        int h = GameCanvas.spriteHeights[spriteIndex];
        projectPoints(p, segment.scenery, segment.flags, 1);
        GameCanvas.drawRegion(0, frameIndexTable[z / 4] * h, w, h, segment.flags[0] - w / 2, segment.flags[1] - h + 1, GameCanvas.sprites[spriteIndex]);
      }
      if (z >= 8 && z < 63) {
        for (int i = 1; i < 8; i++) {
          // A rider whose y falls in the 250 units ending at this segment's y is first armed, and
          // it is drawn on the next strip, where the set flag alone passes the test; a rider armed
          // at z = 60 keeps the flag into the next call and is drawn at z = 8.
          if ((GameCanvas.riders[i].positions[0].y > segment.position.y - 250
                  && GameCanvas.riders[i].positions[0].y <= segment.position.y)
              || GameCanvas.riders[i].armed == 1) {
            if (GameCanvas.riders[i].armed == 1) {
              GameCanvas.riders[i].armed = 0;
              // The y is shifted by segOffset only for the projection and restored right after it.
              int p2y = GameCanvas.riders[i].positions[0].y;
              GameCanvas.riders[i].positions[0].y -= GameCanvas.track.segOffset;
              // A rider below segmentCount * 125 while the player is above it gets one lap of
              // segmentCount * 250 added before projecting.
              if (GameCanvas.riders[i].positions[0].y < GameCanvas.track.segmentCount * 125
                  && GameCanvas.riders[0].positions[0].y > GameCanvas.track.segmentCount * 125) {
                GameCanvas.riders[i].positions[0].y += GameCanvas.track.segmentCount * 250;
              }
              // Uses (segment.x + 2 * curve) / 3, e.g. x 300 with curve 0 gives 100.
              GameCanvas.riders[i].positions[0].x = (segment.position.x + segment.curve * 2) / 3;
              GameCanvas.riders[i].positions[0].z = segment.position.z;
              projectPoints(p, GameCanvas.riders[i].positions, GameCanvas.riders[i].laneOffsets, 1);
              GameCanvas.riders[i].positions[0].y = p2y;
              GameCanvas.riders[i].setOffset(GameCanvas.riders[i].laneOffsets[0], GameCanvas.riders[i].laneOffsets[1] - GameCanvas.riders[i].height);
              // The rider's sheet row is the strip's depth row inverted, 5 - frameIndexTable.
              GameCanvas.riders[i].anchorY = (5 - frameIndexTable[z / 4]) * GameCanvas.riders[i].height;
              GameCanvas.riders[i].drawCar(g);
              // A 13 by 9 badge from signSheet and the rider's place number are drawn beside the
              // car.
              GameCanvas.drawRegion(
                  87,
                  82,
                  13,
                  9,
                  GameCanvas.riders[i].laneOffsets[0] - 15,
                  GameCanvas.riders[i].offsetY + 15,
                  GameCanvas.signSheet);
              GameCanvas.drawText(
                  "" + GameCanvas.riders[i].place,
                  GameCanvas.riders[i].laneOffsets[0] - 15 + 2,
                  GameCanvas.riders[i].offsetY - 11 + 15);
            } else {
              GameCanvas.riders[i].armed = 1;
            }
          }
        }
        // The player's offset here reuses laneOffsets from the projection at the end of the
        // previous call; only z and the sheet row come from this strip.
        if (GameCanvas.riders[0].positions[0].y > segment.position.y - 250 && GameCanvas.riders[0].positions[0].y <= segment.position.y) {
          GameCanvas.riders[0].positions[0].z = segment.position.z;
          GameCanvas.riders[0].anchorY = (5 - frameIndexTable[z / 4]) * GameCanvas.riders[0].height;
          GameCanvas.riders[0].setOffset(GameCanvas.riders[0].laneOffsets[0], GameCanvas.riders[0].laneOffsets[1] - GameCanvas.riders[0].height);
        }
      }
    }
    // Same save, shift, project and restore steps as for the other riders; raceState 1 first adds
    // a full lap of segmentCount * 250.
    int p0y = GameCanvas.riders[0].positions[0].y;
    if (GameCanvas.raceState == 1) {
      GameCanvas.riders[0].positions[0].y += GameCanvas.track.segmentCount * 250;
    }
    GameCanvas.riders[0].positions[0].y -= GameCanvas.track.segOffset;
    projectPoints(p, GameCanvas.riders[0].positions, GameCanvas.riders[0].laneOffsets, 1);
    GameCanvas.riders[0].positions[0].y = p0y;
    // Below raceState 4 the player is pinned 43 rows above the view bottom with sheet row 0,
    // keeping only the projected x.
    if (GameCanvas.raceState < 4) {
      GameCanvas.riders[0].setOffset(GameCanvas.riders[0].laneOffsets[0], viewHeight - 45 + 2);
      GameCanvas.riders[0].anchorY = 0;
    }
    g.setClip(viewX, viewY, viewWidth, viewHeight);
    // Front weather layer over the riders: 25 longer strokes for variants 1 and 4, 40 randomly
    // tinted specks for variant 2 with segIndex 151 to 299, and 40 small plus shapes, outlined or
    // filled at random, for variant 3.
    if (theme.variant == 1 || theme.variant == 4) {
      g.setColor(150, 150, 255);
      for (int i = 0; i < 25; i++) {
        int x = Math.abs(random.nextInt() % viewWidth);
        int y = Math.abs(random.nextInt() % viewHeight);
        g.drawLine(x, y, x - 5, y + 5);
      }
    } else if (theme.variant == 2) {
      if (theme.segIndex > 150 && theme.segIndex < 300) {
        for (int i = 0; i < 40; i++) {
          int x = Math.abs(random.nextInt() % viewWidth);
          int y = Math.abs(random.nextInt() % viewHeight);
          g.setColor(150, 80 + ((x + y) % 70), 55);
          g.drawLine(x, y, x - 2 - (y % 2), y + (x % 2) - (y % 2));
        }
      }
    } else if (theme.variant == 3) {
      g.setColor(240, 240, 255);
      for (int i = 0; i < 40; i++) {
        int x = Math.abs(random.nextInt() % viewWidth);
        int y = Math.abs(random.nextInt() % viewHeight);
        if (random.nextInt() % 2 == 0) {
          g.drawLine(x + 1, y, x + 1, y + 2);
          g.drawLine(x, y + 1, x + 2, y + 1);
        } else {
          g.fillRect(x, y + 1, 4, 2);
          g.fillRect(x + 1, y, 2, 4);
        }
      }
    }
  }

  /**
   * Fills the road between edge A, (x1,y1) to (x3,y3), and edge B, (x2,y2) to (x4,y4), one row at
   * a time from y1 to y3 - 1, stepping each edge's x by its slope.
   */
  public void drawSegmentSurface(Graphics g, int z, TrackSegment segment) {
    int x1 = screenCoords[z + 0];
    int y1 = screenCoords[z + 1];
    int x2 = screenCoords[z + 2];
    int y2 = screenCoords[z + 3];
    int x3 = screenCoords[z + 4];
    int y3 = screenCoords[z + 5];
    int x4 = screenCoords[z + 6];
    int y4 = screenCoords[z + 7];
    // A strip with no height has no rows to draw, and the slope division would be by zero.
    if (y3 - y1 == 0) {
      return;
    }
    // stripeIndex is 1 on the strips drawScene fills with full ground colour, so road and ground
    // stripes stay in step.
    int stripeIndex = (GameCanvas.track.segIndex + z / 4) % 2 == 0 ? 1 : 0;
    int dxA = 0;
    if (y3 - y1 != 0) {
      // Slopes and edge positions hold x times 1000; the edges are read back with >> 10, so x1 =
      // 50 gives cxA = 50000 and a drawn x of 48.
      dxA = 1000 * (x3 - x1) / (y3 - y1);
    }
    int dxB = 0;
    if (y4 - y2 != 0) {
      dxB = 1000 * (x4 - x2) / (y4 - y2);
    }
    int cxA = x1 * 1000;
    int cxB = x2 * 1000;
    int ev = 0;
    for (int y = y1; y < y3; y++) {
      // Every fourth row draws a 4-row band of road colour and picks the edge-line colour; rows in
      // between only add edge lines.
      if (ev % 4 == 0) {
        if (stripeIndex != 0) {
          g.setColor(theme.fogColor[0] - z, theme.fogColor[1] - z, theme.fogColor[2] - z);
        } else {
          g.setColor(
              (GameCanvas.track.fogColor[0] * 90 - z) / 100,
              (GameCanvas.track.fogColor[1] * 90 - z) / 100,
              (GameCanvas.track.fogColor[2] * 90 - z) / 100);
        }
        if (segment.kind == -1) {
          g.setColor(GameCanvas.track.fogColor[0] / 2, GameCanvas.track.fogColor[1] / 2, GameCanvas.track.fogColor[2] / 2);
        }
        if (segment.kind == -3) {
          g.setColor(255, 255, 255);
        }
        g.fillRect(cxA >> 10, y, (cxB >> 10) + 1 - (cxA >> 10), 4);
        if (stripeIndex != 0) {
          if (segment.kind == -1) {
            g.setColor(theme.lineColor[0] / 2, theme.lineColor[1] / 2, theme.lineColor[2] / 2);
          } else {
            g.setColor(theme.lineColor[0], theme.lineColor[1], theme.lineColor[2]);
          }
        } else {
          if (segment.kind == -1) {
            g.setColor(theme.signColor[0] / 2, theme.signColor[1] / 2, theme.signColor[2] / 2);
          } else {
            g.setColor(theme.signColor[0], theme.signColor[1], theme.signColor[2]);
          }
        }
      }
      // Edge lines are one row tall and (cxB - cxA) / 16000 wide at each edge, about a sixteenth
      // of the road width, e.g. 6 pixels for a 96-pixel road.
      g.fillRect(cxA >> 10, y, (cxB - cxA) / 16000, 1);
      g.fillRect((cxB >> 10) - (cxB - cxA) / 16000, y, (cxB - cxA) / 16000, 1);
      cxA += dxA;
      cxB += dxB;
      ev++;
    }
  }

  /**
   * Advances the three backdrop scroll positions, draws backdrop into three clipped bands, then
   * tiles the two trackLayers images at row 102 using the track's scroll values.
   */
  public void drawParallax(Graphics g, int width, int height) {
    // Variant 2 doubles the mid and near speeds and moves the far band every frame instead of
    // every other frame.
    int speedFactor = GameCanvas.track.variant == 2 ? 1 : 0;
    int scrollSpeed = speedFactor != 0 ? 2 : 1;
    if (GameCanvas.frame % 2 == 0 || speedFactor != 0) {
      farScroll--;
    }
    // Wrapping to 0 on reaching -width keeps the position in (-width, 0], and the second copy at
    // position + width covers the gap to its right.
    if (farScroll <= -width) {
      farScroll = 0;
    }
    int farSecond = farScroll + width;
    if (farSecond > width) {
      farSecond -= width;
    }
    midScroll -= scrollSpeed;
    if (midScroll <= -width) {
      midScroll = 0;
    }
    int midSecond = midScroll + width;
    if (midSecond > width) {
      midSecond -= width;
    }
    nearScroll -= scrollSpeed * 2;
    if (nearScroll <= -width) {
      nearScroll = 0;
    }
    int nearSecond = nearScroll + width;
    if (nearSecond > width) {
      nearSecond -= width;
    }

    // Each band clips to its own rows and draws backdrop twice at its own vertical offset; x
    // positions are shifted by bgScrollA and wrapped into -176..175 by wrapX.
    g.setClip(0, 47, width, 19);
    int farWrapped = wrapX(-GameCanvas.track.bgScrollA + farScroll);
    g.drawImage(GameCanvas.backdrop, farWrapped, -10, Graphics.TOP | Graphics.LEFT);
    farWrapped = wrapX(-GameCanvas.track.bgScrollA + farSecond);
    g.drawImage(GameCanvas.backdrop, farWrapped, -10, Graphics.TOP | Graphics.LEFT);

    g.setClip(0, 43, width, 20);
    int midWrapped = wrapX(-GameCanvas.track.bgScrollA + midScroll);
    g.drawImage(GameCanvas.backdrop, midWrapped, 6, Graphics.TOP | Graphics.LEFT);
    midWrapped = wrapX(-GameCanvas.track.bgScrollA + midSecond);
    g.drawImage(GameCanvas.backdrop, midWrapped, 6, Graphics.TOP | Graphics.LEFT);

    g.setClip(0, 18, width, 37);
    int nearWrapped = wrapX(-GameCanvas.track.bgScrollA + nearScroll);
    g.drawImage(GameCanvas.backdrop, nearWrapped, 18, Graphics.TOP | Graphics.LEFT);
    nearWrapped = wrapX(-GameCanvas.track.bgScrollA + nearSecond);
    g.drawImage(GameCanvas.backdrop, nearWrapped, 18, Graphics.TOP | Graphics.LEFT);

    // The first image is tiled at 352-pixel spacing around bgScrollA, the second around bgScrollB.
    drawTiledImage(-GameCanvas.track.bgScrollA - 176, 102, GameCanvas.trackLayers[0]);
    drawTiledImage(-GameCanvas.track.bgScrollA + 176, 102, GameCanvas.trackLayers[0]);
    drawTiledImage(-GameCanvas.track.bgScrollB, 102, GameCanvas.trackLayers[1]);
    drawTiledImage(-GameCanvas.track.bgScrollB + 352, 102, GameCanvas.trackLayers[1]);
  }

  /**
   * Copies the part of a 352-pixel-wide, 45-row strip starting at screen x that falls in columns 0
   * to 175, e.g. x = -100 copies source columns 100 to 275 to screen 0, and x = -300 copies 52
   * columns from source 300.
   */
  public void drawTiledImage(int x, int y, Image img) {
    int viewRight = x + 352;
    int segStart = Math.max(0, x);
    int segEnd = Math.min(176, viewRight);
    int srcX = -x + segStart;
    int width = segEnd - segStart;
    GameCanvas.drawRegion(srcX, 0, width, 45, segStart, y, img);
  }

  /**
   * Moves value by one 352-pixel period into -176..175, e.g. -200 becomes 152 and 180 becomes
   * -172; only one step is taken, so inputs more than one period out stay outside the range.
   */
  public int wrapX(int value) {
    if (value < -176) {
      value += 352;
    }
    if (value >= 176) {
      value -= 352;
    }
    return value;
  }
}

/*
 * Moves one racer along a looping track and draws it as an animated sprite. Each tick, one of
 * three update methods adds speed to y and wraps y back by one track length (segmentCount * 250)
 * into the next lap. updateRacing and updateAi steer toward upcoming bends, while updatePhysics
 * applies sideways motion, hazard hits and road-edge bounces. The racers share state through
 * GameCanvas statics: track, riders, renderer and crashFlag. updatePhysics reads road edges and
 * hazard slots that Track.projectRoad writes into the renderer, so it depends on that projection
 * being current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Racer extends Sprite {
    /**
     * The array holds one point: x is the sideways position and y is the distance along the lap,
     * at 250 units per segment.
     */
    public Point3[] positions; // the car's position, in 3D coordinates

    public int[] laneOffsets;
    public int steering; // steering, affects positions[0].x
    public int steerRate; // steer rate
    /**
     * Sideways push added to x on each physics tick and decayed by 1 toward 0 per tick; road-edge
     * bounces and kind -5 hazards set it.
     */
    public int sideSlip;
    public int lap; // current lap

    public int speed; // racer's speed
    public int maxSpeed; // racer's top speed
    public int accel;
    public int brake;

    public long totalTime; // total time since start
    public long lapTime; // time for the current lap
    /**
     * Entry lap - 1 receives lapTime when that lap completes.
     */
    public long[] lapTimes;
    public int distance;

    public String label; // name of racer
    public int place; // place in the race, 1 for the leader
    public int counter;

    public boolean offRoad;
    public int stunTimer;   // counts down from current value to 0

    // Follows steering by 2 each physics tick; adds extra sideways
    // movement on track variants 1, 3 and 4.
    public int drift;

    public int extra;

    public int points; // championship points
    public int bikeType; // 0..5, the row of RaceMenu's bike tables
    public int armed; // RoadRenderer draws a rival on the second segment that matches it

    public Racer(Image img, int width, int height, int frames, int offx, int offy, String label, byte[] anims) {
        super(img, width, height, frames, offx, offy, anims);
        positions = new Point3[1];
        positions[0] = new Point3(0, 55, 50);
        this.label = label;
        laneOffsets = new int[2];
        laneOffsets[0] = 0;
        laneOffsets[1] = 0;
        lapTimes = new long[10];
        steering = 0;
        steerRate = 12;
        sideSlip = 0;
        speed = 0;
        maxSpeed = 250;
        accel = 4;
        brake = 10;
        lap = 1;
        distance = 0;
        totalTime = 0;
        lapTime = 0;
    }

    /**
     * Leaves lapTimes, points and place as they are; lapTimes entries are overwritten as laps
     * complete.
     */
    public void resetForRace() {
        positions[0] = new Point3(0, 55, 50);
        speed = 0;
        maxSpeed = 250;
        accel = 4;
        brake = 10;
        steering = 0;
        steerRate = 12;
        sideSlip = 0;
        lap = 1;
        distance = 0;
        totalTime = 0;
        lapTime = 0;
        stunTimer = 0;
        drift = 0;
        offRoad = false;
    }

    /**
     * Example with the defaults: 248 + 4 = 252, which is clamped to 250.
     */
    public void accelerate() {
        speed += accel;
        if (speed > maxSpeed) {
            speed = maxSpeed;
        }
    }

    /**
     * Example with the defaults: 6 - 10 = -4, which is clamped to 0.
     */
    public void brake() {
        speed -= brake;
        if (speed < 0) {
            speed = 0;
        }
    }

    /**
     * Advances a racer, steers toward the bend four segments ahead, and slows riders[0] while the
     * two overlap.
     */
    public void updateRacing(Track track, long elapsed) {
        positions[0].y += speed;
        distance += speed;
        // Time accrues until the track's laps are done: with 3 laps, while lap is 1 to 3.
        if (lap <= GameCanvas.track.laps) {
            lapTime += elapsed;
            totalTime += elapsed;
        }
        TrackSegment segment = null;
        // With 500 segments, y 125100 becomes 100 and lapTime goes to lapTimes[0]. The lap < 9 cap
        // keeps writes inside lapTimes; past the cap y keeps growing and segmentAt wraps the index
        // instead.
        if (positions[0].y >= GameCanvas.track.segmentCount * 250 && lap < 9) {
            positions[0].y -= GameCanvas.track.segmentCount * 250;
            lapTimes[lap - 1] = lapTime;
            lapTime = 0;
            lap++;
        }

        // A bend sharper than 10 either way turns steering toward it by steerRate. On a straighter
        // segment, steering beyond 5 in size is pulled back toward 0.
        segment = track.segmentAt(positions[0].y / 250 + 4);
        if (segment.curve < -10) {
            steer(-1);
        } else if (segment.curve > 10) {
            steer(1);
        } else {
            if (steering > 5) {
                steer(-1);
            }
            if (steering < -5) {
                steer(1);
            }
        }

        // Contact means being within 200 units along the track and within 10 sideways of
        // riders[0]. Each tick of overlap costs that racer 15 speed, floored at 0.
        if (Math.abs(positions[0].y - GameCanvas.riders[0].positions[0].y) < 200 &&
                Math.abs(GameCanvas.riders[0].laneOffsets[0] - laneOffsets[0]) < 10) {
            GameCanvas.triggerEffect(6, 1);
            GameCanvas.riders[0].speed -= 15;
            if (GameCanvas.riders[0].speed < 0) GameCanvas.riders[0].speed = 0;
        }
    }

    /**
     * Like updateRacing but looks only one segment ahead and never charges time.
     */
    public void updateAi(Track track) {
        positions[0].y += speed;
        distance += speed;
        TrackSegment segment = null;
        if (positions[0].y >= GameCanvas.track.segmentCount * 250 && lap < 9) {
            positions[0].y -= GameCanvas.track.segmentCount * 250;
            lapTimes[lap - 1] = lapTime;
            lapTime = 0;
            lap++;
        }
        // Looks only one segment ahead, so this racer turns later than one using updateRacing.
        segment = track.segmentAt(positions[0].y / 250 + 1);
        if (segment.curve < -10) {
            steer(-1);
        } else if (segment.curve > 10) {
            steer(1);
        } else {
            if (steering > 5) {
                steer(-1);
            }
            if (steering < -5) {
                steer(1);
            }
        }
    }

    /**
     * Unlike updateRacing, this wraps into a new lap every time y passes the track length, with no
     * lap cap.
     */
    public void updatePhysics(Track track, long elapsed) {
        offRoad = false;
        positions[0].y += speed;
        distance += speed;
        lapTime += elapsed;
        totalTime += elapsed;
        if (positions[0].y >= GameCanvas.track.segmentCount * 250) {
            positions[0].y -= GameCanvas.track.segmentCount * 250;
            lapTimes[lap - 1] = lapTime;
            lapTime = 0;
            lap++;
        }

        // The stun timer counts down even during a crash. While crashFlag is above 0, only forward
        // motion, timing and lap wrapping apply.
        if (stunTimer > 0) stunTimer--;
        if (GameCanvas.crashFlag > 0) {
            return;
        }

        // Slot 14 of the renderer's segment list, filled by Track.projectRoad, is the hazard check
        // point. Kinds -2, -4 and -5 are the markers generateTrack places, and a hit needs the
        // marker within 30 of laneOffsets[0].
        TrackSegment segment14 = GameCanvas.renderer.segments[14];
        if ((segment14.kind == -2 || segment14.kind == -4 || segment14.kind == -5) &&
                Math.abs(segment14.flags[0] - laneOffsets[0]) < 30) {
            if (segment14.kind == -5) {
                // flags[0] and laneOffsets[0] are screen x, and the screen's left is the world's
                // +x: a hazard to the right pushes the bike left, away from it.
                if (segment14.flags[0] > laneOffsets[0]) {
                    // A push of speed / 8, e.g. 24 at speed 192, which then decays by 1 per tick
                    // further down.
                    sideSlip = speed / 8;
                } else {
                    sideSlip = -speed / 8;
                }
            }
            // A stun blocks steer() for 14 ticks here, or 7 ticks for kind -2.
            if (segment14.kind == -4) stunTimer = 14;
            if (segment14.kind == -2) stunTimer = 7;
        }

        // Bends carry the bike outward by curve * speed / divisor. Curve 150 at speed 200 gives
        // 30000 / 2500 = 12 per tick, and integer division gives 12 with 2400 as well.
        int curveDivisor = 2500;
        if (GameCanvas.track.variant == 1) curveDivisor = 2400;
        positions[0].x -= track.segments[track.segIndex].curve * speed / curveDivisor;
        // Full lock of 70 adds 10 per tick.
        positions[0].x += steering / 7;
        positions[0].x += sideSlip;
        if (GameCanvas.track.variant == 3) positions[0].x += drift / 2;
        if (GameCanvas.track.variant == 4) positions[0].x += drift / 3;
        if (GameCanvas.track.variant == 1) positions[0].x += drift / 4;
        if (steering < drift) drift -= 2;
        if (steering > drift) drift += 2;

        // Between 37500 and 75000, segments 150 to 299 of the lap, sideVariant (2 on variant 2)
        // pushes x every tick.
        if (positions[0].y > 37500 && positions[0].y < 75000) {
            positions[0].x += GameCanvas.track.sideVariant;
        }
        if (sideSlip > 0) {
            sideSlip--;
        }
        if (sideSlip < 0) {
            sideSlip++;
        }

        // points[0] and points[1] are the nearest left and right road edges from projectRoad. Past
        // either edge, speed drops by 1 per tick down to half of maxSpeed.
        if (positions[0].x < GameCanvas.renderer.points[0].x) {
            offRoad = true;
            if (speed > maxSpeed / 2) {
                speed--;
            }
        }
        // More than 30 past the edge, when the next segment's kind is not 0, the bike bounces back
        // with sideSlip = 20 * speed / 150, floored at 10. Speed 200 gives 26, sets crashFlag and
        // cuts speed to 160; speed 60 gives 8, which is raised to 10, and speed drops to 48.
        if (positions[0].x < GameCanvas.renderer.points[0].x - 30 &&
                track.segmentAt(track.segIndex + 1).kind != 0) {
            sideSlip = 20 * speed / 150;
            sideSlip = Math.max(sideSlip, 10);
            if (speed > 180) {
                GameCanvas.crashFlag = 1;
            }
            if (speed > 20) {
                speed = speed * 80 / 100;
            }
        }
        // Holds x at most 30 beyond the edge, whatever the segment kind.
        if (positions[0].x < GameCanvas.renderer.points[0].x - 30) {
            positions[0].x = GameCanvas.renderer.points[0].x - 30;
        }

        if (positions[0].x > GameCanvas.renderer.points[1].x) {
            offRoad = true;
            if (speed > maxSpeed / 2) {
                speed--;
            }
        }
        if (positions[0].x > GameCanvas.renderer.points[1].x + 30 &&
                track.segmentAt(track.segIndex + 1).kind != 0) {
            sideSlip = 20 * speed / 150;
            // Mirrors the left edge: a negative slip moves x back down toward the road.
            sideSlip = -Math.max(sideSlip, 10);
            if (speed > 180) {
                GameCanvas.crashFlag = 1;
            }
            if (speed > 20) {
                speed = speed * 80 / 100;
            }
        }

        if (positions[0].x > GameCanvas.renderer.points[1].x + 30) {
            positions[0].x = GameCanvas.renderer.points[1].x + 30;
        }
    }

    /**
     * Turns by steerRate per call, clamped to ±70. Ignored while stunned or stopped, so a stopped
     * bike keeps its steering.
     */
    public void steer(int direction) {
        if (stunTimer > 0) return;
        if (speed == 0) return;
        steering += direction * steerRate;
        if (steering > 70) {
            steering = 70;
        }
        if (steering < -70) {
            steering = -70;
        }
    }

    /**
     * Positive steering picks frames 0 to 2 and negative steering frames 4 to 6, heavier lock
     * giving the outer frame; anything within ±10 picks frame 3. For example, 40 gives frame 1 and
     * -40 gives frame 5.
     */
    public void drawCar(Graphics g) {
        if (steering < 0) {
            if (steering < -50) {
                frame = 6;
            } else if (steering < -30) {
                frame = 5;
            } else if (steering < -10) {
                frame = 4;
            } else {
                frame = 3;
            }
        } else {
            if (steering > 50) {
                frame = 0;
            } else if (steering > 30) {
                frame = 1;
            } else if (steering > 10) {
                frame = 2;
            } else {
                frame = 3;
            }
        }
        // Frames 3 to 6 subtract 15 from offsetX before drawing, and frames 0 to 2 subtract 40.
        if (frame >= 3) {
            offsetX -= 15;
        } else {
            offsetX -= 40;
        }
        this.draw(g);
    }
}

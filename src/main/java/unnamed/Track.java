/*
 * Builds a looping road of segments 250 units long and, each frame, projects the stretch ahead
 * into a RoadRenderer. setTheme picks per-theme tables, tints colours by weather variant, then
 * calls generateTrack. generateTrack seeds a Random, so each fixed seed always gives the same
 * layout, then stamps marker kinds, places random corners and hills, and interpolates and smooths
 * them. projectRoad turns the position into a segment index and offset and scrolls two background
 * layers by the current bend. It then writes road edge points, per-segment data and scenery points
 * that the renderer and Racer.updatePhysics read. segments stays null until generateTrack runs, so
 * segmentAt and projectRoad need it first.
 */
package unnamed;

import Moto.MotoMidlet;

import java.util.Random;

public class Track {
    public int segmentCount; // number of segments that make the track
    public int laps;
    public int maxCurve; // upper bound of a generated corner's curve

    public TrackSegment[] segments; // segments that make the track

    public int[] fogColor;
    public int[] groundColor;
    public int[] lineColor;
    public int[] signColor;
    public int[] bgColor;

    /**
     * Kind stamped on every 8th segment that is not a 16th one and is at least 50; setTheme sets
     * it from its table.
     */
    public int bandKind;
    public int segIndex; // current segment index
    public int segOffset; // how far we are into the current segment
    public int position; // position along the track, from the track's start

    // parameters used for the generation
    public int spanLength; // how many segments between every two corners
    public int margin; // minimum curve of a generated corner
    public int bumpRange; // height range to create the hills

    public int bgScrollA; // position of the 1st background layer
    public int bgScrollB; // position of the 2nd background layer

    public Random random;
    public String name;
    public int theme;
    public int variant; // track variant
    /**
     * Half the road's width in x: the edges sit 150 either side of each segment's x, plus the bend
     * offset.
     */
    public int roadHalfWidth;
    public int sideVariant; // sideways push applied on part of the track
    /**
     * Theme-indexed tables: file numbers for the /back and /fore layer images, and the weather
     * variant each theme gets when weather is on.
     */
    public final int[] backIndex = {0, 1, 1, 3, 2, 3, 2, 1};
    public final int[] foreIndex = {0, 1, 2, 3, 3, 1, 2, 2};
    public final int[] variantTable = {2, 0, 0, 2, 1, 0, 3, 4};

    /**
     * Sets defaults only; segments stays null until generateTrack runs.
     */
    public Track() {
        segmentCount = 500;
        laps = 3;
        spanLength = 20;
        maxCurve = 200;
        margin = 100;
        bumpRange = 70;
        roadHalfWidth = 150;
        fogColor = new int[]{200, 200, 200};
        groundColor = new int[]{140, 235, 99};
        lineColor = new int[]{255, 255, 255};
        signColor = new int[]{255, 0, 0};
        bgColor = new int[]{0, 168, 255};
        position = 0;
    }

    /**
     * Writes into tint in place from base. Variant 1 scales each channel to 70%, e.g. {140, 235,
     * 99} becomes {98, 164, 69}; variant 4 scales to 60%; other variants copy base unchanged.
     */
    public void applyVariantTint(int[] tint, int[] base) {
        if (variant == 1) {
            tint[0] = base[0] * 70 / 100;
            tint[1] = base[1] * 70 / 100;
            tint[2] = base[2] * 70 / 100;
        } else if (variant == 3) {
            // Averages each channel with all three, counting its own channel twice, then brightens
            // by 90, capped at 255. {140, 235, 99} gives 153, 177, 143 and then 243, 255, 233.
            tint[0] = (base[0] + base[0] + base[1] + base[2]) / 4;
            tint[1] = (base[1] + base[0] + base[1] + base[2]) / 4;
            tint[2] = (base[2] + base[0] + base[1] + base[2]) / 4;
            tint[0] = Math.min(tint[0] + 90, 255);
            tint[1] = Math.min(tint[1] + 90, 255);
            tint[2] = Math.min(tint[2] + 90, 255);
        } else if (variant == 4) {
            tint[0] = base[0] * 60 / 100;
            tint[1] = base[1] * 60 / 100;
            tint[2] = base[2] * 60 / 100;
        } else {
            tint[0] = base[0];
            tint[1] = base[1];
            tint[2] = base[2];
        }
    }

    /**
     * Wraps any index into 0..segmentCount-1 by repeated steps, so callers can look past the seam
     * or behind the start. With 500 segments, 505 gives 5 and -3 gives 497. Requires segmentCount
     * > 0.
     */
    public TrackSegment segmentAt(int i) {
        TrackSegment seg = null;
        while (i >= segmentCount) {
            i -= segmentCount;
        }
        while (i < 0) {
            i += segmentCount;
        }
        seg = segments[i];
        return seg;
    }

    public void generateTrack(long hash) {
        // The range is 100 with the default maxCurve of 200 and margin of 100.
        int curveRange = maxCurve - margin;
        segments = new TrackSegment[segmentCount];
        random = new Random(hash);

        for (int i = 0; i < segmentCount; i++) {
            segments[i] = new TrackSegment();
            // Segment i sits at distance i * 250 along y, with x 0 and height 55; setPosition
            // takes z before y.
            segments[i].setPosition(0, 55, i * 250);

            // Every 8th segment gets bandKind, but every 16th and any below 50 get kind 1. The
            // markers that follow then override both.
            if (i % 8 == 0) {
                segments[i].kind = bandKind;
                segments[i].clipX = 0;
                if (i % 16 == 0 || i < 50 || i > 750) {
                    segments[i].kind = 1;
                }
            }

            // Track-type markers
            if (variant == 4 && i % 72 == 0) {
                segments[i].kind = -2;
            } else if (variant == 1 && i % 144 == 0) {
                segments[i].kind = -2;
            } else if (variant == 3 && i % 144 == 0) {
                segments[i].kind = -4;
            } else if (i % 144 == 0) {
                segments[i].kind = -5;
            }
            // Kind -1 on every 40th segment overrides everything above; projectRoad places seven
            // scenery points for it.
            if (i % 40 == 0) {
                segments[i].kind = -1;
            }
        }

        // Set last, so segment 0 becomes -3 instead of the -1 it got from the every-40th rule.
        segments[0].kind = -3;
        // Key segments sit mid-span at 50, 70, 90 and so on, staying below segmentCount - 30. For
        // a range of 100, random.nextInt() % curveRange lies in -99..99, and a non-zero value is
        // pushed out by margin: -37 becomes -137. Corners are therefore 0 or 101..199 in size;
        // hills lie in -69..69 with no margin.
        for (int i = 40; i < segmentCount - 40; i += spanLength) {
            // randomly generate corners and hills
            segments[i + spanLength / 2].curve = random.nextInt() % curveRange;
            if (segments[i + spanLength / 2].curve < 0) segments[i + spanLength / 2].curve -= margin;
            if (segments[i + spanLength / 2].curve > 0) segments[i + spanLength / 2].curve += margin;
            segments[i + spanLength / 2].hill = random.nextInt() % bumpRange;
        }
        // Each pass ramps linearly from the previous key (i - 10) to this one (i + 10), writing
        // segments i - 10 to i + 9 and leaving the key itself alone. Steps are 10-bit fixed point:
        // from 0 to 137 over 20 segments, step = (137 << 10) / 20 = 7014, and j = 10 gives 70140
        // >> 10 = 68. The first pass starts from segment 30, which holds no key and so stays 0.
        for (int i = 40; i < segmentCount - 40; i += spanLength) {
            // interpolate curves and hills to connect them
            int curveFrom = segments[i - spanLength + spanLength / 2].curve;
            int curveTo = segments[i + spanLength / 2].curve;
            int curveStep = ((curveTo - curveFrom) << 10) / spanLength;
            int hillFrom = segments[i - spanLength + spanLength / 2].hill;
            int hillTo = segments[i + spanLength / 2].hill;
            int hillStep = ((hillTo - hillFrom) << 10) / spanLength;
            for (int j = 0; j < spanLength; j++) {
                segments[i + j - spanLength + spanLength / 2].curve = curveFrom + ((curveStep * j) >> 10);
                segments[i + j - spanLength + spanLength / 2].hill = hillFrom + ((hillStep * j) >> 10);
            }
        }

        // smooth curves and hills to keep things subtle
        for (int i = 40; i < segmentCount - 40; i++) {
            // Works in place, so segments[i - 1] is already smoothed, and the window leans forward
            // from i - 1 to i + 2. The >> 2 divides by 4 rounding down, so a sum of -5 gives -2.
            // The loop stops at segmentCount - 41, which keeps i + 2 in range.
            segments[i].curve =
                    (segments[i - 1].curve + segments[i].curve +
                            segments[i + 1].curve + segments[i + 2].curve) >> 2;
            segments[i].hill =
                    (segments[i - 1].hill + segments[i].hill +
                            segments[i + 1].hill + segments[i + 2].hill) >> 2;
        }

        // Bends sharper than 90 mark every odd segment as kind 4, with clipX holding the curve.
        // All earlier kinds fall on multiples of 8, 40, 72 or 144, which are all even, so only
        // segments still at the default kind 0 change.
        for (int i = 0; i < segmentCount; i++) {
            if (Math.abs(segments[i].curve) > 90) {
                if (i % 2 == 1) {
                    segments[i].kind = 4;
                    segments[i].clipX = segments[i].curve;
                }
            }
        }
        System.gc();
    }

    public void projectRoad(RoadRenderer renderer) {
        // Wraps position by one track length either way. With 500 segments a lap is 125000 units,
        // so position 125300 gives segIndex 1 and segOffset 50.
        if (position >= segmentCount * 250) {
            position -= segmentCount * 250;
        }
        if (position < 0) {
            position += segmentCount * 250;
        }
        segIndex = position / 250;
        segOffset = position % 250;
        // Each loop pass below uses two points, the left and right edge, for one segment.
        renderer.segmentCount = renderer.pointCount;

        // Both background layers move against the bend in proportion to riders[0]'s speed, the
        // second one faster: curve 150 at speed 250 moves A by 8 and B by 15. Each then wraps into
        // 0..351 by one step either way.
        bgScrollA -= (segments[segIndex].curve * GameCanvas.riders[0].speed) / 4500;
        bgScrollB -= (segments[segIndex].curve * GameCanvas.riders[0].speed) / 2500;
        if (bgScrollA >= 352) {
            bgScrollA -= 352;
        }
        if (bgScrollA < 0) {
            bgScrollA += 352;
        }
        if (bgScrollB >= 352) {
            bgScrollB -= 352;
        }
        if (bgScrollB < 0) {
            bgScrollB += 352;
        }

        for (int i = 0; i < renderer.segmentCount; i += 2) {
            int correction = 0;
            // Segments past the seam wrap to the start, and correction adds one track length so
            // that their y keeps increasing with distance ahead.
            int idx = segIndex + i / 2; // current segment index
            if (idx >= segmentCount) {
                idx -= segmentCount;
                correction = segmentCount * 250;
            }
            // depth grows by 25 per segment ahead and shrinks as the viewer moves through the
            // current segment: i = 0 gives 25 at segOffset 0 and 1 at segOffset 249. Bends shift
            // both edges by curve * depth² / 50000, and hills raise them by hill * depth² /
            // 100000; curve 150 at depth 100 shifts x by 30.
            int depth = ((i / 2) + 1) * 25 - (segOffset / 10);
            renderer.points[i].x = segments[idx].position.x - roadHalfWidth;
            renderer.points[i].x += (segments[idx].curve * depth * depth) / 50000;
            renderer.points[i].z = segments[idx].position.z;
            renderer.points[i].z += segments[idx].hill * depth * depth / 100000;
            renderer.points[i].y = segments[idx].position.y - segOffset + correction;

            renderer.points[i + 1].x = segments[idx].position.x + roadHalfWidth;
            renderer.points[i + 1].x += (segments[idx].curve * depth * depth) / 50000;
            renderer.points[i + 1].z = segments[idx].position.z;
            renderer.points[i + 1].z += segments[idx].hill * depth * depth / 100000;
            renderer.points[i + 1].y = segments[idx].position.y - segOffset + correction;

            // Renderer slots fill in reverse, far to near: with 40 points, i = 0 goes to slot 19
            // and i = 38 to slot 0. The slot receives the segment's own scenery and flags arrays
            // rather than copies, so the scenery written below shows through this slot.
            renderer.segments[(renderer.segmentCount - i) / 2 - 1].kind = segments[idx].kind;
            renderer.segments[(renderer.segmentCount - i) / 2 - 1].scenery = segments[idx].scenery;
            renderer.segments[(renderer.segmentCount - i) / 2 - 1].flags = segments[idx].flags;
            // The slot's x is the road centre and its z is the left edge's height. Its y is the
            // world distance, with neither segOffset nor correction applied.
            renderer.segments[(renderer.segmentCount - i) / 2 - 1].position.x = (renderer.points[i].x + renderer.points[i + 1].x) / 2;
            renderer.segments[(renderer.segmentCount - i) / 2 - 1].position.z = renderer.points[i].z;
            renderer.segments[(renderer.segmentCount - i) / 2 - 1].position.y = segments[idx].position.y;
            renderer.segments[(renderer.segmentCount - i) / 2 - 1].curve = segments[idx].curve;
            renderer.segments[(renderer.segmentCount - i) / 2 - 1].clipX = segments[idx].clipX;

            // Positive kinds place scenery 0 and 1 at 70 units outside the left and right edges.
            if (segments[idx].kind > 0) {
                segments[idx].scenery[0].x = renderer.points[i].x - 70;
                segments[idx].scenery[0].z = renderer.points[i].z;
                segments[idx].scenery[0].y = renderer.points[i].y;
                segments[idx].scenery[1].x = renderer.points[i + 1].x + 70;
                segments[idx].scenery[1].z = renderer.points[i + 1].z;
                segments[idx].scenery[1].y = renderer.points[i + 1].y;
            }
            // Hazard markers place scenery 0 at x = seed % 50, which lies in -49..49 because seed
            // may be negative, using the left edge's height and distance.
            if (segments[idx].kind == -2 || segments[idx].kind == -4 || segments[idx].kind == -5) {
                segments[idx].scenery[0].x = (segments[idx].seed % 50);
                segments[idx].scenery[0].z = renderer.points[i].z;
                segments[idx].scenery[0].y = renderer.points[i].y;
            }

            // Kind -1 fills all seven scenery points from the edge points. Most are placed 125
            // back along y and scenery 4 at +75; their z values are negated, and doubled for
            // scenery 6.
            if (segments[idx].kind == -1) {
                segments[idx].scenery[5].x = 0;
                segments[idx].scenery[5].z = -renderer.points[i].z;
                segments[idx].scenery[5].y = renderer.points[i].y - 125;

                segments[idx].scenery[6].x = 0;
                segments[idx].scenery[6].z = -renderer.points[i + 1].z * 2;
                segments[idx].scenery[6].y = renderer.points[i + 1].y - 125;

                segments[idx].scenery[4].x = 0;
                segments[idx].scenery[4].z = -renderer.points[i + 1].z;
                segments[idx].scenery[4].y = renderer.points[i + 1].y + 200 - 125;

                segments[idx].scenery[2].x = renderer.points[i + 1].x + 140;
                segments[idx].scenery[2].z = -renderer.points[i + 1].z - 10;
                segments[idx].scenery[2].y = renderer.points[i + 1].y - 125;

                segments[idx].scenery[3].x = renderer.points[i + 1].x + 70;
                segments[idx].scenery[3].z = renderer.points[i + 1].z;
                segments[idx].scenery[3].y = renderer.points[i + 1].y - 125;

                segments[idx].scenery[0].x = renderer.points[i].x - 70;
                segments[idx].scenery[0].z = -renderer.points[i].z - 10;
                segments[idx].scenery[0].y = renderer.points[i].y - 125;

                segments[idx].scenery[1].x = renderer.points[i].x - 70 * 2 - 50;
                segments[idx].scenery[1].z = renderer.points[i].z;
                segments[idx].scenery[1].y = renderer.points[i].y - 125;
            }
        }
    }

    /**
     * t picks one of eight themes; 8 picks a random theme, a random variant when the weather is on,
     * and a fresh random track seed.
     */
    public void setTheme(int t) {
        // The tables below are indexed by theme 0..7.
        int[] segmentCounts =
                new int[]{451, 500, 378, 444, 467, 444, 382, 497};
        int[] laps =
                new int[]{3, 3, 4, 3, 3, 4, 3, 3};
        int[][] bgColor =
                {
                        {0, 168, 255},
                        {0, 168, 255},
                        {0, 168, 255},
                        {0, 168, 255},
                        {0, 168, 255},
                        {0, 168, 255},
                        {0, 168, 255},
                        {0, 168, 255}
                };
        int[][] fogColors =
                {
                        {160, 160, 160},
                        {200, 200, 200},
                        {180, 180, 220},
                        {210, 150, 150},
                        {160, 160, 160},
                        {140, 140, 160},
                        {150, 150, 150},
                        {140, 140, 160}
                };
        int[][] groundColors =
                {
                        {168, 151, 121},
                        {140, 235, 99},
                        {120, 210, 80},
                        {150, 175, 49},
                        {0, 155, 0},
                        {120, 210, 70},
                        {110, 220, 90},
                        {110, 220, 90}
                };
        int[][] lineColors =
                {
                        {255, 255, 255},
                        {255, 255, 255},
                        {255, 255, 0},
                        {255, 255, 255},
                        {200, 200, 200},
                        {255, 255, 0},
                        {255, 255, 255},
                        {255, 255, 255}
                };
        int[][] signColors =
                {
                        {0, 0, 200},
                        {255, 0, 0},
                        {0, 0, 200},
                        {255, 0, 0},
                        {255, 0, 0},
                        {255, 0, 0},
                        {0, 0, 0},
                        {0, 0, 210}
                };
        // Fixed seeds, so each built-in theme always produces the same road.
        long[] hash = new long[]{17, 121, 443, 47, 7987, 3689, 9745, 957};
        byte[] bandKind = new byte[]{3, 2, 2, 3, 2, 2, 2, 2};
        boolean randomTrack = false;
        theme = t;
        // Theme 8 picks a theme with an unseeded Random; the absolute value of nextInt() % 8 lies
        // in 0..7.
        if (t == 8) {
            randomTrack = true;
            random = new Random();
            t = Math.abs(random.nextInt() % 8);
        }
        GameCanvas.trackLayers[0] = GameCanvas.loadImage("/back" + backIndex[t]);
        GameCanvas.trackLayers[1] = GameCanvas.loadImage("/fore" + foreIndex[t]);
        name = Texts.trackNames[t];
        if (randomTrack) {
            name = Texts.trackNames[8];
        }
        variant = 0;
        // gameMode 1 follows careerWeatherOn and other modes follow weatherOn. With weather off,
        // variant stays 0 and the colours are copied untinted.
        if (GameCanvas.gameMode == 1) {
            if (MotoMidlet.careerWeatherOn) {
                variant = variantTable[t];
            }
        } else if (MotoMidlet.weatherOn) {
            variant = variantTable[t];
        }
        // A random track with weather on gets any variant 0..4 instead of its theme's own.
        if (randomTrack && MotoMidlet.weatherOn) {
            variant = Math.abs(random.nextInt() % 5);
        }

        // Variants 1 and 4, the darkened tints, load the second backdrop image.
        if ((variant == 1 || variant == 4)) {
            GameCanvas.backdrop = GameCanvas.loadImage("/zimzum2");
        } else {
            GameCanvas.backdrop = GameCanvas.loadImage("/zimzum1");
        }

        // The tints write into this Track's existing arrays; the local bgColor table hides the
        // field, hence this.bgColor.
        applyVariantTint(fogColor, fogColors[t]);
        applyVariantTint(groundColor, groundColors[t]);
        applyVariantTint(lineColor, lineColors[t]);
        applyVariantTint(signColor, signColors[t]);
        applyVariantTint(this.bgColor, bgColor[t]);

        if (variant == 2) {
            sideVariant = 2;
        } else {
            sideVariant = 0;
        }

        // A random track picks a second theme index for segmentCount, laps and bandKind, so its
        // layout may come from a different theme than its images and colours.
        if (randomTrack) {
            t = Math.abs(random.nextInt() % 8);
        }
        segmentCount = segmentCounts[t];
        this.laps = laps[t];
        this.bandKind = bandKind[t];
        if (randomTrack) {
            // The int from nextInt() is widened to long to seed generateTrack.
            generateTrack(random.nextInt());
        } else {
            generateTrack(hash[t]);
        }
    }
}

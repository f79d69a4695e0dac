/*
 * Holds one road segment: world position, bend and hill amounts, a kind code, seven scenery
 * points, fourteen flag ints and a random seed.
 */
package unnamed;

import java.util.Random;

public class TrackSegment {
    public Point3 position;
    public int curve;
    public int hill;
    public int kind;      // segment type
    public Point3[] scenery;
    public int[] flags;
    public int clipX;
    public int seed;

    public TrackSegment() {
        position = new Point3();
        scenery = new Point3[7];
        for (int i = 0; i < scenery.length; i++) {
            scenery[i] = new Point3();
        }
        flags = new int[14];
        seed = new Random().nextInt();
    }

    /**
     * Takes z before y, as generateTrack passes height 55 and then distance.
     */
    public void setPosition(int x, int z, int y) {
        position.x = x;
        position.z = z;
        position.y = y;
    }
}

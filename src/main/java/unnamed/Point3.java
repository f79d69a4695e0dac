package unnamed;

/**
 * A point of the road's world: x sideways, y along the track, z the height. The constructor takes
 * them in TrackSegment.setPosition's order, so new Point3(0, 55, 50) stands at height 55, 50 along.
 */
public class Point3 {
    public int x, y, z;

    public Point3() {}

    /**
     * The arguments are x, z, y; swapping the last two turns height into distance.
     */
    public Point3(int x, int z, int y) {
        this.x = x;
        this.z = z;
        this.y = y;
    }
}

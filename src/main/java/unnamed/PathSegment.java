package unnamed;

/** One path element: type 3 holds only the start point, type 4 a start and an end. */
public final class PathSegment {
    public final int type;
    public final PathPoint[] points;

    public PathSegment(int type, PathPoint[] points) {
        this.type = type;
        this.points = points;
    }
}

// Stand-in for the maker's shared thunderheadeng library, which no registry serves; written from
// this project's callers and holding only what they use.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.search.ITest;

/**
 * Passes the points inside the sphere or on its surface.
 */
public class BoundingSphere implements ITest {
    private final Point3d d_centre;
    private final double d_radius;

    public BoundingSphere(Point3d centre, double radius) {
        d_centre = centre;
        d_radius = radius;
    }

    @Override
    public boolean test(Point3d pt) {
        return d_centre.distance(pt) <= d_radius;
    }
}

// Stand-in for the maker's shared thunderheadeng library, which no registry serves; written from
// this project's callers and holding only what they use.
package thunderheadeng.geometry.search;

import javax.vecmath.Point3d;

/**
 * What a spatial search tests each candidate's position with.
 */
public interface ITest {
    boolean test(Point3d pt);
}

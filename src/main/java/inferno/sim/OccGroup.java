/*
 * A numbered group of occupants. Simulator.load makes one object for each distinct group number.
 */
package inferno.sim;

import java.io.Serializable;

public class OccGroup implements Serializable {
    static final long serialVersionUID = 1L;

    private final int d_id;

    public OccGroup(int id) {
        d_id = id;
    }

    public int getID() {
        return d_id;
    }
}

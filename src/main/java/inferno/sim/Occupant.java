/*
 * An occupant's id, name and optional group, fixed when it is built. OccAgent pairs it with a
 * position and an exit, and reads the id and name from it.
 */
package inferno.sim;

import java.io.Serializable;

public class Occupant implements Serializable {
    static final long serialVersionUID = 1L;

    public final int id;
    public final String name;
    /**
     * Null when the occupant belongs to no group.
     */
    public final OccGroup occupantGroup;

    public Occupant(int id, String name, OccGroup occupantGroup) {
        this.id = id;
        this.name = name;
        this.occupantGroup = occupantGroup;
    }

    public int getId() {
        return id;
    }
}

package inferno.sim;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * An occupant moving in the model. Its move() is a plain stand-in for the real simulator's
 * movement, which is not rebuilt here: the agent walks straight toward its exit at its speed and
 * leaves the model on reaching it.
 */
public class OccAgent implements Serializable {
    static final long serialVersionUID = 1L;

    private final Occupant d_occ;
    private final Point3d d_pos;
    private final Point3d d_exit;
    private final double d_speed;
    private boolean d_active = true;

    public OccAgent(Occupant occ, Point3d pos, Point3d exit, double speed) {
        d_occ = occ;
        d_pos = pos;
        d_exit = exit;
        d_speed = speed;
    }

    public Point3d getPos() {
        return d_pos;
    }

    public Occupant getOcc() {
        return d_occ;
    }

    public int getId() {
        return d_occ.getId();
    }

    public String getName() {
        return d_occ.name;
    }

    public boolean isActive() {
        return d_active;
    }

    public void move(double dt) {
        final double step = d_speed * dt;
        final double dist = d_pos.distance(d_exit);
        if (dist <= step) {
            d_pos.set(d_exit);
            d_active = false;
        } else {
            d_pos.interpolate(d_exit, step / dist);
        }
    }
}

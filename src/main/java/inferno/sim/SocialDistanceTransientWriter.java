/*
 * Writes a per-timestep CSV snapshot in which each writeFrame call emits one row per active
 * occupant, giving its nearest neighbor and how many neighbors lie within 1, 2 and 3 m. Neighbors
 * come from a sphere query of the detection radius around the occupant, so the counts and the
 * nearest entry include only occupants that query returns. open must be called before writeHeader
 * or writeFrame, because the transient d_out is set only there.
 */
package inferno.sim;

import static inferno.sim.WriterIntl.intl;

import inferno.data2.OccLocator;
import inferno.io.SerializedOutputStream;
import inferno.sim.WriterIntl.ColHeader;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.BoundingSphere;
import thunderheadeng.util.Filters;
import thunderheadeng.util.Pair;

public class SocialDistanceTransientWriter implements Serializable, Closeable {
    static final long serialVersionUID = 1L;

    /**
     * writeHeader prints these titles in declaration order, which must match the order in which
     * writeFrame adds values to a row.
     */
    public static enum Header implements Supplier<ColHeader> {
        TIME(intl("Time (s)")),
        
        OCC_ID(intl("ID")),
        OCC_NAME(intl("Name")),
        OCC_GROUP_ID(intl("Group ID")),

        CLOSEST_ID(intl("Closest Occupant ID")),
        CLOSEST_NAME(intl("Closest Occupant Name")),
        CLOSEST_DIST(intl("Closest Occupant Distance (m)")),
        
        WITHIN_1M(intl("Occupants Within 1m (count)")),
        WITHIN_1M_ID(intl("Occupants Within 1m IDs")),
        WITHIN_2M(intl("Occupants Within 2m (count)")),
        WITHIN_2M_ID(intl("Occupants Within 2m IDs")),
        WITHIN_3M(intl("Occupants Within 3m (count)")),
        WITHIN_3M_ID(intl("Occupants Within 3m IDs"));
        
        public final ColHeader val;
        private Header(ColHeader val) {
            this.val = val;
        }
        
        @Override public String toString() { return val.toString(); }
        
        @Override public ColHeader get() {
            return val;
        }
    }
    
    private KB d_kb;
    private final double d_detectionRadius;

    private final SerializedOutputStream d_strmOut;
    private transient PrintStream d_out;

    public SocialDistanceTransientWriter(KB kb, double detectionRadius) {
        d_kb = kb;
        d_detectionRadius = detectionRadius;
        
        d_strmOut = new SerializedOutputStream(kb.getParams().out_sd_transient);
    }

    public void open(Param params) throws FileNotFoundException {
        d_out = Output.openTxtStream(d_strmOut);
    }
    @Override
    public void close() throws IOException {
        if (d_out != null) {
            Output.close(d_out);
        }
    }

    public void writeHeader() {
        String quotedJoined = Arrays.stream(Header.values())
                .map(h -> "\"" + h.get() + "\"")
                .collect(Collectors.joining(", "));
        d_out.println(quotedJoined);
        d_out.flush();
    }

    /**
     * Counts the agents in the list whose distance from root is at most maxDistance and joins
     * their occupant IDs with spaces. Because writeFrame passes a list already sorted by distance,
     * the IDs come out nearest first. An empty list gives 0 and an empty string.
     */
    private Pair<Integer, String> filterToDist(OccAgent root, List<OccAgent> agents, double maxDistance) {
        // Get all occupants within a certain distance
        List<OccAgent> withinDist = agents.stream()
                .filter(agent -> (root.getPos().distance(agent.getPos()) <= maxDistance))
                .collect(Collectors.toList());
        
        List<String> withinDistIds = withinDist.stream()
        .map(agent -> Integer.toString(agent.getOcc().getId()))
        .collect(Collectors.toList());
        String ids = String.join(" ", withinDistIds);
        return new Pair<>(withinDist.size(), ids);
    }
    
    /**
     * No state carries over between calls; t is written only as the first column.
     */
    public void writeFrame(double t) {
        for (final OccAgent agent : d_kb.getActiveAgents()) {
            List<String> values = new ArrayList<>();

            String nearestId = "";
            String nearestName = "";
            String nearestDist = "";

            final Point3d pos = agent.getPos();
            
            final Point3d pt = new Point3d(pos.x, pos.y, pos.z);
            final List<OccAgent> nearOccs = d_kb.findOccs(
                    new BoundingSphere(pt, d_detectionRadius),
                    OccLocator.exclude(agent, Filters.<OccAgent>acceptAll()),
                    true);

            // Sorting by squared distance gives the same order as true distance without taking
            // square roots, so index 0 is the nearest neighbor.
            Collections.sort(nearOccs, (OccAgent o1, OccAgent o2) -> Double.compare(
                    pos.distanceSquared(o1.getPos()),
                    pos.distanceSquared(o2.getPos())));

            // With no neighbors, the closest-occupant ID, name and distance stay empty quoted
            // fields.
            if (!nearOccs.isEmpty()) {
                final OccAgent nearest = nearOccs.get(0);
                
                nearestDist = String.format(Locale.ENGLISH, "%8.2f", pos.distance(nearest.getPos()));
                nearestId = "" + nearest.getOcc().id;
                nearestName = nearest.getOcc().name;
            }
            
            String groupId = "";
            if (agent.getOcc().occupantGroup != null) {
                OccGroup og = agent.getOcc().occupantGroup;
                groupId = Integer.toString(og.getID());
            }

            // For example, t = 12.5 is written as "    12.50": width nine, two decimals.
            values.add(String.format(Locale.ENGLISH, "%9.2f", t));
            values.add(String.format(Locale.ENGLISH, "\"%5s\"", agent.getOcc().id));
            values.add(String.format(Locale.ENGLISH, "\"%8s\"", agent.getOcc().name));
            values.add(String.format(Locale.ENGLISH, "\"%5s\"", groupId));

            values.add(String.format(Locale.ENGLISH, "\"%5s\"", nearestId));
            values.add(String.format(Locale.ENGLISH, "\"%8s\"", nearestName));
            values.add(String.format(Locale.ENGLISH, "\"%8s\"", nearestDist));
            
            // Each threshold is inclusive, so a neighbor at exactly 2.0 m counts in the 2 m and 3
            // m columns but not in the 1 m column.
            Pair<Integer, String> m1 = filterToDist(agent, nearOccs, 1.0);
            values.add(String.format(Locale.ENGLISH, "%8s", m1.v1));
            values.add(String.format(Locale.ENGLISH, "\"%9s\"", m1.v2));
            Pair<Integer, String> m2 = filterToDist(agent, nearOccs, 2.0);
            values.add(String.format(Locale.ENGLISH, "%8s", m2.v1));
            values.add(String.format(Locale.ENGLISH, "\"%9s\"", m2.v2));
            Pair<Integer, String> m3 = filterToDist(agent, nearOccs, 3.0);
            values.add(String.format(Locale.ENGLISH, "%8s", m3.v1));
            values.add(String.format(Locale.ENGLISH, "\"%9s\"", m3.v2));
            
            String rowStr = String.join(", ", values);
            d_out.println(rowStr);
            // Flushing inside the loop pushes out each row as soon as it is built, rather than
            // once per frame.
            d_out.flush();
        }
    }
}

/*
 * Accumulates, for each active occupant, the total simulated time every other occupant spends
 * within the detection radius, and writes one CSV summary row per tracked occupant. update(dt) is
 * called repeatedly during the run and adds dt to per-pair running totals in d_data. writeOuptut
 * later reads those totals to find the longest contact and to count contacts of at least 10 s and
 * 60 s. open must run before writeHeader or writeOuptut, because d_out is set only there and,
 * being transient, is null again after deserialization.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.BoundingSphere;
import thunderheadeng.util.Filters;
import thunderheadeng.util.Pair;

public class SocialDistanceAccumulatedWriter implements Serializable, Closeable {
    static final long serialVersionUID = 1L;

    /**
     * writeHeader emits these titles in declaration order, so that order must match the order in
     * which writeOuptut adds values to a row.
     */
    public static enum Header implements Supplier<ColHeader> {
        ID(intl("ID")),
        NAME(intl("Name")),
        GROUP_ID(intl("Group ID")),
        SD(intl("SD (m)")),
        
        LONGEST_ID(intl("Longest Occupant ID")),
        LONGEST_Name(intl("Longest Occupant Name")),
        LONGEST_TIME(intl("Longest Occupant Time (s)")),
        
        OVER_10(intl("Occupants > 10s (count)")),
        OVER_10_ID(intl("Occupants > 10s IDs")),
        OVER_60(intl("Occupants > 60s (count)")),
        OVER_60_ID(intl("Occupants > 60s IDs"));
        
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

    /**
     * An occupant that was active but never near anyone still gets an empty inner map.
     */
    private final Map<OccAgent, Map<OccAgent, Double>> d_data;  // < agent, < agent, time > >

    private final SerializedOutputStream d_strmOut;
    private transient PrintStream d_out;

    public SocialDistanceAccumulatedWriter(KB kb, double detectionRadius) {
        d_kb = kb;
        d_detectionRadius = detectionRadius;

        d_data = new HashMap<>();
        
        // Only the serializable stream wrapper is stored here; the printable stream is rebuilt
        // from it in open.
        d_strmOut = new SerializedOutputStream(kb.getParams().out_sd_accumulated);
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
     * Returns the number of neighbors whose total is at least minTime, together with their
     * occupant IDs joined by single spaces. An empty map, or one where every total is shorter,
     * yields 0 and an empty string. The IDs follow HashMap iteration order, so they are not
     * sorted.
     */
    private Pair<Integer, String> filterToTime(Map<OccAgent, Double> agentSdMap, double minTime) {
        Map<OccAgent, Double> overTime;
        List<String> overTimeIds;

        // Get all occupants in contact for at least minTime
        overTime = agentSdMap.entrySet().stream()
                .filter(entry -> entry.getValue() >= minTime)
                .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));
        overTimeIds = overTime.keySet().stream()
                .map(agent -> Integer.toString(agent.getOcc().getId()))
                .collect(Collectors.toList());
        
        String ids = String.join(" ", overTimeIds);
        return new Pair<>(overTime.size(), ids);
    }
    
    /**
     * Rows are sorted by agent ID so the file order does not depend on HashMap iteration.
     */
    public void writeOuptut() {
        final List<OccAgent> sortedAgents = new ArrayList<>(d_data.keySet());
        Collections.sort(sortedAgents, (k1, k2) -> Integer.compare(k1.getId(), k2.getId()));
        for (final OccAgent agent : sortedAgents) {
            List<String> values = new ArrayList<>();
            
            String groupId = "";
            if (agent.getOcc().occupantGroup != null) {
                OccGroup og = agent.getOcc().occupantGroup;
                groupId = Integer.toString(og.getID());
            }

            // %8s left-pads to width eight, so ID 7 becomes a quoted field with seven spaces
            // before the 7.
            values.add(String.format(Locale.ENGLISH, "\"%8s\"", agent.getOcc().getId()));
            values.add(String.format(Locale.ENGLISH, "\"%8s\"", agent.getOcc().name));
            values.add(String.format(Locale.ENGLISH, "\"%8s\"", groupId));

            // The same radius is repeated on every row; for example, 1.5 becomes "     1.50" at
            // width nine.
            values.add(String.format(Locale.ENGLISH, "%9.2f", d_detectionRadius));
            
            final Map<OccAgent, Double> agentSdMap = d_data.get(agent);
            String longestId = "";
            String longestName = "";
            String longestTime = "";
            int countOver10 = 0;
            String csvOver10 = "";
            int countOver60 = 0;
            String csvOver60 = "";
            
            // Occupants with no recorded contacts keep the empty defaults and zero counts.
            if (agentSdMap != null && !agentSdMap.isEmpty()) {
                final List<OccAgent> contacts = new ArrayList<>(agentSdMap.keySet());
                // Negating the comparison sorts by descending time, so index 0 holds the neighbor
                // with the largest total. Ties keep their HashMap order, since the list sort is
                // stable.
                Collections.sort(contacts, (OccAgent o1, OccAgent o2) -> -Double.compare(agentSdMap.get(o1), agentSdMap.get(o2)));

                // Get agent in longest contact
                final OccAgent longest = contacts.get(0);
                longestId = "" + longest.getId();
                longestName = longest.getName();
                longestTime = String.format(Locale.ENGLISH, "%9.2f", agentSdMap.get(longest));

                // Get occupants in contact >= 10 sec
                Pair<Integer, String> over10 = filterToTime(agentSdMap, 10.0);
                countOver10 = over10.v1;
                csvOver10 = over10.v2;
                
                // Get occupants in contact >= 60 sec
                Pair<Integer, String> over60 = filterToTime(agentSdMap, 60.0);
                countOver60 = over60.v1;
                csvOver60 = over60.v2;
            }

            values.add(String.format(Locale.ENGLISH, "\"%5s\"", longestId));
            values.add(String.format(Locale.ENGLISH, "\"%10s\"", longestName));
            values.add(String.format(Locale.ENGLISH, "%10s", longestTime));
            
            values.add(String.format(Locale.ENGLISH, "%10s", countOver10));
            values.add(String.format(Locale.ENGLISH, "\"%10s\"", csvOver10));
            values.add(String.format(Locale.ENGLISH, "%10s", countOver60));
            values.add(String.format(Locale.ENGLISH, "\"%10s\"", csvOver60));
           
            String rowStr = String.join(", ", values);
            d_out.println(rowStr);
        }

        d_out.flush();        
    }

    /**
     * For every active agent, finds the others within the detection radius and adds dt to each
     * pair's total. When both members of a pair are active, each side accrues time, so every such
     * contact appears in two maps.
     */
    public void update(double dt) {
        for (final OccAgent agent : d_kb.getActiveAgents()) {
            final Point3d pos = agent.getPos();
            final Point3d pt = new Point3d(pos.x, pos.y, pos.z);
            
            final List<OccAgent> nearOccsRough = d_kb.findOccs(
                    new BoundingSphere(pt, d_detectionRadius),
                    OccLocator.exclude(agent, Filters.<OccAgent>acceptAll()),
                    true);
            // The sphere query result is checked again against the exact Euclidean distance,
            // keeping only occupants at or inside the radius.
            final List<OccAgent> nearOccsExact = nearOccsRough.stream()
                    .filter(other -> (pos.distance(other.getPos()) <= d_detectionRadius))
                    .collect(Collectors.toList());
            
            // Creating the entry before the neighbor loop is what makes isolated occupants appear
            // in the output.
            if (!d_data.containsKey(agent)) {
                d_data.put(agent, new HashMap<>());
            }
            final Map<OccAgent, Double> agentSdMap = d_data.get(agent);
            for (final OccAgent other : nearOccsExact) {
                // Add-up contact time
                if (!agentSdMap.containsKey(other)) {
                    agentSdMap.put(other, 0.0);
                }
                // For example, three steps of dt 0.25 in range leave 0.75 s for that neighbor.
                agentSdMap.put(other, agentSdMap.get(other) + dt);
            }
        }
    }
}

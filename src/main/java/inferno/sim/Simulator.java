/*
 * Reads an occupants file into a KB, then steps every active agent by one time step at a time
 * until none is left. Before each move it writes a transient frame and updates the accumulated
 * totals. Both writers are opened and given their headers before the loop and closed after it; the
 * accumulated report is written once the loop ends. The output files sit beside the input and are
 * named after it.
 */
package inferno.sim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import thunderheadeng.io.FilenameManager;

/**
 * The simulator's start: runs an occupants file, one step at a time until every occupant has left,
 * and writes both social-distance reports beside it.
 */
public class Simulator {
    public static void main(String[] args) {
        final double dt = parseArg(args, 1);
        final double radius = parseArg(args, 2);
        // parseArg gives NaN for a missing or malformed argument, and the negated comparisons
        // reject NaN as well as a zero or negative step. Exit status 2 means a usage error; status
        // 1 means a read or write failure.
        if (args.length != 3 || !(dt > 0) || !(radius >= 0)) {
            System.err.println("usage: inferno.sim.Simulator <occupants file> <time step, s> <detection radius, m>");
            System.exit(2);
        }
        try {
            final Param params = run(new File(args[0]), dt, radius);
            System.out.println("wrote " + params.out_sd_accumulated + " and " + params.out_sd_transient);
        } catch (IOException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    private static double parseArg(String[] args, int i) {
        try {
            return Double.parseDouble(args[i]);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    public static Param run(File input, double dt, double radius) throws IOException {
        final Param params = new Param();
        final File dir = input.getAbsoluteFile().getParentFile();
        // For occ.txt this gives occ_sd_accumulated.csv and occ_sd_transient.csv; only the last
        // extension is dropped.
        final String name = FilenameManager.splitFilename(input.getName())[0];
        params.out_sd_accumulated = new File(dir, name + "_sd_accumulated.csv");
        params.out_sd_transient = new File(dir, name + "_sd_transient.csv");

        final KB kb = load(input, params);
        final SocialDistanceAccumulatedWriter accumulated = new SocialDistanceAccumulatedWriter(kb, radius);
        final SocialDistanceTransientWriter transientWriter = new SocialDistanceTransientWriter(kb, radius);
        // Both writers are closed when the block ends, even when a step throws.
        try (accumulated; transientWriter) {
            accumulated.open(params);
            transientWriter.open(params);
            accumulated.writeHeader();
            transientWriter.writeHeader();
            // t is the time of the frame about to be written; with no occupants the loop never
            // runs.
            for (double t = 0; !kb.getActiveAgents().isEmpty(); t += dt) {
                step(kb, accumulated, transientWriter, t, dt);
            }
            accumulated.writeOuptut();
        }
        return params;
    }

    static void step(KB kb, SocialDistanceAccumulatedWriter accumulated, SocialDistanceTransientWriter transientWriter,
            double t, double dt) {
        // The frame is written before the agents move, so the frame for t shows positions at t,
        // starting at t = 0.
        transientWriter.writeFrame(t);
        accumulated.update(dt);
        // getActiveAgents builds a new list, so agents that reach their exit during this loop
        // don't disturb it.
        for (final OccAgent agent : kb.getActiveAgents()) {
            agent.move(dt);
        }
    }

    /**
     * One occupant a line: id name group x y z exitX exitY exitZ speed, with '-' for no group.
     * Blank lines and lines starting with '#' are skipped.
     */
    public static KB load(File input, Param params) throws IOException {
        final List<OccAgent> agents = new ArrayList<>();
        final Map<Integer, OccGroup> groups = new HashMap<>();
        final List<String> lines = Files.readAllLines(input.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            final String line = lines.get(i).trim();
            // Skipped lines still count toward i, so error messages give the line's real number in
            // the file.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                final String[] f = line.split("\\s+");
                if (f.length != 10) {
                    throw new IllegalArgumentException("expected 10 fields, found " + f.length);
                }
                // computeIfAbsent gives every occupant with the same group number one shared
                // OccGroup.
                final OccGroup group = f[2].equals("-") ? null : groups.computeIfAbsent(Integer.parseInt(f[2]), OccGroup::new);
                final double speed = Double.parseDouble(f[9]);
                // The negated test rejects NaN too.
                if (!(speed > 0)) {
                    throw new IllegalArgumentException("speed must be positive");
                }
                agents.add(new OccAgent(new Occupant(Integer.parseInt(f[0]), f[1], group),
                        point(f, 3), point(f, 6), speed));
            } catch (IllegalArgumentException e) {
                // NumberFormatException is an IllegalArgumentException, so unparsable numbers end
                // here too, reported with the file and 1-based line.
                throw new IOException(String.format("%s, line %d: %s", input, i + 1, e.getMessage()));
            }
        }
        return new KB(params, agents);
    }

    private static Point3d point(String[] f, int i) {
        return new Point3d(Double.parseDouble(f[i]), Double.parseDouble(f[i + 1]), Double.parseDouble(f[i + 2]));
    }
}

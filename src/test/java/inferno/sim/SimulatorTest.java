/*
 * Runs the simulator end to end on a small occupants file written to a temporary folder and checks
 * both CSV reports field by field. It also checks that writers serialized mid-run together with
 * their KB carry on the same files, and that a bad input line stops the run with its line number.
 */
package inferno.sim;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulatorTest {
    // Ann and Bob walk 0.5 m apart for 20 steps of 0.5 s. Dee and Eve stand 1.5 m and 2.5 m from
    // Ann for the first step only. Cid is alone.
    private static final String OCCUPANTS = String.join("\n",
            "# id name group x y z exitX exitY exitZ speed",
            "1 Ann 7 0 0 0 10 0 0 1",
            "2 Bob 7 0.5 0 0 10.5 0 0 1",
            "",
            "3 Cid - 0 50 0 0 51 0 1",
            "4 Dee - 0 1.5 0 0 1.6 0 1",
            "5 Eve - 0 -2.5 0 0 -2.6 0 1");

    @TempDir
    File d_dir;

    /**
     * Each call overwrites occ.txt in the temp folder, so the reports are named
     * occ_sd_accumulated.csv and occ_sd_transient.csv.
     */
    private File occupants(String text) throws IOException {
        final File file = new File(d_dir, "occ.txt");
        Files.writeString(file.toPath(), text);
        return file;
    }

    /** Each CSV line's fields, without their padding and quotes. */
    private static List<String[]> rows(File csv) throws IOException {
        // Splits on comma-space, then trims and drops quotes, so padded or quoted fields compare
        // as plain text.
        return Files.readAllLines(csv.toPath()).stream()
                .map(line -> Arrays.stream(line.split(", ")).map(f -> f.trim().replace("\"", "").trim()).toArray(String[]::new))
                .collect(Collectors.toList());
    }

    @Test
    void accumulatedReport() throws IOException {
        final Param params = Simulator.run(occupants(OCCUPANTS), 0.5, 3.0);
        assertEquals(new File(d_dir, "occ_sd_accumulated.csv"), params.out_sd_accumulated);
        final List<String[]> rows = rows(params.out_sd_accumulated);
        // One header row plus one row per occupant in file order, so row 3 is Cid.
        assertEquals(6, rows.size());
        assertEquals("Occupants > 10s (count)", rows.get(0)[7]);
        // Ann needs 20 steps to cover 10 m at 1 m/s, and Bob stays 0.5 m from her throughout, so
        // her time with him is 20 × 0.5 s = 10.00 s.
        assertEquals("Occupants > 60s IDs", rows.get(0)[10]);
        // 10 s with Bob reaches the inclusive threshold; Dee's and Eve's 0.5 s don't.
        assertArrayEquals(new String[] { "1", "Ann", "7", "3.00", "2", "Bob", "10.00", "1", "2", "0", "" }, rows.get(1));
        // No contact: blank longest fields and zero counts.
        assertArrayEquals(new String[] { "3", "Cid", "", "3.00", "", "", "", "0", "", "0", "" }, rows.get(3));
    }

    @Test
    void transientReport() throws IOException {
        final Param params = Simulator.run(occupants(OCCUPANTS), 0.5, 3.0);
        assertEquals(new File(d_dir, "occ_sd_transient.csv"), params.out_sd_transient);
        final List<String[]> rows = rows(params.out_sd_transient);
        // Ann's first-frame row holds t, her id, name and group, then Bob as the closest at 0.50
        // m, then three counts, each with its IDs. The counts 1, 2, 3 take in Bob at 0.5 m, Dee at
        // 1.5 m and Eve at 2.5 m.
        assertEquals("Closest Occupant ID", rows.get(0)[4]);
        // The bands are cumulative, nearest first.
        assertArrayEquals(new String[] { "0.00", "1", "Ann", "7", "2", "Bob", "0.50", "1", "2", "2", "2 4", "3", "2 4 5" }, rows.get(1));
        // A lone occupant: blank nearest fields and zero counts.
        assertArrayEquals(new String[] { "0.00", "3", "Cid", "", "", "", "", "0", "", "0", "", "0", "" }, rows.get(3));
        // 5 rows in the first frame, 3 in the second, then Ann and Bob alone until t = 9.5 s.
        assertEquals(1 + 5 + 3 + 2 * 18, rows.size());
        // Dee and Eve are 0.1 m from their exits and leave in the first step; Cid is 1 m away and
        // leaves in the second. The step at t = 9.5 s brings Ann to her exit, so 9.50 is the last
        // frame.
        assertEquals("9.50", rows.get(rows.size() - 1)[0]);
    }

    @Test
    void writersGoOnAfterDeserialization() throws Exception {
        // The output paths are set by hand, since load only stores the Param it is given.
        final Param params = new Param();
        params.out_sd_accumulated = new File(d_dir, "acc.csv");
        params.out_sd_transient = new File(d_dir, "tr.csv");
        KB kb = Simulator.load(occupants(OCCUPANTS), params);
        SocialDistanceAccumulatedWriter accumulated = new SocialDistanceAccumulatedWriter(kb, 3.0);
        SocialDistanceTransientWriter transientWriter = new SocialDistanceTransientWriter(kb, 3.0);
        accumulated.open(params);
        transientWriter.open(params);
        accumulated.writeHeader();
        transientWriter.writeHeader();
        // Ten steps cover t = 0 to 4.5 s, half of Ann's walk.
        for (int i = 0; i < 10; i++) {
            Simulator.step(kb, accumulated, transientWriter, i * 0.5, 0.5);
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // All three objects go into one stream, so after reading, the restored writers and KB
        // still share the same agent objects.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Object[] { kb, accumulated, transientWriter });
        }
        // Closing the first writers ends their part of each file before the restored copies open
        // it again.
        accumulated.close();
        transientWriter.close();

        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            final Object[] read = (Object[]) in.readObject();
            kb = (KB) read[0];
            accumulated = (SocialDistanceAccumulatedWriter) read[1];
            transientWriter = (SocialDistanceTransientWriter) read[2];
        }
        // No header is written again: the restored writers are expected to carry on the same
        // files.
        accumulated.open(params);
        transientWriter.open(params);
        // t is computed from i rather than summed, so it resumes at exactly 5.0 s.
        for (int i = 10; !kb.getActiveAgents().isEmpty(); i++) {
            Simulator.step(kb, accumulated, transientWriter, i * 0.5, 0.5);
        }
        accumulated.writeOuptut();
        accumulated.close();
        transientWriter.close();

        final List<String[]> accRows = rows(params.out_sd_accumulated);
        assertEquals("ID", accRows.get(0)[0]);
        // Ann's 10.00 s with Bob spans both halves of the run, so the contact time carried over.
        assertEquals("10.00", accRows.get(1)[6]);
        final List<String[]> trRows = rows(params.out_sd_transient);
        // The row count and the first and last times match an uninterrupted run: one header, with
        // no gap or repeated frame.
        assertEquals(1 + 5 + 3 + 2 * 18, trRows.size());
        assertEquals("0.00", trRows.get(1)[0]);
        assertEquals("9.50", trRows.get(trRows.size() - 1)[0]);
    }

    @Test
    void badLineStopsTheRun() throws IOException {
        final File input = occupants("1 Ann - 0 0 0 1 0 0 1\n2 Bob - 0 0 0 1 0 0 fast");
        IOException e = assertThrows(IOException.class, () -> Simulator.run(input, 0.5, 3.0));
        assertTrue(e.getMessage().startsWith(input + ", line 2: "), e.getMessage());

        occupants("# comment\n\n1 Ann - 0 0 0 1 0 0 0");
        e = assertThrows(IOException.class, () -> Simulator.run(input, 0.5, 3.0));
        assertEquals(input + ", line 3: speed must be positive", e.getMessage());
    }
}

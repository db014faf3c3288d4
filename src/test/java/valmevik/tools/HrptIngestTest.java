/*
 * Runs the hrptingest tool's main end to end. It checks the usage and argument errors, then
 * ingests a 1A5 CHRPT file and a Quorum NOAA HRPT file, both built from TestData frames, into HDF
 * files. The results are read back with the external hdp dumpsds command, which must be on the
 * path. They are checked against the log text and against calibrated and located values. Each test
 * writes only into its own temporary folder.
 */
package valmevik.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valmevik.TestData;

public class HrptIngestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs hrptingest and returns what it printed. */
    private static String run(String... args) throws Exception {
        return TestData.run(hrptingest::main, args);
    }

    private static void assertFails(String message, String... args) throws Exception {
        // fail throws an AssertionError, which is not an Exception, so a run that succeeds is
        // reported instead of being caught below. Any exception that is caught must carry the
        // expected text.
        try {
            run(args);
            fail("no error for " + String.join(" ", args));
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    /** Runs Debian's hdp on the file and returns its output. */
    private static String hdp(String... args) throws Exception {
        String[] cmd = new String[args.length + 2];
        cmd[0] = "hdp";
        cmd[1] = "dumpsds";
        System.arraycopy(args, 0, cmd, 2, args.length);
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The \A delimiter makes the whole output one token, and with no output the method returns
        // an empty string. It reads until the process closes its output and does not check the
        // exit status.
        try (Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** Reads a variable's values back from the HDF file, row by row. */
    private static double[] values(File hdf, String name) throws Exception {
        // -d dumps the data alone. Splitting on whitespace yields one flat array, so sample s of
        // row r sits at r * 2048 + s.
        String[] words = hdp("-d", "-n", name, hdf.getPath()).trim().split("\\s+");
        double[] values = new double[words.length];
        for (int i = 0; i < words.length; i++) {
            values[i] = Double.parseDouble(words[i]);
        }
        return values;
    }

    @Test
    public void usageVersionAndArgumentErrors() throws Exception {
        assertTrue(run("-h").contains("Usage: hrptingest [OPTIONS] input output"));
        assertTrue(run("-V").startsWith("[hrpt 2.0] hrptingest"));
        String input = tmp.newFile().getPath();
        // Only one positional argument is given, where both input and output are required.
        assertFails("At least 2 arguments required", input);
        assertFails("does not exist", tmp.getRoot() + "/none", "out.hdf");
        assertFails("Invalid input format specification", "-i", "nosuch", input, "out.hdf");
        // A fixed seed makes the random bytes the same on every run, so the detection outcome is
        // reproducible.
        byte[] noise = new byte[500000];
        new java.util.Random(1).nextBytes(noise);
        java.nio.file.Files.write(new File(input).toPath(), noise);
        assertFails("Cannot determine input file format", input, "out.hdf");
    }

    @Test
    public void ingestsChrptTrimmedToValidFrames() throws Exception {
        int ms0 = 20 * 3600000;
        List<short[]> frames = TestData.chrptFrames(60, ms0);
        // Breaking the syncs of the first two and last two of the 60 frames leaves frames 2 to 57,
        // 56 lines, as the valid run. -m 3 asks for at least 3 valid lines.
        for (int frame : new int[] { 0, 1, 58, 59 }) {
            frames.get(frame)[0] = 0;
        }
        File input = TestData.writeFile(tmp.newFile(),
            TestData.cma1a5Header(44360, 1, 9, ms0, 214), frames, 22180, 0, true);
        File hdf = new File(tmp.getRoot(), "chrpt.hdf");
        String log = run("-i", "1a5-chrpt", "-m", "3", "-o", "Test station", input.getPath(),
            hdf.getPath());
        assertTrue(log, log.contains("Detected spacecraft FY-1D launched 2002/05/15"));
        assertTrue(log, log.contains("Decoding data from frames 2 through 57"));
        String header = hdp("-h", hdf.getPath());
        // The trailing space in "Value = 56 " keeps it from matching 560 or 5600.
        for (String text : new String[] { "Value = Test station", "Name = rows", "Value = 56 ",
                "mvisr_ch10", "latitude", "rel_azimuth", "Value = celsius" }) {
            assertTrue(text, header.contains(text));
        }

        // 300 counts at the nominal gain is 26 %; the thermal counts lie between target and space.
        double[] ch1 = values(hdf, "mvisr_ch1");
        double[] ch4 = values(hdf, "mvisr_ch4");
        // 56 rows of 2048 samples.
        assertEquals(56 * 2048, ch4.length);
        // Stored values are percent times 100, so 26 % is stored as 2600.
        assertEquals(2600, ch1[0], 0);
        // Sample 5000 is row 2, sample 904. Its temperature must lie between -20 C and the 23.85 C
        // that the nominal PRT readings give the blackbody.
        assertTrue(ch4[5000] / 100 > -20 && ch4[5000] / 100 < 23.85);

        // The nadir moves about 0.06 degrees a second along the orbit, and is seen straight down.
        double[] lat = values(hdf, "latitude");
        // Compares the middle sample of the last row, row 55, with that of row 0.
        double moved = Math.abs(lat[55 * 2048 + 1023] - lat[1023]);
        assertTrue("moved " + moved, moved > 0.4 && moved < 0.7);
        // The middle sample of row 0 must have a stored satellite zenith below 10.
        assertTrue(values(hdf, "sat_zenith")[1023] < 10);

        // A valid run that reaches the end of the file is found.
        frames.get(58)[0] = frames.get(59)[0] = frames.get(2)[0];
        TestData.writeFile(input, TestData.cma1a5Header(44360, 1, 9, ms0, 214), frames, 22180, 0,
            true);
        // Asking for 58 lines succeeds and asking for 59 fails, because frames 0 and 1 stay
        // broken.
        log = run("-i", "1a5-chrpt", "-m", "58", input.getPath(), hdf.getPath());
        assertTrue(log, log.contains("Decoding data from frames 2 through 59"));
        assertFails("Cannot locate minimum specified valid lines",
            "-i", "1a5-chrpt", "-m", "59", input.getPath(), hdf.getPath());
    }

    @Test
    public void ingestsNoaaHrptFromQuorumFile() throws Exception {
        // 5400000 ms of day is 01:30:00, yet the log below prints the data start as 01:29:59.999.
        int ms0 = 5400000;
        List<short[]> frames = TestData.hrptFrames(60, 13, 215, ms0, false);
        File input = TestData.writeFile(tmp.newFile(),
            TestData.quorumHeader("2009-08-03T01:30:00.000Z", TestData.NOAA18_LINE1,
                TestData.NOAA18_LINE2), frames, 11090, 0, true);
        File hdf = new File(tmp.getRoot(), "hrpt.hdf");
        // Without -i the format is detected automatically, and the log must name the Quorum
        // reader.
        String log = run(input.getPath(), hdf.getPath());
        assertTrue(log, log.contains("Opened Quorum QTrack HRPT"));
        assertTrue(log, log.contains("Detected spacecraft NOAA-18 launched 2005/05/20"));
        assertTrue(log, log.contains("Data starts at 2009/08/03 JD 215 01:29:59.999 UTC"));
        // NOAA-18 channel 1 low gain: 0.054 * 300 - 2.13 = 14.07 %.
        assertEquals(1407, values(hdf, "avhrr_ch1")[100], 0);
        // Thermal values are also stored times 100.
        double ch4 = values(hdf, "avhrr_ch4")[100] / 100;
        assertTrue("ch4 " + ch4, ch4 > -20 && ch4 < 25);
        // Unlike the CHRPT file, all 60 frames are kept here, each giving a row of 2048.
        assertEquals(60 * 2048, values(hdf, "latitude").length);
    }
}

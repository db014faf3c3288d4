/*
 * Checks how telemetry file formats are detected. The same synthetic frames are written in each
 * supported file layout, and every reader class is tried on every file through its String
 * constructor. TelemetryStreamFactory must then pick the one reader that accepts each file.
 * Further tests cover the CHRPT day count at midnight, the stream report printed by the factory's
 * main, and the frame dump printed by AbstractTelemetryStream's main. The last two use a raw pass
 * with broken syncs built by rawPass.
 */
package valmevik.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valmevik.TestData;

public class StreamFormatTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The final flag is false for files named raw and seaspace and true for every other name, so
     * the file name alone decides it.
     */
    private File write(String name, byte[] header, List<short[]> frames, int words, int pad) throws Exception {
        return TestData.writeFile(folder.newFile(name), header, frames, words, pad, !name.equals("raw") &&
            !name.equals("seaspace"));
    }

    @Test
    public void eachReaderAcceptsOnlyItsOwnFormat() throws Exception {
        // 24 HRPT frames, so that a CHRPT reader also sees at least 10 frames and checks them.
        List<short[]> hrpt = TestData.hrptFrames(24, 13, 215, 3600000, true);
        List<short[]> chrpt = TestData.chrptFrames(12, 3600000);
        byte[] none = new byte[0];
        byte[] quorum = TestData.quorumHeader("2009-08-03T01:00:00.000Z", TestData.NOAA18_LINE1,
            TestData.NOAA18_LINE2);
        // The files are listed in the same order as the readers below, so file f is meant for
        // reader f. The seaspace variants use a pad of 348, and the 1A5 HRPT file uses 10990 words
        // per frame instead of 11090.
        File[] files = { write("raw", none, hrpt, 11090, 0), write("seaspace", none, hrpt, 11090, 348),
            write("seaspace-swap", none, hrpt, 11090, 348), write("global", none, hrpt, 11090, 0),
            write("quorum", quorum, hrpt, 11090, 0), write("quorum-chrpt", quorum, chrpt, 22180, 0),
            write("1a5", TestData.cma1a5Header(21980, 13, 9, 3600000, 215), hrpt, 10990, 0),
            write("1a5-chrpt", TestData.cma1a5Header(44360, 1, 9, 3600000, 215), chrpt, 22180, 0) };
        Class<?>[] readers = { RawHRPTStream.class, TeraScanHRPTStream.class, TeraScanSwapHRPTStream.class,
            GlobalHRPTStream.class, QuorumHRPTStream.class, QuorumCHRPTStream.class, CMA1A5HRPTStream.class,
            CMA1A5CHRPTStream.class };
        for (int f = 0; f < files.length; f++) {
            String name = files[f].getPath();
            for (int r = 0; r < readers.length; r++) {
                boolean accepted = true;
                try {
                    // A constructor that rejects the file throws, and reflection wraps that in
                    // InvocationTargetException. Any other reflection failure propagates and fails
                    // the test.
                    readers[r].getConstructor(String.class).newInstance(name);
                } catch (InvocationTargetException e) {
                    accepted = false;
                }
                // Only the diagonal pair f == r may accept, so each reader must refuse the seven
                // other layouts.
                assertEquals(files[f].getName() + " as " + readers[r].getSimpleName(), f == r, accepted);
            }
            // The factory must choose the same class that the direct tries singled out.
            assertEquals(readers[f], TelemetryStreamFactory.create(name).getClass());
        }
        // In 10 frames a reader of 22528-byte frames sees 9 and accepts them unchecked: the listed
        // order of the classes decides.
        assertEquals(QuorumHRPTStream.class, TelemetryStreamFactory.create(
            write("quorum10", quorum, hrpt.subList(0, 10), 11090, 0).getPath()).getClass());
        assertEquals(GlobalHRPTStream.class, TelemetryStreamFactory.create(
            write("global10", none, hrpt.subList(0, 10), 11090, 0).getPath()).getClass());
    }

    @Test
    public void chrptDayCountsFromMidnightAsTheNextDay() throws Exception {
        // The header and the first frame are both at 23:59:59 of day 214 (86399000 ms of day), so
        // later frames cross midnight.
        File file = write("rollover", TestData.quorumHeader("2009-08-02T23:59:59.000Z", TestData.FY1D_LINE1,
            TestData.FY1D_LINE2), TestData.chrptFrames(12, 86399000), 22180, 0);
        QuorumCHRPTStream stream = new QuorumCHRPTStream(file.getPath());
        // Frame 5 still counts as day 214 and frame 6 as day 215, so the day changes where the
        // frame times pass midnight.
        assertEquals(214, stream.getDayCount(5));
        assertEquals(215, stream.getDayCount(6));
    }

    /** 60 NOAA-18 frames from 2009 day 215 01:00:00.5 in a raw file, frames 40 to 50 without sync. */
    private File rawPass(List<short[]> frames) throws Exception {
        // Zeroing word 0 of frames 40 to 50 inclusive breaks eleven syncs. The report lists them
        // ten to a line, which is why 50 appears on a line of its own.
        for (int i = 40; i <= 50; i++) {
            frames.get(i)[0] = 0;
        }
        return write("raw", new byte[0], frames, 11090, 0);
    }

    @Test
    public void streamReportWithYearFromProperty() throws Exception {
        File file = rawPass(TestData.hrptFrames(60, 13, 215, 3600500, false));
        // The raw file carries no year, so the year is supplied as a system property. Clearing it
        // in finally keeps it away from other tests.
        System.setProperty("year", "2009");
        String report;
        try {
            report = TestData.run(TelemetryStreamFactory::main, file.getPath());
        } finally {
            System.clearProperty("year");
        }
        // Day 215 of 2009 prints as 08/03, and 60 frames starting at 01:00:00.5 end at 01:00:10,
        // both shown to the whole second.
        for (String line : new String[] { "Auto detected Raw NOAA HRPT telemetry stream", "Found 60 frames",
                "Start time = 2009/08/03 01:00:00 GMT", "End time = 2009/08/03 01:00:10 GMT",
                "Detected frame errors\n40 41 42 43 44 45 46 47 48 49\n50 \nSatellite: NOAA-18",
                "Launch date: 2005/05/20 00:00:00 GMT", "Radiometer channels = 5", "Samples per line = 2048",
                "Channel 2 = avhrr_ch2 (visible)", "Channel 3 = avhrr_ch3 (thermal)" }) {
            assertTrue(report, report.contains(line));
        }
    }

    @Test
    public void blockDumpPrintsSyncIdAndTimeWords() throws Exception {
        List<short[]> frames = TestData.hrptFrames(60, 13, 215, 3600500, false);
        File file = rawPass(frames);
        StringBuilder expected = new StringBuilder();
        // Each dumped line is the frame number followed by the frame's first 12 words, each
        // followed by a space. Only frames 40 and 41 are expected, matching the range passed to
        // main.
        for (int frame = 40; frame <= 41; frame++) {
            expected.append(frame).append(' ');
            for (int word = 0; word < 12; word++) {
                expected.append(frames.get(frame)[word]).append(' ');
            }
            expected.append(System.lineSeparator());
        }
        // The expected dump is built from the same list that rawPass altered, so frames 40 and 41
        // show their zeroed first word.
        assertEquals(expected.toString(),
            TestData.run(AbstractTelemetryStream::main, file.getPath(), "40", "41", "3"));
    }
}

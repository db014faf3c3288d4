package valmevik.telemetry;

import static org.junit.Assert.assertEquals;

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
                    readers[r].getConstructor(String.class).newInstance(name);
                } catch (InvocationTargetException e) {
                    accepted = false;
                }
                assertEquals(files[f].getName() + " as " + readers[r].getSimpleName(), f == r, accepted);
            }
            assertEquals(readers[f], TelemetryStreamFactory.create(name).getClass());
        }
    }

    @Test
    public void chrptDayCountsFromMidnightAsTheNextDay() throws Exception {
        File file = write("rollover", TestData.quorumHeader("2009-08-02T23:59:59.000Z", TestData.FY1D_LINE1,
            TestData.FY1D_LINE2), TestData.chrptFrames(12, 86399000), 22180, 0);
        QuorumCHRPTStream stream = new QuorumCHRPTStream(file.getPath());
        assertEquals(214, stream.getDayCount(5));
        assertEquals(215, stream.getDayCount(6));
    }
}

package valmevik.telemetry;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import valmevik.orbit.OrbitalElementManager;

public class QuorumHRPTStream extends HRPTStream {
    
    /**
     * Only used to size the frames handed to QuorumFile; 22180 in RawHRPTStream is twice this
     * value.
     */
    private static final int FRAME_WORDS = 11090;
    
    private QuorumFile qFile;
    
    public String getFormat() {
        return "Quorum QTrack HRPT";
    }
    
    /**
     * Create a new Quorum QTrack HRPT telemetry data stream
     *
     * @param fileName The path to a file containing a Quorum QTrack HRPT
     * telemetry data stream.
     *
     * @throws IOException Thrown if there was an I/O error decoding the
     * data associated with the telemetry data stream.
     */
    public QuorumHRPTStream(String fileName) throws IOException {
        super();
        qFile = new QuorumFile(fileName, FRAME_WORDS);
        initStream(getInputBuffer(fileName), 0, 0, 0, true);
        // Taking the year in a UTC calendar makes it match the UTC start time, even for a capture
        // that starts just before midnight on the last day of a year.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+0"));
        cal.setTimeInMillis(qFile.getStartTime());
        setYear(cal.get(Calendar.YEAR));
        OrbitalElementManager.getInstance().registerSource(qFile);
    }
    
    protected int getFramePosition(int frameIndex) {
        // Doubles the position qFile reports before it is used in this stream.
        return qFile.getFramePosition(frameIndex) * 2;
    }
    
    public int getFrameCount() {
        return qFile.getFrameCount();
    }
}

package valmevik.telemetry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import valmevik.orbit.OrbitalElementManager;

public class QuorumCHRPTStream extends CHRPTStream {
    
    private static final long MSEC_PER_DAY = 24 * 60 * 60 * 1000;
    
    private QuorumFile qFile;
    private int startDay;
    
    public String getFormat() {
        return "Quorum QTrack CHRPT";
    }
    
    /**
     * Opens a Quorum QTrack CHRPT file: frames of 22180 words, little-endian, after the header.
     */
    public QuorumCHRPTStream(String fileName) throws IOException {
        qFile = new QuorumFile(fileName, 22180);
        initStream(getInputBuffer(fileName), 0, 0, 0, true);
        Calendar start = new GregorianCalendar(TimeZone.getTimeZone("GMT+0"));
        start.setTimeInMillis(qFile.getStartTime());
        setYear(start.get(Calendar.YEAR));
        startDay = start.get(Calendar.DAY_OF_YEAR);
        OrbitalElementManager.getInstance().registerSource(qFile);
    }
    
    protected int getFramePosition(int frame) {
        return qFile.getFramePosition(frame) * 2;
    }
    
    public int getFrameCount() {
        return qFile.getFrameCount();
    }
    
    public int getDayCount(int frame) {
        return getDayCount(frame, startDay, (int)(qFile.getStartTime() % MSEC_PER_DAY));
    }
    
    /**
     * A pair of Quorum HRPT frames also starts with the frame sync, but then holds it again at
     * word 11091, within the earth block of a CHRPT frame: such a frame is refused.
     */
    protected boolean checkFrame(int frame) {
        ByteBuffer buf = getBlock(frame, EARTH_BLOCK);
        buf.position(22180 - BLOCK_OFFSETS[EARTH_BLOCK]);
        return HRPTFrameSyncChecker.getInstance().getDifferenceCount(buf) != 0 && super.checkFrame(frame);
    }
}

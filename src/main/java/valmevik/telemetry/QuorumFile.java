package valmevik.telemetry;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import valmevik.orbit.AbstractOrbitalElementSource;

/**
 * The layout of a Quorum QTrack capture file: ASCII header lines
 * <code>QUORUM QTRACK</code>, <code>START yyyy-MM-ddTHH:mm:ss.SSSZ</code>,
 * the two element lines and <code>END</code>, then the frames from the next
 * even byte. The header's element lines make it an orbital element source.
 */
public class QuorumFile extends AbstractOrbitalElementSource {

    /** The most bytes read for the header. */
    private static final int MAX_HEADER = 4096;

    private long startTime;
    private String[] elements;
    private int headerWords;
    private int frameWords;
    private int frameCount;

    /**
     * Reads the header of a Quorum QTrack file.
     *
     * @param fileName the file name
     * @param frameWords the length of each frame, in 16-bit words
     *
     * @throws IOException if the file cannot be read or has no Quorum QTrack header
     */
    public QuorumFile(String fileName, int frameWords) throws IOException {
        RandomAccessFile file = new RandomAccessFile(fileName, "r");
        long fileLength = file.length();
        byte[] head = new byte[(int)Math.min(fileLength, MAX_HEADER)];
        try {
            file.readFully(head);
        } finally {
            file.close();
        }
        String[] lines = new String(head, "ISO-8859-1").split("\n", 6);
        if (lines.length < 6 || !lines[0].equals("QUORUM QTRACK") || !lines[4].equals("END"))
            throw new IOException("Not a Quorum QTrack file: " + fileName);
        SimpleDateFormat format = new SimpleDateFormat("'START 'yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        try {
            startTime = format.parse(lines[1]).getTime();
        } catch (ParseException e) {
            throw new IOException("Invalid Quorum QTrack start time: " + lines[1]);
        }
        elements = new String[] { lines[2], lines[3] };
        int headerBytes = head.length - lines[5].length();
        headerWords = (headerBytes + 1) / 2;
        this.frameWords = frameWords;
        frameCount = (int)((fileLength - 2L * headerWords) / (2L * frameWords));
    }

    /** Returns the capture start time, in milliseconds since the Unix epoch. */
    public long getStartTime() {
        return startTime;
    }

    /** Returns the position of the given frame, in words from the start of the file. */
    public int getFramePosition(int frame) {
        return headerWords + frame * frameWords;
    }

    /** Returns the number of whole frames after the header. */
    public int getFrameCount() {
        return frameCount;
    }

    /** Returns the header's element lines if they are for satid and near enough to date. */
    public String[] getElements(int satid, Date date, double maxDays) {
        if (Integer.parseInt(elements[0].substring(2, 7).trim()) != satid ||
            Math.abs(getEpochOffset(elements, date)) > maxDays)
            return null;
        return elements;
    }
}

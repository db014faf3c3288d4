package valmevik;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valmevik.telemetry.HRPTAuxSyncChecker;
import valmevik.telemetry.HRPTFrameSyncChecker;

/** Builds synthetic HRPT and CHRPT frames and files for the tests. */
public class TestData {

    /** Counts of the PRT readings, internal target, space (all channels) and Earth views. */
    public static final int PRT = 400, TARGET = 400, SPACE = 990, EARTH_VISIBLE = 300, EARTH_THERMAL = 500;

    public static final String FY1D_LINE1 =
        "1 27431U 02024B   09214.79151638  .00000039  00000-0  46279-4 0  6475";
    public static final String FY1D_LINE2 =
        "2 27431  98.6291 202.5757 0014522 283.6864  76.2678 14.09285038371370";
    public static final String NOAA18_LINE1 =
        "1 28654U 05018A   09215.05217427  .00000144  00000-0  10412-3 0  9950";
    public static final String NOAA18_LINE2 =
        "2 28654  98.9066 157.9321 0013428 228.5989 131.4038 14.11274603216563";

    /** A program's main method. */
    public interface Main {
        void main(String[] args) throws Exception;
    }

    /** Runs a program's main method and returns what it printed. */
    public static String run(Main main, String... args) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.main(args);
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    /**
     * A frame of the given length with syncs, time code, PRT reading, internal target from word
     * target, space from word space and Earth from word earth, where channels firstThermal to 5
     * are thermal.
     */
    private static short[] frame(int words, int frame, int msOfDay, int target, int space, int earth,
            int channels, int firstThermal) {
        short[] w = new short[words];
        System.arraycopy(HRPTFrameSyncChecker.SIGNATURE, 0, w, 0, 6);
        System.arraycopy(HRPTAuxSyncChecker.SIGNATURE, 0, w, words - 100, 100);
        w[9] = (short)(msOfDay >> 20 & 0x7F);
        w[10] = (short)(msOfDay >> 10 & 0x3FF);
        w[11] = (short)(msOfDay & 0x3FF);
        Arrays.fill(w, 17, 20, (short)(frame % 5 == 0 ? 0 : PRT));
        Arrays.fill(w, target - 1, space - 1, (short)TARGET);
        Arrays.fill(w, space - 1, space - 1 + 10 * channels, (short)SPACE);
        for (int i = 0; i < 2048 * channels; i++) {
            int ch = i % channels + 1;
            w[earth - 1 + i] = (short)(ch >= firstThermal && ch <= 5 ? EARTH_THERMAL : EARTH_VISIBLE);
        }
        return w;
    }

    public static short[] hrptFrame(int frame, int address, int dayOfYear, int msOfDay, boolean ch3A) {
        short[] w = frame(11090, frame, msOfDay, 23, 53, 751, 5, ch3A ? 4 : 3);
        w[6] = (short)(address << 3 | (ch3A ? 1 : 0));
        w[8] = (short)(dayOfYear << 1);
        return w;
    }

    public static short[] chrptFrame(int frame, int msOfDay) {
        short[] w = frame(22180, frame, msOfDay, 33, 93, 1601, 10, 3);
        w[6] = 13 << 6;
        return w;
    }

    /** The millisecond of the day of frame i of a pass that starts at ms0. */
    private static int msOfDay(int ms0, int i) {
        return (ms0 + i * 1000 / 6) % 86400000;
    }

    public static List<short[]> hrptFrames(int count, int address, int dayOfYear, int ms0, boolean ch3A) {
        List<short[]> frames = new ArrayList<short[]>();
        for (int i = 0; i < count; i++)
            frames.add(hrptFrame(i, address, dayOfYear, msOfDay(ms0, i), ch3A));
        return frames;
    }

    public static List<short[]> chrptFrames(int count, int ms0) {
        List<short[]> frames = new ArrayList<short[]>();
        for (int i = 0; i < count; i++)
            frames.add(chrptFrame(i, msOfDay(ms0, i)));
        return frames;
    }

    /** Writes the header, then the first frameWords words and padBytes zero bytes of each frame. */
    public static File writeFile(File file, byte[] header, List<short[]> frames, int frameWords, int padBytes,
            boolean littleEndian) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(header.length + frames.size() * (2 * frameWords + padBytes));
        buf.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).put(header);
        for (short[] frame : frames) {
            buf.asShortBuffer().put(frame, 0, frameWords);
            buf.position(buf.position() + 2 * frameWords + padBytes);
        }
        Files.write(file.toPath(), buf.array());
        return file;
    }

    /** A Quorum QTrack header, padded to an even length. */
    public static byte[] quorumHeader(String startIso, String line1, String line2) {
        byte[] text = ("QUORUM QTRACK\nSTART " + startIso + "\n" + line1 + "\n" + line2 + "\nEND\n")
            .getBytes(StandardCharsets.US_ASCII);
        return Arrays.copyOf(text, (text.length + 1) / 2 * 2);
    }

    /** A CMA 1A5 header of the given length, little-endian. */
    public static byte[] cma1a5Header(int length, int satId, int yy, int msOfDay, int dayOfYear) {
        ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short)satId).putShort((short)yy).putInt(msOfDay).putShort((short)dayOfYear);
        return buf.array();
    }
}

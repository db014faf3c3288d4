package valmevik.instrument;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import valmevik.telemetry.CHRPTStream;
import valmevik.telemetry.TelemetryDecoder;
import valmevik.telemetry.TelemetryStream;

/** Calibrates the radiometer of an HRPT or CHRPT stream.  A record
 * holds the mean space and internal target counts of a block of
 * error-free lines and the blackbody temperature from the platinum
 * resistance thermometers (PRT).  The calibration constants are the
 * spacecraft's properties.  HRPTStream numbers its blocks as
 * CHRPTStream does.
 */
public abstract class AbstractHRPTCalibrator extends AbstractRadiometerCalibrator {

    /** Number of scan lines covered by each calibration record. */
    private static final int RECORD_LINES = 50;

    /** Limit on the distance (in blocks) to a substitute record. */
    private static final int RECORD_COPY_LIMIT = 5;

    /** Word offset of the three PRT readings in the telemetry block. */
    private static final int PRT_WORD = 5;

    /** Number of PRTs; PRT 0 reads zero and marks the cycle. */
    private static final int PRT_CYCLE = 5;

    /** Planck radiation constants. */
    private static final double C1 = 1.1910427e-5;
    private static final double C2 = 1.4387752;

    private static final double KELVIN = 273.15;

    /** A calibration record of a block of lines. */
    protected static class HRPTRecord implements Record {
        /** Mean space counts by channel index. */
        double[] space;
        /** Mean internal target counts by channel index (thermal channels). */
        double[] target;
        /** Blackbody temperature in kelvin. */
        double blackbody;
    }

    private TelemetryDecoder decoder;
    private TelemetryStream stream;
    private Radiometer radiometer;
    private Map<String, double[]> constants = new HashMap<String, double[]>();

    protected AbstractHRPTCalibrator(TelemetryDecoder decoder, TelemetryStream stream,
                                     Radiometer radiometer)
    {
        super(stream.getFrameCount(), RECORD_LINES, RECORD_COPY_LIMIT);
        this.decoder = decoder;
        this.stream = stream;
        this.radiometer = radiometer;
    }

    /** Returns the constants stored under the given spacecraft
     * property, or null if there are none. */
    private double[] getConstants(String key) {
        if (!constants.containsKey(key)) {
            String value = decoder.getSpacecraft().getProperty(key);
            double[] values = null;
            if (value != null) {
                String[] words = value.trim().split("\\s+");
                values = new double[words.length];
                for (int i = 0; i < words.length; i++) {
                    values[i] = Double.parseDouble(words[i]);
                }
            }
            constants.put(key, values);
        }
        return constants.get(key);
    }

    /** Returns the mean of the three PRT readings of a line. */
    private double getPRTReading(int line) {
        ShortBuffer buf = stream.getBlock(line, CHRPTStream.TELEMETRY_BLOCK).asShortBuffer();
        return (buf.get(PRT_WORD) + buf.get(PRT_WORD + 1) + buf.get(PRT_WORD + 2)) / 3.0;
    }

    @Override
    protected Record getCalibration(int startLine, int endLine) throws IOException {

        // Find PRT 0, which reads zero: the following lines read PRT 1 to 4.

        int zeroLine = -1;
        for (int line = startLine; line <= endLine && zeroLine < 0; line++) {
            if (!decoder.hasErrors(line) && getPRTReading(line) == 0) {
                zeroLine = line;
            }
        }
        if (zeroLine < 0) {
            return null;
        }

        // Sum the space, target and PRT counts of the error-free lines.

        int channels = radiometer.getChannelCount();
        HRPTRecord record = new HRPTRecord();
        record.space = new double[channels];
        record.target = new double[channels];
        int[] spaceValues = new int[channels];
        int[] targetValues = new int[channels];
        double[] prtSum = new double[PRT_CYCLE];
        int[] prtLines = new int[PRT_CYCLE];
        for (int line = startLine; line <= endLine; line++) {
            if (decoder.hasErrors(line)) {
                continue;
            }
            ShortBuffer space = stream.getBlock(line, CHRPTStream.SPACE_BLOCK).asShortBuffer();
            for (int i = 0; space.hasRemaining(); i++) {
                record.space[i % channels] += space.get();
                spaceValues[i % channels]++;
            }
            ShortBuffer target = stream.getBlock(line,
                CHRPTStream.INTERNAL_TARGET_BLOCK).asShortBuffer();
            while (target.hasRemaining()) {
                for (int channel = 1; channel <= channels; channel++) {
                    if (radiometer.isThermal(channel)) {
                        record.target[channel - 1] += target.get();
                        targetValues[channel - 1]++;
                    }
                }
            }
            int prt = Math.floorMod(line - zeroLine, PRT_CYCLE);
            prtSum[prt] += getPRTReading(line);
            prtLines[prt]++;
        }
        for (int i = 0; i < channels; i++) {
            record.space[i] /= spaceValues[i];
            record.target[i] /= Math.max(1, targetValues[i]);
        }

        // The blackbody temperature is the mean of the PRT 1-4 temperatures.

        double sum = 0;
        int count = 0;
        for (int prt = 1; prt < PRT_CYCLE; prt++) {
            double[] d = getConstants("prt" + prt);
            if (prtLines[prt] == 0 || d == null) {
                continue;
            }
            double c = prtSum[prt] / prtLines[prt];
            double t = 0;
            for (int i = d.length - 1; i >= 0; i--) {
                t = t * c + d[i];
            }
            sum += t;
            count++;
        }
        if (count == 0) {
            return null;
        }
        record.blackbody = sum / count;
        return record;
    }

    /** Converts the counts in data to percent albedo for a visible
     * channel or degrees Celsius for a thermal one, with the constants
     * stored under the key's visible, thermal and nonlinear properties.
     * @throws IOException if the spacecraft has no such constants.
     */
    void calibrate(Record record, int channel, String key, boolean thermal, double[] data)
        throws IOException
    {
        double[] c = getConstants(key + (thermal ? ".thermal" : ".visible"));
        if (c == null) {
            throw new IOException("No calibration constants for " + key);
        }
        if (!thermal) {
            for (int i = 0; i < data.length; i++) {
                boolean low = c.length < 5 || data[i] <= c[4];
                data[i] = low ? c[0] * data[i] + c[1] : c[2] * data[i] + c[3];
            }
            return;
        }
        HRPTRecord rec = (HRPTRecord) record;
        double nu = c[0];
        double a = c.length > 1 ? c[1] : 0;
        double b = c.length > 1 ? c[2] : 1;
        double[] n = getConstants(key + ".nonlinear");
        if (n == null) {
            n = new double[4];
        }
        double c1nu3 = C1 * nu * nu * nu;
        double c2nu = C2 * nu;
        double radBB = c1nu3 / (Math.exp(c2nu / (a + b * rec.blackbody)) - 1);
        double countSpace = rec.space[channel - 1];
        double countBB = rec.target[channel - 1];
        for (int i = 0; i < data.length; i++) {
            double lin = n[0] + (radBB - n[0]) * (countSpace - data[i]) / (countSpace - countBB);
            double rad = lin + n[1] + n[2] * lin + n[3] * lin * lin;
            double temp = c2nu / Math.log(1 + c1nu3 / rad);
            data[i] = (temp - a) / b - KELVIN;
        }
    }

}

/*
 * Serves one frame's radiometer line. getCalibratedData checks that the requested type suits the
 * channel and then reads that channel's raw counts out of the frame's earth block. It hands them,
 * with the line's calibration record and key, to the shared calibrator, which converts them in
 * place. Subclasses can override isThermal and getCalibrationKey per line, as AVHRRData does for
 * channel 3. Location requests go to the locator with the stored frame number.
 */
package valmevik.instrument;

import java.io.IOException;
import java.nio.ShortBuffer;

import valmevik.telemetry.CHRPTStream;
import valmevik.telemetry.TelemetryStream;

/** One scan line of radiometer data from an HRPT or CHRPT frame.  The
 * earth block holds the samples of all channels interleaved by sample.
 */
public abstract class AbstractHRPTData implements RadiometerData {

    private int frame;
    private TelemetryStream stream;
    private Radiometer radiometer;
    private AbstractHRPTCalibrator calibrator;
    private RadiometerCalibrator.Record record;
    private AbstractHRPTLocator locator;

    protected AbstractHRPTData(int frame, TelemetryStream stream, Radiometer radiometer,
                               AbstractHRPTCalibrator calibrator,
                               RadiometerCalibrator.Record record,
                               AbstractHRPTLocator locator)
    {
        this.frame = frame;
        this.stream = stream;
        this.radiometer = radiometer;
        this.calibrator = calibrator;
        this.record = record;
        this.locator = locator;
    }

    /** Returns true if the channel carries thermal data on this line. */
    protected boolean isThermal(int channel) {
        return radiometer.isThermal(channel);
    }

    /** Returns the name under which the channel's calibration
     * constants are stored. */
    protected String getCalibrationKey(int channel) {
        return radiometer.getChannelName(channel);
    }

    public void getCalibratedData(int channel, RadiometerCalibrator.CalibrationType type,
                                  double[] data)
        throws IOException
    {
        boolean thermal = isThermal(channel);
        // A thermal channel accepts only CELSIUS and any other channel only ALBEDO; a mismatch
        // throws before any data is read.
        if (thermal != (type == RadiometerCalibrator.CalibrationType.CELSIUS)) {
            throw new IllegalArgumentException("Cannot calibrate channel " + channel +
                " to " + type);
        }
        if (record == null) {
            throw new IOException("No calibration record for frame " + frame);
        }
        ShortBuffer earth = stream.getBlock(frame, CHRPTStream.EARTH_BLOCK).asShortBuffer();
        int channels = radiometer.getChannelCount();
        for (int i = 0; i < data.length; i++) {
            // Samples are interleaved by channel: with 5 channels, sample 2 of channel 4 is word 2
            // * 5 + 4 - 1 = 13. The length of data sets how many samples are read.
            data[i] = earth.get(i * channels + channel - 1);
        }
        calibrator.calibrate(record, channel, getCalibrationKey(channel), thermal, data);
    }

    public void getLocationData(double[] lat, double[] lon, double[] satZenith,
                                double[] sunZenith, double[] relAzimuth)
    {
        locator.getLocationData(frame, lat, lon, satZenith, sunZenith, relAzimuth);
    }

}

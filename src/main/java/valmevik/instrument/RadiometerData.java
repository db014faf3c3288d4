package valmevik.instrument;

import java.io.IOException;

/**
 * One scan line of radiometer data.
 */
public interface RadiometerData extends InstrumentData {

    /**
     * Fills data with the calibrated samples of the given channel.
     *
     * @throws IOException if the line cannot be calibrated
     * @throws IllegalArgumentException if the calibration type does not suit the channel
     */
    void getCalibratedData(int channel, RadiometerCalibrator.CalibrationType type, double[] data)
        throws IOException;

    /**
     * Fills the arrays with the latitude, longitude, satellite zenith, solar zenith and relative
     * azimuth of each sample, in radians.
     */
    void getLocationData(double[] lat, double[] lon, double[] satZenith, double[] sunZenith,
        double[] relAzimuth);
}

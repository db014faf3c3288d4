package valmevik.instrument;

import static org.junit.Assert.*;
import static valmevik.instrument.RadiometerCalibrator.CalibrationType.ALBEDO;
import static valmevik.instrument.RadiometerCalibrator.CalibrationType.CELSIUS;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valmevik.TestData;
import valmevik.orbit.EllipsoidModelFactory;
import valmevik.orbit.Spacecraft;
import valmevik.telemetry.CHRPTDecoder;
import valmevik.telemetry.CMA1A5CHRPTStream;
import valmevik.telemetry.RawHRPTStream;
import valmevik.telemetry.TelemetryDecoder;

public class InstrumentTest {

    /**
     * The two radiation constants of the Planck function, for wavenumbers in cm^-1; they are used
     * both to compute a radiance forward and, in temperature, to invert it.
     */
    private static final double C1 = 1.1910427e-5, C2 = 1.4387752;

    /**
     * Start of the pass in milliseconds of day: 20 * 3600000 = 72000000, which is 20:00:00.
     */
    private static final int MS0 = 20 * 3600000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Decodes the NOAA frames as a raw HRPT file of 2009. */
    private TelemetryDecoder hrpt(List<short[]> frames) throws Exception {
        // The raw file has no header, hence the empty byte array, and the year reaches the stream
        // separately through setYear.
        RawHRPTStream stream = new RawHRPTStream(
            TestData.writeFile(tmp.newFile(), new byte[0], frames, 11090, 0, false).getPath());
        stream.setYear(2009);
        return stream.getDecoder();
    }

    /** Decodes the FY-1D frames as a 1A5 CHRPT file of 2009-08-02. */
    private CHRPTDecoder chrpt(List<short[]> frames) throws Exception {
        // The 1A5 header carries the same MS0 start and day 214 as the frames. The cast holds only
        // because this reader's decoder is a CHRPTDecoder.
        return (CHRPTDecoder) new CMA1A5CHRPTStream(TestData.writeFile(tmp.newFile(),
            TestData.cma1a5Header(44360, 1, 9, MS0, 214), frames, 22180, 0, true).getPath())
            .getDecoder();
    }

    /** Sets the Earth counts of a sample of a channel in every frame. */
    private static void setEarth(List<short[]> frames, boolean isChrpt, int channel, int sample,
                                 int count) {
        // CHRPT interleaves 10 channels per sample and HRPT 5. Sample s of 1-based channel c sits
        // at base + s * channels + c - 1, so HRPT channel 4 sample 1 is word 750 + 5 + 3 = 758,
        // and CHRPT channel 4 sample 0 is word 1603.
        int channels = isChrpt ? 10 : 5;
        for (short[] frame : frames) {
            // Patching every frame gives each decoded line the same count, so it does not matter
            // which line calibrate reads.
            frame[(isChrpt ? 1600 : 750) + sample * channels + channel - 1] = (short) count;
        }
    }

    private static double[] calibrate(TelemetryDecoder decoder, Radiometer radiometer,
                                      int channel, RadiometerCalibrator.CalibrationType type)
        throws IOException {
        // 2048 is the number of samples per line, which getCalibratedData fills for the given
        // channel and conversion.
        double[] data = new double[2048];
        ((RadiometerData) decoder.getData(12, radiometer)).getCalibratedData(channel, type, data);
        return data;
    }

    /** Inverts the Planck function for the wavenumber. */
    private static double temperature(double nu, double radiance) {
        // Solves L = C1 nu^3 / (exp(C2 nu / T) - 1) for T. A radiance of zero makes the logarithm
        // infinite and T zero, which is how space comes out as -273.15 C.
        return C2 * nu / Math.log(1 + C1 * nu * nu * nu / radiance);
    }

    @Test
    public void mvisrThermalRoundTripGivesBlackbodyTemperature() throws Exception {
        List<short[]> frames = TestData.chrptFrames(20, MS0);
        // Sample 0 carries the blackbody target counts and sample 1 the space counts, so both ends
        // of the linear calibration come back as known temperatures.
        setEarth(frames, true, 4, 0, TestData.TARGET);
        setEarth(frames, true, 4, 1, TestData.SPACE);
        // With the nominal PRT numbers the blackbody is 276.6 + 20.4 = 297.0 K, which is 23.85 C,
        // and sample 0 must return exactly that.
        double[] data = calibrate(chrpt(frames), MVISR.getInstance(), 4, CELSIUS);
        // FY-1D's nominal PRTs: 276.6 + 0.051 * 400 K; space counts see no radiance.
        assertEquals(276.6 + 0.051 * 400 - 273.15, data[0], 1e-9);
        assertEquals(-273.15, data[1], 1e-9);
    }

    @Test
    public void avhrrThermalAppliesNonlinearCorrection() throws Exception {
        List<short[]> frames = TestData.hrptFrames(20, 13, 215, MS0, false);
        setEarth(frames, false, 4, 0, TestData.TARGET);
        setEarth(frames, false, 4, 1, TestData.SPACE);
        double[] data = calibrate(hrpt(frames), AVHRR.getInstance(), 4, CELSIUS);
        // Each PRT polynomial d0 + d1 x + d2 x^2 is evaluated at a reading of 400, and the four
        // results are averaged. The blackbody comes to about 276.616 + 20.411 + 0.237 = 297.26 K.
        double[][] prt = { { 276.601, 0.05090, 1.657E-06 }, { 276.683, 0.05101, 1.482E-06 },
            { 276.565, 0.05117, 1.313E-06 }, { 276.615, 0.05103, 1.484E-06 } };
        double blackbody = 0;
        for (double[] d : prt) {
            blackbody += (d[0] + d[1] * 400 + d[2] * 400 * 400) / 4;
        }
        double nu = 928.1460, a = 0.436645, b = 0.998607;
        // The band correction maps the blackbody temperature T to a + b * T, about 297.29 K here.
        // Planck's function then turns that into the radiance the target counts must produce.
        double radiance = C1 * nu * nu * nu / (Math.exp(C2 * nu / (a + b * blackbody)) - 1);
        // Target counts give the blackbody radiance, space counts N_S = -5.53, then corrected.
        double[] linear = { radiance, -5.53 };
        for (int i = 0; i < 2; i++) {
            // The quadratic correction is applied to each linear radiance. For the space value
            // -5.53 it gives -5.53 + 5.82 + 0.612 + 0.016, about 0.918.
            double corrected = linear[i] + 5.82 - 0.11069 * linear[i] +
                0.00052337 * linear[i] * linear[i];
            // The expected value runs the steps backwards: Planck's inverse of the corrected
            // radiance, then (T - a) / b to undo the band correction, then the Celsius offset.
            assertEquals((temperature(nu, corrected) - a) / b - 273.15, data[i], 1e-9);
        }
    }

    @Test
    public void visibleGainAndChannel3FollowTheFrame() throws Exception {
        // The last argument of hrptFrames decides how channel 3 can be calibrated. With true it
        // accepts ALBEDO and refuses CELSIUS; with false it refuses ALBEDO, as the assertions
        // below show.
        List<short[]> frames = TestData.hrptFrames(20, 13, 215, MS0, true);
        setEarth(frames, false, 1, 0, 600);
        TelemetryDecoder decoder = hrpt(frames);
        double[] ch1 = calibrate(decoder, AVHRR.getInstance(), 1, ALBEDO);
        // Sample 0 at 600 counts uses slope 0.161 and offset -55.37, giving 41.23. Sample 1 at 300
        // counts uses 0.054 and -2.13, giving 14.07. So the coefficient pair chosen depends on the
        // count.
        assertEquals(0.161 * 600 - 55.37, ch1[0], 1e-9);
        assertEquals(0.054 * 300 - 2.13, ch1[1], 1e-9);
        // Channel 3 at 300 counts gives 0.02618 * 300 - 0.982 = 6.872.
        assertEquals(0.02618 * 300 - 0.982, calibrate(decoder, AVHRR.getInstance(), 3, ALBEDO)[0],
            1e-9);
        assertRefused(decoder, 3, CELSIUS);
        assertRefused(decoder, 1, CELSIUS);
        assertRefused(hrpt(TestData.hrptFrames(20, 13, 215, MS0, false)), 3, ALBEDO);
    }

    /**
     * Passes only on IllegalArgumentException. A normal return reaches fail, whose AssertionError
     * is not caught, and any other exception, IOException included, propagates and fails the test.
     */
    private static void assertRefused(TelemetryDecoder decoder, int channel,
                                      RadiometerCalibrator.CalibrationType type)
        throws IOException {
        try {
            calibrate(decoder, AVHRR.getInstance(), channel, type);
            fail(type + " calibrated on channel " + channel);
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void blocksWithoutRecordsBorrowOrFail() throws Exception {
        // Frames 50-59 have broken syncs: their block has no record and borrows the first's.
        List<short[]> frames = TestData.chrptFrames(60, MS0);
        for (int i = 50; i < 60; i++) {
            frames.get(i)[0] = 0;
        }
        // Building the calibrator directly exposes the per-line calibration objects, so sharing
        // can be checked by identity.
        MVISRCalibrator calibrator = new MVISRCalibrator(chrpt(frames));
        assertNotNull(calibrator.getCalibration(0));
        assertSame(calibrator.getCalibration(0), calibrator.getCalibration(55));

        // Without a PRT 0 reading the PRTs cannot be told apart: no record, no calibration.
        frames = TestData.chrptFrames(20, MS0);
        for (short[] frame : frames) {
            // Words 17 to 19 all get the same PRT value. The check below expects this to leave no
            // calibration record, so calibrating any channel throws IOException instead of
            // returning data.
            frame[17] = frame[18] = frame[19] = (short) TestData.PRT;
        }
        try {
            calibrate(chrpt(frames), MVISR.getInstance(), 1, ALBEDO);
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void nadirSampleLiesUnderTheSpacecraft() throws Exception {
        CHRPTDecoder decoder = chrpt(TestData.chrptFrames(20, MS0));
        // getLocationData fills five per-sample arrays. The first two are compared with the
        // geodetic point below the craft, and the third must be zero at nadir and about 69 degrees
        // at the edges.
        double[][] angles = new double[5][2048];
        ((RadiometerData) decoder.getData(10, MVISR.getInstance())).getLocationData(angles[0],
            angles[1], angles[2], angles[3], angles[4]);
        Spacecraft craft = decoder.getSpacecraft();
        Date date = new Date(decoder.getTime(10));
        double[] pos = craft.getPosition(date, null);
        double hourAngle = craft.getHourAngle(date);
        double cos = Math.cos(hourAngle), sin = Math.sin(hourAngle);
        // The position is rotated about z by minus the hour angle into Earth-fixed axes. It is
        // then divided by 6378.135 km, the WGS-72 equatorial radius, since the coordinates handed
        // to ECEFToGD here are in Earth radii.
        double[] ecef = { (pos[0] * cos + pos[1] * sin) / 6378.135,
            (pos[1] * cos - pos[0] * sin) / 6378.135, pos[2] / 6378.135 };
        double[] below = EllipsoidModelFactory.getWGS72().ECEFToGD(ecef, 0.0, null);
        // Sample 1023, the middle of the 0-2047 scan, must lie within 1e-4 of that point and be
        // seen at zero zenith angle.
        assertEquals(below[0], angles[0][1023], 1e-4);
        assertEquals(below[1], angles[1][1023], 1e-4);
        assertEquals(0, angles[2][1023], 1e-3);
        // The scan is symmetric: the edge samples are seen about 69 degrees from the zenith.
        assertEquals(angles[2][0], angles[2][2047], 1e-3);
        // The tolerance of 0.02 radians is about 1.1 degrees.
        assertEquals(Math.toRadians(69), angles[2][0], 0.02);
    }
}

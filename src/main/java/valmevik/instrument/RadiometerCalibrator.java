package valmevik.instrument;

import java.io.IOException;

/**
 * Supplies the calibration records of the scan lines of a radiometer.
 */
public interface RadiometerCalibrator {

    /** The calibration data of a group of scan lines. */
    interface Record {
    }

    /** The kinds of calibrated values. */
    enum CalibrationType {
        ALBEDO("percent"),
        CELSIUS("celsius");

        private final String units;

        CalibrationType(String units) {
            this.units = units;
        }

        /** Returns the units of the calibrated values. */
        public String getUnits() {
            return units;
        }
    }

    /**
     * Returns a calibration record usable for the given scan line, or null if there is none.
     */
    Record getCalibration(int line) throws IOException;
}

package valmevik.instrument;

import valmevik.telemetry.HRPTDecoder;

/** Calibrates the AVHRR channels of a decoded stream. */
public class AVHRRCalibrator extends AbstractHRPTCalibrator {

    public AVHRRCalibrator(HRPTDecoder decoder) {
        super(decoder, decoder.getStream(), AVHRR.getInstance());
    }

}

package valmevik.instrument;

import valmevik.telemetry.CHRPTDecoder;

/** Calibrates the MVISR channels of a decoded stream. */
public class MVISRCalibrator extends AbstractHRPTCalibrator {

    public MVISRCalibrator(CHRPTDecoder decoder) {
        super(decoder, decoder.getStream(), MVISR.getInstance());
    }

}

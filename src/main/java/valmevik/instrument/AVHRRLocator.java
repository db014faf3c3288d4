package valmevik.instrument;

import valmevik.telemetry.HRPTDecoder;

/** Earth-locates the AVHRR samples of a decoded stream. */
public class AVHRRLocator extends AbstractHRPTLocator {

    public AVHRRLocator(HRPTDecoder decoder) {
        super(decoder);
    }

}

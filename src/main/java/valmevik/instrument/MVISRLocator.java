package valmevik.instrument;

import valmevik.telemetry.CHRPTDecoder;

/** Earth-locates the MVISR samples of a decoded stream. */
public class MVISRLocator extends AbstractHRPTLocator {

    public MVISRLocator(CHRPTDecoder decoder) {
        super(decoder);
    }

}

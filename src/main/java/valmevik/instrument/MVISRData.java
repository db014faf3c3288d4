/*
 * Binds one CHRPT frame to the MVISR radiometer, taking the stream from the decoder; reading,
 * calibration and location come from AbstractHRPTData.
 */
package valmevik.instrument;

import valmevik.telemetry.CHRPTDecoder;

/** One scan line of MVISR data. */
public class MVISRData extends AbstractHRPTData {

    public MVISRData(int frame, CHRPTDecoder decoder, MVISRCalibrator calibrator,
                     RadiometerCalibrator.Record record, MVISRLocator locator)
    {
        super(frame, decoder.getStream(), MVISR.getInstance(), calibrator, record, locator);
    }

}

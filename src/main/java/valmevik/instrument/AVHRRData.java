package valmevik.instrument;

import valmevik.telemetry.HRPTDecoder;

/** One scan line of AVHRR data.  Channel 3 sends either 3A (visible)
 * or 3B (thermal), as the frame's ID tells.
 */
public class AVHRRData extends AbstractHRPTData {

    /** True if this line sends channel 3A. */
    private boolean isChannel3A;

    public AVHRRData(int frame, HRPTDecoder decoder, AVHRRCalibrator calibrator,
                     RadiometerCalibrator.Record record, AVHRRLocator locator)
    {
        super(frame, decoder.getStream(), AVHRR.getInstance(), calibrator, record, locator);
        isChannel3A = decoder.isChannel3A(frame);
    }

    @Override
    protected boolean isThermal(int channel) {
        return (channel == 3) ? !isChannel3A : super.isThermal(channel);
    }

    @Override
    protected String getCalibrationKey(int channel) {
        if (channel == 3) {
            return isChannel3A ? "avhrr_ch3a" : "avhrr_ch3b";
        }
        return super.getCalibrationKey(channel);
    }

}

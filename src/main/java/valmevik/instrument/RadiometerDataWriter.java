package valmevik.instrument;

import java.io.IOException;

import valmevik.telemetry.TelemetryDecoder;

/**
 * Writes calibrated and earth-located radiometer data.
 */
public interface RadiometerDataWriter {

    /** Sets the reported data origin. */
    void setOrigin(String origin);

    /** Sets the reported data history. */
    void setHistory(String history);

    /** Writes one row per frame from startFrame to endFrame inclusive. */
    void writeData(TelemetryDecoder decoder, Radiometer radiometer, int startFrame, int endFrame,
        RadiometerCalibrator.CalibrationType visibleCalType,
        RadiometerCalibrator.CalibrationType thermalCalType) throws IOException;
}

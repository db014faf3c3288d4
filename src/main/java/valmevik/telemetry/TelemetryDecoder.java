package valmevik.telemetry;

import java.io.IOException;

import valmevik.instrument.Instrument;
import valmevik.instrument.InstrumentData;
import valmevik.orbit.Spacecraft;

/**
 * An interface which defines a decoder of the frames of a telemetry stream.
 */
public interface TelemetryDecoder {

    /**
     * @return the spacecraft that transmitted the stream.
     */
    Spacecraft getSpacecraft();

    /**
     * @return the transmission time of the given frame, in milliseconds since the Unix epoch.
     */
    long getTime(int frame);

    /**
     * @return true if the given frame has an error that disqualifies it from processing.
     */
    boolean hasErrors(int frame) throws IOException;

    /**
     * @return the data of the given instrument in the given frame.
     */
    InstrumentData getData(int frame, Instrument inst) throws IOException;
}

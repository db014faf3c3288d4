package valmevik.telemetry;

import java.io.IOException;

public class RawHRPTStream extends HRPTStream {
    
    public String getFormat() {
        return "Raw NOAA HRPT";
    }
    
    /**
     * Create a new Raw NOAA HRPT telemetry data stream
     *
     * @param fileName The path to a file containing a Raw NOAA HRPT
     * telemetry data stream.
     *
     * @throws IOException Thrown if there was an I/O error decoding the
     * data associated with the telemetry data stream.
     */
    public RawHRPTStream(String fileName) throws IOException {
        super();
        // The final false matches the unswapped TeraScan stream. 22180 equals 2 × 11090, the
        // Quorum FRAME_WORDS.
        initStream(getInputBuffer(fileName), 0, 22180, 0, false);
    }
}

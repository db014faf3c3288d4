package valmevik.telemetry;

import java.io.IOException;

public class TeraScanSwapHRPTStream extends HRPTStream {
    
    public String getFormat() {
        return "SeaSpace TeraScan HRPT (LSB first)";
    }
    
    /**
     * Create a new Swapped TeraScan HRPT telemetry data stream
     *
     * @param fileName The path to a file containing a Swapped TeraScan HRPT
     * telemetry data stream.
     *
     * @throws IOException Thrown if there was an I/O error decoding the
     * data associated with the telemetry data stream.
     */
    public TeraScanSwapHRPTStream(String fileName) throws IOException {
        super();
        // Differs from TeraScanHRPTStream only in the final flag. That stream's format string has
        // no LSB-first label.
        initStream(getInputBuffer(fileName), 0, 22528, 0, true);
    }
}

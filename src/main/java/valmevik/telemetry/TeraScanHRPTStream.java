package valmevik.telemetry;

import java.io.IOException;

public class TeraScanHRPTStream extends HRPTStream {
    
    public String getFormat() {
        return "SeaSpace TeraScan HRPT";
    }
    
    /**
     * Create a new TeraScan HRPT telemetry data stream
     *
     * @param fileName The path to a file containing a TeraScan HRPT
     * telemetry data stream.
     *
     * @throws IOException Thrown if there was an I/O error decoding the
     * data associated with the telemetry data stream.
     */
    public TeraScanHRPTStream(String fileName) throws IOException {
        super();
        // Same arguments as TeraScanSwapHRPTStream except the final flag, which is false here.
        initStream(getInputBuffer(fileName), 0, 22528, 0, false);
    }
}

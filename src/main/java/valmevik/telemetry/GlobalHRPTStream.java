package valmevik.telemetry;

import java.io.IOException;

public class GlobalHRPTStream extends HRPTStream {
    
    public String getFormat() {
        return "Global HRPT";
    }
    
    /**
     * Opens a Global HRPT file: frames of 11090 words, little-endian.
     */
    public GlobalHRPTStream(String fileName) throws IOException {
        initStream(getInputBuffer(fileName), 0, 22180, 0, true);
    }
}

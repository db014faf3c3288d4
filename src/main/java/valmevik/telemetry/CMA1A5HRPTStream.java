package valmevik.telemetry;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CMA1A5HRPTStream extends HRPTStream {
    
    public String getFormat() {
        return "CMA 1A5 HRPT";
    }
    
    /**
     * Opens a CMA 1A5 HRPT file: a header and frames of 21980 bytes, little-endian, each
     * frame holding words 1-10990 of the minor frame.
     */
    public CMA1A5HRPTStream(String fileName) throws IOException {
        ByteBuffer input = getInputBuffer(fileName);
        setYear(new CMA1A5Header(input).year);
        initStream(input, 21980, 21980, 0, true);
    }
    
    /** The frames carry no auxiliary sync block. */
    public int getBlockCount() {
        return AUX_SYNC_BLOCK;
    }
}

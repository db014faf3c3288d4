/*
 * Reads a CMA 1A5 CHRPT file as a CHRPT stream: the constructor parses the header for the pass's
 * year, start day and millisecond, and getDayCount counts days from that stored header.
 */
package valmevik.telemetry;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CMA1A5CHRPTStream extends CHRPTStream {
    
    private CMA1A5Header header;
    
    public String getFormat() {
        return "CMA 1A5 CHRPT";
    }
    
    /**
     * Opens a CMA 1A5 CHRPT file: a header and frames of 44360 bytes, little-endian.
     */
    public CMA1A5CHRPTStream(String fileName) throws IOException {
        ByteBuffer input = getInputBuffer(fileName);
        // The header is read through a duplicate, so input keeps its position for initStream; a
        // header with an out-of-range year or day throws IOException before any framing.
        header = new CMA1A5Header(input);
        setYear(header.year);
        initStream(input, 44360, 44360, 0, true);
    }
    
    public int getDayCount(int frame) {
        return getDayCount(frame, header.day, header.millisecond);
    }
}

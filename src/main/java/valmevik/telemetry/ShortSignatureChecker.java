/*
 * Counts how many bits differ between the first words of a byte buffer and a fixed signature of
 * 16-bit words, looking only at the bits selected by one mask shared by every word.
 */
package valmevik.telemetry;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class ShortSignatureChecker implements SignatureChecker {
    
    private short[] signature;
    private short mask;
    
    public ShortSignatureChecker(short[] signature, short mask) {
        this.signature = signature;
        this.mask = mask;
    }
    
    public int getDifferenceCount(ByteBuffer buf) {
        int errorCount = 0;
        // The view starts at the buffer's current position and takes its byte order, and get(i) is
        // relative to that position.
        ShortBuffer shortBuf = buf.asShortBuffer();
        for (int i = 0; i < signature.length; i++) {
            short word = shortBuf.get(i);
            // A worked case: word 0x1234, signature 0x1230 and mask 0xFFFF give diff 0x0004, which
            // adds one error.
            short diff = (short)((word ^ signature[i]) & mask);
            if (diff != 0) {
                for (int bit = 0; bit < 16; bit++) {
                    if ((diff & (1 << bit)) != 0) {                        
                        errorCount++;
                    }
                }
            }
        }        
        return errorCount; 
    }    
}

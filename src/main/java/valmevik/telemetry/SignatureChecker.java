package valmevik.telemetry;

import java.nio.ByteBuffer;

/**
 * Compares the start of a buffer with a fixed signature.
 */
public interface SignatureChecker {

    /**
     * @return the number of bits that differ between the signature and the buffer.
     */
    int getDifferenceCount(ByteBuffer buf);
}

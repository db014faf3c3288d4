package valmevik.telemetry;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An interface which defines a generic telemetry data stream.
 */
public interface TelemetryStream {
    
    /**
     * Return the number of telemetry frames in this stream
     */
    int getFrameCount();
    
    /**
     * Return the year of the telemetry data stream.
     *
     * @return The year of the telemetry data stream. If the year is not known
     * a value of -1 is returned.
     */
    int getYear() throws IOException;
    
    /**
     * Set the year of the telemetry data stream.
     *
     * Useful when the year is not known.
     *
     * @param year The year of the data stream.
     */
    void setYear(int year);
    
    /**
     * Return a user displayable string describing the telemetry format.
     *
     * @return The telemetry format as a string.
     */
    String getFormat();
    
    /**
     * Get a telemetry decoder for this stream
     *
     * @return The telemetry decoder associated with this telemetry stream.
     *
     * @throws IOException Thrown if there was an I/O error decoding the
     * data associated with the telemetry data stream.
     */
    TelemetryDecoder getDecoder() throws IOException;
    
    int getBlockCount();
    
    ByteBuffer getBlock(int frame, int block);
}

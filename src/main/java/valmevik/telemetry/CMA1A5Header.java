package valmevik.telemetry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The start of the header of a CMA 1A5 file (little-endian): satellite id,
 * two-digit year, millisecond of the day and day of the year at which the
 * pass starts.
 */
class CMA1A5Header {

    final int year;
    final int day;
    final int millisecond;

    /**
     * Reads the header at the start of the file contents.
     *
     * @throws IOException if the data cannot be a 1A5 header
     */
    CMA1A5Header(ByteBuffer input) throws IOException {
        ByteBuffer header = input.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int yy = header.getShort(2);
        millisecond = header.getInt(4);
        day = header.getShort(8);
        if (yy < 0 || yy > 99 || day < 1 || day > 366)
            throw new IOException("Not a CMA 1A5 header");
        year = yy + (yy >= 70 ? 1900 : 2000);
    }
}

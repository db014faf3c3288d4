package valmevik.instrument;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Abstract base class that may be subclassed to implement a {@link
 * RadiometerCalibrator}.  Simplifies the implementation of subclasses
 * by advertising calibration records which cover a specified
 * number of scan lines.
 */
public abstract class AbstractRadiometerCalibrator
    implements RadiometerCalibrator
{

    //
    // Implementation notes.  AbstractRadiometerCalibrator divides the
    // scan lines into blocks of recordLines lines.  Records for each
    // block are retrieved from the subclass getCalibration method and
    // cached in the record table by the starting line of the block.
    // Blocks for which no record could be retrieved are remembered so
    // that the subclass is not asked for them again.
    //
    // If no record is available for the block containing the requested
    // line, the AbstractRadiometerCalibrator searches outward from that
    // block, alternating between the following and preceding blocks,
    // until a record is found or the copy limit is reached.
    //

    /** Total number of scan lines. */
    private int lines;

    /** Table of successfully read calibration records.  Records are
     * stored in the table by their block starting line values. */
    private Map<Integer,Record> recordCacheMap;
    
    /** Set of blocks for which no calibration record could be
     * constructed. */
    private Set<Integer> failedRecordSet;
    
    /** Number of scan lines covered by each calibration record. */
    private int recordLines;

    /** Limit on the distance (in blocks) searched for a substitute
     * record. */
    private int recordCopyLimit;

    /** Constructs a scanline-based calibration record partitioner.
     * @param lines total number of scan lines applicable to
     * calibration data.
     * @param recordLines number of scan lines covered by each
     * calibration record.
     * @param recordCopyLimit limit on the distance (in blocks) between
     * the target block and a block whose record may be used in its
     * place.
     */
    public AbstractRadiometerCalibrator(int lines, int recordLines,
                                        int recordCopyLimit)
    {
        this.lines = lines;
        this.recordLines = recordLines;
        this.recordCopyLimit = recordCopyLimit;
        
        recordCacheMap = new HashMap<Integer,Record>();
        failedRecordSet = new HashSet<Integer>();
    }
    
    /** Returns a calibration record corresponding to the target
     * scanline block. Consults record cache or otherwise retrieves
     * calibration record by calling the subclass getCalibration
     * method.
     */
    private Record getCachedCalibration(int startLine) throws IOException
    {
        Record record = recordCacheMap.get(startLine);
        // A null from the map does not by itself mean the block is unknown. Blocks in the failed
        // set return null without asking the subclass again.
        if (record == null && !failedRecordSet.contains(startLine)) {
            // The last block may be short: with 100 lines and 30 lines per record, the block
            // starting at 90 ends at line 99, not 119.
            int endLine = Math.min(startLine + recordLines - 1, lines - 1);
            record = getCalibration(startLine, endLine);
            if (record != null) {
                recordCacheMap.put(startLine, record);
            } else {
                failedRecordSet.add(startLine);
            }
        }
        return record;
    }

    /** Returns a calibration record usable for the specified scan
     * line, or {@code null} if one cannot be generated. */
    public Record getCalibration(int line) throws IOException {

        // Rounds down to the block start, so with 30 lines per record, line 47 maps to block 30.
        // recordLines must be positive or this divides by zero.
        int startLine = (line / recordLines) * recordLines;
        
        Record record = getCachedCalibration(startLine);
        if (record == null) {
            // Only blocks at most recordCopyLimit - 1 away are tried, and at each distance the
            // following block is tried before the preceding one. A limit of 1 or less tries no
            // substitute.
            for (int diff = 1; diff < recordCopyLimit; diff++) {
                int newStartLine = startLine + diff * recordLines;
                // A block starting past the last line is skipped, but the backward step at the
                // same distance still runs.
                if (newStartLine <= lines - 1) {
                    record = getCachedCalibration(newStartLine);
                    if (record != null) {
                        break;
                    }
                }
                newStartLine = startLine - diff * recordLines;
                if (newStartLine >= 0) {
                    record = getCachedCalibration(newStartLine);
                    if (record != null) {
                        break;
                    }
                }
            }
        }

        return record;
    }

    /** Returns a calibration record made from the scan lines from
     * startLine to endLine inclusive, or {@code null} if one cannot be
     * made. */
    protected abstract Record getCalibration(int startLine, int endLine)
        throws IOException;

}

package valmevik.instrument;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ncsa.hdf.hdflib.HDFConstants;
import ncsa.hdf.hdflib.HDFException;
import ncsa.hdf.hdflib.HDFLibrary;

import valmevik.telemetry.TelemetryDecoder;
import valmevik.util.HDFServices;

/** Writes radiometer data to an HDF file using the CoastWatch HDF
 *  (CWHDF) format.  Channel and angle data are written as 16-bit
 *  integers scaled by 100; latitude and longitude are written as
 *  floats.
 */
public class CWHDFDataWriter  extends AbstractRadiometerDataWriter {

    /** The number of milliseconds in a day. */
    private static final int MSEC_PER_DAY = 86400000;

    /** Float variables (remaining variables are scaled ints). */
    private static final HashSet<String> FLOAT_VARS =
        new HashSet<String>(Arrays.asList("latitude", "longitude"));

    /** Used by writeVariable calls to specify stride. */
    private static final int[] STRIDE = { 1, 1 };
    
    /** Output file. */
    private String output;
    /** SDID. */
    private int sdid;
    /** Variable references. */
    private int[] varRefs;
    /** Flags for variables written as scaled shorts. */
    private boolean[] isScaled;
    /** Line buffer for unscaled floating point values. */
    private float[] floatData;
    /** Line buffer for scaled short values. */
    private short[] shortData;
    /** Row count. */
    private int[] count;
    /** Row start. */
    private int[] start;

    /** Constructs a CWHDF data writer which writes provided data to
     * the specified file.
     */
    public CWHDFDataWriter(String output) {
        this.output = output;
    }

    @Override
    protected void createVariables(List<String> varNames, List<String> varUnits,
                                   int[] dims)
        throws IOException
    {
        int variables = varNames.size();
        varRefs = new int[variables];
        isScaled = new boolean[variables];

        for (int i = 0; i < variables; i++) {
            String varName = varNames.get(i);
            String varUnit = varUnits.get(i);
            // Only latitude and longitude are stored as floats. Every channel and the remaining
            // angles become 16-bit integers.
            isScaled[i] = !FLOAT_VARS.contains(varName);
            int hdfType = isScaled[i] ? HDFConstants.DFNT_INT16 :
                HDFConstants.DFNT_FLOAT32;
            varRefs[i] =
                HDFServices.createVariable(sdid, varName, hdfType, varUnit,
                                           dims, false);
        }
    }

    /** {@inheritDoc}.  Data values for float variables are written
     * directly. Data values for scaled int variables are multiplied
     * by 100 and written as shorts.
     */
    @Override
    protected void writeLineData(int varIndex, int line, double[] lineData)
        throws IOException
    {
        Object data;
        // Both loops assume lineData is no longer than the buffers sized to samples in openOutput,
        // which must run before this method.
        if (isScaled[varIndex]) {
            // Pack int values.
            for (int i = 0; i < lineData.length; i++) {
                // Scaling by 100 keeps two decimals, so 23.456 becomes 2346. Math.round returns a
                // long, and only values from -327.68 to 327.67 survive the short cast without
                // wrapping.
                shortData[i] = (short)Math.round(lineData[i] * 100.);
            }
            data = shortData;
        } else {
            // Pack float values.
            for (int i = 0; i < lineData.length; i++) {
                floatData[i] = (float)lineData[i];
            }
            data = floatData;
        }
        // Only the row index changes. count stays at one row of samples values.
        start[0] = line;
        HDFServices.writeVariable(sdid, varRefs[varIndex], false, start, STRIDE,
                                  count, data);
    }

    /**{@inheritDoc}.  Creates the destination file and writes the
     * global attributes.
     */
    @Override
    protected void openOutput(TelemetryDecoder decoder, Radiometer radiometer,
                              int startFrame, int endFrame)
        throws IOException
    {
        try {
            // DFACC_CREATE creates the file. A negative id means failure and becomes an
            // IOException that does not carry the HDF cause.
            sdid = HDFLibrary.SDstart(output, HDFConstants.DFACC_CREATE);
            if (sdid < 0) {
                throw new HDFException();
            }
        } catch (HDFException e) {
            throw new IOException("Error creating HDF file");
        }

        // Write global attributes.

        HDFServices.writeAtt(sdid, "satellite", decoder.getSpacecraft().getName());
        HDFServices.writeAtt(sdid, "sensor", radiometer.getName());
        HDFServices.writeAtt(sdid, "origin", origin);
        HDFServices.writeAtt(sdid, "cwhdf_version", "3.4");
        HDFServices.writeAtt(sdid, "pass_type", "unknown");

        // Splits the frame time into whole days and seconds of day: 90,061,500 ms gives pass_date
        // 1 and start_time 3661.5.
        long msec = decoder.getTime(startFrame);
        HDFServices.writeAtt(sdid, "pass_date",
                             new int[] { (int)(msec / MSEC_PER_DAY) });
        HDFServices.writeAtt(sdid, "start_time",
                             new double[] { (msec % MSEC_PER_DAY) / 1000. });
        HDFServices.writeAtt(sdid, "projection_type", "swath");

        int lines = endFrame - startFrame + 1;
        HDFServices.writeAtt(sdid, "rows", new int[] { lines }); 

        int samples = radiometer.getSampleCount();
        HDFServices.writeAtt(sdid, "cols", new int[] { samples });
        HDFServices.writeAtt(sdid, "history", history);

        // Allocate line data buffers.
        
        floatData = new float[samples];
        // The buffers and the start and count arrays are set only here, so createVariables and
        // writeLineData depend on openOutput having run first.
        shortData = new short[samples];
        
        // Configure start and count arrays for writing.

        count = new int[] { 1, samples };
        start = new int[] { 0, 0 };
    }

    @Override
    protected void closeOutput()
        throws IOException
    {
        try {
            // SDend reports failure as false, which is converted the same way as a failed open.
            if (!HDFLibrary.SDend(sdid)) {
                throw new HDFException();
            }
        } catch (HDFException e) {
            throw new IOException("Error closing HDF file");
        }
    }

}

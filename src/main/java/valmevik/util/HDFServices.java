package valmevik.util;

import java.io.IOException;

import ncsa.hdf.hdflib.HDFConstants;
import ncsa.hdf.hdflib.HDFException;
import ncsa.hdf.hdflib.HDFLibrary;

/** Writes HDF4 scientific data sets and attributes.  Every HDF
 * failure becomes an IOException naming the call and its target.
 */
public class HDFServices {

    /** Creates a variable and writes its units attribute.
     * @param sdid HDF file id from SDstart.
     * @param name variable name.
     * @param type HDF number type, such as DFNT_INT16.
     * @param units units attribute value.
     * @param dims variable dimensions.
     * @param unlimited true to create the first dimension unlimited,
     * so that rows may be appended beyond dims[0].
     * @return the variable's SDS id.
     */
    public static int createVariable(int sdid, String name, int type,
                                     String units, int[] dims,
                                     boolean unlimited)
        throws IOException
    {
        int[] sizes = dims.clone();
        if (unlimited) {
            sizes[0] = HDFConstants.SD_UNLIMITED;
        }
        int var;
        try {
            var = HDFLibrary.SDcreate(sdid, name, type, sizes.length, sizes);
        } catch (HDFException e) {
            throw failure("SDcreate", "variable " + name, e);
        }
        if (var < 0) {
            throw failure("SDcreate", "variable " + name, null);
        }
        byte[] value = units.getBytes();
        setAtt(var, "units", HDFConstants.DFNT_CHAR8, value.length, value,
               "units of variable " + name);
        return var;
    }

    /** Writes a hyperslab of variable data.
     * @param sdid HDF file id from SDstart.
     * @param var SDS id from createVariable.
     * @param close true to end access to the variable after writing;
     * false keeps the id open for further writes, and SDend closes it.
     * @param start first index in each dimension.
     * @param stride step in each dimension.
     * @param count values in each dimension.
     * @param data a primitive array of the variable's type.
     */
    public static void writeVariable(int sdid, int var, boolean close,
                                     int[] start, int[] stride, int[] count,
                                     Object data)
        throws IOException
    {
        String call = "SDwritedata";
        boolean ok;
        try {
            ok = HDFLibrary.SDwritedata(var, start, stride, count, data);
            if (ok && close) {
                call = "SDendaccess";
                ok = HDFLibrary.SDendaccess(var);
            }
        } catch (HDFException e) {
            throw failure(call, "variable id " + var, e);
        }
        if (!ok) {
            throw failure(call, "variable id " + var, null);
        }
    }

    /** Writes a global string attribute. */
    public static void writeAtt(int sdid, String name, String value)
        throws IOException
    {
        byte[] bytes = value.getBytes();
        setAtt(sdid, name, HDFConstants.DFNT_CHAR8, bytes.length, bytes,
               "attribute " + name);
    }

    /** Writes a global 32-bit integer attribute. */
    public static void writeAtt(int sdid, String name, int[] value)
        throws IOException
    {
        setAtt(sdid, name, HDFConstants.DFNT_INT32, value.length, value,
               "attribute " + name);
    }

    /** Writes a global 64-bit float attribute. */
    public static void writeAtt(int sdid, String name, double[] value)
        throws IOException
    {
        setAtt(sdid, name, HDFConstants.DFNT_FLOAT64, value.length, value,
               "attribute " + name);
    }

    /** Sets an attribute of a file or variable id. */
    private static void setAtt(int id, String name, int type, int count,
                               Object value, String target)
        throws IOException
    {
        boolean ok;
        try {
            ok = HDFLibrary.SDsetattr(id, name, type, count, value);
        } catch (HDFException e) {
            throw failure("SDsetattr", target, e);
        }
        if (!ok) {
            throw failure("SDsetattr", target, null);
        }
    }

    /** Returns the exception for a failed HDF call. */
    private static IOException failure(String call, String target,
                                       Exception cause)
    {
        return new IOException("HDF " + call + " failed for " + target,
                               cause);
    }
}

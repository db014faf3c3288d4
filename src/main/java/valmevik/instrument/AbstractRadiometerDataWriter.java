package valmevik.instrument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import valmevik.telemetry.TelemetryDecoder;

/** Abstract base class that may be subclassed to implement a
 * RadiometerDataWriter.
 */
public abstract class AbstractRadiometerDataWriter
    implements RadiometerDataWriter
{
    /** Angle variable names. */
    private static final String[] ANGLE_NAMES = {
        "latitude", "longitude", "sat_zenith", "sun_zenith", "rel_azimuth"
    };

    /** Data origin as reported to accessor software. */
    protected String origin = "unknown";
    /** History as reported to accessor software. */
    protected String history = "unknown";

    /** Sets the reported data origin. */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /** Sets the reported data history. */
    public void setHistory(String history) {
        this.history = history;
    }

    /** Creates a number of variables.
     * @param varNames list of variable names.  
     * @param varUnits list of units for variables declared in varNames. 
     * @param dims declared variable dimensions.
     */
    protected abstract void createVariables(List<String> varNames, 
                                            List<String> varUnits, int[] dims)
        throws IOException;

    /** Performs write of data values for specified variable and
     * scan-line. */
    protected abstract void writeLineData(int varIndex, int line,
                                          double[] lineData)
        throws IOException;
    
    /**  Opens the encoding stream. By the time this method returns,
     * all metadata that accessor software may use to interpret data
     * values (such as scale and offset or fill values) should be
     * established.
     */
    protected abstract void openOutput(TelemetryDecoder decoder,
                                       Radiometer radiometer,
                                       int startFrame, int endFrame)
        throws IOException;

    /** Closes the encoding stream. */
    protected abstract void closeOutput() throws IOException;

    /**
     * Writes one output row per frame from startFrame to endFrame inclusive. Channel variables
     * take indices 0 to channels - 1 and the five angles follow. It throws before openOutput if
     * every frame has errors, so no output is opened in that case.
     */
    public void writeData(TelemetryDecoder decoder, Radiometer radiometer,
                          int startFrame, int endFrame,
                          RadiometerCalibrator.CalibrationType visibleCalType,
                          RadiometerCalibrator.CalibrationType thermalCalType)
        throws IOException
    {

        // Determine which scan lines are usable.

        int lines = endFrame - startFrame + 1;
        boolean[] isUsable = new boolean[lines];
        boolean anyUsable = false;

        for (int i = 0; i < lines; i++) {
            isUsable[i] = !decoder.hasErrors(i + startFrame);
            if (isUsable[i]) {
                anyUsable = true;
            }
        }
        if (!anyUsable) {
            throw new IOException("Cannot locate any usable telemetry data");
        }

        // Open our output stream.
            
        openOutput(decoder, radiometer, startFrame, endFrame);

        // Our variable dimensional extent.
        
        int samples = radiometer.getSampleCount();
        int[] dims = { lines, samples };

        // Collect our variable names and units. Angle fields are
        // always the last fields written.

        List<String> varNames = new ArrayList<String>();
        List<String> varUnits = new ArrayList<String>();
        int channels = radiometer.getChannelCount();

        for (int i = 1; i <= channels; i++) {
            // Add channel.
            varNames.add(radiometer.getChannelName(i));
            varUnits.add(radiometer.isThermal(i) ? thermalCalType.getUnits() :
                         visibleCalType.getUnits());
        }
        int angles = ANGLE_NAMES.length;
        for (int i = 0; i < angles; i++) {
            varNames.add(ANGLE_NAMES[i]);
            varUnits.add("degrees");
        }

        // Create the output variables.

        createVariables(varNames, varUnits, dims);

        // Allocate line array for channel and angle data and update
        // using decoder.
        
        int variables = angles + channels;
        // These rows are reused across frames. Channel rows are left untouched for an unusable
        // line, which is what lets the previous usable line's values be written again for it.
        double[][] lineData = new double[variables][samples];
        // This is also carried across frames, so a copied-forward line writes exactly the channels
        // the previous line wrote.
        boolean[] writeChannel = new boolean[channels];
        
        // Write rows for each entry.

        for (int frame = startFrame; frame <= endFrame; frame++) {

            // Output line index. If this line is unusable but the
            // previous one was, the previous line's channel data is
            // copied forward.
            
            int line = frame - startFrame;

            // Get radiometer data. It is needed even when this scan
            // line has errors, for the location data.

            RadiometerData radiometerData = (RadiometerData)decoder.getData(frame, radiometer);
            boolean thisUsable = isUsable[frame - startFrame];
            // isUsable is read after the previous iteration may have cleared it. A line whose
            // calibration failed is never copied forward, and copying never spans more than one
            // line.
            boolean lastUsable = frame != startFrame &&
                isUsable[frame - startFrame - 1];
                
            // A line that is unusable and does not follow a usable line gets no channel writes,
            // only its angle rows.
            if (thisUsable || lastUsable) {

                // Read channel data if this line is usable.
                    
                if (thisUsable) {
                    for (int channel = 1; channel <= channels; channel++) {

                        RadiometerCalibrator.CalibrationType calType =
                            radiometer.isThermal(channel) ?
                            thermalCalType : visibleCalType;
                        
                        try {
                            radiometerData.getCalibratedData(channel, calType,
                                                             lineData[channel - 1]);
                            writeChannel[channel - 1] = true;
                        } catch (IOException e) {
                            // Encountered an I/O error. Mark the line unusable.
                            thisUsable = false;
                            // Clearing the entry keeps the next line from treating this one as a
                            // source to copy.
                            isUsable[frame - startFrame] = false;
                            // Channels after the failing one are not read for this line.
                            break;
                        } catch (IllegalArgumentException ex) {
                            // Calibration type not supported for this channel. Skip it.
                            writeChannel[channel - 1] = false;
                        }
                    }
                }

                // Write channel data from this line, or from the
                // previous line if this one is unusable.

                if (thisUsable || lastUsable) {
                    // This is reached only if thisUsable survived the reads above or the previous
                    // line was usable. writeChannel is indexed from 0, while the read loop numbers
                    // channels from 1.
                    for (int channel = 0; channel < channels; channel++) {
                        if (writeChannel[channel]) {
                            writeLineData(channel, line, lineData[channel]);
                        }
                    }
                }
            }

            // Get angle data, convert to degrees and write.
            
            int offset = channels;
            // Location data is written for every frame, even those with errors. The five arrays
            // follow ANGLE_NAMES order, so both must change together. The values are treated as
            // radians and converted.
            radiometerData.getLocationData(lineData[offset], lineData[offset + 1],
                                           lineData[offset + 2], lineData[offset + 3],
                                           lineData[offset + 4]);
            for (int angle = offset; angle < variables; angle++) {
                for (int k = 0; k < samples; k++) {
                    lineData[angle][k] = Math.toDegrees(lineData[angle][k]);
                }
                writeLineData(angle, line, lineData[angle]);
            }
         }

        // Close our output stream.
            
        closeOutput();
    }

}

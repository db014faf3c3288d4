/*
 * Command-line converter that opens an HRPT or CHRPT telemetry file, either in a named format or
 * by auto-detection, and supplies a year when the stream has none. It prints the spacecraft and
 * data time span. When asked, it narrows the frame range so that it begins and ends with a run of
 * error-free frames. It then writes the first instrument of the spacecraft through CWHDFDataWriter
 * with ALBEDO and CELSIUS calibration. The steps run in a fixed order: options, stream, year,
 * decoder, frame range, writer.
 */
package valmevik.tools;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import valmevik.instrument.CWHDFDataWriter;
import valmevik.instrument.Radiometer;
import valmevik.instrument.RadiometerCalibrator;
import valmevik.orbit.Spacecraft;
import valmevik.telemetry.CMA1A5CHRPTStream;
import valmevik.telemetry.CMA1A5HRPTStream;
import valmevik.telemetry.GlobalHRPTStream;
import valmevik.telemetry.QuorumCHRPTStream;
import valmevik.telemetry.QuorumHRPTStream;
import valmevik.telemetry.RawHRPTStream;
import valmevik.telemetry.TelemetryDecoder;
import valmevik.telemetry.TelemetryStream;
import valmevik.telemetry.TelemetryStreamFactory;
import valmevik.telemetry.TeraScanHRPTStream;
import valmevik.telemetry.TeraScanSwapHRPTStream;

public class hrptingest {
    private static final int NARGS = 2;
    private static final String PROG = "hrptingest";
    private static final String VERSION = "2.0";
    
    public static void main(String[] argv) throws Exception {
        // Parse command line options
        CmdLineParser cmd = new CmdLineParser();
        CmdLineParser.Option helpOpt = cmd.addBooleanOption('h', "help");
        CmdLineParser.Option informatOpt = cmd.addStringOption('i', "informat");
        CmdLineParser.Option originOpt = cmd.addStringOption('o', "origin");
        CmdLineParser.Option yearOpt = cmd.addIntegerOption('y', "year");
        CmdLineParser.Option versionOpt = cmd.addBooleanOption('V',"version");
        CmdLineParser.Option minvalidOpt = cmd.addIntegerOption('m', "minvalid");
        cmd.parse(argv);
        // Help and version are handled before the positional arguments are checked, so they work
        // without input or output names.
        Boolean helpObj = (Boolean)cmd.getOptionValue(helpOpt);
        if ((helpObj != null) && (helpObj.booleanValue())) {
            usage();
            return;
        }
        Boolean versionObj = (Boolean)cmd.getOptionValue(versionOpt);
        if ((versionObj != null) && (versionObj.booleanValue())) {
            System.out.println("[hrpt " + VERSION + "] " + PROG);
            System.out.println("Java " + System.getProperty("java.version") + " on " 
                + System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " " + System.getProperty("os.arch"));
            return;
        }
        
        // Parse the remaining arguments
        String[] remain = cmd.getRemainingArgs();
        // Arguments beyond the first two are ignored.
        if (remain.length < NARGS) {
            throw new RuntimeException("At least " + NARGS + " arguments required");
        }
        String input = remain[0];
        String output = remain[1];
        
        // Validate input file specification
        String informat = (String)cmd.getOptionValue(informatOpt);
        if (informat == null) {
            informat = "auto";
        }
        String origin = (String)cmd.getOptionValue(originOpt);
        Integer yearObj = (Integer)cmd.getOptionValue(yearOpt);
        // The default is the current UTC year. It is used only when the stream reports -1 for its
        // year, which is tested below.
        int year = (yearObj == null) ? new GregorianCalendar(TimeZone.getTimeZone("GMT")).get(Calendar.YEAR) : yearObj.intValue();
        Integer minvalidObj = (Integer)cmd.getOptionValue(minvalidOpt);
        // A minvalid of 0 turns off the trimming of the frame range.
        int minvalid = (minvalidObj == null) ? 0 : minvalidObj.intValue();
        
        File inputFile = new File(input);
        if (!inputFile.exists()) {
            throw new RuntimeException("Input file " + input + " does not exist");
        }
        
        if (!inputFile.canRead()) {
            throw new RuntimeException("Cannot access input file " + input);
        }
        
        // Get the telemetry stream
        TelemetryStream tStream = null;
        // In auto mode, any IOException from the factory is dropped, whether from an unreadable
        // file or an unknown format. The user sees only this single generic message.
        if (informat.equals("auto")) {
            try {
                tStream = TelemetryStreamFactory.create(input);
            } catch (IOException ignore) {
            }
            if (tStream == null) {
                throw new IOException("Cannot determine input file format");
            }
        } else if (informat.equals("global")) {
            tStream = new GlobalHRPTStream(input);
        } else if (informat.equals("seaspace")) {
            tStream = new TeraScanHRPTStream(input);
        } else if (informat.equals("seaspace-swap")) {
             tStream = new TeraScanSwapHRPTStream(input);
         } else if (informat.equals("quorum") || informat.equals("quorum-hrpt")) {
            // "quorum" and "quorum-hrpt" are synonyms, as are "1a5" and "1a5-hrpt" below.
            tStream = new QuorumHRPTStream(input);
        } else if (informat.equals("quorum-chrpt")) {
            tStream = new QuorumCHRPTStream(input);
        } else if (informat.equals("raw")) {
            tStream = new RawHRPTStream(input);
        } else if (informat.equals("1a5") || informat.equals("1a5-hrpt")) {
            tStream = new CMA1A5HRPTStream(input);
        } else if (informat.equals("1a5-chrpt")) {
            tStream = new CMA1A5CHRPTStream(input);
        } else {
            throw new RuntimeException("Invalid input format specification");
        }
        
        int frames = tStream.getFrameCount();
        System.out.println(PROG + ": Opened " + tStream.getFormat() + 
            " telemetry data file with " + frames + " frames");
        // Streams that read a year from the file keep it. For example, QuorumHRPTStream sets the
        // year from its start time when it is built.
        if (tStream.getYear() == -1) {
            // No year detected
            tStream.setYear(year);
        }
        System.out.println(PROG + ": Data capture year is " + tStream.getYear());
        TelemetryDecoder tDecoder = tStream.getDecoder();
        // 'JD' is literal text and DDD is the day of the year, so 1 Feb 2004 prints as 2004/02/01
        // JD 032.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd 'JD' DDD");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Check the spacecraft ID
        Spacecraft spacecraft = tDecoder.getSpacecraft();
        System.out.println(PROG + ": Detected spacecraft " + spacecraft.getName() +
            " launched " + sdf.format(spacecraft.getLaunchDate()));
        
        // Data start/end times
        sdf.applyPattern("yyyy/MM/dd 'JD' DDD HH:mm:ss.SSS 'UTC'");
        // The same formatter is reused, with time of day added, for the first and last frame
        // times.
        System.out.println(PROG + ": Data starts at " + sdf.format(new Date(tDecoder.getTime(0))));
        System.out.println(PROG + ": Data ends at   " + sdf.format(new Date(tDecoder.getTime(frames - 1))));
        
        // Store the command line in history
        String history = "[hrpt " + VERSION + "] " + PROG + " ";
        // History rebuilds the command line by joining the arguments with single spaces. An
        // argument that itself contains spaces is not quoted.
        for (int i = 0; i < argv.length; i++) {
            history += argv[i];
            if (i != (argv.length - 1)) {
                history += " ";
            }
        }
        
        // Apply minvalid if required
        int start = 0;
        int end = frames - 1;
        if (minvalid != 0) {
            int count = 0;
            int i;
            // count is the length of the current run of error-free frames and is reset by any
            // frame with errors. The loop stops as soon as count reaches minvalid, which leaves i
            // one past the last frame of that run.
            for (i = 0; i < frames && count < minvalid; i++) {
                if (tDecoder.hasErrors(i)) {
                    count = 0;
                } else {
                    count++;
                }
            }
            // No run of minvalid clean frames exists anywhere in the file.
            if (count < minvalid) {
                throw new RuntimeException("Cannot locate minimum specified valid lines");
            }
            // This is the first frame of the run. With minvalid 3, a bad frame 0 and clean frames
            // 1 to 3, the loop ends with i = 4, so start = 1.
            start = i - minvalid;
            count = 0;
            // The backward scan mirrors the forward one. When it stops, the run occupies frames i
            // + 1 through i + minvalid. With 10 frames, minvalid 3, a bad frame 9 and clean frames
            // 8, 7 and 6, the loop ends with i = 5, so end = 8.
            for (i = frames - 1; i >= 0 && count < minvalid; i--) {
                if (tDecoder.hasErrors(i)) {
                    count = 0;
                } else {
                    count++;
                }
            }
            if (count < minvalid) {
                throw new RuntimeException("Cannot locate minimum specified valid lines");
            }
            end = i + minvalid;
        }
        System.out.println(PROG + ": Decoding data from frames " + start + " through " + end);
        // The output writer is created only after every check and the frame range have succeeded.
        CWHDFDataWriter writer = new CWHDFDataWriter(output);
        if (origin != null) {
            writer.setOrigin(origin);
        }
        writer.setHistory(history);
        // Only the first instrument in the spacecraft's list is written. It must be a Radiometer,
        // or this cast throws ClassCastException.
        Radiometer radio = (Radiometer)spacecraft.getInstruments().get(0);
        System.out.println(PROG + ": Writing " + radio.getName() + " radiometer channel and angle data");
        writer.writeData(tDecoder, radio, start, end, RadiometerCalibrator.CalibrationType.ALBEDO,
            RadiometerCalibrator.CalibrationType.CELSIUS);
    }
    
    /**
     * Option letters and names here must be kept in step with the parser options defined in main.
     */
    private static void usage() {
        System.out.println(
            "Usage: " + PROG + " [OPTIONS] input output\n" +
            "Converts HRPT/CHRPT data to a calibrated, earth-located dataset.\n" +
            "\n" +
            "Main parameters:\n" +
            "  input                      The input data file name.\n" +
            "  output                     The output data file name.\n" +
            "\n" +
            "Options:\n" +
            "  -h, --help                 Show this help message.\n" +
            "  -i, --informat=TYPE        Set the input HRPT/CHRPT format.\n" +
            "  -m, --minvalid=COUNT       Set the minimum valid start/end line count.\n" +
            "  -o, --origin=STRING        Set the HDF origin attribute.\n" +
            "  -V, --version              Print the software version number.\n" +
            "  -y, --year=YYYY            Set the data year.\n"
        );
    }
}

/*
 * Picks a TelemetryStream implementation for a file by trying classes listed in a properties
 * resource, in the order they appear there. The class list is filled once, when the class loads.
 * create builds each listed class through its single-String constructor. The first one that builds
 * without an exception is returned. main is a console driver that runs create and prints the frame
 * count, time span, error frames and instrument details of the result.
 */
package valmevik.telemetry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import valmevik.instrument.Instrument;
import valmevik.instrument.Radiometer;
import valmevik.orbit.Spacecraft;

public class TelemetryStreamFactory {
    
    private static final String PROPS_FILE = "streamClasses.properties";
    /**
     * Holds the keys of the properties file in the order of the file, which decides which class
     * wins when several accept a file.
     */
    private static List<String> streamList;

    static {
        // Make a list of TelemetryStream implementation classes
        InputStream propsStream = TelemetryStreamFactory.class.getResourceAsStream(PROPS_FILE);
        // The list must exist before load runs, because the overridden put below appends to it.
        streamList = new ArrayList<String>();
        // Properties is a Hashtable, so its keys are taken in the order that load puts them.
        Properties props = new Properties() {
            // load calls put once for each entry, in file order, so each key is recorded here as
            // well as stored. A key that appears twice in the file is appended twice, and create
            // would then try that class twice.
            public synchronized Object put(Object key, Object value) {
                streamList.add((String)key);
                return super.put(key, value);
            }
        };
        try {
            props.load(propsStream);
        } catch (IOException ignore) {
        } finally {
            try {
                propsStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static TelemetryStream create(String streamFile) throws IOException {
        File f = new File(streamFile);
        // The file is checked here so that an unreadable path gives FileNotFoundException rather
        // than the generic unknown-format error below.
        if (!f.canRead()) {
            throw new FileNotFoundException("Cannot open " + streamFile);
        }
        Class[] ctorArgTypes = { String.class };
        Object[] ctorArgs = { streamFile };
        TelemetryStream result = null;
        // Each stream constructor is expected to throw when the file is not in its format. Any
        // failure is ignored and the next class is tried, whether the class cannot be found, has
        // no public String constructor, or its constructor throws.
        for (String implClassName : streamList) {
            try {
                Class implClass = Class.forName(implClassName);
                Constructor ctor = implClass.getConstructor(ctorArgTypes);
                result = (TelemetryStream)ctor.newInstance(ctorArgs);
            } catch (Exception ignore) {
            }
            // result becomes non-null only after a successful construction, so breaking here keeps
            // the earliest class in file order that accepts the file.
            if (result != null) {
                break;
            }
        }
        // This is reached when the list is empty or every class failed.
        if (result == null) {
            throw new UnsupportedEncodingException("Unknown telemetry stream in " + streamFile);
        }
        return result;
    }
    
    // Test driver
    public static void main(String[] argv) throws Exception {
        String streamPath = argv[0];
        TelemetryStream tStream = TelemetryStreamFactory.create(streamPath);
        System.out.println("Auto detected " + tStream.getFormat() + " telemetry stream");
        // A year passed as the system property "year" overrides whatever the stream detected.
        String yearStr = System.getProperty("year");
        if (yearStr != null) {
            tStream.setYear(Integer.parseInt(yearStr));
        }
        TelemetryDecoder tDecoder = tStream.getDecoder();
        int frameCount = tStream.getFrameCount();
        System.out.println("Found " + frameCount + " frames");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        System.out.println("Start time = " + sdf.format(new Date(tDecoder.getTime(0))));
        System.out.println("End time = " + sdf.format(new Date(tDecoder.getTime(frameCount - 1))));
        List<Integer> badFrames = new ArrayList<Integer>();
        for (int i = 0; i < frameCount; i++) {
            if (tDecoder.hasErrors(i)) {
                badFrames.add(i);
            }
        }
        if (badFrames.size() == 0) {
            System.out.println("Detected no frame errors");
        } else {
            System.out.println("Detected frame errors");
            // c is the position of the next number on the current output line. After the tenth
            // number it prints a newline and resets to 1, so frames print ten per line, separated
            // by spaces.
            int c = 1;
            for (int frameNum : badFrames) {
                System.out.print(frameNum);
                if (c == 10) {
                    System.out.println();
                    c = 1;
                } else {
                    System.out.print(" ");
                    c++;
                }
            }
            // If c is not 1, the last line is only partly filled and still needs its newline.
            if (c != 1) {
                System.out.println();
            }
        }
        Spacecraft spacecraft = tDecoder.getSpacecraft();
        System.out.println("Satellite: " + spacecraft.getName());
        System.out.println("Launch date: " + sdf.format(spacecraft.getLaunchDate()));
        List<Instrument> instruments = spacecraft.getInstruments();
        System.out.println("Found " + instruments.size() + " instrument(s)");
        int i = 1;
        for (Instrument instr : instruments) {
            System.out.println("Instrument " + i + ":");
            System.out.println("  Long name = " + instr.getLongName());
            // Only radiometers have channel details. Other instruments print just their long name.
            if (instr instanceof Radiometer) {
                Radiometer radio = (Radiometer)instr;
                int chanCount = radio.getChannelCount();
                System.out.println("  Radiometer channels = " + chanCount);
                System.out.println("  Samples per line = " + radio.getSampleCount());
                for (int k = 0; k < chanCount; k++) {
                    // Channels are numbered from 1 in the radiometer calls, so k + 1 is passed.
                    System.out.println("  Channel " + (k + 1) + " = " + radio.getChannelName(k + 1) +
                        (radio.isThermal(k + 1) ? " (thermal)" : " (visible)"));
                }
            }
            i++;
        }
    }
}

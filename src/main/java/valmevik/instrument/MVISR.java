/*
 * Singleton description of a ten-channel radiometer: one eagerly created instance reports its
 * names, channel count, channel names, which channels are thermal, and 2048 samples per line.
 */
package valmevik.instrument;

/** Class and reference repository for the MVISR instrument.
 */
public class MVISR implements Radiometer {

    /** Static designator for the number of samples per line. */
    public static final int SAMPLES = 2048;
        
    /** Our static instance. */
    private static MVISR instance = new MVISR();
    
    /** Returns the static instance for this class. */
    public static MVISR getInstance() {
        return instance;
    }
        
    /**
     * A private constructor leaves getInstance as the only way to get this object.
     */
    private MVISR() {
    }
    
    public String getName() {
        return "mvisr";
    }
        
    public String getLongName() {
        return "Multispectral Visible and IR Scan Radiometer";
    }

    public int getChannelCount() {
        return 10;
    }

    /**
     * Channels are numbered 1 to 10, so callers loop from 1 to getChannelCount inclusive; any
     * other number throws IllegalArgumentException.
     */
    public String getChannelName(int channel) {
        switch (channel) {
        case 1: return "mvisr_ch1";
        case 2: return "mvisr_ch2";
        case 3: return "mvisr_ch3";
        case 4: return "mvisr_ch4";
        case 5: return "mvisr_ch5";
        case 6: return "mvisr_ch6";
        case 7: return "mvisr_ch7";
        case 8: return "mvisr_ch8";
        case 9: return "mvisr_ch9";
        case 10: return "mvisr_ch10";
        default: throw new IllegalArgumentException();
        }
    }

    /**
     * Only channels 3, 4 and 5 are thermal; the data writer uses this to pick thermal or visible
     * calibration units. Out-of-range numbers throw.
     */
    public boolean isThermal(int channel) {
        switch(channel) {
        case 1: return false;
        case 2: return false;
        case 3: return true;
        case 4: return true;
        case 5: return true;
        case 6: return false;
        case 7: return false;
        case 8: return false;
        case 9: return false;
        case 10: return false;
        default: throw new IllegalArgumentException();
        }
    }

    /**
     * Sets the column width of every written line.
     */
    public int getSampleCount() {
        return SAMPLES;
    }
    
}

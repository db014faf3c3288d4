package valmevik.instrument;

/** Class and reference repository for the AVHRR instrument.
 */
public class AVHRR implements Radiometer {

    /** Static designator for the number of samples per line. */
    public static final int SAMPLES = 2048;

    /** Static designator for the number of channels. */
    private static final int CHANNELS = 5;

    /** Our static instance. */
    private static AVHRR instance = new AVHRR();

    /** Returns the static instance for this class. */
    public static AVHRR getInstance() {
        return instance;
    }

    private AVHRR() {
    }

    public String getName() {
        return "avhrr";
    }

    public String getLongName() {
        return "Advanced Very High Resolution Radiometer";
    }

    public int getChannelCount() {
        return CHANNELS;
    }

    /**
     * Channels are numbered 1 to 5. Any other number throws IllegalArgumentException, as
     * isThermal does.
     */
    public String getChannelName(int channel) {
        checkChannel(channel);
        return "avhrr_ch" + channel;
    }

    /** Channels 3, 4 and 5 are thermal. Channel 3 sends 3A (visible) on some lines. */
    public boolean isThermal(int channel) {
        checkChannel(channel);
        return channel >= 3;
    }

    public int getSampleCount() {
        return SAMPLES;
    }

    private static void checkChannel(int channel) {
        if (channel < 1 || channel > CHANNELS) {
            throw new IllegalArgumentException();
        }
    }

}

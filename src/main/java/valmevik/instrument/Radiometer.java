package valmevik.instrument;

/**
 * A scanning radiometer. Channels are numbered from 1.
 */
public interface Radiometer extends Instrument {

    /** Returns the number of channels. */
    int getChannelCount();

    /** Returns the name of the given channel. */
    String getChannelName(int channel);

    /** Returns true if the given channel measures thermal radiation. */
    boolean isThermal(int channel);

    /** Returns the number of samples per scan line. */
    int getSampleCount();
}

package valmevik.instrument;

/**
 * An instrument carried by a spacecraft.
 */
public interface Instrument {

    /** Returns the short name of the instrument. */
    String getName();

    /** Returns the long name of the instrument. */
    String getLongName();
}

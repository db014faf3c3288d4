package valmevik.instrument;

/**
 * The data of one instrument in one telemetry frame.
 */
public interface InstrumentData {
}

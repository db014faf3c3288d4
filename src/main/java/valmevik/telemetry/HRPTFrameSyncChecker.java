package valmevik.telemetry;

/**
 * Checks the six-word frame synchronization code at the start of an HRPT or CHRPT frame.
 */
public class HRPTFrameSyncChecker extends ShortSignatureChecker {

    /** The frame synchronization words. */
    public static final short[] SIGNATURE = { 0x284, 0x16F, 0x35C, 0x19D, 0x20F, 0x095 };

    private static HRPTFrameSyncChecker instance = new HRPTFrameSyncChecker();

    private HRPTFrameSyncChecker() {
        super(SIGNATURE, (short)0x3FF);
    }

    public static HRPTFrameSyncChecker getInstance() {
        return instance;
    }
}

package valmevik.telemetry;

import java.io.IOException;

/**
 * The class that handles the task of splitting the stream of
 * telemetry from a NOAA HRPT telemetry file into individual frames
 * and blocks. The block numbers are those of CHRPTStream.
 */
public abstract class HRPTStream extends AbstractTelemetryStream {

	//
	// CLASS VARIABLES
	//

	/**
	 * Offsets (in bytes) of each HRPT minor frame block.
	 */
	public static final int[] BLOCK_OFFSETS = { 0, 12, 16, 24, 44, 104, 204, 1500, 21980 };

	/**
	 * Lengths (in bytes) of each HRPT minor frame block.
	 */
	public static final int[] BLOCK_LENGTHS = { 12, 4, 8, 20, 60, 100, 1296, 20480, 200 };

	/** Words 1-6: frame synchronization. */
	public static final int FRAME_SYNC_BLOCK = 0;

	/** Words 7-8: ID. */
	public static final int ID_BLOCK = 1;

	/** Words 9-12: time code. */
	public static final int TIME_CODE_BLOCK = 2;

	/** Words 13-22: telemetry. */
	public static final int TELEMETRY_BLOCK = 3;

	/** Words 23-52: internal target calibration. */
	public static final int INTERNAL_TARGET_BLOCK = 4;

	/** Words 53-102: space view. */
	public static final int SPACE_BLOCK = 5;

	/** Words 103-750: the sync word, the TIP data and the spare words. */
	public static final int SPARE_BLOCK = 6;

	/** Words 751-10990: Earth scene. */
	public static final int EARTH_BLOCK = 7;

	/** Words 10991-11090: auxiliary synchronization. */
	public static final int AUX_SYNC_BLOCK = 8;

	public int getBlockCount() {

		return BLOCK_OFFSETS.length;

	}

	protected int getBlockPosition(int block) {

		return BLOCK_OFFSETS[block];

	}

	protected int getBlockLength(int block) {

		return BLOCK_LENGTHS[block];

	}

	/**
	 * Returns an <i>HRPTDecoder</i> for this stream.
	 */
	public TelemetryDecoder getDecoder() throws IOException {

		return new HRPTDecoder(this);

	}

	/**
	 * Verifies that the frame has a valid structure: its frame
	 * synchronization words are exact.
	 */
	protected boolean checkFrame(int frame) {

		return HRPTFrameSyncChecker.getInstance().getDifferenceCount(
			getBlock(frame, FRAME_SYNC_BLOCK)) == 0;

	}

}

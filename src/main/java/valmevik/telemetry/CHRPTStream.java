package valmevik.telemetry;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The class that handles the task of splitting the stream of
 * telemetry from a CHRPT telemetry file (for example, from
 * a FY-1D) into individual frames and blocks.
 */
public abstract class CHRPTStream extends AbstractTelemetryStream {

	//
	// CLASS VARIABLES
	//

	/**
	 * Offsets (in bytes) of each CHRPT frame block.
	 */
	public static final int[] BLOCK_OFFSETS = { 0, 12, 16, 24, 64, 184, 384, 3200, 44160 };

	/**
	 * Lengths (in bytes) of each CHRPT frame block.
	 */
	public static final int[] BLOCK_LENGTHS = { 12, 4, 8, 40, 120, 200, 2816, 40960, 200 };

	/**
	 * The frame synchronization code block.
	 */
	public static final int FRAME_SYNC_BLOCK = 0;

	/**
	 * The ID code block.
	 */
	public static final int ID_BLOCK = 1;

	/**
	 * The time code block.
	 */
	public static final int TIME_CODE_BLOCK = 2;

	/**
	 * The telemetry block.
	 */
	public static final int TELEMETRY_BLOCK = 3;

	/**
	 * The internal target calibration block.
	 */
	public static final int INTERNAL_TARGET_BLOCK = 4;

	/**
	 * The space view block.
	 */
	public static final int SPACE_BLOCK = 5;

	/**
	 * The spare block.
	 */
	public static final int SPARE_BLOCK = 6;

	/**
	 * The Earth scene block.
	 */
	public static final int EARTH_BLOCK = 7;

	/**
	 * The auxilary synchronization block.
	 */
	public static final int AUX_SYNC_BLOCK = 8;

	/**
	 * @returns the number of blocks within each frame.
	 */
	public int getBlockCount() {

		return BLOCK_OFFSETS.length;

	}

	/**
	 * @returns the starting position of the given block within
	 *	the current frame.
	 */
	protected int getBlockPosition(int block) {

		// BLOCK_OFFSETS and BLOCK_LENGTHS are indexed by the block constants and must stay the
		// same length. Each offset is the previous offset plus the previous length, for example
		// 3200 + 40960 = 44160, so blocks end at 44160 + 200 = 44360 bytes.
		return BLOCK_OFFSETS[block];

	}

	/**
	 * @returns the length of the given block within
	 *	the current frame.
	 */
	protected int getBlockLength(int block) {

		return BLOCK_LENGTHS[block];

	}

	/**
	 * Returns an <i>CHRPTDecoder</i> for this stream.
	 */
	public TelemetryDecoder getDecoder() throws IOException {

		// Each call builds a new decoder, which scans every frame of the stream.
		return new CHRPTDecoder(this);

	}

	/**
	 * Verifies that the frame has a valid structure. This is done
	 * with the frame synchronization word.
	 */
	protected boolean checkFrame(int frame) {

		ByteBuffer buffer = getBlock(frame, FRAME_SYNC_BLOCK);
		int diff = HRPTFrameSyncChecker.getInstance().getDifferenceCount(buffer);
		// A frame is valid only with zero differences in its sync word.
		if (diff == 0)
			return true;
		return false;

	}

	/**
	 * @returns the day of the year for the given frame.
	 */
	public abstract int getDayCount(int frame) throws IOException;

	/**
	 * @returns the day of the year for the given frame of a pass that
	 *	starts at the given day and millisecond of the day: one day more
	 *	when the frame's time code is below the start's (after midnight).
	 */
	protected int getDayCount(int frame, int startDay, int startMillisecond) {

		short[] timeCode = new short[4];
		getBlock(frame, TIME_CODE_BLOCK).asShortBuffer().get(timeCode);
		if (CHRPTDecoder.getMillisecond(timeCode) < startMillisecond)
			return startDay + 1;
		return startDay;

	}

}

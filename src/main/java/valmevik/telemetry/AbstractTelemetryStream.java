package valmevik.telemetry;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;

/**
 * The abstract base class for telemetry streams. Telemetry streams
 * contain frames and blocks. No assumptions are made concerning the
 * structure of either of these structures. A frame is a length of
 * data that has a consistent structure. A block is a region within
 * the frame that has a consistent structure.
 */
public abstract class AbstractTelemetryStream implements TelemetryStream {

	/**
	 * getBlock moves this buffer's position and limit, so overlapping getBlock calls on one stream
	 * interfere.
	 */
	protected ByteBuffer input;
	private int headerLength;
	private int frameLength;
	private int frameHeaderLength;
	private int year = -1;

	/**
	 * Returns a read-only ByteBuffer that references the contents
	 * of the given file name. The file is memory-mapped to avoid
	 * having to copy the data into heap space.
	 *
	 * @param fileName the name of the file to map into memory
	 */
	public static ByteBuffer getInputBuffer(String fileName) throws IOException {

		// FileChannel.map rejects sizes above Integer.MAX_VALUE, so larger files fail here.
		File file = new File(fileName);
		long fileLength = file.length();
		RandomAccessFile raFile = new RandomAccessFile(file, "r");
		FileChannel channel = raFile.getChannel();
		ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
		// The mapping stays valid after the file is closed.
		raFile.close();
		return buffer;

	}

	/**
	 * Initializes the stream.
	 *
	 * @param input A ByteBuffer that contains the data to convert
	 * @param headerLength the length of the file header, in bytes
	 * @param frameLength the length of each frame, in bytes
	 * @param frameHeaderLength the length of the frame header, in bytes
	 * @param isLittleEndian true if the data is little endian, false if big endian
	 */
	protected void initStream(ByteBuffer input, int headerLength, int frameLength,
		int frameHeaderLength, boolean isLittleEndian) {

		//
		// Get the data ready
		//

		this.input = input;

		//
		// Get the lengths we'll need
		//

		this.headerLength = headerLength;
		// The lengths and byte order are set before checkStream runs, because getFrameCount and
		// getBlock read them.
		this.frameLength = frameLength;
		this.frameHeaderLength = frameHeaderLength;

		//
		// Set the endian order
		//

		if (isLittleEndian)
			input.order(ByteOrder.LITTLE_ENDIAN);

		//
		// Check the first few frames for valid frame data
		//

		if (!checkStream())
			throw new RuntimeException("Cannot find valid frame data");

	}

	/**
	 * @returns the starting position of the given frame in the
	 *	input stream.
	 */
	protected int getFramePosition(int frame) {

		return frame * frameLength;

	}

	/**
	 * @returns the starting position of the given block within
	 *	the current frame.
	 */
	protected abstract int getBlockPosition(int block);

	/**
	 * @returns the length of the given block within
	 *	the current frame.
	 */
	protected abstract int getBlockLength(int block);

	/**
	 * Returns a byte buffer containing the contents of the
	 * given block within the given frame.
	 *
	 * @param frame the frame from which to acquire the buffer
	 * @param block the frame block from which to acquire the buffer
	 * @returns a ByteBuffer containing the requested data
	 */
	public ByteBuffer getBlock(int frame, int block) {

		//
		// Get the correct position and limit
		//

		int offset = headerLength + getFramePosition(frame) + frameHeaderLength +
			getBlockPosition(block);
		// The offset is header + frame * frameLength + frame header + block offset. For example,
		// 100 + 2 * 1000 + 20 + 12 = 2132. clear() first drops any limit left by an earlier call
		// so the position can be set.
		input.clear().position(offset);
		// slice() resets byte order to big-endian, so the source order is reapplied on the
		// returned slice.
		input.limit(input.position() + getBlockLength(block));

		//
		// Create the appropriate buffer
		//

		return input.slice().order(input.order());

	}

	/**
	 * @returns the year in which this data was collected.
	 */
	public int getYear() throws IOException {

		// -1 until setYear is called.
		return year;

	}

	/**
	 * Sets the year in which the data was collected.
	 *
	 * @param year the year in which the data was collected
	 */
	 public void setYear(int year) {

		this.year = year;

	}

	/**
	 * Verifies that the frame has a valid structure.
	 * This is accomplished using a variety of implementation-dependent
	 * logic. For example, data in the frame header can be used, or
	 * a frame synchronization word can be used.
	 */
	protected abstract boolean checkFrame(int frame);

	/**
	 * Checks for a valid telemetry stream. Frames from the beginning
	 * of the stream are checked, and the stream is accepted once the
	 * valid frames outnumber the invalid ones by a tenth of the frames
	 * to check.
	 */
	protected boolean checkStream() {

		//
		// Check the first frames
		//

		int maxFrames = Math.min(getFrameCount(), 500);
		// Keeps a net count, +1 for each good frame and -1 for each bad one, and stops as soon as
		// it reaches a tenth of at most 500 frames. With 500 frames, 50 net good frames are
		// needed. With fewer than 10 frames, minValid is 0 and the stream is accepted unchecked.
		int minValid = maxFrames / 10;
		int validCount = 0;
		for (int frame = 0; frame < maxFrames && validCount < minValid; frame++) {
			if (!checkFrame(frame))
				validCount--;
			else
				validCount++;
		}
		if (validCount < minValid)
			return false;

		//
		// Success
		//

		return true;

	}

	/**
	 * Returns the number of data frames within the input stream.
	 */
	public int getFrameCount() {

		// Integer division drops a trailing partial frame. frameLength must be set first, or this
		// divides by zero.
		return (input.capacity() - headerLength) / frameLength;

	}

	/**
	 * Arguments are the file name, the first and last frame (inclusive) and the number of blocks.
	 * Each block is printed as 16-bit values.
	 */
	public static void main(String[] argv) throws Exception {

		int i = 0;
		String name = argv[i++];
		TelemetryStream stream = TelemetryStreamFactory.create(name);
		int startFrame = Integer.parseInt(argv[i++]);
		int endFrame = Integer.parseInt(argv[i++]);
		int blocks = Integer.parseInt(argv[i++]);

		for (int frame = startFrame; frame <= endFrame; frame++) {
			System.out.print(frame + " ");
			for (int block = 0; block < blocks; block++) {
				ShortBuffer buf = stream.getBlock(frame, block).asShortBuffer();
				while (buf.hasRemaining())
					System.out.print(buf.get() + " ");
			}
			System.out.println();
		}

	}

}

package valmevik.telemetry;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import valmevik.instrument.Instrument;
import valmevik.instrument.InstrumentData;
import valmevik.instrument.MVISR;
import valmevik.instrument.MVISRCalibrator;
import valmevik.instrument.MVISRData;
import valmevik.instrument.MVISRLocator;
import valmevik.instrument.RadiometerCalibrator;
import valmevik.orbit.ArchiveElementSource;
import valmevik.orbit.CurrentElementSource;
import valmevik.orbit.FY1Spacecraft;
import valmevik.orbit.OrbitalElementManager;
import valmevik.orbit.Spacecraft;
import valmevik.util.FrequencyMap;

/**
 * The class that knows how to decode CHRPT telemetry.
 * To obtain a CHRPTDecoder, use the <i>getDecoder</i> method
 * in the CHRPTStream class.
 */
public class CHRPTDecoder implements TelemetryDecoder {

	//
	// CLASS VARIABLES
	//

	/**
	 * Masks for ten-bit words held in shorts, from BIT1 = 0x0200 (most significant) down to
	 * BIT10 = 0x0001.
	 */
	private static final short BIT1 = 0x0200;
	private static final short BIT2 = 0x0100;
	private static final short BIT3 = 0x0080;
	private static final short BIT4 = 0x0040;
	private static final short BIT5 = 0x0020;
	private static final short BIT6 = 0x0010;
	private static final short BIT7 = 0x0008;
	private static final short BIT8 = 0x0004;
	private static final short BIT9 = 0x0002;
	private static final short BIT10 = 0x0001;

	/**
	 * 1000 / 6 ms, that is, six frames per second.
	 */
	private static final double MSEC_PER_FRAME = 166.6666666666666667;
	private static final int MSEC_PER_HOUR = 60 * 60 * 1000;
	private static final int MSEC_PER_MINUTE = 60 * 1000;
	private static final int MSEC_PER_SECOND = 1000;

	/**
	 * Spacecraft address as returned by getSpacecraftId(int).
	 */
	private static final int FY1D_ADDRESS = 13;

	//
	// Static initializer
	//

	static {
		// Runs once per class load. The archive resource is registered before the current file, so
		// the manager consults it first.
		try {
			OrbitalElementManager manager = OrbitalElementManager.getInstance();
			manager.registerSource(new ArchiveElementSource(
				OrbitalElementManager.class.getResource("fy1d.txt")));
			manager.registerSource(new CurrentElementSource(
				new URL("http://www.celestrak.net/NORAD/elements/weather.txt")));
		}
		catch (IOException e) {
			throw new RuntimeException("Error loading default orbital elements");
		}
	}

	//
	// INSTANCE VARIABLES
	//

	private CHRPTStream stream;
	private int spacecraftId;
	private Spacecraft spacecraft;
	private long startTime;
	private int[] frameSyncErrors;
	private int[] auxSyncErrors;
	private MVISRCalibrator mvisrCalibrator;
	private MVISRLocator mvisrLocator;

	/**
	 * Returns true is the given frame has an error that should
	 * disqualify the frame from processing.
	 *
	 * @param frame the frame for which an error is requested
	 */
	 public boolean hasErrors(int frame) throws IOException {

		// Any nonzero sync difference in either block disqualifies the frame.
		return frameSyncErrors[frame] != 0 || auxSyncErrors[frame] != 0;

	}

	/**
	 * Constructor.
	 *
	 * @param stream the stream for which to create a decoder
	 */
	public CHRPTDecoder(CHRPTStream stream) throws IOException {

		// The stream's year must already be set. Frames with sync errors are skipped. Each usable
		// frame's time code is turned into an absolute time and projected back to frame 0. The
		// median of those projections becomes the start time, so a few bad time codes do not shift
		// it.
		this.stream = stream;

		//
		// Create an array to hold frame synchronization errors
		//

		int frameCount = stream.getFrameCount();
		frameSyncErrors = new int[frameCount];
		auxSyncErrors = new int[frameCount];

		//
		// Loop over the frames
		//

		FrequencyMap<Integer> spacecraftMap = new FrequencyMap<Integer>();
		ArrayList<Long> startTimeList = new ArrayList<Long>();
		// Every field used is set on each iteration, so nothing carries over from the previous
		// frame.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+0"));
		int year = stream.getYear();
		if (year == -1)
			throw new RuntimeException("Cannot determine year from CHRPT data");
		for (int i = 0; i < frameCount; i++) {

			//
			// Count synchronization errors in this frame
			//

			frameSyncErrors[i] = computeFrameSyncErrors(i);
			auxSyncErrors[i] = computeAuxSyncErrors(i);
			boolean isUsable = !hasErrors(i);

			//
			// Get this frame's transmission time, if it is usable
			//

			if (isUsable) {

				//
				// Keep track of the spacecraft ID the frame indicates
				//

				spacecraftMap.put(getSpacecraftId(i));

				//
				// Get the frame start time. First set the year, then the
				// day-of-year, then hour, minute, second and millisecond.
				//

				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.DAY_OF_YEAR, getDayCount(i));
				int millisecond = getMillisecond(i);
				// Splits milliseconds since midnight. For example, 45,296,789 gives 12 h, 34 min,
				// 56 s and 789 ms.
				int hour = millisecond / MSEC_PER_HOUR;
				cal.set(Calendar.HOUR_OF_DAY, hour);
				int minute = (millisecond - (hour * MSEC_PER_HOUR)) / MSEC_PER_MINUTE;
				cal.set(Calendar.MINUTE, minute);
				int second = (millisecond - (hour * MSEC_PER_HOUR) - (minute * MSEC_PER_MINUTE))
					/ MSEC_PER_SECOND;
				cal.set(Calendar.SECOND, second);
				int newMilli = millisecond - (hour * MSEC_PER_HOUR) - (minute * MSEC_PER_MINUTE) -
					(second * MSEC_PER_SECOND);
				cal.set(Calendar.MILLISECOND, newMilli);

				//
				// Add the start time to the list of start times
				//

				long thisStartTime = (long)(cal.getTimeInMillis() - (i * MSEC_PER_FRAME));
				startTimeList.add(thisStartTime);

			}

		}

		//
		// Store the spacecraft ID that occurred most frequently
		//

		Integer freqValue = spacecraftMap.getFreqValue();
		// Every usable frame adds both an ID and a start time, so passing this check guarantees
		// startTimeList is non-empty.
		if (freqValue == null)
			throw new IOException("Cannot locate valid CHRPT data");
		spacecraftId = freqValue.intValue();

		//
		// Sort the list of frame start times to get the median,
		// which is used as the stream start time
		//

		Collections.sort(startTimeList);
		// For an even count this takes the upper middle. For example, with 4 entries it takes
		// index 2.
		int median = startTimeList.size() / 2;
		startTime = startTimeList.get(median).longValue();

	}

	/**
	 * @returns the stream for which this decoder was created.
	 */
	public CHRPTStream getStream() {

		return stream;

	}

	private int computeFrameSyncErrors(int frame) throws IOException {

		ByteBuffer buf = stream.getBlock(frame, CHRPTStream.FRAME_SYNC_BLOCK);
		return HRPTFrameSyncChecker.getInstance().getDifferenceCount(buf);

	}

	/**
	 * @returns the number of frame synchronization errors in the given frame.
	 *
	 * @param frame the frame for which the error count is requested
	 */
	public int getFrameSyncErrors(int frame) {

		return frameSyncErrors[frame];

	}

	/**
	 * @returns the time at which the data within the given frame was
	 *	transmitted, in milliseconds since the beginning of the Unix epoch.
	 */
	public long getTime(int frame) {

		// For example, frame 3 lies 500 ms after the start time. The fraction is truncated.
		return (long)(startTime + (frame * MSEC_PER_FRAME));

	}

	/**
	 * Returns the CHRPT stream's spacecraft ID. The spacecraft ID is the
	 * ID most frequently identified in the various ID blocks within the
	 * stream.
	 *
	 * @returns the spacecraft id.
	 */
	public int getSpacecraftId() {

		return spacecraftId;

	}

	/**
	 * Returns the spacecraft ID (0-15) encoded in the CHRPT data frame.
	 *
	 * @param frame the frame for which to return the ID.
	 * @return the spacecraft ID number.
	 * @see #getSpacecraftId
	 */
	public int getSpacecraftId(int frame) throws IOException {

		ShortBuffer buf = stream.getBlock(frame, CHRPTStream.ID_BLOCK).asShortBuffer();
		// Bits 6 to 9 of the first ID word give 0 to 15. For example, 0x0340 gives 13.
		return (buf.get(0) & 0x03C0) >>> 6;

	}

	/**
	 * @returns the day of the year for the given frame.
	 */
	public int getDayCount(int frame) throws IOException {

		return stream.getDayCount(frame);

	}

	/**
	 * Returns the number of milliseconds since the previous midnight.
	 *
	 * @param timeCode the time code from the frame
	 */
	public static int getMillisecond(short[] timeCode) {

		// Joins 7 + 10 + 10 bits: the low 7 bits of word 1 and all of words 2 and 3. Words 2 and 3
		// are not masked, so they must be within 0 to 1023. Word 0 is ignored. For example, {0, 0,
		// 1, 5} gives 1029.
		int millisecond = 0;
		millisecond |= (timeCode[1] & 0x007F) << 20;
		millisecond |= timeCode[2] << 10;
		millisecond |= timeCode[3];
		return millisecond;

	}

	/**
	 * Returns the number of milliseconds since the previous midnight.
	 *
	 * @param frame the frame for which the number of milliseconds is requested
	 */
	public int getMillisecond(int frame) throws IOException {

		ShortBuffer buf = stream.getBlock(frame, CHRPTStream.TIME_CODE_BLOCK).asShortBuffer();
		// Word 0 of the block is not part of the count, so zero is passed in its place.
		return getMillisecond(new short[] { 0, buf.get(1), buf.get(2), buf.get(3) });

	}

	private int computeAuxSyncErrors(int frame) throws IOException {

		ByteBuffer buf = stream.getBlock(frame, CHRPTStream.AUX_SYNC_BLOCK);
		return HRPTAuxSyncChecker.getInstance().getDifferenceCount(buf);

	}

	/**
	 * Returns the number of auxilary synchronization errors in the given frame.
	 */
	public int getAuxSyncErrors(int frame) {

		return auxSyncErrors[frame];

	}

	/**
	 * @returns the telemetry data for the given frame for the given instrument.
	 *
	 * @param frame the frame for which the telemetry is requested
	 * @param inst the instrument for which the telemetry is requested
	 */
	public InstrumentData getData(int frame, Instrument inst) throws IOException {

		//
		// Match the instrument to the frame data calls
		//

		InstrumentData data;
		// Only MVISR is supported. Its calibrator and locator are created on first use and shared
		// by all later frames.
		if (inst instanceof MVISR) {
			if (mvisrCalibrator == null)
				mvisrCalibrator = new MVISRCalibrator(this);
			if (mvisrLocator == null)
				mvisrLocator = new MVISRLocator(this);
			RadiometerCalibrator.Record record = mvisrCalibrator.getCalibration(frame);
			data = new MVISRData(frame, this, mvisrCalibrator, record, mvisrLocator);
		}
		else
			throw new IllegalArgumentException("Illegal instrument: " + inst.getClass().getName());

		//
		// Return the instrument data
		//

		return data;

	}

	/**
	 * @returns the spacecraft that served as the source for this CHRPT data.
	 *
	 * @see Spacecraft
	 */
	public Spacecraft getSpacecraft() {

		// Built once. Only address 13 is known, mapped to NORAD ID 27431. Any other address
		// throws.
		if (spacecraft == null) {
			switch (spacecraftId) {
				case FY1D_ADDRESS:
					int noradId = 27431;
					spacecraft = new FY1Spacecraft(noradId);
					break;
				default:
					throw new RuntimeException("Unknown spacecraft address");
			}
		}
		return spacecraft;

	}

}

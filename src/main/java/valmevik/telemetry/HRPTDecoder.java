package valmevik.telemetry;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import valmevik.instrument.AVHRR;
import valmevik.instrument.AVHRRCalibrator;
import valmevik.instrument.AVHRRData;
import valmevik.instrument.AVHRRLocator;
import valmevik.instrument.Instrument;
import valmevik.instrument.InstrumentData;
import valmevik.orbit.CurrentElementSource;
import valmevik.orbit.NOAAKLMSpacecraft;
import valmevik.orbit.OrbitalElementManager;
import valmevik.orbit.Spacecraft;
import valmevik.util.FrequencyMap;

/**
 * The class that knows how to decode NOAA HRPT telemetry.
 * To obtain an HRPTDecoder, use the <i>getDecoder</i> method
 * in the HRPTStream class.
 */
public class HRPTDecoder implements TelemetryDecoder {

	//
	// CLASS VARIABLES
	//

	/**
	 * 1000 / 6 ms, that is, six frames per second.
	 */
	private static final double MSEC_PER_FRAME = 1000.0 / 6;
	private static final long MSEC_PER_DAY = 24 * 60 * 60 * 1000;

	//
	// Static initializer
	//

	static {
		try {
			OrbitalElementManager.getInstance().registerSource(new CurrentElementSource(
				new URL("http://www.celestrak.net/NORAD/elements/weather.txt")));
		}
		catch (IOException e) {
			throw new RuntimeException("Error loading default orbital elements");
		}
	}

	//
	// INSTANCE VARIABLES
	//

	private HRPTStream stream;
	private int spacecraftId;
	private Spacecraft spacecraft;
	private long startTime;
	private int[] frameSyncErrors;
	private AVHRRCalibrator avhrrCalibrator;
	private AVHRRLocator avhrrLocator;

	/**
	 * Constructor. The spacecraft address is the one found most often
	 * and the start time is the median of the start times implied by
	 * the frames without sync errors.
	 *
	 * @param stream the stream for which to create a decoder
	 */
	public HRPTDecoder(HRPTStream stream) throws IOException {

		this.stream = stream;
		int year = stream.getYear();
		if (year == -1)
			throw new RuntimeException("Cannot determine year from HRPT data");
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+0"));
		cal.clear();
		cal.set(year, Calendar.JANUARY, 1);
		long yearStart = cal.getTimeInMillis();

		//
		// Loop over the frames
		//

		int frameCount = stream.getFrameCount();
		frameSyncErrors = new int[frameCount];
		FrequencyMap<Integer> spacecraftMap = new FrequencyMap<Integer>();
		ArrayList<Long> startTimeList = new ArrayList<Long>();
		for (int i = 0; i < frameCount; i++) {
			frameSyncErrors[i] = HRPTFrameSyncChecker.getInstance().getDifferenceCount(
				stream.getBlock(i, HRPTStream.FRAME_SYNC_BLOCK));
			if (hasErrors(i))
				continue;
			spacecraftMap.put((getIdWord(i) >> 3) & 0xF);
			short[] timeCode = new short[4];
			stream.getBlock(i, HRPTStream.TIME_CODE_BLOCK).asShortBuffer().get(timeCode);
			long frameTime = yearStart + ((timeCode[0] >> 1) - 1) * MSEC_PER_DAY +
				CHRPTDecoder.getMillisecond(timeCode);
			startTimeList.add((long)(frameTime - (i * MSEC_PER_FRAME)));
		}

		//
		// Keep the most frequent spacecraft address and the median start time
		//

		Integer freqValue = spacecraftMap.getFreqValue();
		if (freqValue == null)
			throw new IOException("Cannot locate valid HRPT data");
		spacecraftId = freqValue.intValue();
		Collections.sort(startTimeList);
		startTime = startTimeList.get(startTimeList.size() / 2).longValue();

	}

	/**
	 * @returns the stream for which this decoder was created.
	 */
	public HRPTStream getStream() {

		return stream;

	}

	/**
	 * Returns true if the given frame has frame synchronization errors.
	 */
	public boolean hasErrors(int frame) {

		return frameSyncErrors[frame] != 0;

	}

	/**
	 * @returns the time at which the data within the given frame was
	 *	transmitted, in milliseconds since the beginning of the Unix epoch.
	 */
	public long getTime(int frame) {

		return (long)(startTime + (frame * MSEC_PER_FRAME));

	}

	private short getIdWord(int frame) {

		return stream.getBlock(frame, HRPTStream.ID_BLOCK).asShortBuffer().get(0);

	}

	/**
	 * @returns true if the given frame sends AVHRR channel 3A, false
	 *	if it sends channel 3B.
	 */
	public boolean isChannel3A(int frame) {

		return (getIdWord(frame) & 1) == 1;

	}

	/**
	 * @returns the telemetry data for the given frame for the given instrument.
	 *
	 * @param frame the frame for which the telemetry is requested
	 * @param inst the instrument for which the telemetry is requested
	 */
	public InstrumentData getData(int frame, Instrument inst) throws IOException {

		if (!(inst instanceof AVHRR))
			throw new IllegalArgumentException("Illegal instrument: " + inst.getClass().getName());
		if (avhrrCalibrator == null) {
			avhrrCalibrator = new AVHRRCalibrator(this);
			avhrrLocator = new AVHRRLocator(this);
		}
		return new AVHRRData(frame, this, avhrrCalibrator, avhrrCalibrator.getCalibration(frame),
			avhrrLocator);

	}

	/**
	 * @returns the spacecraft that served as the source for this HRPT data.
	 */
	public Spacecraft getSpacecraft() {

		if (spacecraft == null) {
			int noradId;
			switch (spacecraftId) {
				case 7: noradId = 25338; break;		// NOAA-15
				case 3: noradId = 26536; break;		// NOAA-16
				case 13: noradId = 28654; break;	// NOAA-18
				default:
					throw new RuntimeException("Unknown spacecraft address");
			}
			spacecraft = new NOAAKLMSpacecraft(noradId);
		}
		return spacecraft;

	}

}

package valmevik.orbit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import valmevik.instrument.Instrument;

/**
 * The abstract base class for spacecraft implementations.
 */
public abstract class AbstractSpacecraft implements Spacecraft {

	//
	// CLASS VARIABLES
	//

	private static final String NAME_PROP = "long.name";
	private static final String LAUNCH_PROP = "launch.date";

	private SpacecraftLocator locator;
	private Properties props;

	private int noradId;
	private Date locatorDate;
	private String name;
	private Date launchDate;

	/**
	 * Maps each NORAD ID to the name of its properties file. It is filled once from
	 * norad.properties, and each key is parsed as an integer. A non-numeric key throws
	 * NumberFormatException while the class initializes.
	 */
	private static Map<Integer,String> propsFileMap;
	static {
		propsFileMap = new HashMap<Integer,String>();
		Properties fileProps = getProperties("norad.properties");
		for (Object property: fileProps.keySet()) {
			propsFileMap.put(Integer.parseInt((String)property),
				fileProps.getProperty((String)property));
		}
	}

	/**
	 * Loads a resource relative to this class's package. A missing resource and a read failure
	 * both surface as RuntimeException, so callers never see a null Properties.
	 */
	private static Properties getProperties(String propsFile) {

		Properties props;
		try {
			InputStream stream = AbstractSpacecraft.class.getResourceAsStream(propsFile);
			if (stream == null)
				throw new IOException();
			props = new Properties();
			props.load(stream);
			stream.close();
		}
		catch (IOException e) {
			throw new RuntimeException("Error loading properties file '" + propsFile + "'");
		}

		return props;
	}

	private static SimpleDateFormat dateParser;
	static {
		// Launch dates are parsed as year/month/day in GMT, so each parses to midnight UTC of that
		// day.
		dateParser = new SimpleDateFormat("yyyy/MM/dd");
		dateParser.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}

	/**
	 * Throws RuntimeException when no properties file is mapped to the ID, when the file cannot be
	 * loaded, or when its launch date does not parse.
	 */
	public AbstractSpacecraft(int noradId) {

		this.noradId = noradId;

		String propsFile = propsFileMap.get(noradId);
		if (propsFile == null)
			throw new RuntimeException("Cannot locate spacecraft properties file");

		//
		// Load the properties
		//

		props = getProperties(propsFile);

		//
		// Get the spacecraft name
		//

		name = props.getProperty(NAME_PROP);

		//
		// Get the launch date
		//

		try {
			launchDate = dateParser.parse(props.getProperty(LAUNCH_PROP));
		}
		catch (ParseException e) {
			throw new RuntimeException("Error parsing launch date");
		}
	}

	/**
	 * @returns the spacecraft name.
	 */
	public String getName() {

		return name;

	}

	/**
	 * Keeps one locator per instance. It returns early for the same date, discards the locator
	 * when the new date is outside its tolerance, and otherwise moves it. locator and locatorDate
	 * are always set together, so locatorDate is non-null whenever locator is.
	 */
	private void updateLocator(Date date) {

		//
		// If the locator date is equal to the time, no need to do anything
		//

		if (locator != null) {
			if (locatorDate.equals(date))
				return;	// No need to do anything
			if (!locator.isWithinTolerance(date))
				locator = null;		// No point in saving the old locator
		}

		//
		// Create a locator if there is none
		//

		if (locator == null)
			locator = new SpacecraftLocator(noradId, date);

		//
		// Update the locator
		//

		locator.setDate(date);
		locatorDate = date;

	}

	/**
	 * Returns the hour angle for the given time. The hour angle is 0 when
	 * the Greenwich prime meridian points in the direction of vernal equinox.
	 *
	 * @param date the date for which to compute the hour angle.
	 * @returns the hour angle in radians.
	 */
	public double getHourAngle(Date date) {

		// The locator must be brought to the requested date before it is queried. The same applies
		// to getPosition and getVelocity.
		updateLocator(date);
		return locator.getHourAngle();

	}

	/**
	 * Returns the spacecraft's position. The position is returned in
	 * km in an orthogonal Earth-centered inertial coordinate system. The
	 * x and y axes lie in the Earth's equitorial plane with the x-axis pointing
	 * in the direction of vernal equinox. The z axis completes a right hand
	 * system and points toward the Earth's north pole.
	 *
	 * @param date the date at which to compute the position
	 * @param output the array in which to place the position
	 * @returns the output array
	 */
	public double[] getPosition(Date date, double[] output) {

		updateLocator(date);
		return locator.getPosition(output);

	}

	/**
	 * Returns the spacecraft's velocity. The velocity is returned in
	 * km/s in an orthogonal Earth-centered inertial coordinate system. The
	 * x and y axes lie in the Earth's equitorial plane with the x-axis pointing
	 * in the direction of vernal equinox. The z axis completes a right hand
	 * system and points toward the Earth's north pole.
	 *
	 * @param date the date at which to compute the velocity
	 * @param output the array in which to place the velocity
	 * @returns the output array
	 */
	public double[] getVelocity(Date date, double[] output) {

		updateLocator(date);
		return locator.getVelocity(output);

	}

	/**
	 * @returns the spacecrafts launch date.
	 */
	public Date getLaunchDate() {

		return launchDate;

	}

	/**
	 * @returns the property identified by the given name.
	 */
	public String getProperty(String name) {

		return props.getProperty(name);

	}

	/**
	 * Demo that prints the name, launch date, position, velocity and solar zenith angle for the
	 * NORAD ID in argv[0].
	 */
	public static void main(String[] argv) throws Exception {

		//
		// Set up the orbital element manager
		//

		OrbitalElementManager manager = OrbitalElementManager.getInstance();
		manager.registerSource(new CurrentElementSource(
			new URL("http://www.celestrak.net/NORAD/elements/weather.txt")));

		//
		// Create the spacecraft
		//

		Spacecraft craft = new AbstractSpacecraft(Integer.parseInt(argv[0])) {
			// The demo only needs orbit data, so no instruments are supplied.
			public List<Instrument> getInstruments() {
				return null;
			}
		};

		//
		// Print the spacecraft stuff
		//

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		System.out.println("Name:           " + craft.getName());
		System.out.println("Launch date:    " + dateFormat.format(craft.getLaunchDate()));

		//
		// Get the position in latitude/longitude space
		//

		Date date = new Date();
		System.out.println("Current date:   " + dateFormat.format(date));

		double[] posECI = craft.getPosition(date, null);
		EllipsoidModel model = EllipsoidModelFactory.getWGS72();
		double g = craft.getHourAngle(date);
		double cosG = Math.cos(g);
		double sinG = Math.sin(g);
		// Rotates about the z axis by the hour angle to go from inertial to Earth-fixed axes. For
		// example, with g = 90 degrees the ECI vector (1, 0, 0) becomes (0, -1, 0).
		double[] pos = {
			 posECI[0] * cosG + posECI[1] * sinG,
			 posECI[1] * cosG - posECI[0] * sinG,
			 posECI[2] };
		// Divides km by getEquator()/1000. ECEFToGD and getNormal then receive positions in
		// multiples of that radius, so a point exactly one equatorial radius out has norm 1.0.
		for (int i = 0; i < 3; i++)
			pos[i] /= (model.getEquator() / 1000.0);
		double[] geoPos = model.ECEFToGD(pos, 0.0, null);

		System.out.printf("Position (ECF): %.2f, %.2f, %.2f (norm)\n", pos[0], pos[1], pos[2]);
		System.out.printf("Position (GEO): %.2f N, %.2f E (deg)\n",
			Math.toDegrees(geoPos[0]), Math.toDegrees(geoPos[1]));

		//
		// Get the velocity
		//

		double[] velECI = craft.getVelocity(date, null);
		// The velocity uses the same rotation as the position, less the Earth's rotation
		// (7.292115e-5 rad/s) times the Earth-fixed position in km.
		double omega = 7.292115e-5 * model.getEquator() / 1000.0;
		double[] vel = {
			 velECI[0] * cosG + velECI[1] * sinG + omega * pos[1],
			 velECI[1] * cosG - velECI[0] * sinG - omega * pos[0],
			 velECI[2] };
		System.out.printf("Velocity (ECF): %.2f, %.2f, %.2f (km/s)\n", vel[0], vel[1], vel[2]);

		//
		// Get the solar zenith angle
		//

		Sun.setDate(date);
		double[] sunECI = Sun.getPosition(null);
		double[] sun = {
			 sunECI[0] * cosG + sunECI[1] * sinG,
			 sunECI[1] * cosG - sunECI[0] * sinG,
			 sunECI[2] };
		double[] normal = model.getNormal(pos, null);
		// Points from the spacecraft toward the sun. It is normalized so that the acos of its dot
		// product with the normal gives the angle.
		double[] sunDir = VectorOp.subtract(sun, pos, null);
		VectorOp.normalize(sunDir, sunDir);

		double solZenith = Math.acos(VectorOp.dot(normal, sunDir));
		System.out.printf("Solar zenith:   %.2f (deg)\n", Math.toDegrees(solZenith));

	}

}

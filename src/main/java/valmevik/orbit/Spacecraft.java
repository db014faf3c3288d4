package valmevik.orbit;

import java.util.Date;
import java.util.List;

import valmevik.instrument.Instrument;

/**
 * The interface for spacecraft: their names, instruments and orbits.
 */
public interface Spacecraft {

	/**
	 * @returns the spacecraft name.
	 */
	String getName();

	/**
	 * @returns the spacecraft launch date.
	 */
	Date getLaunchDate();

	/**
	 * @returns the instruments the spacecraft carries.
	 */
	List<Instrument> getInstruments();

	/**
	 * @returns the hour angle at the given date, in radians.
	 */
	double getHourAngle(Date date);

	/**
	 * @returns the inertial position at the given date, in km.
	 */
	double[] getPosition(Date date, double[] output);

	/**
	 * @returns the inertial velocity at the given date, in km/s.
	 */
	double[] getVelocity(Date date, double[] output);

	/**
	 * @returns the property identified by the given name.
	 */
	String getProperty(String name);

}

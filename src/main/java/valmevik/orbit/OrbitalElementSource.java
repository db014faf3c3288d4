package valmevik.orbit;

import java.util.Date;

/**
 * The interface for sources of NORAD two-line orbital element sets.
 */
public interface OrbitalElementSource {

	/**
	 * Returns the two element lines for the given spacecraft, with an epoch within
	 * maxDays of the given date, or null if there are none.
	 */
	String[] getElements(int satid, Date date, double maxDays);

}

package valmevik.orbit;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The abstract base class for orbital element sources.
 */
public abstract class AbstractOrbitalElementSource implements OrbitalElementSource {

	private static final double MSEC_PER_DAY = 86400000.0;

	/**
	 * Returns the number of days from the epoch of the elements to the given date,
	 * positive when the date is later. The epoch is yyddd.dddddddd in columns 19 to 32
	 * of line 1; years from 57 are 19yy, the others 20yy.
	 */
	public static double getEpochOffset(String[] elements, Date date) {

		double epoch = Double.parseDouble(elements[0].substring(18, 32).trim());
		int year = (int)(epoch / 1000);
		year += (year < 57) ? 2000 : 1900;
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+0"));
		cal.clear();
		cal.set(year, Calendar.JANUARY, 1);
		double epochMsec = cal.getTimeInMillis() + ((epoch % 1000) - 1) * MSEC_PER_DAY;
		return (date.getTime() - epochMsec) / MSEC_PER_DAY;

	}

}

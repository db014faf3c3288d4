package valmevik.orbit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * The NORAD two-line element set source for "current" element sets.
 * This implementation reads a TLE file from a URL and
 * parses out the desired element set. The file may contain more than
 * one element set, but only the first one matching the spacecraft
 * is returned.
 * See <a href="http://www.celestrak.com">http://www.celestrak.com</a>
 * for information on obtaining TLE files.
 */
public class CurrentElementSource extends AbstractOrbitalElementSource {

	//
	// INSTANCE VARIABLES
	//

	private URL url;

	/**
	 * Constructor.
	 *
	 * @param url The URL references the TLE file to scan for the
	 *	requested elements.
	 */
	public CurrentElementSource(URL url) {

		this.url = url;

	}

	/**
	 * Returns a set of orbital elements for the specified
	 * spacecraft, with an epoch within the specified
	 * maximum number of days to the requested date.
	 *
	 * @param satid the NORAD ID for the requested spacecraft
	 * @param date the date for which corresponding orbital elements
	 *	are requested. This is the current time for which the elements
	 *	are appropriate.
	 * @param maxDays the maximum number of days between the epoch of the orbital
	 *	elements and the specified date
	 * @returns an array containing the elements in NORAD two-line element
	 *	format.
	 */
	public String[] getElements(int satid, Date date, double maxDays) {

		//
		// Search for the element that matches the spacecraft ID
		//

		String[] elements;
		BufferedReader reader = null;
		try {

			//
			// Open the URL
			//

			reader = new BufferedReader(new InputStreamReader(url.openStream()));

			String line;
			// Only lines starting with "1 " are considered. Name lines and line 2 are skipped, and
			// the first matching ID wins.
			while ((line = reader.readLine()) != null) {

				//
				// Make sure this is line 1
				//

				if (!line.startsWith("1 "))
					continue;

				//
				// Get the NORAD ID
				//

				int id = -1;
				try {
					id = Integer.parseInt(line.substring(2, 7));
				}
				catch (NumberFormatException e) {
				}

				//
				// Break if this is the one we want
				//

				if (satid == id)
					break;

			}

			// A null line means the file ended without a matching ID.
			if (line == null)
				return null;

			// The line after the match is taken as line 2 without checking it. At end of file it
			// is null.
			elements = new String[] {
				line,
				reader.readLine() };

		}
		catch (IOException e) {
			return null;
		}
		finally {
			try {
				if (reader != null)
					reader.close();
			}
			catch (IOException e) {
			}
		}

		//
		// Make sure the epoch is close enough to the given date
		//

		if (Math.abs(getEpochOffset(elements, date)) > maxDays)
			return null;

		//
		// Done - return the elements
		//

		return elements;

	}

	/**
	 * Arguments are the TLE URL and the NORAD ID, checked against the current time with a 5-day
	 * window.
	 */
	public static void main(String[] argv) throws Exception {

		URL url = new URL(argv[0]);
		int satid = Integer.parseInt(argv[1]);
		CurrentElementSource source = new CurrentElementSource(url);
		Date now = new Date();
		String[] elements = source.getElements(satid, now, 5.0);
		if (elements == null)
			System.out.println("Cannot find elements for " + satid);
		else {
			DecimalFormat format = new DecimalFormat("0.00");
			System.out.println("Found elements with age "
				+ format.format(getEpochOffset(elements, now)) + " days:");
			System.out.println(elements[0]);
			System.out.println(elements[1]);
		}

	}

}

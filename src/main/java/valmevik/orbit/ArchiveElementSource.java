package valmevik.orbit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * The orbital element set source for TLE archive files.
 * A TLE archive file is a list of TLE line pairs for one spacecraft.
 * This implementation locates the line pair with an epoch date/time
 * nearest to the requested date.
 */
public class ArchiveElementSource extends AbstractOrbitalElementSource {

	//
	// INSTANCE VARIABLES
	//

	private URL url;

	/**
	 * Constructor.
	 *
	 * @param url The URL references the TLE archive file to scan for the
	 *	requested elements.
	 */
	public ArchiveElementSource(URL url) {

		this.url = url;

	}

	/**
	 * Returns a set of orbital elements for the specified
	 * spacecraft, with an epoch nearest and within the specified
	 * maximum number of days to the requested date.
	 *
	 * @param satid the NORAD ID for the requested spacecraft
	 * @param date the date for which corresponding orbital elements are requested
	 * @param maxDays the maximum number of days between the epoch of the orbital
	 *	elements and the specified date
	 * @returns an array containing the elements in NORAD two-line element
	 *	format.
	 */
	public String[] getElements(int satid, Date date, double maxDays) {

		//
		// Search for the element that is nearest to the specified date
		//

		String[] closestElements = new String[2];
		// A negative value means no matching pair has been seen yet.
		double closestDays = -1.0;

		BufferedReader reader = null;
		try {

			//
			// Open the URL
			//

			reader = new BufferedReader(new InputStreamReader(url.openStream()));

			String[] elements = {
				reader.readLine(),
				reader.readLine() };
			// Lines are read strictly in pairs, so a trailing odd line is ignored.
			boolean eof = elements[0] == null || elements[1] == null;
			while (!eof) {

				//
				// Get the NORAD ID
				//

				int id = -1;
				try {
					// Characters 3 to 7 of line 1 hold the ID. An unparseable ID stays -1 and ends
					// the scan, as does any other ID: the file is expected to hold only one
					// spacecraft.
					id = Integer.parseInt(elements[0].substring(2, 7));
				}
				catch (NumberFormatException e) {
				}

				//
				// Break if this is not the one we want
				//

				if (satid != id)
					break;

				//
				// Get the epoch offset
				//

				double days = Math.abs(getEpochOffset(elements, date));
				// Strict less-than means that on equal distances the earlier pair in the file is
				// kept.
				if (closestDays < 0 || days < closestDays) {
					closestElements[0] = elements[0];
					closestElements[1] = elements[1];
					closestDays = days;
				}

				//
				// Read the next pair of elements
				//

				elements[0] = reader.readLine();
				elements[1] = reader.readLine();

				eof = elements[0] == null || elements[1] == null;

			}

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
		// Done - return the elements
		//

		return (closestDays < 0 || closestDays > maxDays) ? null : closestElements;

	}

	/**
	 * Arguments are the archive URL, the NORAD ID and an offset in milliseconds from now. Only
	 * elements within 5 days of that time are accepted.
	 */
	public static void main(String[] argv) throws Exception {

		URL url = new URL(argv[0]);
		int satid = Integer.parseInt(argv[1]);
		long offset = Long.parseLong(argv[2]);
		ArchiveElementSource source = new ArchiveElementSource(url);
		Date then = new Date(new Date().getTime() + offset);
		String[] elements = source.getElements(satid, then, 5.0);
		if (elements == null)
			System.out.println("Cannot find elements for " + satid);
		else {
			DecimalFormat format = new DecimalFormat("0.00");
			System.out.println("Found elements with age "
				+ format.format(getEpochOffset(elements, then)) + " days:");
			System.out.println(elements[0]);
			System.out.println(elements[1]);
		}

	}

}

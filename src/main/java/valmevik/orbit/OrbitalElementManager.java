package valmevik.orbit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A class that handles the task of locating orbital element sets for
 * a number of spacecraft. The manager loops over a list of registered
 * sources of orbital element sets, returning the first element set that
 * matches the requirements of the spacecraft.
 */
public class OrbitalElementManager implements OrbitalElementSource {

	//
	// CLASS VARIABLES
	//

	private static OrbitalElementManager instance;

	//
	// INSTANCE VARIABLES
	//

	private List<OrbitalElementSource> sourceList = new ArrayList<OrbitalElementSource>();

	/**
	 * Returns the singleton instance of this class.
	 */
	public static OrbitalElementManager getInstance() {

		// Created on the first call and reused afterwards.
		if (instance == null)
			instance = new OrbitalElementManager();
		return instance;

	}

	/**
	 * Adds a source to the list of sources managed by this
	 * class. Sources are searched in the order in which they
	 * were added to the manager.
	 *
	 * @param source the orbital element source implementation
	 * 	to register
	 */
	public void registerSource(OrbitalElementSource source) {

		sourceList.add(source);

	}

	/**
	 * Sources are tried in registration order and the first non-null answer wins, so earlier
	 * sources take precedence. Returns null when no source matches or none are registered.
	 */
	public String[] getElements(int satid, Date date, double maxDays) {

		//
		// Loop over the list of sources and look for a match
		//

		for (OrbitalElementSource source: sourceList) {
			String[] elements = source.getElements(satid, date, maxDays);
			if (elements != null)
				return elements;
		}
		return null;

	}

}

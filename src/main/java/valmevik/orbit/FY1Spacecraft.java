/*
 * Ties the spacecraft base, which loads name and launch date from the properties file mapped to a
 * NORAD ID, to one static instrument list holding the MVISR instance.
 */
package valmevik.orbit;

import java.util.ArrayList;
import java.util.List;

import valmevik.instrument.Instrument;
import valmevik.instrument.MVISR;

/**
 * The spacecraft implementation for the FY-1X series
 * Chinese weather satellites.
 */
public class FY1Spacecraft extends AbstractSpacecraft {

	//
	// CLASS VARIABLES
	//

	private static List<Instrument> instrumentList;

	static {

		instrumentList = new ArrayList<Instrument>();
		instrumentList.add(MVISR.getInstance());

	}

	public List<Instrument> getInstruments() {

		return instrumentList;

	}

	public FY1Spacecraft(int noradId) {

		// Throws a RuntimeException when norad.properties has no entry for this ID.
		super(noradId);

	}

	public static void main(String[] argv) throws Exception {

		AbstractSpacecraft.main(new String[] { "27431" });

	}

}

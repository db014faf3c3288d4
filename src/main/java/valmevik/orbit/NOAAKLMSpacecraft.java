/*
 * Pairs the spacecraft base with one static instrument list holding the AVHRR instance, and every
 * instance returns that same list.
 */
package valmevik.orbit;

import java.util.ArrayList;
import java.util.List;

import valmevik.instrument.AVHRR;
import valmevik.instrument.Instrument;

/**
 * The spacecraft implementation for the NOAA series KLM satellites.
 */
public class NOAAKLMSpacecraft extends AbstractSpacecraft {

	//
	// CLASS VARIABLES
	//

	private static List<Instrument> instrumentList;

	static {

		instrumentList = new ArrayList<Instrument>();
		instrumentList.add(AVHRR.getInstance());

	}

	public List<Instrument> getInstruments() {

		return instrumentList;

	}

	public NOAAKLMSpacecraft(int noradId) {

		super(noradId);

	}

	public static void main(String[] argv) throws Exception {

		// Each call runs the base demo for one NORAD ID, using an anonymous spacecraft rather than
		// this class; an exception stops the remaining calls.
		AbstractSpacecraft.main(new String[] { "25338" });
		AbstractSpacecraft.main(new String[] { "26536" });
		AbstractSpacecraft.main(new String[] { "27453" });
		AbstractSpacecraft.main(new String[] { "28654" });

	}

}

package valmevik.orbit;

import java.util.Date;

/**
 * The position of the Sun by the low-precision almanac formula, in the
 * Earth-centered inertial (equatorial) frame.
 */
public class Sun {

	//
	// CLASS VARIABLES
	//

	private static final double RADII_PER_AU = 149597870.7 / 6378.135;

	private static double[] position = new double[3];

	/**
	 * Computes the Sun's position at the given date.
	 */
	public static void setDate(Date date) {

		double n = date.getTime() / 86400000.0 - 10957.5;
		double g = Math.toRadians(357.528 + 0.9856003 * n);
		double lambda = Math.toRadians(280.460 + 0.9856474 * n + 1.915 * Math.sin(g)
			+ 0.020 * Math.sin(2 * g));
		double epsilon = Math.toRadians(23.439 - 0.0000004 * n);
		double r = (1.00014 - 0.01671 * Math.cos(g) - 0.00014 * Math.cos(2 * g)) * RADII_PER_AU;
		position[0] = r * Math.cos(lambda);
		position[1] = r * Math.cos(epsilon) * Math.sin(lambda);
		position[2] = r * Math.sin(epsilon) * Math.sin(lambda);

	}

	/**
	 * @returns the position at the set date in WGS-72 equatorial radii, in
	 *	out if not null.
	 */
	public static double[] getPosition(double[] out) {

		if (out == null)
			out = new double[3];
		System.arraycopy(position, 0, out, 0, 3);
		return out;

	}

}

package valmevik.orbit;

/**
 * An Earth ellipsoid of revolution. Positions are given in multiples of the
 * equatorial radius.
 */
public class EllipsoidModel {

	//
	// INSTANCE VARIABLES
	//

	private double equator;
	private double flattening;
	private double e2;

	/**
	 * @param equator the equatorial radius in metres
	 * @param flattening the flattening (a - b) / a
	 */
	public EllipsoidModel(double equator, double flattening) {

		this.equator = equator;
		this.flattening = flattening;
		e2 = flattening * (2 - flattening);

	}

	/**
	 * @returns the equatorial radius in metres.
	 */
	public double getEquator() {

		return equator;

	}

	/**
	 * @returns the polar radius in metres.
	 */
	public double getPolar() {

		return equator * (1 - flattening);

	}

	/**
	 * Converts Earth-fixed coordinates to geodetic ones by Bowring's formula.
	 *
	 * @param ecef the Earth-fixed position in equatorial radii
	 * @param angle the rotation in radians of the Earth-fixed frame about
	 *	the z axis, subtracted from the longitude (0 for plain ECEF)
	 * @param gd the output array, or null to allocate one
	 * @returns gd with the geodetic latitude and longitude in radians and
	 *	the height in equatorial radii
	 */
	public double[] ECEFToGD(double[] ecef, double angle, double[] gd) {

		if (gd == null)
			gd = new double[3];
		double b = 1 - flattening;
		double p = Math.hypot(ecef[0], ecef[1]);
		double theta = Math.atan2(ecef[2], p * b);
		double sin = Math.sin(theta), cos = Math.cos(theta);
		double lat = Math.atan2(ecef[2] + e2 / (1 - e2) * b * sin * sin * sin, p - e2 * cos * cos * cos);
		double sinLat = Math.sin(lat);
		gd[0] = lat;
		gd[1] = Math.IEEEremainder(Math.atan2(ecef[1], ecef[0]) - angle, 2 * Math.PI);
		gd[2] = p * Math.cos(lat) + ecef[2] * sinLat - Math.sqrt(1 - e2 * sinLat * sinLat);
		return gd;

	}

	/**
	 * @returns the unit outward normal of the ellipsoid surface through the
	 *	position, in out if not null.
	 */
	public double[] getNormal(double[] pos, double[] out) {

		double b2 = (1 - flattening) * (1 - flattening);
		return VectorOp.normalize(new double[] { pos[0], pos[1], pos[2] / b2 }, out);

	}

}

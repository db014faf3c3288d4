package valmevik.orbit;

/**
 * Provides the standard Earth ellipsoid models.
 */
public class EllipsoidModelFactory {

	private static final EllipsoidModel WGS72 = new EllipsoidModel(6378135.0, 1 / 298.26);

	/**
	 * @returns the WGS-72 ellipsoid.
	 */
	public static EllipsoidModel getWGS72() {

		return WGS72;

	}

}

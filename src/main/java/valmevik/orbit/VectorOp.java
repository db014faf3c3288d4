package valmevik.orbit;

/**
 * Operations on 3-vectors. Each out may be null to allocate a new array,
 * or one of the inputs.
 */
public class VectorOp {

	/**
	 * @returns a - b.
	 */
	public static double[] subtract(double[] a, double[] b, double[] out) {

		if (out == null)
			out = new double[3];
		for (int i = 0; i < 3; i++)
			out[i] = a[i] - b[i];
		return out;

	}

	/**
	 * @returns a scaled to unit length.
	 */
	public static double[] normalize(double[] a, double[] out) {

		if (out == null)
			out = new double[3];
		double norm = Math.sqrt(dot(a, a));
		for (int i = 0; i < 3; i++)
			out[i] = a[i] / norm;
		return out;

	}

	/**
	 * @returns the dot product of a and b.
	 */
	public static double dot(double[] a, double[] b) {

		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];

	}

	/**
	 * @returns the cross product a x b.
	 */
	public static double[] cross(double[] a, double[] b, double[] out) {

		double x = a[1] * b[2] - a[2] * b[1];
		double y = a[2] * b[0] - a[0] * b[2];
		double z = a[0] * b[1] - a[1] * b[0];
		if (out == null)
			out = new double[3];
		out[0] = x;
		out[1] = y;
		out[2] = z;
		return out;

	}

}

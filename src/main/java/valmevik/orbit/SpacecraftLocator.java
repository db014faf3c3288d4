package valmevik.orbit;

import java.util.Date;

/**
 * Locates a spacecraft from its NORAD two-line elements by the near-Earth
 * SGP4 model (WGS-72 constants, no deep-space terms). Positions and
 * velocities are in the true equator, mean equinox inertial frame.
 */
public class SpacecraftLocator {

	//
	// CLASS VARIABLES
	//

	/** The maximum number of days between the element epoch and a date. */
	public static final double TOLERANCE_DAYS = 5.0;

	private static final double RE = 6378.135;
	private static final double XKE = 0.07436691613;
	private static final double J2 = 0.001082616;
	private static final double J3 = -0.00000253881;
	private static final double J4 = -0.00000165597;
	private static final double CK2 = 0.5 * J2;
	private static final double CK4 = -0.375 * J4;
	private static final double TWOPI = 2 * Math.PI;

	//
	// INSTANCE VARIABLES
	//

	private String[] elements;

	// Mean elements at epoch (radians, earth radii, minutes)
	private double incl, node0, ecc0, argp0, m0, bstar, xnodp, aodp;

	// Initialized SGP4 coefficients
	private boolean isimp;
	private double cosio, sinio, x3thm1, x1mth2, x7thm1, eta, c1, c4, c5, d2, d3, d4;
	private double t2cof, t3cof, t4cof, t5cof, xmdot, omgdot, xnodot, omgcof, xmcof, xnodcf;
	private double xlcof, aycof, delmo, sinmo;

	// The state at the current date
	private double[] position = new double[3];
	private double[] velocity = new double[3];
	private double hourAngle;

	/**
	 * Creates a locator from the elements that the orbital element manager
	 * holds for the spacecraft within the tolerance of the date, and sets
	 * it to that date.
	 *
	 * @param noradId the NORAD ID of the spacecraft
	 * @param date the date to locate the spacecraft at
	 * @throws RuntimeException when no elements are found
	 */
	public SpacecraftLocator(int noradId, Date date) {

		elements = OrbitalElementManager.getInstance().getElements(noradId, date, TOLERANCE_DAYS);
		if (elements == null)
			throw new RuntimeException("Cannot find orbital elements for " + noradId);

		//
		// Parse the elements
		//

		String line1 = elements[0], line2 = elements[1];
		bstar = Double.parseDouble((line1.charAt(53) == '-' ? "-." : ".") + line1.substring(54, 59)
			+ "e" + line1.substring(59, 61).trim());
		incl = Math.toRadians(Double.parseDouble(line2.substring(8, 16).trim()));
		node0 = Math.toRadians(Double.parseDouble(line2.substring(17, 25).trim()));
		ecc0 = Double.parseDouble("0." + line2.substring(26, 33).trim());
		argp0 = Math.toRadians(Double.parseDouble(line2.substring(34, 42).trim()));
		m0 = Math.toRadians(Double.parseDouble(line2.substring(43, 51).trim()));
		double n0 = Double.parseDouble(line2.substring(52, 63).trim()) * TWOPI / 1440.0;

		//
		// Recover the original mean motion and semi-major axis
		//

		cosio = Math.cos(incl);
		sinio = Math.sin(incl);
		double theta2 = cosio * cosio;
		x3thm1 = 3 * theta2 - 1;
		double betao2 = 1 - ecc0 * ecc0;
		double betao = Math.sqrt(betao2);
		double a1 = Math.pow(XKE / n0, 2.0 / 3.0);
		double del1 = 1.5 * CK2 * x3thm1 / (a1 * a1 * betao * betao2);
		double ao = a1 * (1 - del1 * (1.0 / 3.0 + del1 * (1 + 134.0 / 81.0 * del1)));
		double delo = 1.5 * CK2 * x3thm1 / (ao * ao * betao * betao2);
		xnodp = n0 / (1 + delo);
		aodp = ao / (1 - delo);

		//
		// Set the drag parameters by perigee height
		//

		double perigee = (aodp * (1 - ecc0) - 1) * RE;
		isimp = perigee < 220;
		double s4 = 78.0;
		if (perigee < 156)
			s4 = perigee < 98 ? 20 : perigee - 78;
		double qoms24 = Math.pow((120 - s4) / RE, 4);
		s4 = s4 / RE + 1;

		//
		// Initialize the secular and drag coefficients
		//

		double pinvsq = 1 / (aodp * aodp * betao2 * betao2);
		double tsi = 1 / (aodp - s4);
		eta = aodp * ecc0 * tsi;
		double etasq = eta * eta;
		double eeta = ecc0 * eta;
		double psisq = Math.abs(1 - etasq);
		double coef = qoms24 * Math.pow(tsi, 4);
		double coef1 = coef / Math.pow(psisq, 3.5);
		double c2 = coef1 * xnodp * (aodp * (1 + 1.5 * etasq + eeta * (4 + etasq))
			+ 0.75 * CK2 * tsi / psisq * x3thm1 * (8 + 3 * etasq * (8 + etasq)));
		c1 = bstar * c2;
		double a3ovk2 = -J3 / CK2;
		double c3 = ecc0 > 1e-4 ? coef * tsi * a3ovk2 * xnodp * sinio / ecc0 : 0;
		x1mth2 = 1 - theta2;
		c4 = 2 * xnodp * coef1 * aodp * betao2 * (eta * (2 + 0.5 * etasq) + ecc0 * (0.5 + 2 * etasq)
			- 2 * CK2 * tsi / (aodp * psisq) * (-3 * x3thm1 * (1 - 2 * eeta + etasq * (1.5 - 0.5 * eeta))
			+ 0.75 * x1mth2 * (2 * etasq - eeta * (1 + etasq)) * Math.cos(2 * argp0)));
		c5 = 2 * coef1 * aodp * betao2 * (1 + 2.75 * (etasq + eeta) + eeta * etasq);
		double theta4 = theta2 * theta2;
		double temp1 = 3 * CK2 * pinvsq * xnodp;
		double temp2 = temp1 * CK2 * pinvsq;
		double temp3 = 1.25 * CK4 * pinvsq * pinvsq * xnodp;
		xmdot = xnodp + 0.5 * temp1 * betao * x3thm1
			+ 0.0625 * temp2 * betao * (13 - 78 * theta2 + 137 * theta4);
		omgdot = -0.5 * temp1 * (1 - 5 * theta2) + 0.0625 * temp2 * (7 - 114 * theta2 + 395 * theta4)
			+ temp3 * (3 - 36 * theta2 + 49 * theta4);
		double xhdot1 = -temp1 * cosio;
		xnodot = xhdot1 + (0.5 * temp2 * (4 - 19 * theta2) + 2 * temp3 * (3 - 7 * theta2)) * cosio;
		omgcof = bstar * c3 * Math.cos(argp0);
		xmcof = ecc0 > 1e-4 ? -2.0 / 3.0 * coef * bstar / eeta : 0;
		xnodcf = 3.5 * betao2 * xhdot1 * c1;
		t2cof = 1.5 * c1;
		xlcof = 0.125 * a3ovk2 * sinio * (3 + 5 * cosio) / (1 + cosio);
		aycof = 0.25 * a3ovk2 * sinio;
		delmo = Math.pow(1 + eta * Math.cos(m0), 3);
		sinmo = Math.sin(m0);
		x7thm1 = 7 * theta2 - 1;
		if (!isimp) {
			double c1sq = c1 * c1;
			d2 = 4 * aodp * tsi * c1sq;
			double temp = d2 * tsi * c1 / 3;
			d3 = (17 * aodp + s4) * temp;
			d4 = 0.5 * temp * aodp * tsi * (221 * aodp + 31 * s4) * c1;
			t3cof = d2 + 2 * c1sq;
			t4cof = 0.25 * (3 * d3 + c1 * (12 * d2 + 10 * c1sq));
			t5cof = 0.2 * (3 * d4 + 12 * c1 * d3 + 6 * d2 * d2 + 15 * c1sq * (2 * d2 + c1sq));
		}

		setDate(date);

	}

	/**
	 * @returns true when the date is within the tolerance of the element epoch.
	 */
	public boolean isWithinTolerance(Date date) {

		return Math.abs(AbstractOrbitalElementSource.getEpochOffset(elements, date)) <= TOLERANCE_DAYS;

	}

	/**
	 * Computes the position, velocity and hour angle at the given date.
	 */
	public void setDate(Date date) {

		//
		// Compute the Greenwich mean sidereal time (IAU 1982)
		//

		double t = (date.getTime() / 86400000.0 - 10957.5) / 36525.0;
		double theta = 67310.54841 + (876600.0 * 3600 + 8640184.812866) * t
			+ (0.093104 - 6.2e-6 * t) * t * t;
		hourAngle = Math.toRadians((theta / 240.0) % 360.0);
		if (hourAngle < 0)
			hourAngle += TWOPI;

		//
		// Apply the secular gravity and drag terms
		//

		double tsince = AbstractOrbitalElementSource.getEpochOffset(elements, date) * 1440.0;
		double xmdf = m0 + xmdot * tsince;
		double omega = argp0 + omgdot * tsince;
		double xmp = xmdf;
		double tsq = tsince * tsince;
		double xnode = node0 + xnodot * tsince + xnodcf * tsq;
		double tempa = 1 - c1 * tsince;
		double tempe = bstar * c4 * tsince;
		double templ = t2cof * tsq;
		if (!isimp) {
			double temp = omgcof * tsince + xmcof * (Math.pow(1 + eta * Math.cos(xmdf), 3) - delmo);
			xmp = xmdf + temp;
			omega -= temp;
			double tcube = tsq * tsince, tfour = tsince * tcube;
			tempa -= d2 * tsq + d3 * tcube + d4 * tfour;
			tempe += bstar * c5 * (Math.sin(xmp) - sinmo);
			templ += t3cof * tcube + tfour * (t4cof + tsince * t5cof);
		}
		double a = aodp * tempa * tempa;
		double e = ecc0 - tempe;
		double xl = xmp + omega + xnode + xnodp * templ;
		double xn = XKE / Math.pow(a, 1.5);

		//
		// Apply the long-period terms
		//

		double axn = e * Math.cos(omega);
		double temp = 1 / (a * (1 - e * e));
		double ayn = e * Math.sin(omega) + temp * aycof;
		double capu = (xl + temp * xlcof * axn - xnode) % TWOPI;

		//
		// Solve Kepler's equation
		//

		double epw = capu, sinepw = 0, cosepw = 0;
		for (int i = 0; i < 10; i++) {
			sinepw = Math.sin(epw);
			cosepw = Math.cos(epw);
			double step = (capu - ayn * cosepw + axn * sinepw - epw) / (1 - axn * cosepw - ayn * sinepw);
			epw += step;
			if (Math.abs(step) <= 1e-12)
				break;
		}

		//
		// Apply the short-period terms
		//

		double ecose = axn * cosepw + ayn * sinepw;
		double esine = axn * sinepw - ayn * cosepw;
		double elsq = axn * axn + ayn * ayn;
		double pl = a * (1 - elsq);
		double r = a * (1 - ecose);
		double rdot = XKE * Math.sqrt(a) * esine / r;
		double rfdot = XKE * Math.sqrt(pl) / r;
		double betal = Math.sqrt(1 - elsq);
		double temp3 = esine / (1 + betal);
		double cosu = a / r * (cosepw - axn + ayn * temp3);
		double sinu = a / r * (sinepw - ayn - axn * temp3);
		double u = Math.atan2(sinu, cosu);
		double sin2u = 2 * sinu * cosu;
		double cos2u = 2 * cosu * cosu - 1;
		double temp1 = CK2 / pl;
		double temp2 = temp1 / pl;
		double rk = r * (1 - 1.5 * temp2 * betal * x3thm1) + 0.5 * temp1 * x1mth2 * cos2u;
		double uk = u - 0.25 * temp2 * x7thm1 * sin2u;
		double xnodek = xnode + 1.5 * temp2 * cosio * sin2u;
		double xinck = incl + 1.5 * temp2 * cosio * sinio * cos2u;
		double rdotk = rdot - xn * temp1 * x1mth2 * sin2u;
		double rfdotk = rfdot + xn * temp1 * (x1mth2 * cos2u + 1.5 * x3thm1);

		//
		// Orient the position and velocity
		//

		double sinuk = Math.sin(uk), cosuk = Math.cos(uk);
		double sinik = Math.sin(xinck), cosik = Math.cos(xinck);
		double sinnok = Math.sin(xnodek), cosnok = Math.cos(xnodek);
		double xmx = -sinnok * cosik, xmy = cosnok * cosik;
		double[] uvec = { xmx * sinuk + cosnok * cosuk, xmy * sinuk + sinnok * cosuk, sinik * sinuk };
		double[] vvec = { xmx * cosuk - cosnok * sinuk, xmy * cosuk - sinnok * sinuk, sinik * cosuk };
		for (int i = 0; i < 3; i++) {
			position[i] = rk * uvec[i] * RE;
			velocity[i] = (rdotk * uvec[i] + rfdotk * vvec[i]) * RE / 60.0;
		}

	}

	/**
	 * @returns the Greenwich mean sidereal time at the current date, in radians.
	 */
	public double getHourAngle() {

		return hourAngle;

	}

	/**
	 * @returns the position at the current date in km, in output if not null.
	 */
	public double[] getPosition(double[] output) {

		if (output == null)
			output = new double[3];
		System.arraycopy(position, 0, output, 0, 3);
		return output;

	}

	/**
	 * @returns the velocity at the current date in km/s, in output if not null.
	 */
	public double[] getVelocity(double[] output) {

		if (output == null)
			output = new double[3];
		System.arraycopy(velocity, 0, output, 0, 3);
		return output;

	}

}

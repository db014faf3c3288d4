package valmevik.instrument;

import java.util.Date;

import valmevik.orbit.EllipsoidModel;
import valmevik.orbit.EllipsoidModelFactory;
import valmevik.orbit.Spacecraft;
import valmevik.orbit.Sun;
import valmevik.orbit.VectorOp;
import valmevik.telemetry.TelemetryDecoder;

/** Earth-locates the samples of a cross-track scanning radiometer.
 * Sample s (1-based) of n looks ((n + 1) / 2 - s) sample angles from
 * nadir, positive to the right of the ground track, in the plane
 * across the track.  Positions are in multiples of the equatorial
 * radius of the WGS-72 ellipsoid.
 */
public abstract class AbstractHRPTLocator {

    /** The scan angle between two samples. */
    private static final double SAMPLE_ANGLE = Math.toRadians(0.0541);

    private TelemetryDecoder decoder;
    private EllipsoidModel model = EllipsoidModelFactory.getWGS72();

    protected AbstractHRPTLocator(TelemetryDecoder decoder) {
        this.decoder = decoder;
    }

    /** Rotates an inertial vector by the hour angle to Earth-fixed axes
     * and divides it by scale. */
    private static double[] toEarthFixed(double[] v, double hourAngle, double scale) {
        double cos = Math.cos(hourAngle);
        double sin = Math.sin(hourAngle);
        return new double[] { (v[0] * cos + v[1] * sin) / scale,
                              (v[1] * cos - v[0] * sin) / scale, v[2] / scale };
    }

    /** Returns the azimuth of v at a point with the given geodetic
     * latitude and longitude, clockwise from north. */
    private static double azimuth(double[] v, double lat, double lon) {
        double east = -v[0] * Math.sin(lon) + v[1] * Math.cos(lon);
        double north = -Math.sin(lat) * (v[0] * Math.cos(lon) + v[1] * Math.sin(lon)) +
            Math.cos(lat) * v[2];
        return Math.atan2(east, north);
    }

    /** Fills the arrays with the latitude, longitude, satellite
     * zenith, solar zenith and relative azimuth of each sample of the
     * frame, in radians. */
    public void getLocationData(int frame, double[] lat, double[] lon, double[] satZenith,
                                double[] sunZenith, double[] relAzimuth)
    {
        Date date = new Date(decoder.getTime(frame));
        Spacecraft craft = decoder.getSpacecraft();
        double hourAngle = craft.getHourAngle(date);
        double[] pos = toEarthFixed(craft.getPosition(date, null), hourAngle,
                                    model.getEquator() / 1000.0);
        double[] vel = toEarthFixed(craft.getVelocity(date, null), hourAngle, 1);
        Sun.setDate(date);
        double[] sun = toEarthFixed(Sun.getPosition(null), hourAngle, 1);

        // Directions at the sub-satellite point: up, along and right of the track.

        double[] gd = model.ECEFToGD(pos, 0.0, null);
        double[] up = { Math.cos(gd[0]) * Math.cos(gd[1]), Math.cos(gd[0]) * Math.sin(gd[1]),
                        Math.sin(gd[0]) };
        double speedUp = VectorOp.dot(vel, up);
        double[] along = { vel[0] - speedUp * up[0], vel[1] - speedUp * up[1],
                           vel[2] - speedUp * up[2] };
        VectorOp.normalize(along, along);
        double[] right = VectorOp.cross(along, up, null);

        // Intersect each look with the ellipsoid, stretched along z to a unit sphere.

        double stretch = model.getEquator() / model.getPolar();
        int samples = lat.length;
        double[] look = new double[3];
        double[] ground = new double[3];
        double[] toSat = new double[3];
        double[] toSun = new double[3];
        for (int i = 0; i < samples; i++) {
            double angle = ((samples + 1) / 2.0 - (i + 1)) * SAMPLE_ANGLE;
            for (int k = 0; k < 3; k++) {
                look[k] = -Math.cos(angle) * up[k] + Math.sin(angle) * right[k];
            }
            double a = look[0] * look[0] + look[1] * look[1] +
                look[2] * look[2] * stretch * stretch;
            double b = 2 * (pos[0] * look[0] + pos[1] * look[1] +
                pos[2] * look[2] * stretch * stretch);
            double c = pos[0] * pos[0] + pos[1] * pos[1] +
                pos[2] * pos[2] * stretch * stretch - 1;
            double t = (-b - Math.sqrt(b * b - 4 * a * c)) / (2 * a);
            for (int k = 0; k < 3; k++) {
                ground[k] = pos[k] + t * look[k];
            }
            model.ECEFToGD(ground, 0.0, gd);
            lat[i] = gd[0];
            lon[i] = gd[1];
            double[] normal = model.getNormal(ground, null);
            VectorOp.normalize(VectorOp.subtract(pos, ground, toSat), toSat);
            VectorOp.normalize(VectorOp.subtract(sun, ground, toSun), toSun);
            satZenith[i] = Math.acos(VectorOp.dot(normal, toSat));
            sunZenith[i] = Math.acos(VectorOp.dot(normal, toSun));
            double rel = azimuth(toSun, gd[0], gd[1]) - azimuth(toSat, gd[0], gd[1]);
            relAzimuth[i] = Math.atan2(Math.sin(rel), Math.cos(rel));
        }
    }

}

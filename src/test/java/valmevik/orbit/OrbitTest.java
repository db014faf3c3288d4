/*
 * Checks orbit prediction in several ways: SGP4 positions and velocities against a fixed element
 * set registered as satellite 88888, the hour angle at J2000, the locator's epoch tolerance, and
 * archive element lookup. It also runs the command-line mains that fetch elements over HTTP. Those
 * run against CelestrakStandIn, which is started once per class as a separate JVM on a free local
 * port and acts as HTTP proxy. runThroughStandIn points the JVM's proxy properties at it for one
 * call only. The two @BeforeClass methods do not depend on each other.
 */
package valmevik.orbit;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import valmevik.TestData;

public class OrbitTest {

	private static final String[] TEST_SET = {
		"1 88888U          80275.98708465  .00073094  13844-3  66816-4 0    87",
		"2 88888  72.8435 115.9689 0086731  52.6988 110.5714 16.05824518  1058" };

	// 1980 day 275.98708465 in ms since 1970
	private static final long EPOCH = Math.round((3652 + 274.98708465) * 86400000.0);

	private static final long DAY = 86400000L;

	private static final String WEATHER = "http://www.celestrak.net/NORAD/elements/weather.txt";

	private static Process standIn;

	private static String proxyPort;

	@BeforeClass
	public static void registerTestSet() {
		// The registered source answers 88888 with TEST_SET, and any other satellite with null,
		// whatever the date and age limit.
		OrbitalElementManager.getInstance().registerSource(
			(satid, date, maxDays) -> satid == 88888 ? TEST_SET : null);
	}

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Binding port 0 lets the system pick a free port. The socket is closed again at once so
		// that the child process can bind that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			proxyPort = String.valueOf(socket.getLocalPort());
		}
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"stubs/celestrak/CelestrakStandIn.java", proxyPort).redirectErrorStream(true)
			.redirectOutput(new File("target", "celestrak-stand-in.log")).start();
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(proxyPort))) {
				return;
			}
			catch (IOException e) {
				if (i == 150)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	/** Runs a main method with the CelesTrak stand-in as the HTTP proxy, as the README does. */
	private static String runThroughStandIn(TestData.Main main, String... args) throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", proxyPort);
		try {
			return TestData.run(main, args);
		}
		finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void sgp4MatchesTestSet() {
		double[][] expected = {
			{ 2328.96975262, -5995.22051338, 1719.97297192, 2.912073281, -0.983417956, -7.090816210 },
			{ 2456.10706533, -6071.93855503, 1222.89768554, 2.679390040, -0.448290811, -7.228792155 },
			{ 2567.56229695, -6112.50383922, 713.96374435, 2.440245751, 0.098109002, -7.319959258 } };
		for (int i = 0; i < 3; i++) {
			// The three samples fall 0, 360 and 720 minutes after the epoch, with i * 360 minutes
			// converted to milliseconds.
			SpacecraftLocator locator = new SpacecraftLocator(88888, new Date(EPOCH + i * 360 * 60000L));
			double[] pos = locator.getPosition(null), vel = locator.getVelocity(new double[3]);
			for (int j = 0; j < 3; j++) {
				// Positions must agree within 0.01 and velocities within 1e-5, in the units of the
				// expected table.
				assertEquals(expected[i][j], pos[j], 0.01);
				assertEquals(expected[i][j + 3], vel[j], 1e-5);
			}
		}
	}

	@Test
	public void hourAngleIsGMST() {
		// JD 2451545.0 is 2000-01-01 12:00 UTC
		SpacecraftLocator locator = new SpacecraftLocator(88888, new Date(946728000000L));
		// At J2000 no time has elapsed, so GMST reduces to its constant term of 280.460618375
		// degrees.
		assertEquals(Math.toRadians(280.460618375), locator.getHourAngle(), 1e-9);
	}

	@Test
	public void locatorTolerance() {
		SpacecraftLocator locator = new SpacecraftLocator(88888, new Date(EPOCH));
		assertTrue(locator.isWithinTolerance(new Date(EPOCH - 4 * DAY)));
		assertFalse(locator.isWithinTolerance(new Date(EPOCH + 6 * DAY)));
		try {
			// No source answers 99999, so construction must throw a RuntimeException of some kind.
			new SpacecraftLocator(99999, new Date(EPOCH));
			fail();
		}
		catch (RuntimeException e) {
		}
	}

	@Test
	public void archivePicksNearestEpochWithinMaxDays() {
		// getResource resolves fy1d.txt next to the OrbitalElementManager class on the classpath.
		ArchiveElementSource source = new ArchiveElementSource(
			OrbitalElementManager.class.getResource("fy1d.txt"));
		// 2009-08-04 00:00 UTC
		String[] elements = source.getElements(27431, new Date(1249344000000L), 5.0);
		// The chosen epoch, 2009 day 214.79, lies about 1.2 days before the requested day 216.0,
		// inside the 5-day limit.
		assertTrue(elements[0].contains("09214.79151638"));
		assertTrue(elements[1].startsWith("2 27431  98.6291"));
		// 2015-01-01 00:00 UTC
		assertNull(source.getElements(27431, new Date(1420070400000L), 5.0));
	}

	@Test
	public void spacecraftPositionIsOnTheOrbit() throws Exception {
		// With the proxy set, AbstractSpacecraft's main prints the name and positions of satellite
		// 28654.
		String out = runThroughStandIn(AbstractSpacecraft::main, "28654");
		assertTrue(out, out.contains("Name:           NOAA-18"));
		// The patterns depend on the trailing space after the ECF line and on the N and E
		// suffixes, so a change to the printed format breaks the test.
		Matcher ecf = Pattern.compile("Position \\(ECF\\): (\\S+), (\\S+), (\\S+) ").matcher(out);
		Matcher geo = Pattern.compile("Position \\(GEO\\): (\\S+) N, (\\S+) E").matcher(out);
		assertTrue(out, ecf.find() && geo.find());
		double[] pos = new double[3];
		for (int i = 0; i < 3; i++)
			pos[i] = Double.parseDouble(ecf.group(i + 1));
		// NOAA-18's orbit (14.11 revolutions a day) lies 1.134 equatorial radii from the centre.
		double r = Math.sqrt(VectorOp.dot(pos, pos));
		// The ECF coordinates are in equatorial radii, so the tolerance of 0.012 allows about 77
		// km of radius.
		assertEquals(out, 1.134, r, 0.012);
		// The printed latitude and longitude lie below that point, within the rounding.
		double lat = Math.toRadians(Double.parseDouble(geo.group(1)));
		double lon = Math.toRadians(Double.parseDouble(geo.group(2)));
		// A unit vector toward the printed latitude and longitude. Its cosine with the position
		// must exceed cos(1 degree), so the two directions differ by less than one degree.
		double[] down = { Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat) };
		assertTrue(out, VectorOp.dot(down, pos) / r > Math.cos(Math.toRadians(1)));
	}

	@Test
	public void currentElementLookUp() throws Exception {
		String out = runThroughStandIn(CurrentElementSource::main, WEATHER, "28654");
		Matcher found = Pattern.compile("Found elements with age (\\S+) days:\\R1 28654U .*\\R2 28654 ")
			.matcher(out);
		assertTrue(out, found.find());
		double age = Double.parseDouble(found.group(1));
		assertTrue(out, age >= 0 && age <= 1);
		// An unknown number prints this message instead of throwing; trim drops the line break
		// that follows it.
		assertEquals("Cannot find elements for 99999",
			runThroughStandIn(CurrentElementSource::main, WEATHER, "99999").trim());
	}

}

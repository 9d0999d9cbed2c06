/*
 * Checks where PgRuler.computeHashings puts major and minor hashes, first for fixed units and then
 * for partitions of the range. Each case sets the range, then the hashing mode, and then calls
 * computeHashings; the filled prefixes of the hash arrays are then compared.
 */
package jv.thirdParty.ruler;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import jv.vecmath.PdVector;

/** PgRuler.computeHashings: fixed units against partitions. */
public class PgRulerTest {
	/**
	 * Builds a ruler whose two vectors are the x and y unit vectors, and sets its parameter range
	 * to [min, max].
	 */
	private static PgRuler ruler(double min, double max) {
		PgRuler r = new PgRuler(new PdVector(1., 0., 0.), new PdVector(0., 1., 0.));
		r.setMinMax(min, max);
		return r;
	}
	/**
	 * Copies only the first m_numMajorHashes or m_numMinorHashes entries, because the hash arrays
	 * can be longer than the count they hold.
	 */
	private static double[] major(PgRuler r) { return Arrays.copyOf(r.m_majorHash, r.m_numMajorHashes); }
	private static double[] minor(PgRuler r) { return Arrays.copyOf(r.m_minorHash, r.m_numMinorHashes); }

	/** Majors at multiples of the unit, minors at multiples that are no major, labels rounded. */
	@Test public void fixedUnitsGiveMultiplesInRange() {
		PgRuler r = ruler(-1., 1.3);
		r.setFixedHashing(1., 0.25);
		r.computeHashings();
		assertArrayEquals(new double[] {-1., 0., 1.}, major(r), 1.e-12);
		// In the range [-1, 1.3], quarter steps that fall on a major are left out, and 1.25 stays
		// because it is still at most 1.3.
		assertArrayEquals(new double[] {-0.75, -0.5, -0.25, 0.25, 0.5, 0.75, 1.25}, minor(r), 1.e-12);
		r.setFixedHashing(0.1, 0.);
		r.computeHashings();
		// A unit of 0.1 gives the majors -1.0 to 1.3, which are the multiples -10 to 13, so 24
		// hashes; a minor unit of 0 gives none.
		assertEquals(24, r.m_numMajorHashes);
		assertEquals(0, r.m_numMinorHashes);
		// Label points are the last vertices, one per major hash.
		int first = r.m_numVertices-r.m_numMajorHashes;
		// Label index 10 counts from -1.0, so it lands on 0, and index 13 lands on 0.3.
		assertEquals("0", r.m_vertex[first+10].getName());
		assertEquals("0.3", r.m_vertex[first+13].getName());
	}

	/** Partitions divide the range, minors divide each partition; no partitions give no hashes. */
	@Test public void partitionsDivideRange() {
		PgRuler r = ruler(0., 10.);
		r.showFixedMode(false);
		r.setPartitionedHashing(5, 2);
		r.computeHashings();
		// 5 partitions of [0, 10] give a step of 2, and 2 minors per partition put one minor at
		// each odd midpoint.
		assertArrayEquals(new double[] {0., 2., 4., 6., 8., 10.}, major(r), 1.e-12);
		assertArrayEquals(new double[] {1., 3., 5., 7., 9.}, minor(r), 1.e-12);
		r.setPartitionedHashing(0, 2);
		r.computeHashings();
		assertEquals(0, r.m_numMajorHashes);
		assertEquals(0, r.m_numMinorHashes);
	}
}

/*
 * Parses version strings of the form X.Y.Z with an optional -preN suffix into four integers and
 * orders them. The constructor fills the array, and compareTo defines the order that every
 * instance predicate and static string helper reduces to.
 */
package de.pelravan.globals;

public class Version implements Comparable<Version> {

	/**
	 * Holds major, minor, revision and pre number; the pre slot stays 0 when the string has no
	 * -pre suffix.
	 */
	private int[] vs = new int[4];

	public Version(String ver) {
		
		if(!ver.matches("\\d+\\.\\d+\\.\\d+(?:-pre\\d+)?"))
			throw new IllegalArgumentException("Inavid version number. Does not match pattern X.Y.Z-preA");
		
		// Turning -pre into a dot lets one split yield three or four parts, e.g. 1.2.3-pre4 gives
		// 1, 2, 3, 4.
		String[] s = ver.replace("-pre", ".").split("\\.");
		for(int i=0;i<s.length;i++) {
			vs[i] = Integer.parseInt(s[i]);
		}
	}
	
	public int getMajor()	{ return vs[0]; }
	public int getMinor()	{ return vs[1]; }
	public int getRevision(){ return vs[2]; }
	public int getPre()		{ return vs[3]; }

	@Override
	public int compareTo(Version v) {
		for(int i=0;i<3;i++) {
			if(vs[i] > v.vs[i]) return 1;
			if(vs[i] < v.vs[i]) return -1;
		}
		
		// a release (no pre number) is newer than any of its pre versions
		if(vs[3] == v.vs[3]) return 0;
		// Reached only when the pre numbers differ, so a 0 here marks this side as the release.
		if(vs[3] == 0) return 1;
		if(v.vs[3] == 0) return -1;

		if(vs[3] > v.vs[3]) return 1;
		if(vs[3] < v.vs[3]) return -1;
		
		// should never happen..(tm)
		return 0;
	}
	
	public boolean isNewerThan(Version v)	{ return compareTo(v) > 0; }
	public boolean isNewerOrEqual(Version v){ return compareTo(v) >= 0;}
	public boolean isEqualTo(Version v)		{ return compareTo(v) == 0;}
	public boolean isOlderThan(Version v)	{ return compareTo(v) < 0; }
	public boolean isOlderOrEqual(Version v){ return compareTo(v) <= 0;}

	/**
	 * Parses both strings on each call, so a malformed one throws IllegalArgumentException.
	 */
	public static int compare(String v1, String v2) {
		return (new Version(v1)).compareTo(new Version(v2));
	}

	public static boolean isNewerThan(String v1, String v2)
		{ return (new Version(v1)).isNewerThan(new Version(v2)); }

	public static boolean isNewerOrEqual(String v1, String v2)
		{ return (new Version(v1)).isNewerOrEqual(new Version(v2)); }

	public static boolean isEqualTo(String v1, String v2)
		{ return (new Version(v1)).isEqualTo(new Version(v2)); }

	public static boolean isOlderThan(String v1, String v2)
		{ return (new Version(v1)).isOlderThan(new Version(v2)); }

	public static boolean isOlderOrEqual(String v1, String v2)
		{ return (new Version(v1)).isOlderOrEqual(new Version(v2)); }
}

package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * Provides parts of the ITCAM update version number.
 * ITCAM 4-digit version string is represented as version.release.modification.fixpack, 
 * e.g.: 7.1.1.0  
 */
public class VersionNumber {
	
    private int version;
    private int release;
    private int modification;
    private int fixpack;
    
    public static final VersionNumber LOWEST = new VersionNumber(0, 0, 0, 0);
    /**
     * Higher than any parsed version, since parse4Digits yields a major number of at most 9.
     */
    public static final VersionNumber HIGHEST = new VersionNumber(Integer.MAX_VALUE, 0, 0, 0);

    public VersionNumber(int version, int release, int modification, int fixpack) {
		this.version = version;
		this.release = release;
		this.modification = modification;
		this.fixpack = fixpack;
	}

    public String toString() {
        String result =
            ""+getVersion()+"."
            +getRelease()+"."
            +getModication()+"."
            +getFixpack();
        return result;
    }

    public int getFixpack() {
		return fixpack;
	}

	public int getModication() {
		return modification;
	}

	public int getRelease() {
		return release;
	}

	public int getVersion() {
		return version;
	}
	
	/**
	 * Compares this version number with the specified one.
	 * @param other another version to compare
	 * @return below 0 if this version number is lower than the other
	 * 		above 0 if this version number is greater than the other
	 *      0 if the versions are the same  
	 */
	public int compare(VersionNumber other) {
        // Compares fields in order; int subtraction can overflow for far-apart values, such as
        // HIGHEST against a negative version, but parsed numbers stay small.
        int diff = version - other.version;
        if (diff != 0) return diff;
        diff = release - other.release;
        if (diff != 0) return diff;
        diff = modification - other.modification;
        if (diff != 0) return diff;
        return fixpack - other.fixpack;
	}

	/**
	 * Checks whether this version number is strictly lower than the other.
	 */
	public boolean lowerThan(VersionNumber other) {
		return compare(other) < 0;
	}

	/**
	 * Checks whether this version number is strictly greater than the other.
	 */
	public boolean greaterThan(VersionNumber other) {
		return compare(other) > 0;
	}

    /**
     * Parses a version string of digits without separators (e.g. 7110) to VersionNumber object.
     * @throws UpdateException in case the format is wrong
     */
    public static VersionNumber parse4Digits(String ver) throws UpdateException {
        try {
            // A sign is accepted by parseInt, but negative values fail the range check below.
            int vnum = Integer.parseInt(ver);
            // for 3-digit numbers like 713 add trailing '0'
            while (vnum > 0 && vnum < 1000) { 
                vnum = 10*vnum;
            }
            // Five or more digits are rejected, so each part is a single digit from 0 to 9.
            if (vnum < 10000 && vnum >= 0) {
                // The thousands digit is the version and the hundreds digit is the release; 7110
                // gives 7.1.1.0.
                int version = vnum / 1000;
                int release = vnum % 1000 / 100;
                int mod = vnum % 100 / 10;
                int fixpack = vnum % 10;
                return new VersionNumber(version, release, mod, fixpack);
            }
        }
        catch (NumberFormatException ignore) {
        }
        throw new UpdateException("Wrong version number {0}", ver);
    }
    
    public boolean equals(Object o) {
        return o instanceof VersionNumber && compare((VersionNumber)o) == 0;
    }
    
    /**
     * The sum is consistent with equals, since equal versions have equal fields.
     */
    public int hashCode() {
        return version+release+modification+fixpack;
    }
    
}

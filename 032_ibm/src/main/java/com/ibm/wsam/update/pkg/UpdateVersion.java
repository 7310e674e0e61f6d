/*
 * Stores a version of up to six parts: five integers (version, release, modification, fixpack,
 * fix) and a trailing hot-fix string. setUpdateVersion parses text, toString prints only as many
 * parts as needed, and compareTo orders part by part. equals and hashCode rest on compareTo and
 * toString, so they agree.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Hold the VRMF values of update/version
 */
public class UpdateVersion implements Serializable, Cloneable, Comparable {

	static final long serialVersionUID = 1775394545880001246L;
	
	private int version;
	private int release;
	private int modification;
	private int fixpack;
	private int fix;
	/**
	 * Empty by default so toString, compareTo and the isVRM checks never see null, including for
	 * objects built with the int constructors.
	 */
	private String hotFix = "";

	public UpdateVersion() {
	}

    public void setUpdateVersion(String ver) throws UpdateException {
		StringTokenizer stz = new StringTokenizer(ver.trim(), ". ");
		int nTokens = stz.countTokens();
		// Must have from 3 to 6 tokens:
		if (nTokens < 3 || nTokens > 6) {
			throw new UpdateException("Wrong version ID: {0}", ver);
		}
		// Fields are set one token at a time, so for 1.2.x the exception comes after version and
		// release already hold 1 and 2.
		try {
			version = Integer.parseInt(stz.nextToken());
			release = Integer.parseInt(stz.nextToken());
			modification = Integer.parseInt(stz.nextToken());
			fixpack = (nTokens > 3) ? Integer.parseInt(stz.nextToken()) : 0;
			fix = (nTokens > 4) ? Integer.parseInt(stz.nextToken()) : 0;
			hotFix = (nTokens > 5) ? stz.nextToken() : "";
		} catch (NumberFormatException e) {
			throw new UpdateException("Wrong version ID: {0}", ver);
		}
	}

    public void setPrereqFix(String ver) throws UpdateException {
        setUpdateVersion(ver);
    }
	
	public UpdateVersion(String ver) throws UpdateException {
		setUpdateVersion(ver);
	}

	public UpdateVersion(int version, int release, int modification) {
		this.version = version;
		this.release = release;
		this.modification = modification;
	}

	public UpdateVersion(int version, int release, int modification, int fixpack) {
		this(version, release, modification);
		this.fixpack = fixpack;
	}

	public void setFix(int fix) {
		this.fix = fix;
	}

	public Object clone() {
		try {
			// The shallow copy is independent because every field is an int or an immutable
			// String; the catch cannot trigger since the class implements Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	public int getVersion() {
		return version;
	}

	public int getRelease() {
		return release;
	}

	public int getModification() {
		return modification;
	}

	public int getFixpack() {
		return fixpack;
	}

	public int getFix() {
		return fix;
	}

	public String getHotFix() {
		return hotFix;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(String.valueOf(version));
		result.append('.');
		result.append(String.valueOf(release));
		result.append('.');
		result.append(String.valueOf(modification));
		// Trailing zero parts are dropped, so 7.1.0.0.0 prints as 7.1.0, but a later non-zero part
		// forces the earlier ones: fix 3 with fixpack 0 prints 7.1.0.0.3.
		if (fixpack != 0 || fix != 0 || hotFix.length() != 0) {
			result.append('.');
			result.append(String.valueOf(fixpack));
		}
		if (fix != 0 || hotFix.length() != 0) {
			result.append('.');
			result.append(String.valueOf(fix));
		}
		if (hotFix.length() != 0) {
			result.append('.');
		    result.append(String.valueOf(hotFix));
		}
		return result.toString();
	}

	public int compareTo(UpdateVersion tmp) {
		int diff;
		diff = version - tmp.version;
		if (diff != 0)
			return diff;
		diff = release - tmp.release;
		if (diff != 0)
			return diff;
		diff = modification - tmp.modification;
		if (diff != 0)
			return diff;
		diff = fixpack - tmp.fixpack;
		if (diff != 0)
			return diff;
		diff = fix - tmp.fix;
		if (diff != 0)
			return diff;
		return hotFix.compareTo(tmp.hotFix);
	}
	
	public boolean equals(Object o) {
		return o instanceof UpdateVersion
				&& compareTo((UpdateVersion) o) == 0;
	}

	public int hashCode() {
        // Consistent with equals, because a zero compareTo means every field matches and so the
        // strings are identical.
        return toString().hashCode();
    }

	/**
	 * @return true if the object contains only three (V.R.M) number parts.
	 */
	public boolean isVRM() {
		return (fixpack == 0 && fix == 0 && hotFix.length() == 0);
	}

    /**
     * @return true if the object contains only four (V.R.M.F) number parts.
     */
    public boolean isVRMF() {
        // Ignores fixpack, so every VRM value is also VRMF.
        return (fix == 0 && hotFix.length() == 0);
    }

	public int compareTo(Object o) {
		return compareTo((UpdateVersion) o);
	}
}

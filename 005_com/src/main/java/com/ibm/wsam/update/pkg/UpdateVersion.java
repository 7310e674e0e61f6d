/*
 * Holds a dotted update version of three to six fields: version, release, modification, fixpack,
 * fix and a text hotfix, parsed from a string or built from three numbers. Ordering compares the
 * numeric fields in turn and the hotfix last, and equals relies on that ordering. toString drops
 * trailing zero fields but keeps any zero that comes before a set field.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.resources.CoreMessageBundle;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Compound update version ID.
 **/
public class UpdateVersion implements Serializable, Cloneable,
  Comparable {

  static final long serialVersionUID = 1775394545880001246L;

  private int version;
  private int release;
  private int modification;
  private int fixpack;
  private int fix;
  private String hotFix = "";
  
  public UpdateVersion () {}

  public void setUpdateVersion (String ver) throws UpdateException {
    StringTokenizer stz = new StringTokenizer (ver.trim(), ". ");
    int nTokens = stz.countTokens();

    // Fields not given are reset to 0, or to empty for hotFix, so nothing carries over from an
    // earlier ID.
    if (nTokens < 3 || nTokens > 6) 
      throw new UpdateException (CoreMessageBundle.MSG_WRONG_VERSION_ID, ver);

    try {
      version = Integer.parseInt (stz.nextToken());
      release = Integer.parseInt (stz.nextToken());
      modification = Integer.parseInt (stz.nextToken());
      fixpack = (nTokens > 3) ? Integer.parseInt (stz.nextToken()) : 0;
      fix = (nTokens > 4) ? Integer.parseInt (stz.nextToken()) : 0;
      hotFix = (nTokens > 5) ? stz.nextToken() : "";
    } catch (NumberFormatException e) {
      throw new UpdateException (CoreMessageBundle.MSG_WRONG_VERSION_ID, ver);
    }    
  }

  public UpdateVersion (String ver) throws UpdateException {
    setUpdateVersion (ver);
  }

  /**
   * Fixpack and fix stay 0 and hotFix stays empty.
   */
  public UpdateVersion (int v, int r, int m) {
    version = v;
    release = r;
    modification = m;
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

  public String toString() {
    StringBuffer result = new StringBuffer();
  
    result.append (String.valueOf (version));
    result.append ('.');
    result.append (String.valueOf (release));
    result.append ('.');
    result.append (String.valueOf (modification));

    // A zero fixpack is still printed when a later field is set, so fixpack 0 with fix 3 gives
    // 6.1.0.0.3, while 6.1.0 with nothing after prints as three fields.
    if (fixpack != 0 || fix != 0 || hotFix.length() != 0) {
      result.append ('.');
      result.append (String.valueOf (fixpack));
    }

    if (fix != 0 || hotFix.length() != 0) {
      result.append ('.');
      result.append (String.valueOf (fix));
    }

    if (hotFix.length() != 0) {
      result.append ('.');
      result.append (String.valueOf (hotFix));
    }

    return result.toString();
  }

  /**
   * Only the sign of the result matters; hotFix is compared by String order, so a nonempty hotfix
   * sorts after an empty one.
   */
  public int compareTo (UpdateVersion o) {
    int diff = version - o.version;

    if (diff != 0) return diff;

    diff = release - o.release;

    if (diff != 0) return diff;

    diff = modification - o.modification;

    if (diff != 0) return diff;

    diff = fixpack - o.fixpack;

    if (diff != 0) return diff;

    diff = fix - o.fix;

    if (diff != 0) return diff;

    return hotFix.compareTo (o.hotFix);
  }

  public boolean equals (Object o) {
    return (o instanceof UpdateVersion && compareTo ((UpdateVersion)o) == 0);
  }
  
  /**
   * Versions that compare equal have equal fields and therefore the same string, which keeps
   * hashCode consistent with equals.
   */
  public int hashCode() {
    return toString().hashCode();
  }

  public boolean isVRM() {
    return fixpack == 0;
  }

  public boolean isVRMF() {
    return fix == 0;
  }

  /**
   * Casts without a check, so an argument of any other type throws ClassCastException.
   */
  public int compareTo (Object o) {
    return compareTo ((UpdateVersion) o);
  }
}

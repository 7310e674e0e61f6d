/*
 * Holds Unix permission bits parsed either from a nine-character symbolic string or from an octal
 * number string. Owner, group and other each take three bits: read 4, write 2 and execute 1,
 * shifted by 6, 3 and 0.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

public class FileAccessMode {
  // attributes
  private int attributes;
  
  /**
   * Written in decimal: 256 is octal 400 and 1 is octal 001.
   */
  public final static int USER_READ = 256;
  public final static int USER_WRITE = 128;
  public final static int USER_EXECUTE = 64;
  public final static int GROUP_READ = 32;
  public final static int GROUP_WRITE = 16;
  public final static int GROUP_EXECUTE = 8;
  public final static int OTHER_READ = 4;
  public final static int OTHER_WRITE = 2;
  public final static int OTHER_EXECUTE = 1;
  
  public FileAccessMode(String attrs) throws UpdateException {
    // Any nine-character string is taken as symbolic: "rwxr-xr-x" gives (7<<6)+(5<<3)+5 = 493,
    // which is octal 755. Other lengths are parsed as octal, so "644" gives 420.
    if (attrs.length() == 9)  {
//     в формате списка r-x r-x r-x
      attributes = (getMode(attrs.substring(0, 3)) << 6) +
                   (getMode(attrs.substring(3, 6)) << 3) +
                   getMode(attrs.substring(6, 9));
    } else {
//      в восьмеричном формате
      try {
        attributes = Integer.parseInt(attrs, 8);
      } catch (NumberFormatException e) {
        throw new UpdateException("Wrong access mode number {0}: {1}", attrs, e);
      }
    }
  }

  public FileAccessMode(int accessMode) {
    this.attributes = accessMode;
  }

  private static int getMode(String rwx) throws UpdateException {
    // Each position accepts only its own letter or '-', so "wr-" fails on its first character.
    int mode = getBit(rwx.charAt(0), 'r', 4);
    mode += getBit(rwx.charAt(1), 'w', 2);
    mode += getBit(rwx.charAt(2), 'x', 1);
    return mode;
  }
  private static int getBit(char ch, char bitCh, int bit) throws UpdateException {
    if (ch == bitCh) {
      return bit;
    } else if (ch == '-') {
      return 0;
    } else {
      char[] s = new char[1];
      s[0] = ch;
      throw new UpdateException("Wrong access mode bit {0}", new String(s));
    }
  }

  public int getAttributes() {
    return attributes;
  }
  
  
}

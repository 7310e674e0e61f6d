package com.welnomex.model.hexdump;

/**
 * Hex dump of one object: its address, its class address, the hex words of its content and a
 * text rendering of it.
 */
public class ClassHexDumpInfo implements java.io.Serializable {
  private String address;
  private String classAddress;
  private String[] hexValues;
  private String textValue;

  public ClassHexDumpInfo(String address, String classAddress, String[] hexValues, String textValue) {
    this.address = address;
    this.classAddress = classAddress;
    this.hexValues = hexValues;
    this.textValue = textValue;
  }

  public String getAddress() { return address; }
  public String getClassAddress() { return classAddress; }
  public String[] getHexValues() { return hexValues; }
  public String getTextValue() { return textValue; }
}

package com.welnomex.mapper;

/**
 * The name a RequestMapper gives a request (its CRS: the request name reported for it).
 */
public class MappedRequest {
  private String crs;

  public MappedRequest(String crs) {
    this.crs = crs;
  }

  public String getCRS() {
    return crs;
  }
}

package com.welnomex.command.runtime;

/**
 * Host, port and scheme ("http" or "https") of a transport. Two transports with the same three
 * values are equal, so a set holds each end point once.
 */
public class TransportImpl implements Transport {
  private String host;
  private int port;
  private String scheme;

  public TransportImpl(String host, int port, String scheme) {
    this.host = host;
    this.port = port;
    this.scheme = scheme;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getScheme() {
    return scheme;
  }

  public boolean equals(Object o) {
    if (!(o instanceof TransportImpl)) return false;
    TransportImpl other = (TransportImpl) o;
    return port == other.port
        && (host == null ? other.host == null : host.equals(other.host))
        && (scheme == null ? other.scheme == null : scheme.equals(other.scheme));
  }

  public int hashCode() {
    return (host == null ? 0 : host.hashCode()) * 31 * 31
        + port * 31 + (scheme == null ? 0 : scheme.hashCode());
  }

  public String toString() {
    return scheme + "://" + host + ":" + port;
  }
}

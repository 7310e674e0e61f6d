package com.welnomex.mapper;

import javax.servlet.http.HttpServletRequest;

/**
 * A user-supplied class (named by -Dam.requestmapper, with a public no-argument constructor) that
 * names requests. The first argument is the name the data collector would use, or null.
 */
public interface RequestMapper {
  MappedRequest mapRequest(String requestName, HttpServletRequest request);
}

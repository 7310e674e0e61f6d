package com.welnomex.ws6;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starts and finishes the monitoring of HTTP servlet requests for WSRequestProcessor. Nothing is
 * done while the probe is disabled.
 */
public class ProbeListener
{
    /**
     * Begins the servlet request: its URL (with the query string), the servlet class and the user.
     */
    public static void processServletStart(HttpServletRequest request, HttpServletResponse response, String servletClsName)
    {
        if (!ProbeSystem.isProbeEnabled() || request == null)
            return;
        ProbeUtils.beginServletRequest(getURL(request), servletClsName, ProbeUtils.getUserId(request));
    }

    /**
     * Ends the servlet request begun by processServletStart.
     */
    public static void processServletFinish(HttpServletRequest request, HttpServletResponse response, String servletClsName)
    {
        if (!ProbeSystem.isProbeEnabled() || request == null)
            return;
        ProbeUtils.endServletRequest(getURL(request));
    }

    private static String getURL(HttpServletRequest request)
    {
        StringBuffer url = request.getRequestURL();
        String query = request.getQueryString();
        if (url == null)
            return request.getRequestURI();
        if (query != null)
            url.append('?').append(query);
        return url.toString();
    }
}

package com.ibm.tivoli.sysprop;

import java.io.Serializable;

/**
 * It contains the SNMP agent configuration attributes.
 *
 */
public class SnmpConfigBean implements Serializable
{
    public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM\n" +
    "5724-L62\n\n" +
    "\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
    "\n @(#)59   1.2   common/src/java/com/ibm/tivoli/sysprop/SnmpConfigBean.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 2/27/08 20:34:51\n";

   /**
    * The property key for the default SNMP host
    */
    public static final String PROPERTY_KEY_DEFAULT_SNMP_HOST =
        "SNMP_HOST";
    /**
     * The property key for the default SNMP port
     */
    public static final String PROPERTY_KEY_DEFAULT_SNMP_PORT =
        "SNMP_PORT";
    /**
     * The property key for the default SNMP community
     */
    public static final String PROPERTY_KEY_DEFAULT_SNMP_COMMUNITY =
        "SNMP_COMMUNITY";

    /**
     * The property key for the default SNMP enable switch
     */
    public static final String PROPERTY_KEY_DEFAULT_SNMP_ENABLE =
        "SNMP_ENABLE";

    /**
     * The property key for the default SNMP test
     */
    public static final String PROPERTY_KEY_DEFAULT_SNMP_TEST =
        "SNMP_TEST";

    /**
     * The String delimiter used in property values
     */
    public static final String PROPERTY_DELIMITER = ",";

    /**
     * Only host and port take part in equals; community, the flags and the trap counters do not.
     */
    private String host;                   // agent host
    private int port;                      //  agent port
    private String community;              // agent community
    private boolean status;                // snmp agent status
    private boolean enable;                // snmp traps enabled or disabled
    /**
     * The counters start at zero and the setters accept any long, so negative values are not
     * rejected.
     */
    private long trapsReceived = 0;        // snmp traps received
    private long trapsSent = 0;            // snmp traps sent


    /**
     * @return Returns the community.
     */
    public String getCommunity()
    {
        return community;
    }

    /**
     * @param community The community to set.
     */
    public void setCommunity(String community)
    {
        this.community = community;
    }

    /**
     * @return Returns the enable.
     */
    public boolean getEnable()
    {
        return enable;
    }

    /**
     * @param enable The enable to set.
     */
    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public boolean getStatus()
    {
        return status;
    }

    public void setStatus(boolean status)
    {
        this.status = status;
    }

    public long getTrapsReceived()
    {
        return trapsReceived;
    }

    public void setTrapsReceived(long trapsReceived)
    {
        this.trapsReceived = trapsReceived;
    }

    public long getTrapsSent()
    {
        return trapsSent;
    }

    public void setTrapsSent(long trapsSent)
    {
        this.trapsSent = trapsSent;
    }

    /**
     * hashCode is overridden below using the same host and port, so two beans that are equal by
     * this method have the same hash code.
     */
    @Override
    public boolean equals(Object object)
    {
        // Equal if references are the same
        if( this == object )
        {
            return true;
        }

        // Reference is not the same, check to see if objects are of the
        // same type
        if( object == null )
        {
            return false;
        }

        // Here we know the object itself is not null
        if( getClass() != object.getClass())
        {
            return false;
        }

        // Otherwise, we know it is a SnmpConfigBean
        SnmpConfigBean other = (SnmpConfigBean)object;
        // A null host is equal only to another null host. For example, host "a" with port 161
        // equals host "a" with port 161 even when the communities differ.
        return ((host == null ? other.host == null : host.equals(other.host)) && (port == other.port));
    }

    @Override
    public int hashCode()
    {
        return 31 * (host == null ? 0 : host.hashCode()) + port;
    }
}

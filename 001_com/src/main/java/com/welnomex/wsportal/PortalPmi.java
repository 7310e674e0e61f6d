/*
 * Collects timing statistics for portal login, authorization, credential vault, content access,
 * gateway servlet, model building and page loading, and drives per-request portal debugging hooks.
 * One lazily created instance, obtained through getInstance(), reads its publishing interval and
 * enable flags from probe properties. Once started as a background thread, it wakes every interval
 * to send each enabled collector's record through PortalUtils and then clear it. Instrumented code
 * calls the pre/post and enter/exit hooks from request threads; post hooks add samples under each
 * collector's own lock, which is the lock the publisher holds while sending and clearing. Every
 * pre/post and enter/exit hook does nothing unless the thread has been started and is still
 * running.
 */
package com.welnomex.wsportal;

import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends Thread so that the singleton's own isAlive() state acts as the gate for the hooks below.
 * Before start() is called, and after run() returns on interruption, they skip all recording and
 * debugging and only trace that the component is down. Nothing in this class calls start(), so
 * whoever obtains the instance must start it once; a second start() on the same Thread throws
 * IllegalThreadStateException.
 */
public class PortalPmi extends Thread
{
	public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM\n\n" 
      + "5724-L62\n\n"
      + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"
      + "@(#)03 1.4.2.1 ppe.probe_ws/src/java/com/welnomex/wsportal/PortalPmi.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 8/4/09 17:34:13\n\n";

   public static final String MAINT =
      "@(#) 188263,199015";

   private static final String TRACE_COMPONENT = "CYN.trc.wsportal.PortalPmi";
   private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
   /**
    * Read once when the class loads and never reassigned here. Raising the trace level to
    * DEBUG_MAX later does not turn on the messages that test this flag, while the entry/exit
    * traces ask the logger on each call.
    */
   private static boolean traceEnabled = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);

    /**
     * Milliseconds that run() sleeps between publishes; zero until initialize() sets it from
     * portal.publishing.frequency.
     */
    private int _sleepInterval;
 
    /**
     * Login and authorization share the AuthAcData type but are separate instances, each with its
     * own enable flag, lock and published record.
     */
    private AuthAcData _loginPmi;
    private AuthAcData _acPmi;
    private CredentialVaultData _credentialVaultPmi;
    private ContentAccessData _contentAccessPmi;

	/**
	 * Collectors for the gateway servlet, model building and page loading phases. Unlike the four
	 * above they have no getters and are fed only through doPostDoGet,
	 * doPostPrepare/exitModelBuildingRequest and doPostReload/exitPageLoadingRequest.
	 */
	private AggregateData _portalGatewayServletPmi;
	private AggregateData _portalModelBuildingPmi;
	private AggregateData _portalPageLoadingPmi;

    /**
     * Set by getInstanceSync() only after initialize() has finished. Volatile so that the unlocked
     * check in getInstance() sees a fully set-up object.
     */
    private static volatile PortalPmi _singleton = null;

    /**
     * Master switch from the probe configuration. run() skips publishing entirely while it is
     * false, and every per-collector and debug flag is derived with it as the second argument to
     * PortalUtils.isEnabled.
     */
    private boolean _enabled;
    // portlet debugging
    private boolean _portletEnabled;
    // portal page debugging
    private boolean _portalPageEnabled;

    // request mapper
    private RequestMapper mapper;

   
    /**
     * Builds the collectors and leaves every flag false and the interval zero. getInstanceSync()
     * must follow with initialize() before the object is published; otherwise run() would loop
     * with a zero-millisecond sleep and never publish, since _enabled would stay false.
     */
    private PortalPmi()
    {
    	String methodName = "PortalPmi()";
    	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
    		TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

    	_sleepInterval = 0;
        _loginPmi = new AuthAcData();
        _acPmi = new AuthAcData();
        _credentialVaultPmi = new CredentialVaultData();
        _contentAccessPmi = new ContentAccessData();
        _enabled = false;
        // portlet debugging
        _portletEnabled = false;
        // portal page debugging
        _portalPageEnabled = false;

       _portalGatewayServletPmi = new AggregateData("GatewayServlet");
       _portalModelBuildingPmi = new AggregateData("ModelBuilding");
       _portalPageLoadingPmi = new AggregateData("PageLoading");

       if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
    	   TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
    }

    private void initialize()
    {
    	String methodName = "initialize()";
    	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
    		TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

        // Defaults to 60000 ms, so with no property set run() publishes roughly once a minute;
        // each pass takes that sleep plus whatever time send2PS() needs.
        _sleepInterval = ProbeSystem.getIntegerProperty(
                "portal.publishing.frequency",
                60000);

        // The master flag is read before the lines below because each derived flag is computed
        // from it.
        _enabled = ProbeSystem.isProbeEnabled();
        // Each collector keeps its own flag. The hooks and send2PS() read it on every call, so
        // these lines decide which collectors record and publish. setEnabled(boolean) repeats the
        // same key list, and a key added in one place needs adding in the other for the two to
        // agree.
        _loginPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authentication.enable", _enabled));
        _acPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authorization.enable", _enabled));
        _credentialVaultPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.credentialvault.enable", _enabled));
        _contentAccessPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.contentaccess.enable", _enabled));
        _portalGatewayServletPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.gatewayservlet.enable", _enabled));
        _portalModelBuildingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.modelbuilding.enable", _enabled));
        _portalPageLoadingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.pageloading.enable", _enabled));
        // portlet debugging
        _portletEnabled = PortalUtils.isEnabled("portal.pmi.portlet.enable", _enabled);
        // portal page debugging
        _portalPageEnabled = PortalUtils.isEnabled("portal.pmi.page.enable", _enabled);
        // Only the interval, the master flag and the two debug flags go into this line; the
        // collector flags live inside the collectors and are not shown.
        if(TRC_LOGGER.isLogging(LogLevel.INFO)) {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("_sleepInterval=").append(_sleepInterval).append(":");
            sbuf.append("_enabled=").append(_enabled).append(":");
            sbuf.append("_portletEnabled=").append(_portletEnabled).append(":");
            sbuf.append("_portalPageEnabled=").append(_portalPageEnabled).append(":");
            TRC_LOGGER.log(LogLevel.INFO, this, methodName, "PortalPmi state: " + sbuf.toString());
        }
    	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
    		TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
    }

    /**
     * Lock-free fast path: once the volatile field is set, callers skip the class lock entirely.
     * The returned thread is not started here.
     */
    public static PortalPmi getInstance()
    {
        if ( _singleton == null )
        {
            getInstanceSync();
        }
        return _singleton;
    }

    /**
     * Checks again under the class lock, so only one caller constructs and initializes the
     * instance. Stores it in the static field once initialize() has finished, then returns it.
     */
    private static synchronized PortalPmi getInstanceSync()
    {
        if ( _singleton == null )
        {
            PortalPmi pi = new PortalPmi();
            pi.initialize();
            _singleton = pi;
        }
        return _singleton;
    }

    // Background thread occurs every x second
    // Sending all pmi data to Portal Server Sensor
    public void run()
    {
    	String methodName = "run()";
    	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
    		TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
    	TRC_LOGGER.log(LogLevel.INFO, this, methodName, "PortalPmi Background Thread is running...");

		// Runs until interrupted. Each pass publishes (when enabled) before it sleeps, so the
		// first publish happens right after start() rather than one interval later.
		while ( true )
       {
			if(traceEnabled)
				TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "Portal Pmi is alive ? = " + this.isAlive());
            // Read fresh on each pass, so setEnabled(false) stops publishing from the next pass on
            // without stopping the thread.
            if ( _enabled )
            {
                send2PS();
            }
            try
            {
                // Thread.sleep takes milliseconds; with the default 60000 there are 60 seconds
                // between the end of one publish and the start of the next.
                Thread.sleep(_sleepInterval);
            }
            catch ( InterruptedException ex )
            {
            	// Interruption is the only way out of the loop. Returning ends the thread, after
            	// which isAlive() is false and every hook stops recording. _singleton is private
            	// and set only while null, so the hooks stay inert from then on.
            	TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ex);
            	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            		TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
                return; 
             }
        }
    }

    /**
     * Changes the master flag at run time and recomputes every derived flag the same way
     * initialize() does; the publishing interval is not reloaded. Hooks read the flags on each
     * call, so the new values apply from the next call.
     */
    public void setEnabled(boolean flag)
    {
    	String methodName = "setEnabled(boolean flag)";
    	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
    		TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName, new Boolean(flag));
    	
    	_enabled=flag;
        _loginPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authentication.enable", _enabled));
        _acPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authorization.enable", _enabled));
        _credentialVaultPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.credentialvault.enable", _enabled));
        _contentAccessPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.contentaccess.enable", _enabled));
        _portalGatewayServletPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.gatewayservlet.enable", _enabled));
        _portalModelBuildingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.modelbuilding.enable", _enabled));
        _portalPageLoadingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.pageloading.enable", _enabled));
        // portlet debugging
        _portletEnabled = PortalUtils.isEnabled("portal.pmi.portlet.enable", _enabled);
        // portal page debugging
        _portalPageEnabled = PortalUtils.isEnabled("portal.pmi.page.enable", _enabled);

        if(TRC_LOGGER.isLogging(LogLevel.INFO)) {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("_sleepInterval=").append(_sleepInterval).append(":");
            sbuf.append("_enabled=").append(_enabled).append(":");
            sbuf.append("_portletEnabled=").append(_portletEnabled).append(":");
            sbuf.append("_portalPageEnabled=").append(_portalPageEnabled).append(":");
            TRC_LOGGER.log(LogLevel.INFO, this, methodName, "PortalPmi state: " + sbuf.toString());
        }
    	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
    		TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
    }

    /**
     * Publishes the seven collectors in a fixed order, skipping any whose own flag is off. A
     * skipped collector is neither sent nor cleared, so samples it gathered before being disabled
     * stay in it and go out with the first publish after it is enabled again.
     */
    private void send2PS()
    {
    	String methodName = "send2PS()";
    	if(_loginPmi.isEnabled())
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "sending user login record: " + _loginPmi.toString());
            // Sending and clearing happen under the collector's lock, the same lock the post hooks
            // take around endTimer. A sample therefore cannot be added between the send and the
            // clear and then be wiped without ever being published. The same pattern repeats for
            // each collector below.
            synchronized(_loginPmi)
            {
                PortalUtils.sendLoginPmi(_loginPmi);
                // Clearing after each send makes every published record cover only the samples
                // since the previous publish; with the 60000 ms default, each record holds about
                // one minute of logins.
                _loginPmi.clear();
            }
        }

    	if(_acPmi.isEnabled())
        {
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "sending access control record: " + _acPmi.toString());
            synchronized(_acPmi)
            {
                PortalUtils.sendAccessControlPmi(_acPmi);
                _acPmi.clear();
            }
        }

        if(_credentialVaultPmi.isEnabled())
        {
        	if(traceEnabled)
        		TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "sending credential vault record: " + _credentialVaultPmi.toString());
            synchronized(_credentialVaultPmi)
            {
                PortalUtils.sendCredentialVaultPmi(_credentialVaultPmi);
                _credentialVaultPmi.clear();
            }
        }

        if(_contentAccessPmi.isEnabled())
        {
        	if(traceEnabled)
        		TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "sending content access record: " + _contentAccessPmi.toString());
            synchronized(_contentAccessPmi)
            {
                PortalUtils.sendContentAccessPmi(_contentAccessPmi);
                _contentAccessPmi.clear();
            }
        }

        if(_portalGatewayServletPmi.isEnabled())
        {
        	if(traceEnabled)
        		TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "sending gateway servlet record: " + _portalGatewayServletPmi.toString());
            synchronized(_portalGatewayServletPmi)
            {
                PortalUtils.sendGatewayServletPmi(_portalGatewayServletPmi);
                _portalGatewayServletPmi.clear();
            }
        }
        
        if(_portalModelBuildingPmi.isEnabled())
        {
        	if(traceEnabled)
        		TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "sending model building record: " + _portalModelBuildingPmi.toString());
            synchronized(_portalModelBuildingPmi)
            {
                PortalUtils.sendModelBuildingPmi(_portalModelBuildingPmi);
                _portalModelBuildingPmi.clear();
            }
        }

        if(_portalPageLoadingPmi.isEnabled())
        {
        	if(traceEnabled)
        		TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "sending page loading record: " + _portalPageLoadingPmi.toString());
            synchronized(_portalPageLoadingPmi)
            {
                PortalUtils.sendPageLoadingPmi(_portalPageLoadingPmi);
                _portalPageLoadingPmi.clear();
            }
        }
    }

    /**
     * Returns the live collector object that send2PS() and the hooks lock. Outside code that
     * updates it must hold that same lock for its update to be published and cleared together with
     * the rest.
     */
    public AuthAcData getLoginPmi()
    {
        return _loginPmi;
    }

    public AuthAcData getAccessControlPmi()
    {
        return _acPmi;
    }
    
    public CredentialVaultData getCredentialVaultPmi()
    {
        return _credentialVaultPmi;
    }
    
    public ContentAccessData getContentAccessPmi()
    {
        return _contentAccessPmi;
    }

    /**
     * Starts a login timing and returns the value from the collector's startTimer(). It returns 0L
     * when the thread is not running or login collection is off. doPreAuthorization,
     * doPreCredentialVault and doPreContentAccess follow the same pattern for their own
     * collectors.
     */
    public long doPreLogin()
    {
    	String methodName = "doPreLogin()";
    	if(isAlive())
    	{
	        if ( _loginPmi.isEnabled() )
	        {
	        	long startTime = _loginPmi.startTimer();
	        	if(traceEnabled)
	        		TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "LoginUser : doPreLogin at " + startTime);
	            return startTime;
	        }
    	}
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
        // Reached both when the thread is down and when it is running with the collector disabled;
        // only the first case is traced.
        return 0L;
    }

    /**
     * Takes a duration the caller measured, not the value doPreLogin() returned. endTimer runs
     * under the collector lock so it cannot fall between send2PS() sending and clearing.
     */
    public void doPostLogin(long duration)
    {
    	String methodName = "doPostLogin()";
    	if(isAlive())
        {
	        if ( _loginPmi.isEnabled())
	        {
	            synchronized(_loginPmi)
	            {
	                _loginPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "LoginUser : doPostLogin : " + _loginPmi.toString());
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }

    public long doPreAuthorization()
    {
    	String methodName = "doPreAuthorization()";
    	if(isAlive())
        {
	        if ( _acPmi.isEnabled() )
	        {
	            long startTime = _acPmi.startTimer();
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "AccessControlImpl : doPreAuthorization at " + startTime);
	            return startTime;
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
        return 0L;
    }

    public void doPostAuthorization(long duration)
    {
    	String methodName = "doPostAuthorization(long duration)";
    	// Adds to the authorization collector exactly as exitAuthorizationRequest does, but
    	// without touching authorization debugging.
    	if(isAlive())
        {
	        if ( _acPmi.isEnabled() )
	        {	        	
	            synchronized(_acPmi)
	            {
	                _acPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "AccessControlImpl : doPostAuthorization : " + _acPmi.toString());
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }
    
    public long doPreCredentialVault()
    {
    	String methodName = "doPreCredentialVault()";
    	if(isAlive())
        {
	        if ( _credentialVaultPmi.isEnabled() )
	        {
	            long startTime = _credentialVaultPmi.startTimer();
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "CredentialVaultServiceProvider : doPreCredentialVault at " + startTime);
	            return startTime;
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
        return 0L;
    }
    
    /**
     * Unlike the login and authorization post hooks, this one takes the start time returned by
     * doPreCredentialVault() plus a byte method id, and hands both unchanged to the collector's
     * endTimer under its lock.
     */
    public void doPostCredentialVault(byte methodId, long startTime)
    {
    	String methodName = "doPostCredentialVault(byte methodId, long startTime)";
    	if(isAlive())
        {
	        if ( _credentialVaultPmi.isEnabled() )
	        {
	            synchronized(_credentialVaultPmi)
	            {
	                _credentialVaultPmi.endTimer(methodId, startTime);
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "CredentialVaultServiceProvider : doPostCredentialVault : " + _credentialVaultPmi.toString());
	        }

        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }
    
    public long doPreContentAccess()
    {
    	String methodName = "doPreContentAccess()";
    	if(isAlive())
        {
	        if ( _contentAccessPmi.isEnabled() )
	        {
	            long startTime = _contentAccessPmi.startTimer();
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "ContentAccessServiceImpl : doPreContentAccess at " + startTime);
	            return startTime;
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
        return 0L;
    }
    
    /**
     * Same pattern as doPostCredentialVault: the start time from doPreContentAccess() and the byte
     * id go to the content access collector's endTimer under its lock.
     */
    public void doPostContentAccess(byte methodId, long startTime)
    {
    	String methodName = "doPostContentAccess(byte methodId, long startTime)";
    	if(isAlive())
        {
	        if ( _contentAccessPmi.isEnabled() )
	        {
	            synchronized(_contentAccessPmi)
	            {
	                _contentAccessPmi.endTimer(methodId, startTime); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "CredentialVaultServiceProvider : doPostContentAccess : " + _contentAccessPmi.toString());
	        }

        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }
    
    // entering a new Portlet request
    public void enterPortlet(HttpServletRequest request, String title, String className)
    {
    	String methodName = "enterPortlet(HttpServletRequest request, String title, String className)";
    	if(isAlive())
        {
	        if ( _portletEnabled )
	        {
	        	// Derives the user id and URL from the request. The other overload takes them
	        	// ready-made, and both end in the same startPortletRequestDebug call; exitPortlet
	        	// later hands the title to endPortletRequestDebug.
	        	String userId = ProbeUtils.getUserId(request);
	        	String url = PortalUtils.getURLString(request);

	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "Portlet : enterPortlet, title = " + title + ", class name = " + className + ", url = " + url);
	            // handle level-1 portlet debugging
	            PortalUtils.startPortletRequestDebug(title, className, url, userId);
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }
    
    // entering a new Portlet request
    public void enterPortlet(String url, String title, String className, String userId)
    {
    	// For callers with no HttpServletRequest at hand; it is gated by the same running-thread
    	// and portlet flag checks as the request overload.
    	String methodName = "enterPortlet(String url, String title, String className, String userId)";
    	if(isAlive())
        {
	        if ( _portletEnabled )
	        {
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "Portlet : enterPortlet, title = " + title + ", class name = " + className + ", url = " + url + ", userId = " + userId);
	            // handle level-1 portlet debugging
	        	PortalUtils.startPortletRequestDebug(title, className, url, userId);
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }
    
    // exiting a Portlet request
    public void exitPortlet(String title)
    {
    	String methodName = "exitPortlet(String title)";
    	if(isAlive())
        {
	        if ( _portletEnabled )
	        {
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "Portlet : exitPortlet, title = " + title);
	            // handle level-1 portlet debugging
	            PortalUtils.endPortletRequestDebug(title);
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }

    // portal page enter
    public void enterPage(HttpServletRequest request, String pageTitle)
    {
    	String methodName = "enterPage(HttpServletRequest request, String pageTitle)";
    	if(isAlive())
        {
	        if ( _portalPageEnabled )
	        {
	        	// User id and URL are taken before the title is resolved, so they come from the
	        	// raw request whichever title is finally used.
	        	String userId = ProbeUtils.getUserId(request);
	        	String url = PortalUtils.getURLString(request);

	        	// get real page title
	        	if( (pageTitle == null || pageTitle.length() == 0) && mapper != null)
	        	{
	        		// Consulted only for a null or empty title and only once a mapper has been
	        		// set. mapRequest is called with a null first argument, and the title becomes
	        		// the mapping's getCRS() value.
	        		MappedRequest map = mapper.mapRequest(null, request);
	        		pageTitle = map.getCRS();
	        	}
	        	// Last fallback, which also covers a mapper whose result is empty. For example, an
	        	// empty title with no mapper set becomes the request URI from PortalUtils.getURI.
	        	// The resolved title is then passed as both the first and second argument to
	        	// startPortalPageRequestDebug.
	        	if(pageTitle == null || pageTitle.length() == 0)
	        		pageTitle = PortalUtils.getURI(request);

	            if(traceEnabled)
			    	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "screens.default.render : enterPage, title = " + pageTitle + ", url = " + url);
	            // handle level-1 page request debugging
	            PortalUtils.startPortalPageRequestDebug(pageTitle, pageTitle, url, userId);
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }

    // portal page exit
    public void exitPage(String pageTitle)
    {
    	String methodName = "exitPage(String pageTitle)";
    	if(isAlive())
        {
	        if ( _portalPageEnabled )
	        {
	            // The caller's title is passed on as is; unlike enterPage, no mapper or URI
	            // fallback is applied on exit.
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "screens.default.render : exitPage, title = " + pageTitle);
	            // handle level-1 page request debugging
	            PortalUtils.endPortalPageRequestDebug(pageTitle);
	        }
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }

    // enter a portal authorization request phase
    public void enterAuthorizationRequest(byte methodId)
    {
    	String methodName = "enterAuthorizationRequest(byte methodId)";
	    if(traceEnabled)
	    	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi.enterAuthorizationRequest(" + methodId + ")");
    	// Unlike the authentication, model building, page loading, rendering and action hooks,
    	// authorization debugging is not skipped when PortalStatus hides level-2 requests and
    	// depends on no flag; it starts whenever the thread is alive.
    	if(isAlive())
    	{
    		// start authorization request debugging
    		PortalUtils.startPortalAuthorizationRequestDebug(methodId);
    	}
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }
    
    // exit an authorization request phase
    public void exitAuthorizationRequest(long duration)
    {
    	String methodName = "exitAuthorizationRequest(long duration)";
	    if(traceEnabled)
	    	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi.exitAuthorizationRequest(" + duration + ")");
    	// Does two independent things. It adds the duration to the authorization collector when
    	// that collector is enabled, and it then ends authorization debugging whether or not the
    	// collector is enabled.
    	if(isAlive())
        {
	    	// pmi update
        	if ( _acPmi.isEnabled() )
	        {	        	
	            synchronized(_acPmi)
	            {
	                _acPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "AccessControlImpl : doPostAuthorization : " + _acPmi.toString());
	        }
	    	// end authorization request debugging
    		PortalUtils.endPortalAuthorizationRequestDebug();
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }
    
    // enter a portal authentication request phase
    public void enterAuthenticationRequest(byte methodId)
    {
    	String methodName = "enterAuthenticationRequest(byte methodId)";
    	// Authentication debugging starts only when PortalStatus does not hide level-2 requests.
    	// Nothing is timed here; the sample arrives with the duration passed to
    	// exitAuthenticationRequest.
    	if(isAlive())
        {
        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 authentication request debugging
        		PortalUtils.startPortalAuthenticationRequestDebug(methodId);
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}	
    }
    
    // exiting a portal authentication request phase
    public void exitAuthenticationRequest(long duration)
    {
    	String methodName = "exitAuthenticationRequest(long duration)";
    	// Feeds the login collector, the same one doPostLogin() updates, so authentication time
    	// reported through either path lands in one record. The debug end after it is gated only
    	// by the level-2 hiding check, not by the collector flag.
    	if(isAlive())
        {
        	// pmi update
	        if ( _loginPmi.isEnabled() )
	        {
	            synchronized(_loginPmi)
	            {
	                _loginPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "LoginUser : doPostLogin at " + duration);
	        }

        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 authentication request end
        		PortalUtils.endPortalAuthenticationRequestDebug();
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }
    
    // enter a portal model building request phase
    public void enterModelBuildingRequest(byte methodId)
    {
    	String methodName = "enterModelBuildingRequest(byte methodId)";
    	if(isAlive())
        {
        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 model building request debugging
        		PortalUtils.startPortalModelBuildingRequestDebug(methodId);
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }
    
    // exit an portal model building request phase
    public void exitModelBuildingRequest(long duration)
    {
    	String methodName = "exitModelBuildingRequest(long duration)";
    	if(isAlive())
        {
        	// Model building time reaches this collector both from here and from doPostPrepare();
        	// the level-2 debug end below runs whether or not the collector is enabled.
        	if ( _portalModelBuildingPmi.isEnabled() )
	        {
	            synchronized(_portalModelBuildingPmi)
	            {
	            	_portalModelBuildingPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "ContentModelImpl : loadSubTree : " + _portalModelBuildingPmi.toString());
	        }
        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 model building request end
        		PortalUtils.endPortalModelBuildingRequestDebug();
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }

    // enter a portal page loading request phase
    public void enterPageLoadingRequest(byte methodId)
    {
    	String methodName = "enterPageLoadingRequest(byte methodId)";
    	if(isAlive())
        {
        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 page loading request debugging
        		PortalUtils.startPortalPageLoadingRequestDebug(methodId);
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }
    
    // exit an portal page loading request phase
    public void exitPageLoadingRequest(long duration)
    {
    	String methodName = "exitPageLoadingRequest(long duration)";
    	if(isAlive())
        {
        	// Page loading time reaches this collector both from here and from doPostReload(); as
        	// with model building, the level-2 debug end is independent of the collector flag.
        	if ( _portalPageLoadingPmi.isEnabled() )
	        {
	            synchronized(_portalPageLoadingPmi)
	            {
	            	_portalPageLoadingPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "ContentModelImpl : loadSubTree : " + _portalPageLoadingPmi.toString());
	        }
        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 page loading request end
        		PortalUtils.endPortalPageLoadingRequestDebug();
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }

    // enter a portal page rendering request phase
    public void enterPageRenderingRequest(byte methodId)
    {
    	String methodName = "enterPageRenderingRequest(byte methodId)";
    	if(isAlive())
        {
        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 page rendering request debugging
        		PortalUtils.startPortalPageRenderingRequestDebug(methodId);
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }
    
    // exit an portal page rendering request phase
    public void exitPageRenderingRequest()
    {
    	String methodName = "exitPageRenderingRequest()";
    	// No collector is fed when page rendering ends. This exit only closes the level-2 debug
    	// that enterPageRenderingRequest opened, and like that entry it is skipped while level-2
    	// requests are hidden.
    	if(isAlive())
    	{
    		// skip collecting debug information when level-2 requests are hidden
    		if(!PortalStatus.hidePortalLevel2Request())
    		{
    			// handle level-2 page rendering request end
    			PortalUtils.endPortalPageRenderingRequestDebug();
    		}
    	}
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }

    // enter a portal page action request phase
    public void enterPortalActionRequest(byte methodId)
    {
    	String methodName = "enterPortalActionRequest(byte methodId)";
    	if(isAlive())
        {
        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 action request debugging
        		PortalUtils.startPortalActionRequestDebug(methodId);
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }
    
    // exit an portal page action request phase
    public void exitPortalActionRequest()
    {
    	String methodName = "exitPortalActionRequest()";
    	// Mirrors exitPageRenderingRequest for action requests: debugging only, no timing, and the
    	// same level-2 hiding check as the matching enter hook.
    	if(isAlive())
        {
        	// skip collecting debug information when level-2 requests are hidden
        	if(!PortalStatus.hidePortalLevel2Request())
        	{
        		// handle level-2 action request end
        		PortalUtils.endPortalActionRequestDebug();
        	}
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }

    // enter a gateway servlet request
    public void enterGatewayServletRequest()
    {
    	String methodName = "enterGatewayServletRequest()";
    	// Gateway servlet debugging is gated only by the thread being alive, not by the level-2
    	// setting or the gateway collector flag; that collector's timing arrives separately
    	// through doPostDoGet().
    	if(isAlive())
        {	// start gateway servlet request debugging
        	PortalUtils.startGatewayServletRequestDebug();
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }
    
    // exit a gateway servlet request
    public void exitGatewayServletRequest()
    {
    	String methodName = "exitGatewayServletRequest()";
    	if(isAlive())
        {	// end gateway servlet request debugging
        	PortalUtils.endGatewayServletRequestDebug();
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }

    // exit a gateway servlet request with 502 failure
    public void exitGatewayServletRequest(String title)
    {
    	String methodName = "exitGatewayServletRequest(String title)";
    	// Closes gateway debugging through end502GatewayServletRequestDebug with the given title
    	// instead of endGatewayServletRequestDebug.
    	if(isAlive())
        {
        	// end 502 gateway servlet request debugging
        	PortalUtils.end502GatewayServletRequestDebug(title);
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down");
    	}
    }
    
    // handle portal page name, falling back to a placeholder when it is blank
    public void handlePortalPageName(String name)
    {
    	String methodName = "handlePortalPageName(String name)";
    	if(isAlive())
        {
        	// Blank means null, empty or whitespace only. For example, "   " trims to "" and
        	// becomes the placeholder, while a non-blank name such as " Home " is passed on
        	// untrimmed.
        	if(name == null || name.trim().equals(""))
        		name = "PageNameUnknown";
        	PortalUtils.processPortalPageName(name);
        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PortalPmi is down.");
    	}
    }

    public void setRequestMapper(RequestMapper newmapper) 
    {
    	String methodName = "setRequestMapper(RequestMapper newmapper)";
		// Replaces the mapper used by enterPage's title fallback; a null argument is stored too
		// and switches that fallback off.
		mapper=newmapper;
    }
    
    public void setRequestMapper(String className)
    {
    	String methodName = "setRequestMapper(String className)";
    	// A null class name leaves the current mapper unchanged, unlike the other overload, where
    	// null clears it.
    	if(className != null) 
		{
			try 
            {
            	// create mapper class
				Class clazz = Class.forName(className);
				// Loads the class by name and builds it through its public no-argument
				// constructor. The field is assigned only after both construction and the cast to
				// RequestMapper succeed.
				mapper = (RequestMapper) clazz.newInstance();
			} 
            catch (Exception e) 
            {
				// Exceptions such as ClassNotFoundException, InstantiationException,
				// IllegalAccessException or ClassCastException are caught here and printed to
				// standard error, and the previous mapper stays in place.
				e.printStackTrace();
			}
		}    	
    }
   
    public void doPostDoGet(long duration)
    {
    	String methodName = "doPostDoGet(long duration)";
    	if(isAlive())
        {
	        // The only path that feeds the gateway servlet collector. The caller supplies the
	        // measured duration, which goes to that collector's endTimer under its lock.
	        if ( _portalGatewayServletPmi.isEnabled() )
	        {
	            synchronized(_portalGatewayServletPmi)
	            {
	            	_portalGatewayServletPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "GatewayServlet : doPostDoGet : " + _portalGatewayServletPmi.toString());
	        }

        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "GatewayServletPmi is down");
    	}
    }
    
    public void doPostPrepare(long duration)
    {
    	String methodName = "doPostPrepare(long startTime)";
    	if(isAlive())
        {
	        // Feeds the model building collector, the same one exitModelBuildingRequest() updates,
	        // but with no debugging side effects.
	        if ( _portalModelBuildingPmi.isEnabled() )
	        {
	            synchronized(_portalModelBuildingPmi)
	            {
	            	_portalModelBuildingPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "ModelBuilding : doPostPrepare : " + _portalModelBuildingPmi.toString());
	        }

        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "ModelBuildingPmi is down");
    	}
    }
    
    public void doPostReload(long duration)
    {
    	String methodName = "doPostReload(long duration)";
    	if(isAlive())
        {
	        // Page loading counterpart of doPostPrepare(): it updates the same collector as
	        // exitPageLoadingRequest() and does timing only.
	        if ( _portalPageLoadingPmi.isEnabled() )
	        {
	            synchronized(_portalPageLoadingPmi)
	            {
	            	_portalPageLoadingPmi.endTimer(duration); 
	            }
	            if(traceEnabled)
	            	TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "Page Loading : doPostReload : " + _portalPageLoadingPmi.toString());
	        }

        }
    	else
    	{
    		if(traceEnabled)
    			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName, "PageLoadingPmi is down");
    	}
    }
}

package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstaller;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Container class for product version and fixpacks.
 */
public class ProductVersion implements Cloneable, Serializable
{
	/**
	 * Required by Serializable
	 */
	static final long serialVersionUID = 1422154804345080638L;

	static final Logger logger = Logger.get(ProductVersion.class);   
    
    private static final PropertyNames DC_PROPS = new PropertyNames(
        "probe.release.version"
        , "probe.ptf.version"
        , "probe.patch.level"
    );
    
    private static final PropertyNames MS_PROPS = new PropertyNames(
        "ITCAM_RELEASE_VERSION"
        , "ITCAM_PTF_VERSION"
        , "ITCAM_PATCH_LEVEL"
    );
    
    // current fixpack version of the product
	private UpdateVersion fixpackVersion;
	
	// list of currently installed fix
	private ArrayList fixes = new ArrayList();

    /**
     * Overriden to clone fix list.
     */
    public Object clone()
    {
        try
        {
            ProductVersion o = (ProductVersion)super.clone();
            // Copies the fix list so the clone can add or clear fixes without touching the
            // original; the list elements are shared.
            o.fixes = (ArrayList)fixes.clone();
            return o;
        }
        catch( CloneNotSupportedException e )
        {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
	 * Constructs instance of <code>ProductVersion</code>
	 * by reading the product version file.
	 * 
	 * @throws UpdateException in case of error
	 */
	public ProductVersion(UpdateContext updateContext) throws UpdateException
	{
		String verFilename = getVersionFile(updateContext);

		Properties props;
		
		FileInputStream fis = null;
		try
		{
			// The stream is closed on every path, including when load fails.
			fis = new FileInputStream(verFilename);
			props = new Properties();
			props.load(fis);
		}
		catch( Exception e )
		{
			throw new UpdateException("Can''t read version file {0}: {1}", verFilename, e);
		}
		finally
		{
			if (fis != null)
			{
				try { fis.close(); } catch( IOException e ) { }
			}
		}

        PropertyNames propNames = getPropNames(updateContext);
        
		String versionRelease = props.getProperty(propNames.versionReleaseProp);

		// A missing or blank fixpack property reads as PTF "0", so a file with only the release
		// property still parses.
		String ptf = props.getProperty(propNames.fixpackProp, "0").trim();
		String fixesString = props.getProperty(propNames.fixesProp, "").trim();

		// A fix list of "0" means no fixes, the same as an empty value.
		if( fixesString.equals("0") )
			fixesString = "";
		
		if( ptf.trim().length() == 0 )
			ptf = "0";

		// Only the release property is mandatory; the other two have defaults above.
		if( versionRelease == null )
			throw new UpdateException("Missing property {0} or {1} from {2}", propNames.versionReleaseProp, propNames.fixpackProp, verFilename);
		
		try
		{
			versionRelease = versionRelease.trim();
			ptf = ptf.trim();
			// create full version number
			fixpackVersion = UpdateInstaller.getInstance().createVersion(versionRelease, ptf);
		}
		catch( UpdateException e )
		{
			// The cause is dropped here; the message carries only the two raw strings.
			throw new UpdateException("Wrong version {0} or {1}", versionRelease, ptf);
		}
		
		// Fix entries may be separated by commas, spaces or tabs, and empty tokens are skipped, so
		// "a, b" and "a b" give the same list.
		StringTokenizer stz = new StringTokenizer(fixesString, ", \t");
		
		while( stz.hasMoreTokens() )
		{
			String token = stz.nextToken();
			
			try
			{
				fixes.add(new UpdateVersion(token));
			}
			catch( UpdateException e )
			{
				throw new UpdateException("Wrong fix version {0}: {1}", token, e);
			}
		}
		
        logger.info("Product runtime version {0}, fixes: {1}", getFixpackVersion(), getFixesString());
	}    

    private PropertyNames getPropNames(UpdateContext updateContext)
    {
        // Picks the property key set that matches the version file chosen in getVersionFile.
        return updateContext.isDcProduct() ? DC_PROPS : MS_PROPS;
    }
    
	/**
	 * Joins fixes with ", ", which the constructor's tokenizer splits back apart when the file is
	 * read again.
	 */
	private String getFixesString()
    {
        String fixes = "";
        for( Iterator iter = getFixes().iterator(); iter.hasNext(); )
        {
            if( fixes.length() != 0 )
                fixes += ", ";
            fixes += iter.next().toString();
        }
        return fixes;
    }

    /**
	 * Updates product version file with currently defined 
	 * <code>fixpackVersion</code> and <code>fixes</code> list.
	 *
	 * @throws UpdateException in case of any error.
	 */
	public void updateRuntime(UpdateContext updateContext) throws UpdateException
	{
		EnhancedProperties properties = new EnhancedProperties();
		String versionFile = getVersionFile(updateContext);
        
		try
		{
			// The whole file is loaded first so keys other than the three written below are kept
			// on store.
			properties.load(versionFile);
		}
		catch( IOException e )
		{
			throw new UpdateException("Failed to load properties from {0}: {1}", versionFile, e);
		}

        PropertyNames propNames = getPropNames(updateContext);
        
        // only major version and release are kept, e.g. 5.0
        String versionRelease = fixpackVersion.getVersion() + "." + fixpackVersion.getRelease();
        // The fixpack part is stored as a separate number, mirroring how the constructor rebuilds
        // the version from release plus PTF.
        String ptf = String.valueOf(UpdateInstaller.getInstance().getPtf(fixpackVersion));
		String fixes = getFixesString();
				
		properties.setProperty(propNames.versionReleaseProp, versionRelease);
		properties.setProperty(propNames.fixpackProp, ptf);
		properties.setProperty(propNames.fixesProp, fixes);
		
		try
		{
			properties.store(versionFile);
		}
		catch( IOException e )
		{
			throw new UpdateException("Failed to store properties {0}: {1}", versionFile, e);
		}
	}

	/**
	 * @return Returns the product version as is indicated in the product version file.
	 */
	public UpdateVersion getFixpackVersion()
	{
		return fixpackVersion;
	}

	/**
	 * @return Returns the list of installed fixes which come after <code>productVersion</code>.
	 */
	public ArrayList getFixes()
	{
		return fixes;
	}
	
	/**
	 * @return Returns the path of the product version file in the <code>etc</code> directory of the product
	 * @param updateContext
	 */
	private static String getVersionFile(UpdateContext updateContext)
	{
	    // DC products use etc/version.properties and others use etc/am-version.properties under
	    // the product directory.
	    boolean isDc = updateContext.isDcProduct();
		String etcDir = updateContext.getProductDir() + File.separator + "etc";
        String verFilename = isDc ? "version.properties" : "am-version.properties";
		verFilename = etcDir + File.separator + verFilename;
		return verFilename;
	}

	/**
	 * Records the update installation.
	 * @throws UpdateException
	 */
	public void update(UpdateVersion uv) throws UpdateException
	{
		// Rejects anything not strictly newer than the current fixpack, including the same version
		// again.
		if( fixpackVersion.compareTo(uv) >= 0 )
			throw new UpdateException("Update is already installed");

		// Updates must stay within the installed version and release; e.g. with 5.0.x installed, a
		// 5.1 update is refused.
		if( uv.getVersion() != fixpackVersion.getVersion()
		 || uv.getRelease() != fixpackVersion.getRelease() )
		throw new UpdateException("Update should have the same V.R (version and release)");
		
		// A new modification level replaces the fixpack version, and fixes from the old level no
		// longer apply.
		if( uv.isVRM() )
		{
			// new VRM level, so clear all fixes
			fixpackVersion = uv;
			fixes.clear();
		}
		else
		{
			// Non-VRM updates need the current modification level to match theirs.
			if( fixpackVersion.getModification() != uv.getModification() )
				throw new UpdateException("Prerequisite fixpack {0} is not installed.", new UpdateVersion(uv.getVersion(), uv.getRelease(), uv.getModification()));

			if( uv.isVRMF() )
			{
				// new fixpack, so fix list is cleared
				fixpackVersion = uv;
				fixes.clear();
			}
			else
			{
			    // fix level, so just add fix to the list
				if( fixpackVersion.getFixpack() != uv.getFixpack() )
					throw new UpdateException("Fixpack {0} is required.", new Integer(uv.getFixpack()));

				// Fixes are appended in install order and may repeat only if compareTo above
				// allows it.
				fixes.add(uv);
			}
		}
	}

	/**
	 * Sets the fixpackVersion value.
	 * @param uv version of installed fixpack
	 * @throws UpdateException
	 */
	public void setProductVersion(UpdateVersion uv) throws UpdateException
	{
		// No checks are made and the fix list is left as is.
		fixpackVersion = uv;
	}
	
	/**
	 * Compares this version with <code>other</code> version. 
	 * The comparison is based on product version and number of fixes installed.
	 * 
	 * @param other other version of product
	 * @return negative number if this version is older,
	 * 0 - if version are the same, or positive number if this version is more recent
	 */
	public int compareTo(final ProductVersion other)
	{
		int diff = fixpackVersion.compareTo(other.fixpackVersion);
		if( diff != 0 )
			return diff;
		
		// When fixpack versions are equal, more installed fixes counts as newer; which fixes they
		// are is not compared.
		return fixes.size() - other.fixes.size();
	}

	/**
	 * Overriden to compare to other products.
	 */
	public boolean equals(Object o)
	{
		// Equality follows compareTo, so two instances with the same fixpack and the same fix
		// count are equal even with different fixes; hashCode is not overridden to match.
		return (o instanceof ProductVersion) && compareTo((ProductVersion)o) == 0;
	}    

    /**
     * Holds the three property keys for release, fixpack and fixes, in that order.
     */
    private static class PropertyNames
    {
        String versionReleaseProp;
        String fixpackProp;
        String fixesProp;
        
        PropertyNames(String vr, String fp, String f)
        {
            this.versionReleaseProp = vr;
            this.fixpackProp = fp;
            this.fixesProp = f;
        }
    }
}

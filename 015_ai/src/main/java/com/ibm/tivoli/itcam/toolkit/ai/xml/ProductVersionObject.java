package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.DirectorySearcher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base object for any XML file that has a product version.
 * This class is responsible for
 * (1) merging together all configuration XML files found matching
 * a user specified file mask into a single configuration object.
 * (2) checkpointing the results of merging into a checkpoint file.
 */
public abstract class ProductVersionObject implements XMLParser.ParsableObject {

	public static final String COPYRIGHT        = "" +
			"Licensed Materials - Property of Example Corp\n" +
			"\n" +
			"5724-L62\n" +
			"\n" +
			"(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID               = "@(#)27 1.10.1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ProductVersionObject.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/17/08 10:47:44";
	public static final String MAINT            = "@(#) 150689,151612,154756,158827,171452,F188265,F188444,189922";
	public static final String TRACE_LOGGER     = "CYN.trc.toolkit.ai.xml.ProductVersionObject";

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * Comma separated list of the products for which this particular
	 * configuration file is being used.
	 */
	public String productName;

	/**
	 * This array contains an entry for each product found installed. That is, if a product 
	 * exists as listed by a <fragment>.product.config property found in the install product
	 * properties, then the product is added to the array of supported products. 
	 * <p/>
	 * This array is returned by getProducts().  
	 */
	private String[] installedProducts;

	/**
	 * File where this configuration object is checkpointed
	 */
	protected transient File checkpointFile;

	/**
	 * Does the checkpoint file need to be written again?
	 */
	transient boolean rewriteNecessary;

	/**
	 * CRC value of this object, computed when the checkpoint file is written.
	 */
	private byte[] digestValue;

	static Class productVersionObjectClass;

	static Class configInfoRootClass;

	protected void setCheckpointFile(File checkpointFile) {
		this.checkpointFile = checkpointFile;
	}

	@Override
	public void prepare() throws Exception {
		// A null productName leaves installedProducts null, so getProducts() can return null.
		// StringTokenizer drops empty tokens and does not trim, so "a,,b" gives ["a","b"] and "a,
		// b" gives ["a"," b"].
		if (productName!=null) {
			StringTokenizer tokenizer = new StringTokenizer(productName, ",");
			installedProducts = new String[tokenizer.countTokens()];
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				installedProducts[i++] = tokenizer.nextToken();
			}
		}
	}

	/**
	 * Returns the names of the products this configuration is used for.
	 *
	 * @return The product names.
	 */
	public String[] getProducts() {
		return installedProducts;
	}

	/**
	 * This method tells the superclass to recreate the internal object structure from
	 * the checkpoint file built by this class.
	 *
	 * @param fileMaskList Comma separated list of file masks to pick up
	 * additional XML configuration files
	 * @param installProductProperties Properties object holding the contents
	 * of installProductConfig
	 *
	 * @exception XML2ObjectException The checkpoint file cannot be used.
	 */
	protected void buildFromCheckpointFile(String fileMaskList, Properties installProductProperties)
	throws XML2ObjectException {
		// The checkpoint is parsed into this object before secondary files are merged. An
		// XML2ObjectException from either step reaches buildConfigObject, which then rebuilds from
		// the master resource.
		XMLParser parser = new XMLParser(getErrorMessageId(), getMessageLogger());
		parser.parseObjectFromFile(checkpointFile,this);
		String[] installDirectories = getInstallDirectories(installProductProperties);
		if (installDirectories != null && installDirectories.length > 0) {
			parser.mergeSecondaryXMLFiles(this,fileMaskList,installDirectories,null);
		}
	}

	/**
	 * Returns a list of directories that should be scanned looking
	 * for supplemental configuration XML files: the toolkit configuration
	 * directory and the directory of each product not yet known.
	 *
	 * @param installProductProperties Properties structure of the installed products
	 *
	 * @return String[] an array of directory names to scan using the file mask list
	 */
	protected String[] getInstallDirectories(Properties installProductProperties) {
		// This method changes state as well as returning directories: it appends unknown products
		// to installedProducts and sets rewriteNecessary.
		String[] returnDirectories = null;
		ArrayList listOfDirectories = new ArrayList();
		// The toolkit configuration directory is always the first entry, so the result is never
		// empty.
		listOfDirectories.add(BcmBootstrap.getBcmBootstrap().getToolkitConfigDirectoryName());

		Iterator propIter = installProductProperties.entrySet().iterator();
		while (propIter.hasNext()) {
			Map.Entry nextEntry = (Map.Entry)propIter.next();
			String propName = (String)nextEntry.getKey();
			// Keys have the form "<product>.product.config". For example "was.product.config" (18
			// chars) minus the 15-char suffix gives "was", and the property value is taken as that
			// product's directory.
			if (propName.endsWith(".product.config")) {
				String productName = propName.substring(0,propName.length() - ".product.config".length());
				// A product already in installedProducts is skipped, so its directory is not
				// scanned again and no rewrite is triggered.
				boolean productRequired = true;
				if (installedProducts != null) {
					for (int i=0;i<installedProducts.length;i++) {
						if (installedProducts[i].equals(productName)) {
							productRequired = false;
							break;
						}
					}
				}
				if (productRequired) {
					String[] newInstalledProducts = null;
					if (installedProducts != null) {
						// The array grows by one for each new product. The order follows
						// Properties iteration, which is a hash order and not the file order.
						newInstalledProducts = new String[installedProducts.length+1];
						System.arraycopy(installedProducts,0,newInstalledProducts,0,installedProducts.length);
					} else
						newInstalledProducts = new String[1];
					installedProducts = newInstalledProducts;
					installedProducts[installedProducts.length-1] = productName;
					listOfDirectories.add(nextEntry.getValue());
					rewriteNecessary = true;
				}
			}
		}

		returnDirectories = new String[listOfDirectories.size()];
		for (int i=0;(i<returnDirectories .length);i++) {
			// Each property value must be a String or this cast fails.
			returnDirectories[i] = (String)listOfDirectories.get(i);
		}
		return returnDirectories;
	}

	public void writeXMLFile() {
		if (rewriteNecessary) {
			FileOutputStream fos = null;
			try {
				// The products are joined with commas, for example ["a","b"] gives "a,b", so
				// prepare() splits them back on the next load.
				StringBuffer sbProductName = new StringBuffer();
				for (int i=0;i<installedProducts.length;i++) {
					sbProductName.append(installedProducts[i]);
					if (i < installedProducts.length - 1)
						sbProductName.append(",");
				}

				// The CRC is taken before productName is replaced. Swapping these two steps would
				// change the object state the CRC is computed from.
				long lCRCValue = DirectorySearcher.getCRCValueFor(this);
				String strCrc32Value = Long.toString(lCRCValue);
				// The digest holds the decimal text of the CRC in the default charset. For example
				// a CRC of 12345 is stored as the bytes of "12345".
				digestValue = strCrc32Value.getBytes();
				productName = sbProductName.toString();

				fos = new FileOutputStream(checkpointFile.getCanonicalPath());
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				BufferedWriter br = new BufferedWriter(osw);

				br.write("<?xml version=\"1.0\"?>\n");

				// The root tag is written here and not by XMLWriter, which writes only the
				// contents, indented two spaces.
				String tagName = getTagName();
				br.write("<" + tagName + ">\n");

				XMLWriter xw = new XMLWriter();
				xw.write(this,br,"  ");

				br.write("</" + tagName + ">\n");

				br.close();
			} catch(Exception e) {
				// A write failure is only traced. The method returns normally and rewriteNecessary
				// stays set.
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR,this,"writeXMLFile()",e);
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioe) {
						if (traceLogger.isLogging(LogLevel.ERROR)) {
							traceLogger.exception(LogLevel.ERROR,this,"writeXMLFile()",ioe);
						}
					}
				}
			}
		}
	}

	/**
	 * Build the aggregate of all configuration file contents into a single object.
	 *
	 * @param originalObject Reference to the unset original object. We may actually end up
	 * with a different object if the checkpoint file cannot be used.
	 * @param fileMaskList Comma separated list of file masks to pick up
	 * additional XML configuration files
	 * @param installProductProperties Properties object holding the contents
	 * of installProductConfig
	 * @param resourceName The path and name of the XML file with the master configuration
	 * @param readCheckpointFile Should the checkpoint file be used
	 * @param additionalConfigFilePropPrefix Property prefix passed on when merging secondary files
	 *
	 * @return reference to the fully populated configuration object
	 */
	protected static ProductVersionObject buildConfigObject(ProductVersionObject originalObject, String fileMaskList, Properties installProductProperties, String resourceName, boolean readCheckpointFile,String additionalConfigFilePropPrefix) {

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN,productVersionObjectClass==null?productVersionObjectClass=ProductVersionObject.class:productVersionObjectClass,"buildConfigObject(ProductVersionObject originalObject, String fileMaskList, Properties installProductProperties, String appServerPlatform, String resourceName, boolean readCheckpointFile, additionalConfigFilePropPrefix)",new Object[] {originalObject,fileMaskList,installProductProperties,resourceName,new Boolean(readCheckpointFile),additionalConfigFilePropPrefix});
		}

		boolean returnObjectOK = false;
		ProductVersionObject returnObject = originalObject;
		Class originalObjectClass = originalObject.getClass();
		try {
			// checkpointFile must already be set through setCheckpointFile; it is dereferenced
			// whenever readCheckpointFile is true.
			if (readCheckpointFile && returnObject.checkpointFile.exists()) {
				try {
					returnObject.buildFromCheckpointFile(fileMaskList,installProductProperties);
					returnObjectOK = true;
				} catch(XML2ObjectException e) {
					returnObjectOK = false;

					// The backup name is the checkpoint path plus ".backup", for example
					// "cfg.xml.backup". If the backup already exists, nothing is renamed and the
					// original object, possibly partly filled by the failed parse, is reused
					// below.
					File renameToFile = new File(returnObject.checkpointFile.getCanonicalPath()+".backup");
					if (!renameToFile.exists()) {
						/*
						 * Renames the checkpoint file to the backup checkpoint file
						 * and starts over with a fresh instance
						 */
						try {
							String originalCheckpointFileName = returnObject.checkpointFile.getCanonicalPath();
							if (!returnObject.checkpointFile.renameTo(renameToFile) && traceLogger.isLogging(LogLevel.INFO)) {
								traceLogger.log(LogLevel.INFO,productVersionObjectClass==null?productVersionObjectClass=ProductVersionObject.class:productVersionObjectClass,"buildConfigObject(ProductVersionObject originalObject, String fileMaskList, Properties installProductProperties, String appServerPlatform, String resourceName, boolean readCheckpointFile, additionalConfigFilePropPrefix)","Unable to rename configuration file " + originalCheckpointFileName + " to " + renameToFile.getCanonicalPath());
							}
							// A fresh instance discards the partial state left by the failed
							// parse. This needs an accessible no-argument constructor in the
							// concrete subclass.
							returnObject = (ProductVersionObject)originalObjectClass.newInstance();
							// The new instance keeps the original checkpoint path, so the rebuilt
							// checkpoint is written under the original name and not the backup
							// name.
							returnObject.checkpointFile = new File(originalCheckpointFileName);
						} catch(Exception ex) {
							if (traceLogger.isLogging(LogLevel.ERROR)) {
								traceLogger.exception(LogLevel.ERROR,configInfoRootClass==null?configInfoRootClass=ConfigInfoRoot.class:configInfoRootClass,"buildConfigObject(ProductVersionObject originalObject, String fileMaskList, Properties installProductProperties, String appServerPlatform, String resourceName, boolean readCheckpointFile, additionalConfigFilePropPrefix)",ex);
							}
						}
					}
				}
			}

			// This is the fallback when the checkpoint was not used or could not be read. It
			// parses the master resource, merges secondary files and marks the result for
			// rewriting so writeXMLFile recreates the checkpoint.
			if (!returnObjectOK) {
				XMLParser parser = new XMLParser(returnObject.getErrorMessageId(), returnObject.getMessageLogger());

				// Parses the master configuration resource.
				returnObject = (ProductVersionObject)parser.parseFromResource(resourceName,returnObject);

				// Reads any secondary files.
				if (returnObject != null) {
					// Directories are computed on the parsed object, so products it already lists
					// are not scanned again.
					returnObject = (ProductVersionObject)parser.mergeSecondaryXMLFiles(returnObject,fileMaskList,returnObject.getInstallDirectories(installProductProperties),additionalConfigFilePropPrefix);
				}

				if (returnObject != null)
					returnObject.rewriteNecessary = true;
			}
		} catch (Exception e) {
			// Any failure is only traced. The caller gets whatever object was current at that
			// point, which may be partly built or null.
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR,productVersionObjectClass==null?productVersionObjectClass=ProductVersionObject.class:productVersionObjectClass,"buildConfigObject(ProductVersionObject originalObject, String fileMaskList, Properties installProductProperties, String appServerPlatform, String resourceName, boolean readCheckpointFile, additionalConfigFilePropPrefix)",e);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN,productVersionObjectClass==null?productVersionObjectClass=ProductVersionObject.class:productVersionObjectClass,"buildConfigObject(ProductVersionObject originalObject, String fileMaskList, Properties installProductProperties, String appServerPlatform, String resourceName, boolean readCheckpointFile, additionalConfigFilePropPrefix)",returnObject);
		}

		return returnObject;
	}

	/**
	 * Message ID to post as the last message to the trace or log file
	 * in case of an error condition
	 */
	protected abstract String getErrorMessageId();

	/**
	 * Log file used by the parser
	 */
	protected abstract ITraceLogger getMessageLogger();

	/**
	 * Returns the tag name that will appear in the configuration xml file for the
	 * internal XML root tag.
	 *
	 * @return String value of the root tag name
	 */
	protected abstract String getTagName();

	public byte[] getDigestValue() {
		return digestValue;
	}

}

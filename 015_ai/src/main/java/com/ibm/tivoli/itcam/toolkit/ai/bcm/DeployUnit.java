/*
 * Tracks a set of jar files gathered from one directory, the named imports that must be resolved
 * before the unit counts as ready, and the class loaders the unit has been attached to. The
 * constructor lists the directory and keeps each file name that matches a filter pattern, and
 * getJarUrls turns those paths into canonical file URLs. importResolved moves a name from the
 * unresolved list to the resolved list, and isReady turns true once no unresolved names remain.
 * setLoader records loaders through weak references. Changing the deployed flag through
 * setDeployed moves every import name between the two lists, and deleteAttachedClassloader clears
 * that flag once no live attached loader is left.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DeployUnit {
	public static final String MSG_LOGGER = "CYN.msg.toolkit.ai.bcm.DeployUnit";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.DeployUnit";

	private static final ITraceLogger traceLogger=ProxyLogger.getTraceLogger(TRACE_LOGGER);
	
	/**
	 * Builds a unit over a fixed directory with one filter pattern and no imports or key classes,
	 * marks "abc" resolved, and prints the jar URLs.
	 */
	public static void main(String[] args){
		List filter = new ArrayList();
		filter.add(".*[.]jar");
		DeployUnit unit = new DeployUnit("C:\\software\\ApplicationServer\\jboss-4.0.3SP1\\lib",filter,null,null);
		unit.importResolved("abc");
		System.out.println(Arrays.asList(unit.getJarUrls()));
	}

	// Holds a class loader weakly so attached loaders can still be garbage-collected
	private class ClassLoaderRef {
		private WeakReference reference=null;

		public ClassLoaderRef(ClassLoader loader) {
			reference=new WeakReference(loader);
		}

		public ClassLoader get() {
			ClassLoader loader=(ClassLoader)reference.get();
			return loader;
		}
		
		/**
		 * Two refs are equal only while this ref's loader is still alive and equals the other
		 * ref's loader, so a cleared ref equals nothing, not even itself. List.contains in
		 * isDeployAttached and List.remove in deleteAttachedClassloader rely on this to find an
		 * entry by the loader it wraps.
		 */
		public boolean equals(Object obj){
			String METHOD="equals(Object obj)";
			if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
				traceLogger.entry(LogLevel.DEBUG_MAX,this,METHOD,obj);
			}
			boolean returnValue=false;
			if(obj==null){
				returnValue = false;
			}
			else if(obj instanceof ClassLoaderRef){
				ClassLoader loader=(ClassLoader)reference.get();
				if(loader!=null){
					returnValue=loader.equals(((ClassLoaderRef)obj).get());
				}
				else{
					returnValue=false;
				}
			}
			else {
				returnValue=false;
			}	
			if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
				traceLogger.exit(LogLevel.DEBUG_MAX,this,METHOD,returnValue);
			}
			return returnValue;
		}
	}

	/**
	 * Set to null when the constructor path is not a directory.
	 */
	private String jarDir;

	/**
	 * Every import name sits in one of these two lists, and reset moves all names from one list to
	 * the other as a group.
	 */
	private List unresolvedImports;
	private List resolvedImports;

	/**
	 * Full paths built as jarDir + File.separator + file name; null when the constructor's
	 * directory does not exist.
	 */
	private List jars;

	private List keyClasses;

	private boolean deployed;
	/**
	 * Once isReady sets this to true it stays true.
	 */
	private boolean ready;

	/**
	 * Wraps the loader passed to the most recent setLoader call; reset sets it to null when the
	 * unit is undeployed.
	 */
	private ClassLoaderRef attachedloader;
	/**
	 * Created lazily by setLoader as a synchronized list and shared by reference with any unit
	 * made by duplicate.
	 */
	private List allAttachedLoaders;

	public DeployUnit(String dirPath, List filters, List imports,List keyClasses) {
		String METHOD="DeployUnit(String Dir, List filters, List imports, List keyClasses)";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD);
		}
		
		// init must run first so that the import lists exist before the given imports are added to
		// them.
		init();
		if (imports != null) {
			unresolvedImports.addAll(imports);
		}
		this.keyClasses = keyClasses;
		File dir = new File(dirPath);
		if (dir.isDirectory()) {
			jarDir = dirPath;

			// Fills jars, which init has already set to an empty list.
			setJars(filters);
		} else {
			System.err.println("the folder of Deploy jar doesn't exist");
			jarDir = null;
			jars = null;
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD);
		}
	}

	/**
	 * Used only by duplicate, which fills in the fields itself.
	 */
	private DeployUnit() {
		init();
	}

	/**
	 * The copy shares the jars list, the keyClasses list and the attached-loader list with this
	 * unit, but gets its own import lists. All import names, including resolved ones, go in as
	 * unresolved, so a non-empty copy starts out not ready. jarDir and attachedloader stay unset
	 * in the copy.
	 */
	public final DeployUnit duplicate() {
		String METHOD="duplicate()";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD);
		}
		
		DeployUnit unit = new DeployUnit();
		unit.jars = jars;
		unit.keyClasses = keyClasses;
		unit.unresolvedImports.addAll(unresolvedImports);
		unit.unresolvedImports.addAll(resolvedImports);
		unit.deployed = deployed;
		unit.allAttachedLoaders= allAttachedLoaders;
	
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD,unit);
		}
		return unit;
	}

	private void init() {
		ready = false;
		deployed = false;
		jars = new ArrayList();
		unresolvedImports = new LinkedList();
		resolvedImports = new LinkedList();
		attachedloader=null;
	}

	public List getImports() {
		return unresolvedImports;
	}

	public void setImports(List imports) {
		unresolvedImports = imports;
	}

	public List getJars() {
		return jars;
	}

	/**
	 * Filters form the outer loop and directory entries the inner loop, so a file matching two
	 * filters is added twice. For example, if a filter accepts a.jar, jarDir + File.separator +
	 * "a.jar" is appended. If jarDir is no longer a directory, the method returns without adding
	 * anything.
	 */
	public void setJars(List filters) {
		String METHOD="setJars(java.util.List filters)";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD,filters);
		}
		
		Iterator it = filters.iterator();
		
		File dir=new File(this.jarDir);
		if (!dir.isDirectory()) {
			return;
		}
		String[] files = dir.list();

		while (it.hasNext()) {
			String filter = (String)it.next();
			for (int i = 0; i < files.length; i++) {
				if (StringHelper.patternAccept(filter, false, files[i])) {
					jars.add(jarDir + File.separator + files[i]);
				}
			}
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD);
		}
	}

	/**
	 * Acts only on a change of state and compares against the current deployed flag, so
	 * setDeployed calls it before updating that flag. Deploying moves all unresolved names to
	 * resolved. Undeploying moves them back and drops the current loader. Calling it with the
	 * current state does nothing.
	 */
	protected void reset(boolean deploy) {
		String METHOD="reset(boolean deploy)";
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID)){
			traceLogger.entry(LogLevel.DEBUG_MID,this,METHOD,new Boolean(deploy));
		}
		
		if ((deployed == true) && (deploy == false)) {
			unresolvedImports.addAll(resolvedImports);
			resolvedImports.clear();
			attachedloader=null;
		} else if ((deployed == false) && (deploy == true)) {
			resolvedImports.addAll(unresolvedImports);
			unresolvedImports.clear();
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID)){
			traceLogger.exit(LogLevel.DEBUG_MID,this,METHOD);
		}
	}

	public boolean isDeployed() {
		String METHOD="isDeployed()";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD);
		}
		
		// This holds only when the current loader is still alive but no longer in the live
		// attached list, meaning it was removed there. The unit is then undeployed.
		if(deployed&&attachedloader!=null&&attachedloader.get()!=null&&getAllAttachedClassLoaders().size()==0){
			setDeployed(false);
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD,deployed);
		}
		return deployed;
	}

	public void setDeployed(boolean deployed) {
		reset(deployed);
		// Assigned after reset because reset decides what to do by comparing the new value with
		// the old one.
		this.deployed=deployed;
	}
	
	public ClassLoader getattachedLoader(){
		return attachedloader.get();
	}
	
	public boolean isDeployAttached(ClassLoader loader){
		String METHOD="isDeployAttached(ClassLoader loader)";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD,loader);
		}
		
		boolean returnValue=false;
		if(allAttachedLoaders!=null){
			// A temporary ref wraps the argument so that ClassLoaderRef.equals can match it. The
			// result is false if no loader was ever set or if the matching entry's loader has been
			// collected.
			returnValue=allAttachedLoaders.contains(new ClassLoaderRef(loader));
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD,returnValue);
		}
		return returnValue;
	}
	
	/**
	 * Returns a new list of the loaders that are still alive. Cleared refs are skipped but stay in
	 * allAttachedLoaders.
	 */
	public List getAllAttachedClassLoaders(){
		String METHOD="getAllAttachedClassLoaders()";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD);
		}
		
		List returnList=new ArrayList();
		if(allAttachedLoaders!=null){
			ClassLoaderRef ref;
			ClassLoader loader;
			// Iterating a Collections.synchronizedList requires holding its lock by hand, even
			// though single calls on it are synchronized.
			synchronized(allAttachedLoaders){
			Iterator it=allAttachedLoaders.iterator();
			while(it.hasNext()){
				ref=(ClassLoaderRef)(it.next());
				loader=ref.get();
				if(loader!=null){
					returnList.add(loader);
				} 
			}
			}
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD,returnList);
		}
		
		return returnList;
	}
	public void setLoader(ClassLoader loader){
		String METHOD="setLoader(ClassLoader loader)";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD,loader);
		}
		
    	// Each call adds a new ref, so the same loader can appear more than once in the list.
    	attachedloader=new ClassLoaderRef(loader);
    	
    	if(allAttachedLoaders==null){
    		allAttachedLoaders=Collections.synchronizedList(new ArrayList());
    	}
    	allAttachedLoaders.add(attachedloader);
    	
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD);
		}
	}

	public boolean isReady() {
		if (ready == false) {
			// Checked only until it first succeeds. After that, names moved back by reset do not
			// make the unit unready again.
			ready = unresolvedImports.isEmpty();
		}
		return ready;
	}

	public URL [] getJarUrls() {
		String METHOD="getJarUrls()";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD);
		}
		
		// The array has one slot per jar path. A path whose canonical form throws IOException
		// still uses up its index, so that slot stays null.
		URL [] urls = new URL[jars.size()];
		Iterator it = jars.iterator();
		int i=0;
		while (it.hasNext()) {
			try {
				urls[i++]=new File((String)it.next()).getCanonicalFile().toURL();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD,urls);
		}
		
		return urls;
	}

	public void importResolved(String importName) {
		String METHOD="importResolved(String importName)";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD,importName);
		}
		
		// The name is added to resolved even if it was not in the unresolved list, and adding it
		// twice stores it twice.
		if (unresolvedImports != null) {
			unresolvedImports.remove(importName);
			resolvedImports.add(importName);
		}
	
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD);
		}
	}

	public List getKeyClasses() {
		return keyClasses;
	}

	public void setKeyClasses(List keyClasses) {
		this.keyClasses = keyClasses;
	}
	
	/**
	 * Synchronized on the unit, so concurrent deletions are serialized. Only the first equal entry
	 * is removed. The unit is undeployed, which moves the resolved names back, when the list
	 * becomes empty or holds only cleared refs.
	 */
	public synchronized boolean deleteAttachedClassloader(ClassLoader loader){
		String METHOD="deleteAttachedClassloader(ClassLoader loader)";
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.entry(LogLevel.DEBUG_MIN,this,METHOD,loader);
		}
		boolean succeed; 
		
		ClassLoaderRef ref=new ClassLoaderRef(loader);
		succeed=allAttachedLoaders.remove(ref);
		if(succeed&&(allAttachedLoaders.size()==0||getAllAttachedClassLoaders().size()==0)){
			setDeployed(false);
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
			traceLogger.exit(LogLevel.DEBUG_MIN,this,METHOD,succeed);
		}
		
		return succeed;
	}
}

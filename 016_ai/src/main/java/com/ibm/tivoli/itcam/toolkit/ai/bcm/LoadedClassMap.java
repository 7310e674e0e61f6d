/*
 * Builds a per-class-loader map of class headers. It parses raw class file bytes just far enough
 * to read the class name, superclass, interfaces, interface flag and class-level annotations.
 * defineClass parses bytes already at hand. locateClass first looks in the loader's map, and
 * otherwise reads the .class resource through the loader and defines it. Each LoadedClassBase
 * answers the IClassInfo hierarchy questions by walking its supertypes, resolving each one lazily
 * through locateClass with its own loader, so a class file is read only when a question reaches
 * it.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The classes the BCM has looked at, per class loader: for each its superclass, interfaces and
 * annotations, read from the class file (of any class file version). The supertypes of a class are looked up lazily, from the
 * map or else from the class file resource of the class loader.
 */
public class LoadedClassMap {
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.LoadedClassMap";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	/**
	 * Stands for the bootstrap class loader in the map
	 */
	private static final Object BOOT_LOADER_KEY = new Object();

	/**
	 * Keys are class loaders or BOOT_LOADER_KEY, and values map internal names to LoadedClassBase.
	 * The values reach their loader only through a WeakReference, so they do not keep the key
	 * alive, and a collected loader's entries drop out of the map. The static BOOT_LOADER_KEY is
	 * never collected.
	 */
	private final Map classesByLoader = new WeakHashMap();

	/**
	 * One class as seen by the BCM. Class names given to and returned by the IClassInfo methods
	 * have '/' between the package levels; className has '.'.
	 */
	public static class LoadedClassBase implements IClassInfo {
		final String className;
		private final String internalName;
		private final String superClassName;
		private final String[] interfaceNames;
		private final List annotationNames;
		private final boolean isInterface;
		private final WeakReference loaderRef;
		private final boolean bootLoader;
		private final LoadedClassMap map;
		private LoadedClassBase superClass;
		private boolean superClassResolved;
		/**
		 * The weave decision and the cached-class CRC are set by callers through the IClassInfo
		 * setters; this class only stores them. wasClassInstrumented is true only after
		 * setShouldClassBeWoven(CLASS_WEAVE_YES).
		 */
		private byte shouldBeWoven = CLASS_WEAVE_UNKNOWN;
		private boolean cachedCRCSet;
		private long cachedCRCValue;
		private boolean cachedClassProducesEvents;

		LoadedClassBase(LoadedClassMap map, byte[] classBytes, ClassLoader loader) throws IOException {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(classBytes));
			// Every class file opens with this magic number; anything else is rejected before the
			// constant pool is read.
			if (in.readInt() != 0xCAFEBABE) {
				throw new IOException("Not a class file");
			}
			in.readUnsignedShort();	// minor version
			in.readUnsignedShort();	// major version
			// The constant pool: only the UTF8 strings and the class entries are kept
			int count = in.readUnsignedShort();
			// Both arrays are indexed by constant pool index, which starts at 1, so entry 0 stays
			// empty. utf8 holds the Utf8 strings and classNameIndex the Utf8 index each Class
			// entry points to, so a class name is utf8[classNameIndex[i]].
			String[] utf8 = new String[count];
			int[] classNameIndex = new int[count];
			for (int i = 1; i < count; i++) {
				int tag = in.readUnsignedByte();
				// Every other tag is skipped by its fixed size, so the stream stays aligned with
				// the next entry. An unknown tag cannot be sized, so parsing stops with an
				// IOException, which locateClass turns into null.
				switch (tag) {
					case 1 :	// Utf8
						utf8[i] = in.readUTF();
						break;
					case 7 :	// Class
						classNameIndex[i] = in.readUnsignedShort();
						break;
					case 8 : case 16 : case 19 : case 20 :	// String, MethodType, Module, Package
						in.skipBytes(2);
						break;
					case 15 :	// MethodHandle
						in.skipBytes(3);
						break;
					case 3 : case 4 : case 9 : case 10 : case 11 : case 12 : case 17 : case 18 :
						in.skipBytes(4);
						break;
					case 5 : case 6 :	// Long, Double take two entries
						in.skipBytes(8);
						// A Long or Double takes two pool slots, so i is advanced once more: after
						// a Long at index 5, the next entry read is index 7.
						i++;
						break;
					default :
						throw new IOException("Unknown constant pool tag " + tag);
				}
			}
			int access = in.readUnsignedShort();
			// this_class and super_class are pool indexes of Class entries. A super_class of 0
			// leaves superClassName null, so doesClassExtend answers false and getSuperClass
			// returns null.
			internalName = utf8[classNameIndex[in.readUnsignedShort()]];
			int superIndex = in.readUnsignedShort();
			superClassName = (superIndex == 0) ? null : utf8[classNameIndex[superIndex]];
			interfaceNames = new String[in.readUnsignedShort()];
			for (int i = 0; i < interfaceNames.length; i++) {
				interfaceNames[i] = utf8[classNameIndex[in.readUnsignedShort()]];
			}
			// Fields and methods are skipped whole: their access, name and descriptor indexes take
			// 6 bytes, followed by their attribute table.
			for (int member = 0; member < 2; member++) {	// fields, then methods
				int members = in.readUnsignedShort();
				for (int i = 0; i < members; i++) {
					in.skipBytes(6);
					skipAttributes(in);
				}
			}
			// Only class-level annotations are kept, visible and invisible alike, as internal
			// names with the L and the ; stripped: Ljava/lang/Deprecated; becomes
			// java/lang/Deprecated. Other attributes are skipped by their length.
			annotationNames = new ArrayList();
			int attributes = in.readUnsignedShort();
			for (int i = 0; i < attributes; i++) {
				String name = utf8[in.readUnsignedShort()];
				int length = in.readInt();
				if ("RuntimeVisibleAnnotations".equals(name) || "RuntimeInvisibleAnnotations".equals(name)) {
					int annotations = in.readUnsignedShort();
					for (int j = 0; j < annotations; j++) {
						String type = utf8[in.readUnsignedShort()];
						if (type.startsWith("L") && type.endsWith(";")) {
							annotationNames.add(type.substring(1, type.length() - 1));
						}
						skipElementValuePairs(in);
					}
				} else {
					in.skipBytes(length);
				}
			}
			this.map = map;
			className = internalName.replace('/', '.');
			isInterface = (access & 0x0200) != 0;
			// The loader is held weakly so this entry does not keep it alive. bootLoader records
			// that null meant the bootstrap loader, which lets resolve tell that apart from a
			// loader that has since been collected.
			loaderRef = (loader == null) ? null : new WeakReference(loader);
			bootLoader = (loader == null);
		}

		/**
		 * Each attribute is a 2-byte name index and a 4-byte length, followed by that many bytes.
		 */
		private static void skipAttributes(DataInputStream in) throws IOException {
			int attributes = in.readUnsignedShort();
			for (int i = 0; i < attributes; i++) {
				in.skipBytes(2);
				in.skipBytes(in.readInt());
			}
		}

		private static void skipElementValuePairs(DataInputStream in) throws IOException {
			int pairs = in.readUnsignedShort();
			for (int i = 0; i < pairs; i++) {
				in.skipBytes(2);
				skipElementValue(in);
			}
		}

		/**
		 * Sizes one element_value by its tag. An enum constant has two 2-byte indexes. A nested
		 * annotation has a type index and its own pairs. An array has a count and that many
		 * values, read recursively. Every other tag is a single 2-byte index.
		 */
		private static void skipElementValue(DataInputStream in) throws IOException {
			int tag = in.readUnsignedByte();
			if (tag == 'e') {
				in.skipBytes(4);
			} else if (tag == '@') {
				in.skipBytes(2);
				skipElementValuePairs(in);
			} else if (tag == '[') {
				int values = in.readUnsignedShort();
				for (int i = 0; i < values; i++) {
					skipElementValue(in);
				}
			} else {
				in.skipBytes(2);
			}
		}

		public String getClassName() {
			return className;
		}

		ClassLoader getClassLoader() {
			return (loaderRef == null) ? null : (ClassLoader) loaderRef.get();
		}

		/**
		 * Checks the direct interfaces first. With indirect true, it then asks each resolved
		 * interface, which covers super-interfaces, and finally walks the superclass chain.
		 * Example: C extends B and B implements I; on C, doesClassImplement("I", false) is false,
		 * and with true it reaches B and returns true. Interfaces whose class file cannot be found
		 * are passed over.
		 */
		public boolean doesClassImplement(String fullClassName, boolean indirect) {
			for (int i = 0; i < interfaceNames.length; i++) {
				if (interfaceNames[i].equals(fullClassName)) {
					return true;
				}
			}
			if (!indirect) {
				return false;
			}
			for (int i = 0; i < interfaceNames.length; i++) {
				LoadedClassBase superInterface = resolve(interfaceNames[i]);
				if (superInterface != null && superInterface.doesClassImplement(fullClassName, true)) {
					return true;
				}
			}
			LoadedClassBase superClassInfo = (LoadedClassBase) getSuperClass();
			return superClassInfo != null && superClassInfo.doesClassImplement(fullClassName, true);
		}

		/**
		 * Names are internal, as in java/lang/Object. A superclass that cannot be resolved ends
		 * the walk with false.
		 */
		public boolean doesClassExtend(String objClassName, boolean indirect) {
			if (superClassName == null) {
				return false;
			}
			if (superClassName.equals(objClassName)) {
				return true;
			}
			if (!indirect) {
				return false;
			}
			LoadedClassBase superClassInfo = (LoadedClassBase) getSuperClass();
			return superClassInfo != null && superClassInfo.doesClassExtend(objClassName, true);
		}

		public boolean classIsInterface() {
			return isInterface;
		}

		public byte shouldClassBeWoven() {
			return shouldBeWoven;
		}

		public void setShouldClassBeWoven(byte shouldWeave) {
			shouldBeWoven = shouldWeave;
		}

		public boolean doesCachedClassExist(long crcValue) {
			return cachedCRCSet && cachedCRCValue == crcValue;
		}

		public void setCachedClassCRCValue(long crcValue, boolean shouldHaveEventsProduced) {
			cachedCRCValue = crcValue;
			cachedClassProducesEvents = shouldHaveEventsProduced;
			cachedCRCSet = true;
		}

		public void clearCachedClassCRCValue() {
			cachedCRCSet = false;
		}

		public boolean wasClassInstrumented() {
			return shouldBeWoven == CLASS_WEAVE_YES;
		}

		/**
		 * Synchronized so that resolution runs once. A null result is cached too, so a superclass
		 * whose file could not be read is not looked up again.
		 */
		public synchronized IClassInfo getSuperClass() {
			if (!superClassResolved) {
				superClass = (superClassName == null) ? null : resolve(superClassName);
				superClassResolved = true;
			}
			return superClass;
		}

		/**
		 * Example: C extends B and B carries annotation A. doesAnnotationMatch("A", false) on C is
		 * false; with true it reaches B and returns true. Annotations on interfaces are never
		 * looked at.
		 */
		public boolean doesAnnotationMatch(String annotationName, boolean indirect) {
			if (annotationNames.contains(annotationName)) {
				return true;
			}
			LoadedClassBase superClassInfo = indirect ? (LoadedClassBase) getSuperClass() : null;
			return superClassInfo != null && superClassInfo.doesAnnotationMatch(annotationName, true);
		}

		/**
		 * An annotation counts when it is the named one or, resolved as a class, implements it,
		 * with indirect passed through. The superclass chain is then searched with indirect true.
		 */
		public boolean doesAnnotationImplement(String annotationName, boolean indirect) {
			for (int i = 0; i < annotationNames.size(); i++) {
				String next = (String) annotationNames.get(i);
				LoadedClassBase annotationInfo = resolve(next);
				if (next.equals(annotationName)
					|| (annotationInfo != null && annotationInfo.doesClassImplement(annotationName, indirect))) {
					return true;
				}
			}
			LoadedClassBase superClassInfo = indirect ? (LoadedClassBase) getSuperClass() : null;
			return superClassInfo != null && superClassInfo.doesAnnotationImplement(annotationName, true);
		}

		public boolean doesAnnotationExtend(String annotationName, boolean indirect) {
			for (int i = 0; i < annotationNames.size(); i++) {
				LoadedClassBase annotationInfo = resolve((String) annotationNames.get(i));
				if (annotationInfo != null && annotationInfo.doesClassExtend(annotationName, indirect)) {
					return true;
				}
			}
			LoadedClassBase superClassInfo = indirect ? (LoadedClassBase) getSuperClass() : null;
			return superClassInfo != null && superClassInfo.doesAnnotationExtend(annotationName, true);
		}

		/**
		 * Looks up a class (internal name) as this class's loader sees it
		 */
		private LoadedClassBase resolve(String internalClassName) {
			ClassLoader loader = getClassLoader();
			// A null loader with bootLoader false means the weak reference was cleared, so nothing
			// can be read. Otherwise the lookup uses this class's own loader, so supertypes are
			// found as that loader sees them.
			if (loader == null && !bootLoader) {
				return null; // the loader is gone
			}
			return map.locateClass(internalClassName, loader);
		}

		public String toString() {
			return "LoadedClassBase[" + className + " extends " + superClassName + "]";
		}
	}

	/**
	 * Parses the class and keeps it in the map of its loader
	 */
	LoadedClassBase defineClass(byte[] classBytes, ClassLoader loader) throws IOException {
		// The class is parsed before the lock is taken, so a class file that fails to parse leaves
		// the map unchanged. An entry already present under the same name is replaced.
		LoadedClassBase loadedClass = new LoadedClassBase(this, classBytes, loader);
		synchronized (classesByLoader) {
			getClassesOf(loader).put(loadedClass.internalName, loadedClass);
		}
		return loadedClass;
	}

	/**
	 * Returns the class (internal name) as the loader sees it, reading its class file when it is
	 * not in the map yet; null when the class file cannot be found or read.
	 */
	LoadedClassBase locateClass(String internalClassName, ClassLoader loader) {
		// The lock is held only for the lookup, not while the class file is read. Two threads
		// missing the same class may both read and define it, and the later put replaces the
		// earlier entry.
		synchronized (classesByLoader) {
			LoadedClassBase found = (LoadedClassBase) getClassesOf(loader).get(internalClassName);
			if (found != null) {
				return found;
			}
		}
		String resourceName = internalClassName + ".class";
		try {
			// The null loader is read through the system class loader's resources.
			InputStream is = (loader == null) ? ClassLoader.getSystemResourceAsStream(resourceName)
			                                  : loader.getResourceAsStream(resourceName);
			if (is == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return defineClass(bytes.toByteArray(), loader);
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.exception(LogLevel.DEBUG_MIN, this, "locateClass(String internalClassName, ClassLoader loader)", t);
			}
			return null;
		}
	}

	/**
	 * Both callers hold the classesByLoader lock around this call, which also covers the inner
	 * map. It creates a loader's inner map on first use, with null replaced by the shared
	 * BOOT_LOADER_KEY.
	 */
	private Map getClassesOf(ClassLoader loader) {
		Object key = (loader == null) ? BOOT_LOADER_KEY : loader;
		Map classes = (Map) classesByLoader.get(key);
		if (classes == null) {
			classes = new HashMap();
			classesByLoader.put(key, classes);
		}
		return classes;
	}
}

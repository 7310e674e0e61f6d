/*
 * Parses PMI configuration XML resources with XMLParser into PmiAttributeConfig and
 * WasStatsNameAliases and checks the values they hold afterwards. copy writes a classpath resource
 * out to a fresh temporary directory, since parseObjectFromFile is handed a File. One test edits
 * that copy to drop the depth element and expects a parse error naming the missing tag.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiObjAttr;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class PmiAttributeConfigTest {

	/**
	 * The resource is looked up relative to this class's package. A missing resource yields a null
	 * stream, and Files.copy then throws.
	 */
	private static File copy(String name) throws Exception {
		File f = new File(Files.createTempDirectory("pmi").toFile(), name);
		try (InputStream is = PmiAttributeConfigTest.class.getResourceAsStream(name)) {
			Files.copy(is, f.toPath());
		}
		return f;
	}

	@Test
	public void attributeConfigIsParsedAndPrepared() throws Exception {
		PmiAttributeConfig config = new PmiAttributeConfig();
		new XMLParser(null, null).parseObjectFromFile(copy("pmi_attribute.xml"), config);
		assertEquals("ThreadPoolSize", config.getName());
		assertEquals(Arrays.asList("threadPoolModule", "jvmRuntimeModule"), config.getModule());
		assertEquals(Arrays.asList("BoundedRangeStatistic"), config.getType());
		assertEquals(Integer.valueOf(2), config.getDepth());
		// The filter map is keyed by an Integer level, so level 1 maps to WebContainer.
		assertEquals("WebContainer", config.getFilter().get(Integer.valueOf(1)));
		assertEquals("name", config.getObjectName().getKey());
		assertEquals("max", ((IPmiObjAttr) config.getObjectName().getAttribute().get(0)).getAlias());
		assertEquals(1, config.getObjectName().getOperation().size());
	}

	@Test
	public void missingDepthIsReported() throws Exception {
		File f = copy("pmi_attribute.xml");
		// Removes the exact text <depth>2</depth> from the copy. If the resource spells it any
		// other way, nothing is removed and the test ends at fail().
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8")
				.replace("<depth>2</depth>", "").getBytes("UTF-8"));
		try {
			new XMLParser(null, null).parseObjectFromFile(f, new PmiAttributeConfig());
			fail("missing depth accepted");
		} catch (XML2ObjectException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Missing <depth> tag in <attribute>"));
		}
	}

	@Test
	public void aliasesAreKeyedByWasStatsNameOrId() throws Exception {
		WasStatsNameAliases aliases = new WasStatsNameAliases();
		new XMLParser(null, null).parseObjectFromFile(copy("was_stats_aliases.xml"), aliases);
		assertEquals("poolSize", aliases.getWasStatsNameAliases().get("PoolSize"));
		// An alias can be keyed by a stats name such as PoolSize or by a numeric id held as a
		// String, here "4".
		assertEquals("activeCount", aliases.getWasStatsNameAliases().get("4"));
	}
}

/*
 * Checks that XML2Object.convert maps an XML document onto plain beans, read from a file path or
 * from a Reader. Attributes arrive through setters such as setLabel and setIsbn, child element
 * text fills String fields, and repeated elements fill a raw Vector or a typed array. A field that
 * already holds an object is filled in place. Malformed input must raise XML2ObjectException whose
 * message names the failing line.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XML2ObjectTest {
	public static class Shelf {
		public String Owner;
		public Vector Book;
		public Note[] Note;
		/**
		 * Created up front so the second test can keep a reference and check that convert fills
		 * this same instance rather than putting a new Book here.
		 */
		public Book Featured = new Book();
		String label;

		public void setLabel(String label) {
			this.label = label;
		}

		public String getBookClassName() {
			return Book.class.getName();
		}
	}

	public static class Book {
		public String Title;
		/**
		 * Starts as "unset" so a test can tell whether the Isbn attribute was applied at all.
		 */
		String isbn = "unset";

		public void setIsbn(String isbn) {
			this.isbn = isbn;
		}
	}

	public static class Note {
		public String Text;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mapsAttributesTextVectorsAndArraysOntoTheBean() throws Exception {
		File f = tmp.newFile("shelf.xml");
		FileWriter w = new FileWriter(f);
		w.write("<?xml version=\"1.0\"?>\n<Shelf Label=\"fiction\">\n  <!-- two books -->\n  <Owner>Ann</Owner>\n"
				+ "  <Book Isbn=\"111\"><Title>Emma</Title></Book>\n  <Book Isbn=\"null\"><Title>Persuasion</Title></Book>\n"
				+ "  <Note Text=\"dusty\"/>\n</Shelf>\n");
		w.close();
		Shelf shelf = new Shelf();
		XML2Object.convert(f.getPath(), shelf);

		assertEquals("fiction", shelf.label);
		assertEquals("Ann", shelf.Owner);
		assertEquals(2, shelf.Book.size());
		assertEquals("Emma", ((Book) shelf.Book.get(0)).Title);
		assertEquals("111", ((Book) shelf.Book.get(0)).isbn);
		// The attribute text "null" must arrive as a Java null, not as the four-letter string and
		// not as the "unset" default.
		assertNull(((Book) shelf.Book.get(1)).isbn);
		assertEquals(1, shelf.Note.length);
		assertEquals("dusty", shelf.Note[0].Text);
	}

	@Test
	public void fillsAnObjectFieldThatAlreadyHoldsAValue() throws Exception {
		Shelf shelf = new Shelf();
		Book featured = shelf.Featured;
		XML2Object.convert(new StringReader("<Shelf><Featured Isbn=\"222\"><Title>Emma</Title></Featured></Shelf>"), shelf);
		assertEquals("Emma", featured.Title);
		assertEquals("222", featured.isbn);
	}

	@Test
	public void malformedXmlIsReportedWithItsLine() {
		try {
			XML2Object.convert(new StringReader("<Shelf>\n<Owner>Ann</Shelf>"), new Shelf());
			fail();
		} catch (XML2ObjectException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Parsing error at line 2"));
		}
	}
}

/*
 * Shared SAX ContentHandler for receiver XML responses: startElement clears the text buffer and
 * calls createContent when the element named by tag opens, characters appends to the buffer, and
 * endElement adds the finished content to items when that element closes. Subclasses override
 * startElement and endElement, calling super first on start and last on end, so content exists
 * before they fill it and is complete before it is stored.
 */
package app.enigma2.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

import app.model2.ResponseParser;

import app.epg2.AppController;

public abstract class BaseXmlHandler implements ContentHandler, ResponseParser {
	public final String tag;
	/**
	 * Holds only the characters received since the latest start tag, so readText in endElement
	 * returns a leaf element's text.
	 */
	public String text;
	public Object content;
	public String genreId;

	public final ArrayList items = new ArrayList();

	public BaseXmlHandler(String s) {
		super();

		tag = s;
	}

	public final String readText() {
		return AppController.stripControlChars(text);
	}

	public ArrayList getItems() {
		return items;
	}

	public abstract void createContent();

	@Override
	public final void characters(char[] arg0, int arg1, int arg2) {
		try {
			text = text + new String(arg0, arg1, arg2);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the collected text is dropped and the element reads as empty.
			text = "";
		}
	}

	@Override
	public final void endDocument() {
		// Nothing to do
	}

	@Override
	public void endElement(String arg0, String arg1, String arg2) {
		// Each item
		if (tag.equals(arg1) && content != null) {
			items.add(content);
		}
	}

	@Override
	public final void endPrefixMapping(String arg0) {
		// Nothing to do
	}

	@Override
	public final void ignorableWhitespace(char[] arg0, int arg1, int arg2) {
		// Nothing to do
	}

	@Override
	public final void processingInstruction(String arg0, String arg1) {
		// Nothing to do
	}

	@Override
	public final void setDocumentLocator(Locator arg0) {
		// Nothing to do
	}

	@Override
	public final void skippedEntity(String arg0) {
		// Nothing to do
	}

	@Override
	public final void startDocument() {
		// Nothing to do
	}

	@Override
	public void startElement(String arg0, String arg1, String arg2, Attributes arg3) {
		text = "";

		if (tag.equals(arg1)) {
			this.createContent();
		}

		// Extract the id from the optional genre attribute
		if ("e2eventgenre".equals(arg1)) {
			genreId = arg3.getValue("id");
		}
	}

	@Override
	public final void startPrefixMapping(String arg0, String arg1) {
		// Nothing to do
	}
}

/*
 * Reads e2movie records into EpgEvent objects whose fields take movie data under their own names:
 * service reference to description, description to genre, extended description to provider, file
 * name to reference, tags to endTime and file size to shortText. Titles, service names and both
 * descriptions pass through EpgEvent2.normalizeText, while times, lengths and paths stay raw.
 */
package app.enigma2.xml;

import org.xml.sax.Attributes;

import app.epg2.AppController;
import app.model2.EpgEvent;
import app.model2.EpgEvent2;

public final class MovieHandler extends BaseXmlHandler {
	public final String filePath;
	
	public MovieHandler(final String str) {
		super("e2movie");
		this.filePath = str;
	}

	@Override
	public final void createContent() {
		final EpgEvent event = new EpgEvent();
		
		// Each new record starts with the handler's filePath in its rating field.
		event.rating = filePath;
		content = event;
	}

	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		try {
			final EpgEvent event = (EpgEvent)content;
			
			if (event != null) {
	        	if ("e2title".equals(localName)) {
            		event.title = EpgEvent2.normalizeText(readText());
	            } else if ("e2servicereference".equals(localName)) {
	            	event.description = readText();
	            } else if ("e2servicename".equals(localName)) {
            		event.channel = EpgEvent2.normalizeText(readText());
	            } else if ("e2description".equals(localName)) {
	            	event.genre = EpgEvent2.normalizeText(readText());
	            } else if ("e2descriptionextended".equals(localName)) {
	            	event.provider = EpgEvent2.normalizeText(readText());
	            } else if ("e2time".equals(localName)) {
	            	event.startTime = readText();
	            } else if ("e2length".equals(localName)) {
	            	event.duration = readText();
	            } else if ("e2filename".equals(localName)) {
	            	event.reference = readText();	
	            } else if ("e2tags".equals(localName)) {
	            	event.endTime = readText();
	            } else if ("e2filesize".equals(localName)) {
	            	event.shortText = readText();
	            } 	            
	        }

			// Every end tag reaches the base handler unless a step above throws, in which case the
			// exception is only logged.
			super.endElement(uri, localName, qName);
		} catch (final Exception ex) {
	        AppController.log(ex.toString(), false, false, false);
		}
	}
	
	@Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // Adds nothing to the base handler's start processing.
        super.startElement(uri, localName, qName, attributes);
    }
}

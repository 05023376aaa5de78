/*
 * Builds an EpgEvent2 per event record from its service, title, description, start and end
 * elements. Start and end are epoch seconds, made into milliseconds by appending "000", so "90"
 * becomes 90000. The last service name seen is kept to compare with the held previous event. Any
 * exception is logged, which also skips the base handler call for that end tag.
 */
package app.enigma2.xml;

import java.util.Date;

import app.epg2.AppController;
import app.model2.EpgEvent2;

public final class EventHandler extends BaseXmlHandler {
	public String serviceName = "";
	public EpgEvent2 previousEvent = null;
	
	public EventHandler() {
		super("event");
	}

	@Override
	public final void createContent() {
		content = new EpgEvent2();
	}
	
	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		try {
			final EpgEvent2 event = (EpgEvent2)content;
			
			if (event != null) {
	        	if ("service".equals(localName)) {
            		event.setServiceName(readText());
            		serviceName = readText();
	            } else if ("title".equals(localName)) {
            		event.setTitle(readText());
	            } else if ("description".equals(localName)) {
            		event.setDescription(readText());
	            } else if ("start".equals(localName)) {
            		event.setStartTime(new Date(Long.valueOf(readText() + "000")));
	            } else if ("end".equals(localName)) {
            		event.setEndTime(new Date(Long.valueOf(readText() + "000")));
	            }
	
		        if (tag.equals(localName)) {
		        	// A same-service event is linked as nextEvent of the held event, which stays
		        	// held, so each later one overwrites that link; an event of another service
		        	// replaces the held one.
		        	if (serviceName != null && previousEvent != null && serviceName.equals(previousEvent.getServiceName())) {
		        		previousEvent.nextEvent = event;
		        	} else {
						previousEvent = event;
					}
		        }
	        }
			
			super.endElement(uri, localName, qName);
		} catch (final Exception ex) {
	        AppController.log(ex.toString(), false, false, false);
		}
	}
}

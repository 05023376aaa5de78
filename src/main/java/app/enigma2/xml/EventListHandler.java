/*
 * Builds EpgEvent2 records from an event list whose record tag is given to the constructor, and
 * fills missing genre ids when items are fetched. endElement stores each child's text on the
 * current event. When the record tag closes, the event goes to the base handler or, with merge on,
 * is chained behind the previous event of the same service reference. Any exception is logged and
 * ends that call early.
 */
package app.enigma2.xml;

import java.util.ArrayList;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.ui.ProfilePreferences;

public final class EventListHandler extends BaseXmlHandler {
	public String serviceReference = "";
	public EpgEvent2 previousEvent = null;
	public final boolean merge;
	
	public EventListHandler(final String tag, final boolean merge) {
		super(tag);
		this.merge = merge;
	}

	@Override
	public final void createContent() {
		content = new EpgEvent2();
	}
	
	@Override
	public final ArrayList getItems() {
		if (ProfilePreferences.getInstance().getBoolean2("check_show_genre", true)) {
			for (final EpgEvent2 epgEvent : (ArrayList<EpgEvent2>)items) {
				// Commas and spaces all split: "Movie, Drama" gives [Movie, Drama]; a text of just
				// " " gives an empty array, which the length check skips.
				final String[] genres =  epgEvent.genreText.replace(", ", "#").replace(",", "#").replace(" ", "#").split("#");
	            
	            if (genres != null && genres.length > 0) {
		            String genre1;
		            String genre2 = "";
		            String genre3 = "";
		            //genre levels adjustment
		            if (genres.length > 3) {
			            genre3 = genres[0].trim();
			            genre2 = genres[1].trim();
			            genre1 = genres[2].trim();
		            } else if (genres.length > 2) {
		            	genre3 = genres[2].trim();
			            genre2 = genres[0].trim();
			            genre1 = genres[1].trim();
		            } else {
			            genre1 = genres[0].trim();
				        if (genres.length > 1) {
				        	genre2 = genres[1].trim();
				        }
		            }
		            // Only an unset or zero id is replaced; genre1 is tried first, then genre2 and
		            // genre3 if non-empty, and the first non-null id wins.
		            if (epgEvent.genreId == null || epgEvent.genreId == 0) {
		            	Integer gId = AppController.getInstance().lookupGenreId(genre1);

				        if (gId == null && genre2.length() > 0) {
				        	gId = AppController.getInstance().lookupGenreId(genre2);
				        }
				        if (gId == null && genre3.length() > 0) {
				        	gId = AppController.getInstance().lookupGenreId(genre3);
				        }
				        if (gId != null) {
				        	epgEvent.genreId = gId;
				        }
		            }
	            }
			}
		}

        return items;
	}
	
	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		try {
			final EpgEvent2 event = (EpgEvent2)content;
			
			if (event != null) {
				if ("e2eventid".equals(localName)) {
            		event.eventId = readText();
        		} else if ("e2eventstart".equals(localName)) {
        			event.setStartText(readText());
				} else if ("e2eventduration".equals(localName)) {
            		final String dur = readText();
            		
            		// A non-numeric duration keeps the earlier value, and computeEnd runs either
            		// way.
            		try {
            			final int i = Integer.parseInt(dur);

            			event.duration = i;
            		} catch (final Exception ignore) {
            			//NOP
            		}
            		
            		event.computeEnd();
				} else if ("e2eventcurrenttime".equals(localName)) {
            		event.currentTime = readText();
        		} else if ("e2eventtitle".equals(localName)) {
	            	event.setTitle(readText());
	            } else if ("e2eventdescription".equals(localName)) {
	            	event.setDescription(readText());
	            } else if ("e2eventdescriptionextended".equals(localName)) {
	            	event.setDescriptionExtended(readText());
	            } else if ("e2eventservicereference".equals(localName)) {
        			serviceReference = readText();
            		event.setServiceRef(serviceReference);
            	} else if ("e2eventservicename".equals(localName)) {
            		event.setServiceName(readText());
            	} else if ("e2eventgenre".equals(localName) && genreId != null && genreId.trim().length() > 0) {
            		event.genreId = Integer.valueOf(genreId);
            	}
			
		        // Only the record tag's end can reach the base handler, and only outside the merge
		        // case; end tags of child elements stop in this method.
		        if (tag.equals(localName)) {
		        	// Example: records for refs A, A, B give one A event with the second A as its
		        	// nextEvent, then B; previousEvent moves to the newest event, so chains grow.
		        	if (merge && serviceReference != null && previousEvent != null && serviceReference.equals(previousEvent.getServiceRef())) {
		        		previousEvent.nextEvent = event;
		        		previousEvent = event;
		        	} else {
						super.endElement(uri, localName, qName);
		        	
						previousEvent = event;
		        	}
		        }
	        }
		} catch (final Exception ex) {
	        AppController.log(ex.toString(), false, false, false);
		}
	}
}

/*
 * Parses one of several simple reply formats, chosen by an integer type fixed at construction: 0
 * location list, 1 label, 2 and 7 result state, 3 and 4 service, 5 session, 6 signal, 8 tag, and
 * any other value a timer. createContent and endElement use the same mapping, so the cast in each
 * endElement case matches the object created for that type. Each case copies the text of known
 * elements into the object, then forwards the end tag to the base handler. The timer case turns
 * epoch seconds into Dates and numeric strings into ints.
 */
package app.enigma2.xml;

import java.util.Date;

import org.xml.sax.Attributes;

import app.timers.TimerItem;

import app.model2.EpgEvent2;
import app.model2.Label;
import app.model2.LocationList;
import app.model2.Service2;
import app.model2.Signal;
import app.model2.Tag;

public final class TypedHandler extends BaseXmlHandler {
	/**
	 * Final, so the object chosen in createContent always matches the cast in endElement.
	 */
	public final int type;
	
	public TypedHandler(final String tag, final int type) {
		super(tag);
		this.type = type;
	}

	@Override
	public final void createContent() {
		switch (type) {
		case 0:
			content = new LocationList();
			break;
		case 1:
			content = new Label();
			break;
		case 2:
		case 7:
			content = new ResultState();
			break;
		case 3:
		case 4:
			content = new Service2();
			break;
		case 5:
			content = new SessionInfo();
			break;
		case 6:
			content = new Signal();
			break;
		case 8:
			content = new Tag();
			break;
		default:
			// Any code outside 0 to 8, including 9, builds a TimerItem.
			content = new TimerItem();
			break;
		}
	}
	
	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		// With no content, each case skips reading but still forwards the end tag.
		switch (type) {
		case 0:
			final LocationList list = (LocationList)content;

			if (list != null) {
	        	// Each e2location element appends one entry, so locations keep document order and
	        	// duplicates.
	        	if ("e2location".equals(localName)) {
	        		list.locations.add(readText());
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;
				
		case 1:
			final Label timerInfo = (Label)content;

			if (timerInfo != null) {
	        	if ("e2instandby".equals(localName)) {
	        		// The label holds the raw e2instandby text.
	        		timerInfo.label = readText();
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;

		// Type 3 takes both reference and name, while type 4 below keeps only the reference.
		case 3:
			final Service2 service2 = (Service2)content;

			if (service2 != null) {
	        	if ("e2servicereference".equals(localName)) {
	        		service2.setServiceRef(readText());
            	} else if ("e2servicename".equals(localName)) {
            		service2.setServiceName(readText());        		
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;

		case 4:
			final Service2 service = (Service2)content;

			if (service != null) {
	        	if ("e2servicereference".equals(localName)) {
	        		service.setServiceRef(readText());
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;
			
		case 2:
			final ResultState result = (ResultState)content;

			if (result != null) {
	        	// Any text other than "true" in any letter case, such as "yes" or "1", counts as
	        	// failure; a missing e2result leaves success at its default false.
	        	if ("e2result".equals(localName)) {
	        		result.success = "true".equalsIgnoreCase(readText());
	            } else if ("e2resulttext".equals(localName)) {
	            	result.message = readText();
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;

		case 7:
			final ResultState state = (ResultState)content;

			if (state != null) {
	        	// Same as type 2, but reading e2state and e2statetext.
	        	if ("e2state".equals(localName)) {
	        		state.success = "true".equalsIgnoreCase(readText());
	            } else if ("e2statetext".equals(localName)) {
	            	state.message = readText();
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;
		
		case 5:
			final SessionInfo session = (SessionInfo)content;

			if (session != null) {
	        	if ("e2sessionid".equals(localName)) {
	        		// Only the last e2sessionid text is kept.
	        		session.sessionId = readText();
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;
		
		case 6:
			final Signal signal = (Signal)content;

			// values are only parsed, not stored
			if (signal != null) {
	        	if ("e2snr".equals(localName)) {
	        		// A percent sign and padding are stripped first, so "85 %" becomes "85"; text
	        		// that still is not an integer is ignored.
	        		final String snrText = readText();
	        		
	        		try {
	        			Integer.parseInt(snrText.replace("%", "").trim());
	        		} catch (final Exception ignored) {
	        		}
	            } else if ("e2ber".equals(localName)) {
	            	final String berText = readText();
	            	
	        		try {
	        			Integer.parseInt(berText.replace("%", "").trim());
	        		} catch (final Exception ignored) {
	        		}
	            } else if ("e2acg".equals(localName)) {
	            	final String acgText = readText();
	            	
	        		try {
	        			Integer.parseInt(acgText.replace("%", "").trim());
	        		} catch (final Exception ignored) {
	        		}
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;
		
		case 8:
			final Tag tag = (Tag)content;

			if (tag != null) {
	        	if ("e2tag".equals(localName)) {
	        		// A later e2tag overwrites the name, so only the last tag survives.
	        		tag.name = readText();
	            } 
	        }
			
			super.endElement(uri, localName, qName);
			break;
			
		default:
			final TimerItem timer = (TimerItem)content;

			if (timer != null) {
	        	// Each timer element goes to the TimerItem field named in its branch, for example
	        	// e2eit to serviceId and e2disabled to beforeMinutes.
	        	if ("e2eit".equals(localName)) {
	        		timer.serviceId = readText();
	            } else if ("e2disabled".equals(localName)) {
	            	final String val = readText();
	            	
	            	try {
		        		// Integer fields keep their previous value when the text does not parse,
		        		// except priorityLevel and sortOrder, which fall back to 0.
		        		final int beforeMinutes = Integer.parseInt(val);
		        		
	            		timer.beforeMinutes = beforeMinutes;
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            } else if ("e2timebegin".equals(localName)) {
	            	final String val = readText();
	            	
	            	try {
		        		// Epoch seconds times 1000 give milliseconds: 90 becomes 90000.
		        		final Date startTime = new Date(Long.parseLong(val) * 1000);
		        		
	            		timer.startTime = startTime;
	            		// durationMs is derived from the same start Date right after it is set.
	            		timer.durationMs = TimerItem.toMinuteMillis(startTime);
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            } else if ("e2timeend".equals(localName)) {
	            	final String val = readText();
	            	
	            	try {
		        		final Date endTime = new Date(Long.parseLong(val) * 1000);
		        		
	            		timer.endTime = endTime;
	            		// margin is derived from the end Date the same way durationMs is derived
	            		// from the start.
	            		timer.margin = TimerItem.toMinuteMillis(endTime);
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            } else if ("e2startprepare".equals(localName)) {
	            	final String val = readText();
	            	
	            	try {
		        		final Date preparationTime = new Date(Long.parseLong(val) * 1000);
		        		
	            		// e2startprepare seconds become createdDate, with no derived field.
	            		timer.createdDate = preparationTime;
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            } else if ("e2justplay".equals(localName)) {
	            	final String val = readText();
	            	
	            	try {
		        		// On a bad number priorityLevel is reset to 0, so the field is always set
		        		// once this element is seen.
		        		final int priority = Integer.parseInt(val);
		        		
	            		timer.priorityLevel = priority;
	            	} catch (final Exception ignore) {
	            		timer.priorityLevel = 0;
	            	}
	            } else if ("e2alwayszap".equals(localName)) {
	            	final String val = readText();
	            	
	            	try {
		        		final int zapping = Integer.parseInt(val);
		        		
	            		timer.sortOrder = zapping;
	            	} catch (final Exception ignore) {
	            		timer.sortOrder = 0;
	            	}
	            } else if ("e2afterevent".equals(localName)) {
	            	final String val = readText();
	            	
		            try {
		        		final int afterEvent = Integer.parseInt(val);
		        		
	            		timer.hourValue = afterEvent;
		        	} catch (final Exception ignore) {
		        		//NOP
		        	}
	            } else if ("e2duration".equals(localName)) {
	            	final String text = readText();
	            	
	            	try {
	            		final int durationMins = Integer.parseInt(text);
	            		
	            		// Minutes are cut to whole hours by integer division: 150 gives 2, and 59
	            		// gives 0.
	            		timer.lengthHours = durationMins / 60;
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            } else if ("e2name".equals(localName)) {
            		// Names and service names pass through EpgEvent2.normalizeText; other text is
            		// kept raw.
            		timer.title = EpgEvent2.normalizeText(readText());
	            } else if ("e2description".equals(localName)) {
	            	timer.setDescription(readText());
	            } else if ("e2descriptionextended".equals(localName)) {
	            	timer.setExtendedDescription(readText());
	            } else if ("e2servicename".equals(localName)) {
	            	// The service name goes to dayNames and the service reference to daysSpec.
	            	timer.dayNames = EpgEvent2.normalizeText(readText());
	            } else if ("e2servicereference".equals(localName)) {
	            	timer.daysSpec = readText();
	            } else if ("e2location".equals(localName)) {
	        		final String text = readText();

	            	// A location of None in any letter case is stored as an empty string.
	            	if ("None".equalsIgnoreCase(text)) {
	            		timer.location = "";
	            	} else {
	            		timer.location = text;
	            	}
	            } else if ("e2tags".equals(localName)) {
	            	// e2tags, e2logentries, e2filename, e2nextactivation and e2firsttryprepare are
	            	// stored as raw text in channelName, the auto timer name, sourceId, sourceName
	            	// and sourceTag.
	            	timer.channelName = readText();
	            } else if ("e2logentries".equals(localName)) {
	            	timer.setAutoTimerName(readText());
	            } else if ("e2filename".equals(localName)) {
	            	timer.sourceId = readText();
	            } else if ("e2nextactivation".equals(localName)) {
	            	timer.sourceName = readText();
	            } else if ("e2firsttryprepare".equals(localName)) {
	            	timer.sourceTag = readText();
	            } else if ("e2state".equals(localName)) {
	            	timer.setStatus(readText());
	            } else if ("e2repeated".equals(localName)) {
	            	final String text = readText();
	            	
	            	try {
		        		final int repeated = Integer.parseInt(text);
		        		
	            		timer.repeatMode = repeated;
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            } else if ("e2dontsave".equals(localName)) {
	            	final String text = readText();
	            	
	            	// e2repeated and e2dontsave become repeatMode and flags, while
	            	// e2toggledisabled fills repeatCount; each keeps its old value on a parse
	            	// failure.
	            	try {
		        		final int save = Integer.parseInt(text);
		        		
	            		timer.flags = save;
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            } else if ("e2cancled".equals(localName)) {
	            	timer.weekdays = readText();
	            } else if ("e2toggledisabled".equals(localName)) {
	            	final String text = readText();
	            	
	            	try {
		        		final int dontSave = Integer.parseInt(text);
		        		
	            		timer.repeatCount = dontSave;
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            } else if ("e2toggledisabledimg".equals(localName)) {
	            	timer.targetName = readText();
	            } else if ("e2vpsplugin_enabled".equals(localName)) {
	            	// The two VPS flags pass their raw text to setPaused and setSilent.
	            	timer.setPaused(readText());
	            } else if ("e2vpsplugin_overwrite".equals(localName)) {
	            	timer.setSilent(readText());
	            } else if ("e2vpsplugin_time".equals(localName)) {
	            	final String val = readText();
	            	
	            	try {
	            		// Zero or negative times leave rangeStart unchanged; only positive seconds
	            		// become a Date.
	            		if (Long.parseLong(val) > 0) {
			        		final Date rangeStart = new Date(Long.parseLong(val) * 1000);
			        		
		            		timer.rangeStart = rangeStart;
	            		}
	            	} catch (final Exception ignore) {
	            		//NOP
	            	}
	            }
	        }
			
			super.endElement(uri, localName, qName);
			break;
		}
	}
	
	@Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
		// Every type takes the same path: the listed cases and the default both just forward to
		// the base handler.
		switch (type) {
		case 2:
	    case 3:
	    case 5:
	    case 6:
	    case 7:
	    case 9:
	        super.startElement(uri, localName, qName, attributes);
		    break;
	        
		default:
		    super.startElement(uri, localName, qName, attributes);
		}
    }
}

/*
 * Reads AutoTimer definitions from timer elements. When a timer opens, startElement creates an
 * AutoTimer and copies its attributes, converting numeric and yes/no flags. Child elements are
 * then added as their closing tags arrive, as services, bouquets, include and exclude filters,
 * after-events and tags. The where field carries the where attribute from an include or exclude
 * start tag to its end tag, where the text becomes a FilterEntry.
 */
package app.enigma2.xml;

import org.xml.sax.Attributes;

import autotimer.AutoTimer;
import autotimer.FilterEntry;

public final class TimerXmlHandler extends BaseXmlHandler {
	/**
	 * Set on each include or exclude start tag; it is null when the attribute is absent, because
	 * SAX getValue returns null then.
	 */
	public String where;

	// Constructor
	public TimerXmlHandler() {
		super("timer");
	}

	@Override
	public void createContent() {
		content = new AutoTimer();
	}

	@Override
	public void endElement(final String arg0, final String arg1, final String arg2) {
		AutoTimer item = (AutoTimer) content;
		// Elements before the first timer have no AutoTimer and are skipped.
		if (item != null) {
			if ("serviceref".equals(arg1) || "e2servicereference".equals(arg1)) {
				// References are sorted by their text: any that contain FROM BOUQUET in any letter
				// case, such as one with from bouquet in lower case, go to bouquets, and all
				// others go to services.
				if (readText() != null && readText().toUpperCase().contains("FROM BOUQUET")) {
					item.getBouquets().add(readText());
				} else {
					item.getServices().add(readText());
				}
			} else if ("bouquet".equals(arg1)) {
				item.getBouquets().add(readText());
			} else if ("include".equals(arg1)) {
				FilterEntry entry = new FilterEntry();
				entry.where = where;
				entry.value = readText();
				item.getIncludes().add(entry);
			} else if ("exclude".equals(arg1)) {
				FilterEntry entry = new FilterEntry();
				entry.where = where;
				entry.value = readText();
				item.getExcludes().add(entry);
			} else if ("afterevent".equals(arg1)) {
				FilterEntry entry = new FilterEntry();
				entry.value = readText();
				item.afterEvents.add(entry);
			} else if ("e2tags".equals(arg1)) {
				item.tags = readText();
			}
		}

		// Finish
		super.endElement(arg0, arg1, arg2);
	}

	@Override
	public void startElement(final String arg0, final String arg1, final String arg2, final Attributes arg3) {
		// Default
		super.startElement(arg0, arg1, arg2, arg3);

		// Attributes are applied here because only startElement receives the Attributes; super has
		// just created the new AutoTimer.
		if (arg1.equals("timer")) {
			AutoTimer item = (AutoTimer) content;
			if (item != null) {
				item.id = arg3.getValue("id");
				item.setTitle(arg3.getValue("name"));
				item.setMatch(arg3.getValue("match"));
				item.setEnabled(arg3.getValue("enabled"));
				item.setAfter(arg3.getValue("after"));
				item.setBefore(arg3.getValue("before"));

				// A missing or non-numeric counter falls back to zero: null or "abc" make parseInt
				// throw, so counter becomes 0, while "3" gives 3.
				String counter = arg3.getValue("counter");
				try {
					item.counter = Integer.parseInt(counter);
				} catch (Exception e) {
					item.counter = 0;
				}

				item.counterFormat = arg3.getValue("counterformat");
				item.encoding = arg3.getValue("encoding");
				item.setFrom(arg3.getValue("from"));
				item.lastActivation = arg3.getValue("lsatactivation");
				item.setLastBegin(arg3.getValue("lastbegin"));
				item.left = arg3.getValue("left");
				item.location = arg3.getValue("location");
				item.setMaxDuration(arg3.getValue("maxduration"));
				item.setOffset(arg3.getValue("offset"));

				// Unlike counter, the integer attributes below keep the AutoTimer's own value when
				// they are absent, empty or unparsable.
				String overrideAlternatives = arg3.getValue("overrideAlternatives");
				try {
					if (overrideAlternatives != null && overrideAlternatives.length() > 0) {
						item.overrideAlternatives = Integer.parseInt(overrideAlternatives);
					}
				} catch (Exception e) {
					// Ignore, use default
				}

				item.searchCase = arg3.getValue("searchCase");
				item.searchType = arg3.getValue("searchType");
				// Only the exact string yes turns on series labeling, while vps also accepts 1.
				item.seriesLabeling = "yes".equals(arg3.getValue("series_labeling"));
				item.setTo(arg3.getValue("to"));

				String vps = arg3.getValue("vps_enabled");
				item.vpsEnabled = "yes".equals(vps) || "1".equals(vps);

				String searchForDuplicateDescription = arg3.getValue("searchForDuplicateDescription");
				try {
					if (searchForDuplicateDescription != null && searchForDuplicateDescription.length() > 0) {
						item.searchForDuplicateDescription = Integer.parseInt(searchForDuplicateDescription);
					}
				} catch (Exception e) {
					// Ignore, use default
				}

				String avoidDuplicateDescription = arg3.getValue("avoidDuplicateDescription");
				try {
					if (avoidDuplicateDescription != null && avoidDuplicateDescription.length() > 0) {
						item.avoidDuplicateDescription = Integer.parseInt(avoidDuplicateDescription);
					}
				} catch (Exception e) {
					// Ignore, use default
				}

				String justplay = arg3.getValue("justplay");
				try {
					if (justplay != null && justplay.length() > 0) {
						// justPlay is true only for a value that parses to 1, so "0" or "2" give
						// false and "x" leaves the default.
						item.justPlay = Integer.parseInt(justplay) == 1;
					}
				} catch (Exception e) {
					// Ignore, use default
				}

				String setEndtime = arg3.getValue("setEndtime");
				try {
					if (setEndtime != null && setEndtime.length() > 0) {
						item.setEndTime = Integer.parseInt(setEndtime);
					}
				} catch (Exception e) {
					// Ignore, use default
				}
			}
		} else if (arg1.equals("include") || arg1.equals("exclude")) {
			where = arg3.getValue("where");
		} else if (arg1.equals("afterevent")) {
			// The values are read but not used
			arg3.getValue("to");
			arg3.getValue("from");
		}
	}
}

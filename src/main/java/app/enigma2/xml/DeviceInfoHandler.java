/*
 * Turns SAX callbacks into one Network. startElement creates each frontend, interface or disk
 * object, appends it to its list at once, and raises the flag of the section being opened.
 * endElement later fills the newest object from child text. It checks the flags before clearing
 * them, so a section's own closing tag is still read as inside it, and it then always forwards to
 * the base handler.
 */
package app.enigma2.xml;

import app.background.NameValuePair;

import org.xml.sax.Attributes;

import app.model2.DiskEntry;
import app.model2.Network;
import app.model2.Route;

/**
 * Fills one Network from an e2deviceinfo document: frontends go to items, interfaces to entries
 * and disks to extras. The in* flags pick the section an end tag belongs to, so a shared name such
 * as e2name or e2model is read by section.
 */
public final class DeviceInfoHandler extends BaseXmlHandler {
	/**
	 * Newest frontend, replaced at each e2frontend start; since it is already in items, setting
	 * its fields later changes the list entry.
	 */
	public NameValuePair frontend;
	public Route networkInterface;
	public DiskEntry hdd;
	/**
	 * If flags overlap, endElement gives frontends priority over network, and network over hdds.
	 */
	public boolean inFrontends = false;
	public boolean inHdds = false;
	public boolean inNetwork = false;

	public DeviceInfoHandler() {
		super("e2deviceinfo");
	}

	@Override
	public final void createContent() {
		content = new Network();
	}
	
	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		final Network deviceInfo = (Network)content;
		
		// With no content, neither fields nor section flags change, but the call still reaches the
		// base handler.
		if (deviceInfo != null) {
			if (inFrontends) {
	        	// e2name fills the pair's name and e2model its value, so a frontend reads as name
	        	// and model.
	        	if ("e2name".equals(localName)) {
	        		frontend.name = readText();
	            } else if ("e2model".equals(localName)) {
	            	frontend.value = readText();
	            }
			} else if (inNetwork) {
				// name, dhcp, gateway and netmask are read but not kept
	        	if ("e2name".equals(localName)) {
	        		if (networkInterface !=  null) {
	        			readText();
	        		}
	            } else if ("e2mac".equals(localName)) {
	            	if (networkInterface !=  null) {
	        			networkInterface.macAddress = readText();
	        		}
	            } else if ("e2ip".equals(localName)) {
	        		if (networkInterface !=  null) {
	        			networkInterface.address = readText();
	        		}
	            } else if ("e2dhcp".equals(localName)) {
	            	if (networkInterface !=  null) {
	        			readText();
	        		}
	            } else if ("e2gateway".equals(localName)) {
	            	if (networkInterface !=  null) {
	        			networkInterface.gateway = readText();
	        		}
	            } else if ("e2netmask".equals(localName)) {
	            	if (networkInterface !=  null) {
	        			readText();
	        		}
	            }
	           
			} else if (inHdds) {
	        	// Disk capacity, model and free space are kept as raw text, not parsed.
	        	if ("e2capacity".equals(localName)) {
	        		if (hdd !=  null) {
	        			hdd.capacity = readText();
	        		}
	            } else if ("e2model".equals(localName)) {
	            	if (hdd !=  null) {
	        			hdd.model = readText();
	        		}
	            } else if ("e2free".equals(localName)) {
	            	if (hdd !=  null) {
	        			hdd.free = readText();
	        		}
	            }
	           
			} else {
	        	// Outside any section, only the web interface version and the device name are
	        	// stored; the other version elements are read and dropped.
	        	if ("e2enigmaversion".equals(localName)) {
	        		readText();
	            } else if ("e2imageversion".equals(localName)) {
	            	readText();
	            } else if ("e2webifversion".equals(localName)) {
            		deviceInfo.webifVersion = readText();
	            } else if ("e2fpversion".equals(localName)) {
	        		readText();
	            } else if ("e2devicename".equals(localName)) {
	            	deviceInfo.name = readText();
	            }
	        }
			
			// Flags drop only after the closing tag's own text has been routed above.
			if (localName.equals("e2frontends")) {
				inFrontends = false;
	        } else if (localName.equals("e2hdds")) {
	        	inHdds = false;
	        } else if (localName.equals("e2network")) {
	        	inNetwork = false;
	        }
		}
		
		super.endElement(uri, localName, qName);
	}
	
	@Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // The base handler sees every start tag before the objects below are created.
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.equals("e2frontend")) {
        	frontend = new NameValuePair();
        	// Without content the new object is still kept in its field, so later end tags fill
        	// it, but no list receives it.
        	if (content != null) {
        		((Network)content).items.add(frontend);
        	}
        } else if (localName.equals("e2frontends")) {
			inFrontends = true;
        } else if (localName.equals("e2interface")) {
        	networkInterface = new Route();
        	if (content != null) {
        		((Network)content).entries.add(networkInterface);
        	}
        } else if (localName.equals("e2network")) {
			inNetwork = true;
        } else if (localName.equals("e2hdd")) {
        	hdd = new DiskEntry();
        	if (content != null) {
        		((Network)content).extras.add(hdd);
        	}
        } else if (localName.equals("e2hdds")) {
			inHdds = true;
        }
    }
}

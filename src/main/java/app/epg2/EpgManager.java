/*
 * Fetches channel lists, programme guide data and channel logos and stores them through the app
 * controller's database. Static methods download a dated, password-protected guide archive and
 * parse it into events, and read M3U playlists into HD, SD and radio bouquets, with an optional
 * favourites bouquet put in front. The instance methods share the ServiceMap singleton:
 * extractLogCat reads guide lines from the system log, registers newly seen channels through
 * addService, turns event lines into events with parseEvent and hands them to saveEvents, which
 * can also copy them to an equivalent service. loadPicons gives each service to a
 * PiconDownloadTask on a ten-thread pool and waits for all of them, and loadPicon fetches and
 * stores the logo for a single service. One shared instance is kept in the static field and
 * registers itself as a property-change listener on the controller.
 */
package app.epg2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.database.DatabaseHelper;

import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;

import app.ui.ProfilePreferences;

import app.enigma2.xml.BaseXmlHandler;
import app.enigma2.xml.EventHandler;

import de.zenrotec.dvbc.tv.player.R;

import util.FadeCallback;

import net.lingala.zip4j.io.inputstream.ZipInputStream;

import service.ServiceMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class EpgManager implements PropertyChangeListener {
    /**
     * Copy-on-write list, so contains checks in saveEvents need no locking while other threads
     * change it.
     */
    public final CopyOnWriteArrayList<String> retrievedServices = new CopyOnWriteArrayList<>();
    public final ServiceMap serviceMap;
    public static EpgManager instance = null;
    /**
     * Polled at the top of every pass of the extractLogCat loop; setting it to true ends the loop
     * before the next pass and skips the remaining reads.
     */
    public boolean stopped = false;
    public final Context context;

    /**
     * Registers this object with the controller so that propertyChange receives its events, and
     * reuses the ServiceMap singleton, creating it with mode 1 only if none exists yet.
     */
    public EpgManager(Context context) {
        AppController.getInstanceWithContext(context);
        this.context = context;
        AppController.getInstanceWithContext(context).addListenerUnique(this);
        if (ServiceMap.instance == null) {
            ServiceMap.instance = new ServiceMap(context, 1);
        }
        this.serviceMap = ServiceMap.instance;
    }

    /**
     * Lazy singleton: only the context of the first call is used, and contexts passed in later
     * calls are ignored.
     */
    public static EpgManager getInstance(Context context) {
        if (instance == null) {
            instance = new EpgManager(context);
        }
        return instance;
    }

    /**
     * Lädt die EPG-Daten als verschlüsseltes ZIP herunter.
     * 
     * @return ArrayList mit EpgEvent2-Objekten oder null bei Fehler
     */
    public static ArrayList<EpgEvent2> downloadEpg() {
        AppController.log("Start downloading EPG", false, false, false);
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        
        try {
            // The archive name and its passphrase both embed today's eight-digit yyyyMMdd date, so
            // a new file and password are expected each day.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String fileName = "epg_" + simpleDateFormat.format(new Date()) + ".zip";

            URL url = new URL("https://guide-server.example/images/epg/" + fileName);
            inputStream = url.openStream();
            ZipInputStream encryptedZipInputStream = null;
            try {
                final byte[] buffer = new byte[4096];
                final String passphrase = "ZIP_PASSWORD_PREFIX" + simpleDateFormat.format(new Date());
                encryptedZipInputStream = new ZipInputStream(inputStream,passphrase.toCharArray());
				// Only the first entry of the archive is read; any further entries are ignored.
				encryptedZipInputStream.getNextEntry();
				
                byteArrayOutputStream = new ByteArrayOutputStream();
                int bytesRead;
                // Copies the decrypted entry into memory in 4096-byte chunks until read returns
                // -1, so the whole XML document is held in memory before parsing starts.
                while ((bytesRead = encryptedZipInputStream.read(buffer, 0, 4096)) != -1) { 
                	byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                encryptedZipInputStream.close();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (encryptedZipInputStream != null) {
                        encryptedZipInputStream.close();
                    }
                } catch (Exception ignored) {
                }            
            }

            try {
	            final SAXParserFactory spf = SAXParserFactory.newInstance();
	            spf.setNamespaceAware(true);
	            final SAXParser saxParser = spf.newSAXParser();
	            final BaseXmlHandler xmlHandler = new EventHandler();
	            // The handler's items list is captured before parsing; the handler fills it during
	            // parse, so val holds every parsed event once parse returns.
	            final ArrayList<EpgEvent2> val = xmlHandler.items;
	            final XMLReader xmlReader = saxParser.getXMLReader();
	            // disable external entities
	            try {
	                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            } catch (Exception ignored) {
	            }
	            xmlReader.setContentHandler(xmlHandler);
	            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
	            // charset.
	            final InputSource is= new InputSource(new StringReader(byteArrayOutputStream.toString()));
	            xmlReader.parse(is);
	            
	            AppController.log("Retrieved " + val.size() + " events.", false, false, false);	            
	            return val;
            } catch (Exception e) {
    			final String errMsg = "Error downloading EPG data";
    	    	AppController.logException(errMsg, e);
            }            
        } catch (Exception e) {
            final String errMsg = "Error downloading EPG data";
	    	AppController.logException(errMsg, e);
        } finally {  
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
        // Reached only when the download, decryption or parsing threw, so callers get null rather
        // than an empty list.
        return null;
    }
    
    /**
     * Lädt Bouquets aus M3U-Playlists.
     * 
     * @param context Android Context
     * @param addDefaultGroups Ob die Favoriten-Gruppe hinzugefügt werden soll
     * @return ArrayList mit Bouquet-Objekten
     */
    public static ArrayList<Bouquet> loadBouquets(final Context context, final boolean addDefaultGroups) {
    	// The host comes from the active profile; with the empty default, the playlist URLs have
    	// no host part and loadPlaylist returns empty lists.
    	final ProfilePreferences pt = ProfilePreferences.getInstanceFor(context);
        final String host = pt.getString2("edittext_host_internal", "");
        final ArrayList<Bouquet> allBouquets = new ArrayList<>();
        
        String protocol = "http://";
        // Demo mode switches all three playlist URLs to HTTPS.
        if (AppController.getInstanceWithContext(context).isDemoMode()) {
        	protocol = "https://";
        }
        
        // HD-Channels
        final Bouquet gHD = new Bouquet(500);
        gHD.setTitle("HD");
        gHD.id = "HD";
        // loadPlaylist returns an empty list on any error, so a failed fetch gives an empty
        // bouquet instead of an exception.
        ArrayList<Service2> services = loadPlaylist(protocol + host + "/dvb/m3u/tvhd.m3u");
        gHD.setServices(services);
        allBouquets.add(gHD);

        // SD-Channels
        final Bouquet gSD = new Bouquet(500);
        gSD.setTitle("SD");
        gSD.id = "SD";
        services = loadPlaylist(protocol + host + "/dvb/m3u/tvsd.m3u");
        gSD.setServices(services);
        allBouquets.add(gSD);

        // Radio-Stationen
        final Bouquet gRadio = new Bouquet(500);
        gRadio.setTitle("Radio");
        gRadio.id = "Radio";
        services = loadPlaylist(protocol + host + "/dvb/m3u/radio.m3u");
        gRadio.setServices(services);
        allBouquets.add(gRadio);
        
        if (addDefaultGroups) {
            final Bouquet favBouquet = new Bouquet(500);
            favBouquet.setTitle(context.getString(R.string.favorites));
            favBouquet.id = "Favoriten";

            final ArrayList<Service2> favChannels = new ArrayList<>();
            boolean brandingProcessed = false;
            if (AppController.brandingEnabled) {
                try {
                    URL url = new URL("https://guide-server.example/dvb/partner/favorites.lst");
                    InputStream inputStream = url.openStream();
                    try {
            			// Each remote line is a channel name matched case-insensitively against
            			// service paths, bouquets searched in HD, SD, Radio order; the labelled
            			// break stops at the first match, and lines matching no service are
            			// dropped.
            			final ArrayList<String> lines = AppController.getInstance().readLines(inputStream);
            			for (String eventName : lines) {
                			Service2 foundService = null;
                            OUTER:
                            for (Bouquet gBouquet : allBouquets) {
                            	gBouquet.getServices();
                                for (Service2 gService : gBouquet.services) {
                                    if (gService.path.equalsIgnoreCase(eventName)) {
                                    	foundService = gService;
                                        break OUTER;
                                    }
                                }
                            }                			
                			if (foundService != null) {
                				favChannels.add(foundService);
                			}
            			}
                    } finally {
                    	inputStream.close();
                    }
                    
                    // The remote list counts only if at least one of its names matched; otherwise
                    // the built-in defaults below fill the favourites.
                    if (favChannels.size() > 0) {
                    	brandingProcessed = true;
                    }
                } catch (Exception e) {
                    AppController.logException("Exception in getFavorites Branding", e);
                }
            }
            
            if (!brandingProcessed) {
            	// Five default channels are looked up by fixed name in a fixed order, and for the
            	// third one an alternative name is tried when the first name is missing.
            	Service2 gService = findService("Das Erste HD", allBouquets);
                if (gService != null) {
                	favChannels.add(gService);
                }
            	gService = findService("ZDF HD", allBouquets);
                if (gService != null) {
                	favChannels.add(gService);
                }
            	gService = findService("RTL Television", allBouquets);
                if (gService != null) {
                	favChannels.add(gService);
                } else {
                	gService = findService("RTL", allBouquets);
                    if (gService != null) {
                    	favChannels.add(gService);
                    }
                }
            	gService = findService("ProSieben", allBouquets);
                if (gService != null) {
                	favChannels.add(gService);
                }
            	gService = findService("VOX", allBouquets);
                if (gService != null) {
                	favChannels.add(gService);
                }                
                // maxSpecial counts only the additions made by the two loops below, not the named
                // picks above. Example: if all four special names are found, the first loop adds
                // four (maxSpecial 4) and the second loop adds one more HD channel before breaking
                // at 5.
                int maxSpecial = 0;
                // at most 5 further channels: first the special ones, then other HD channels
                BOUGET:
                {
                    for (Bouquet gBouquet : allBouquets) {
                    	gBouquet.getServices();
                        for (Service2 specialService : gBouquet.services) {
                            if (specialService.path.equalsIgnoreCase("arte HD") || specialService.path.equalsIgnoreCase("one HD")
                                    || specialService.path.equalsIgnoreCase("kika hd") || specialService.path.equalsIgnoreCase("ZDF_neo HD")) {
                            	favChannels.add(specialService);
                                maxSpecial = maxSpecial + 1;
                                if (maxSpecial == 5) {
                                    break BOUGET;
                                }
                            }
                        }
                    }

                    // The second loop looks only at the bouquet titled HD and skips two named
                    // channels and anything already in the favourites.
                    for (Bouquet gBouquet : allBouquets) {
                    	if (gBouquet.title.equalsIgnoreCase("HD")) {
                    		gBouquet.getServices();
                            for (Service2 hdService : gBouquet.services) {
                                if (!hdService.path.equalsIgnoreCase("Das Erste HD") && !hdService.path.equalsIgnoreCase("ZDF HD")
                                        && !favChannels.contains(hdService)) {
                    				favChannels.add(hdService);
                                    maxSpecial = maxSpecial + 1;
                                    if (maxSpecial == 5) {
                                        break BOUGET;
                                    }
                                }
                    		}
                        }
                    }
                }
            }
            
            favBouquet.setServices(favChannels);
            // Inserted at index 0, so the favourites bouquet is always first in the returned list.
            allBouquets.add(0, favBouquet);
        }
        return allBouquets;
    }

    /**
     * Linear scan returning the first service whose path equals name ignoring case, in bouquet
     * order, or null if none matches.
     */
    public static Service2 findService(final String name , final ArrayList<Bouquet> allBouquets) {
        for (final Bouquet gBouquet : allBouquets) {
         	gBouquet.getServices();
            for (Service2 gService : gBouquet.services) {
                if (gService.path.equalsIgnoreCase(name)) {
                	return gService;
                }
            }
        }
        return null;
    }

    public static ArrayList<Service2> loadPlaylist(final String location) {
        final ArrayList<Service2> playList = new ArrayList<>();
        try {
    		final URL u = new URL(location);
    		final HttpURLConnection urlConnection = (HttpURLConnection)u.openConnection();
    		// Waits at most 5 seconds to connect and 90 seconds for each read.
    		urlConnection.setConnectTimeout(5000); 
    		urlConnection.setReadTimeout(90000); 
			final BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

			final ArrayList<String> rows = new ArrayList<>();
	        final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	        
	        String line;
	        int maxEntries = 0;
	        while ((line = br.readLine()) != null) {
	        	if (maxEntries++ < 500) {
	        		rows.add(line);
	        	} else {
	        		break;
	        	}
	        }

	    	// The name from the latest #EXTINF line carries over to the following stream rows; a
	    	// stream row with no #EXTINF before it is named "Unknown", and two stream rows in a
	    	// row share a name.
	    	String currentName = "Unknown";
	        
			for (String row : rows) {
				if (row.startsWith("#")) {
		        	if (row.startsWith("#EXTINF")) {	            	
		    			if (row.contains(",")) {
		    				// The name is the trimmed text after the last comma, e.g. "#EXTINF:-1
		    				// tvg-id=x,Channel A" gives "Channel A"; two specific characters are
		    				// then stripped from it.
		    				currentName = row.substring(row.lastIndexOf(",") + 1).trim();
		    				currentName = currentName.replace(Character.toString((char)134), "");
		    				currentName = currentName.replace(Character.toString((char)135), "");
		    			}
		    		}
				} else {
		    		if (row.trim().length() > 0) {
		    			if (row.startsWith("rtsp://")) {
			    			final Service2 curService = new Service2();
			    			curService.setPath(currentName);
			    			curService.setServiceName(currentName);
		    				if (row.contains("?")) {
		    					row = row.substring(row.indexOf("?") + 1);
		    				}
			    			curService.setServiceRef(row);
			    			playList.add(curService);
		    			}
		    		}
				}
			}
    	} catch (Exception e) {
        	// Returns whatever was built before the exception; a failure while connecting or
        	// reading leaves the list empty.
        	AppController.logException("Exception", e);
        }
        
        return playList;
    }
    
    public static void updateBouquetsAndChannels(final Activity context) {
    	AppController.log("Start updating bouquets and channels...", false, false, false);
    	// Always loads with the favourites bouquet and saves under the profile returned by
    	// getActiveProfileIfOther.
    	final ArrayList<Bouquet> bouquets = loadBouquets(context, true);
    	AppController.getInstanceWithContext(context).database.saveBouquetsAndServices(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), bouquets);
    	int count = 0;
    	// Favourites hold the same services as the other bouquets, so the logged count includes
    	// them a second time.
    	for (Bouquet bouquet : bouquets) {
    		bouquet.getServices();
        	for (Service2 service : bouquet.services) {
        		count++;
        	}
    	}
       	AppController.log("Saved " + count + " channels...", false, false, false);
    }
    
    public final void extractLogCat(final int maxSeconds, final Service2 curService, final boolean activeEventsOnly) {
        final ArrayList<String> infos = new ArrayList<>();
        final Map<String, List<EpgEvent2>> completeEventsMap = new HashMap<>();
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
			AppController.log("Start LogCat [" + curService.path + "]", false, false, false);
			// Runs logcat with the EPG tag at verbose and all other tags silenced, and reads its
			// output as guide data.
			process = Runtime.getRuntime().exec("logcat d EPG:V *:S");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final Date startTime = new Date();
			// curService.id is set from the service map by path and used as the key into
			// completeEventsMap, whose keys are the events' service refs.
			curService.id = this.serviceMap.getServiceId(curService.path);
			EpgEvent2 currentEpgEvent = null;
			String logLine;
			// Only this first read can block; later reads happen only when ready() reports data,
			// and null then means nothing is available yet, so the loop sleeps 100 ms.
			String line = bufferedReader.readLine();

			while (!stopped) {
				final Date endTime = new Date();
        		// Elapsed whole seconds; with activeEventsOnly the limit is maxSeconds, and in any
        		// mode 600 seconds ends the run.
        		final int runtimeSeconds = (int)((endTime.getTime() - startTime.getTime()) / 1000);
				// This check runs before a line is handled, so a run that has reached its time
				// limit still handles the pending line (or an empty one) and then saves and stops
				// in the block below.
				if ((runtimeSeconds > maxSeconds && activeEventsOnly) || runtimeSeconds > 600) {
					if (line == null) {
						line = "";
					}
				}
				
				final boolean linesFinished;
				if (line != null) {
					linesFinished = false;
				} else {
					linesFinished = true;
					try {
						Thread.sleep(100);
					} catch (InterruptedException ignored) {}
				}
				// the line after an event has already been read and becomes the next line
				boolean readNextLine = true;
				if (!linesFinished) {
					logLine = line;
					// Channel announcement lines register the channel's number and name in the
					// service map.
					if (line.contains("EsOutProgramEpg:")) {
	            		addService(line, infos);
					} else if (line.contains("EPG_EIT event id=")) {
						// An event line starts a new event; the lines after it until the next
						// event or channel line, or until no more data is ready, are its
						// continuation lines.
						currentEpgEvent = parseEvent(line, infos);
						boolean go = true;
						logLine = null;
						if (bufferedReader.ready()) {
							logLine = bufferedReader.readLine();
						}
						while (go) {
							if (logLine != null && !logLine.contains("EPG_EIT event id=") && !logLine.contains("EsOutProgramEpg:")) {
								// Continuation text fills the description first, then the extended
								// description, and after that is appended to the extended
								// description.
								if (logLine.contains("EPG_EIT_EXT event id=") || !logLine.contains(": [")) {
		               				final String newDescr = FadeCallback.extractText(logLine);
                            		if (currentEpgEvent.description == null || currentEpgEvent.description.trim().length() == 0) {
                            			currentEpgEvent.setDescription(newDescr);
                            		} else if (currentEpgEvent.descriptionExtended == null || currentEpgEvent.descriptionExtended.trim().length() == 0) {
                            			currentEpgEvent.setDescriptionExtended(newDescr);
    	                            } else if (newDescr.trim().length() > 0) {
    	                            	currentEpgEvent.setDescriptionExtended(currentEpgEvent.descriptionExtended + newDescr);
    	                            }
								}
								if (bufferedReader.ready()) {
									logLine = bufferedReader.readLine();
								} else {
									logLine = null;
								}	
							} else {
								// The event is filed under its own service ref when a terminating
								// line is met or no more data is ready, which also ends the inner
								// loop.
								if (!completeEventsMap.containsKey(currentEpgEvent.getServiceRef())) {
									completeEventsMap.put(currentEpgEvent.getServiceRef(), new ArrayList<EpgEvent2>());
								}
								completeEventsMap.get(currentEpgEvent.getServiceRef()).add(currentEpgEvent);
								go = false;
							}
						}
						readNextLine = false;
					}
					
					// check if the current service has an active event
					boolean activeFound = false;
					// activeFound becomes true only when the list stored under curService.id holds
					// an event whose isActive() is true.
					for (String key : completeEventsMap.keySet()) {
        				boolean hasActiveEvent = false;
        				final Iterator<EpgEvent2> listIt = completeEventsMap.get(key).iterator();
        				while (listIt.hasNext()) {
        					if (listIt.next().isActive()) {
        						hasActiveEvent = true;
        						break;
        					}
        				}
        				if (hasActiveEvent) {
        					// Event active!
        					if (curService.id.equals(key)) {
            					activeFound = true;
        					}
        				}
					}
					
					// finish if active event found and 2 or more events from service found
					if (activeEventsOnly && activeFound && completeEventsMap.get(curService.id) != null) {
						if (completeEventsMap.get(curService.id).size() >= 2) {
							infos.add("Found active event for channel: " + curService.path);
							saveEvents(curService, completeEventsMap.get(curService.id), false, true);
        					break;
						}
					}
					if ((activeEventsOnly && runtimeSeconds > maxSeconds) || runtimeSeconds > 600) {
						if (activeEventsOnly) {
							infos.add("Found NOT all active events for channel: " + curService.path);
						}
						// On timeout the last parsed event is filed as well before the saving
						// pass.
						if (currentEpgEvent != null) {
    						if (!completeEventsMap.containsKey(currentEpgEvent.getServiceRef())) {
    							completeEventsMap.put(currentEpgEvent.getServiceRef(), new ArrayList<EpgEvent2>());
    						}
    						completeEventsMap.get(currentEpgEvent.getServiceRef()).add(currentEpgEvent);
						}
						
						// check: in every channel we should have an active event
						for (String key: completeEventsMap.keySet()) {
							boolean activeEvent = false;
            				final List<EpgEvent2> list = completeEventsMap.get(key);
            				for (EpgEvent2 epgEvent : list) {
            					if (epgEvent.isActive()) {
            						activeEvent = true;
            						break;
            					}
            				}
            				if (activeEvent) {
            					final Service2 service = this.serviceMap.getService(key);
            					if (service != null) {
            				    	saveEvents(service, list, false, true);
            					}
            				} else {
            					infos.add("Missing active events for: " + this.serviceMap.getService(key));	
            				}							
						}
						break;
					}
					// After an event, logLine already holds the line that ended it, so it becomes
					// the next line and readNextLine stays false; after any other line, logLine
					// equals line and a fresh read follows.
					line = logLine;
				}
				// In collect-all mode, a pass whose whole-second runtime is a multiple of 5
				// flushes the target service's events with saveAll set and clears them; several
				// passes can fall in the same second, but only the first one finds events to save.
				if (!activeEventsOnly && (runtimeSeconds % 5) == 0) {
					// save all events from one service
					if (completeEventsMap.get(curService.id) != null && completeEventsMap.get(curService.id).size() > 0) {
						saveEvents(curService, completeEventsMap.get(curService.id), true, false);
						completeEventsMap.get(curService.id).clear();
					}
				}
				
				// A new line is read after ordinary lines and whenever nothing is pending.
				if (readNextLine || line == null) {
					if (bufferedReader.ready()) {
						line = bufferedReader.readLine();
					} else {
						line = null;
					}
				}
			}
			// infos is logged only when the loop ends without an exception.
			for (final String info : infos) {
	        	AppController.log(info, false, false, false);
			}
        } catch (Exception e) {
        	AppController.logException("Exception in extractLogCat", e);
        } finally {
        	try {
    			if (bufferedReader != null) {
    				bufferedReader.close();
    			}
    			// Destroying the process stops the logcat child once reading is over or has
    			// failed.
    			if (process != null) {
    				process.destroy();
    			}
        	} catch (Exception ee) {
            	AppController.logException("Exception in extractLogCat close", ee);
        	}
        }
    }    
    
    public final void loadPicon(final Service2 curService, final Map<String, String> piconList, final boolean createDarkIcon) {
    	final Context context = this.context;
        Bitmap pic = null;
        Bitmap pic2 = null;
        String name = curService.path;
        
        // Builds a fallback file name from the path. Example: "Foo & Bar (Süd)/x" loses "/x",
        // becomes "FooandBarSüd" after the punctuation and space removal, "FooandBarSued" after
        // the umlaut step, and finally "fooandbarsued.png".
        if (name.contains("/")) {
        	name = name.substring(0, name.indexOf("/"));
        }
    	if (name.startsWith("euronews")) {
    		name = "euronews";
    	}

    	name = name.replace("_", "");
		name = name.replace("&", "and")
		.replace("-", "")
		.replace("(", "")
		.replace("!", "")
		.replace(")", "")
		.replace(".", "")
		.replace(" ", "");
		name = name.replace("ü", "ue");
		name = name.replace("Ü", "ue");
		name = name.replace("ö", "oe");
		name = name.replace("Ö", "oe");
		name = name.replace("ä", "ae");
		name = name.replace("Ä", "ae");
		
        name = name.toLowerCase();
        final String internetName = name + ".png";		
		
		String baseName;

        try {
        	// First tries the controller's loader with the name found in the picon index; any
        	// exception is swallowed and leaves pic null.
        	baseName = AppController.findPiconName(curService.path, piconList);
        	AppController.log("Loading picon " + internetName, false, false, false);
        	pic = AppController.getInstanceWithContext(context).loadPicon(baseName, false);
        	if (pic != null) {
        		DreamEpgConnection.piconCount++;
        	}
        } catch (Exception e) {}

        // Falls back to downloading the PNG from the guide server by the derived name; failures
        // are ignored.
        if (pic == null) {
            InputStream localInputStream = null;
            try {
            	final String urlString = "https://guide-server.example/images/picons/2.0/" + internetName; 
            	AppController.log("Loading fallback picon " + internetName, false, false, false);
                final URL url = new URL(urlString);
                localInputStream = url.openStream();
                try {
                	pic = BitmapFactory.decodeStream(localInputStream);
				} finally {
					if (localInputStream != null) {
						localInputStream.close();
					}
				}
                DreamEpgConnection.piconCount++;
            } catch (Exception e) {}
        }
        // The logo is saved under the service ref; outside HD icon mode a second load with the
        // flag set to true is stored under the ref plus "_DARK".
        if (pic != null) {
			AppController.getInstanceWithContext(context).database.savePicon(curService.getServiceRef(), pic, true);
			if (!AppController.getInstanceWithContext(context).hdIconMode) {
				baseName = AppController.findPiconName(curService.path, piconList);
				pic2 = AppController.getInstanceWithContext(context).loadPicon(baseName, true);
				if (pic2 != null) {
					AppController.getInstanceWithContext(context).database.savePicon(curService.getServiceRef() + "_DARK", pic2, true);
				}
			}
        }
    }

    public final void saveEvents(final Service2 curService, final List<EpgEvent2> events, final boolean saveAll, final boolean activeEvent) {
    	final Context context = this.context;
    	if (AppController.initialized) {
    		// nothing is saved in this state
    		events.size();
    		final String serviceName = curService.path;
    	} else {
    		// Each event is stamped with the service's path and ref before saving, replacing the
    		// ref parsed from the log.
    		AppController.log("DEBUG: Saving event " + events.size() + " for service " + curService.path, false, false, false);
			try {
				for (final EpgEvent2 epg : events) {
					epg.setServiceName(curService.path);
					epg.setServiceRef(curService.getServiceRef());
				}
				// After the save, three deferred notifications are queued for the service.
				AppController.getInstanceWithContext(context).database.saveEvents(events, curService, -1, true, saveAll, false, activeEvent);
				AppController.getInstanceWithContext(context).runDeferred(curService, "SERVICE_EPG_RETRIEVED");
				AppController.getInstanceWithContext(context).runDeferred(curService, "EPG_SINGLE_DATA_AVAILABLE");
				AppController.getInstanceWithContext(context).runDeferred(curService, "EVENTLIST_NOW_NEXT");
				
				// also store the events for an equivalent service
				final Service2 equivService = this.serviceMap.getEquivalentService(curService);
				// The same event objects are reused. Their name and ref are overwritten only after
				// the first database save, so after this call they carry the equivalent service's
				// ref. Equivalent services whose path is in retrievedServices get nothing.
				if (equivService != null && !this.retrievedServices.contains(equivService.path)) {
					AppController.log("DEBUG: Equiv service found: " + equivService.path, false, false, false);				
					for (final EpgEvent2 epg : events) {
						epg.setServiceName(equivService.path);
						epg.setServiceRef(equivService.getServiceRef());
					}
					AppController.getInstanceWithContext(context).database.saveEvents(events, equivService, -1, true, saveAll, true, false);
					AppController.getInstanceWithContext(context).runDeferred(equivService, "SERVICE_EPG_RETRIEVED");
					AppController.getInstanceWithContext(context).runDeferred(equivService, "EPG_SINGLE_DATA_AVAILABLE");
				}
			} catch (Exception e) {
				AppController.logException("Exception in saveEvents", e);
			}
    	}
	}

	public final void addService(final String logLine, final ArrayList<String> infos) {
		// Name is the text between " name=" and " [", and the channel number is the text between "
		// number=" and the next space.
		final String name = FadeCallback.substringBetween(logLine, " name=", " [");
		final String channelId = FadeCallback.substringBetween(logLine, " number=", " ");
		final ServiceMap sMap = this.serviceMap;
		// Acts only for a number not yet in the map and a name the controller can resolve to a
		// channel.
		if (sMap.getService(channelId) == null) {
			final EpgEvent2 channelEpg = AppController.getInstanceWithContext(this.context).findChannelByName(name);
			if (channelEpg != null) {
				infos.add("New service found or different name " + name + " ID: " + channelId);
				AppController.log("DEBUG: Added NEW service to map \"" + channelId + "\",\"" + name + "\"", false, false, false);
				sMap.serviceNames.put(channelId, name);
				final Context context = sMap.context;
                final DatabaseHelper db = AppController.getInstanceWithContext(context).database;
                final Map<String, String> data = sMap.serviceNames;
				// The whole servicechannels table is rewritten in one transaction: all rows are
				// deleted, then one row is inserted per map entry.
				db.database.beginTransactionNonExclusive();
				db.database.delete("servicechannels", null, null);
				final ArrayList<ContentValues> valuesList = new ArrayList<>();
				for (final Map.Entry<String, String> entry : data.entrySet()) {
					final ContentValues values = new ContentValues();
					values.put("serviceid", entry.getKey());
					values.put("servicename", entry.getValue());
					valuesList.add(values);
				}
				for (final ContentValues values : valuesList) {
					db.database.insert("servicechannels", null, values);
				}
				db.database.setTransactionSuccessful();
				db.database.endTransaction();
				// Reloads the names from the database so the map matches what was stored.
				sMap.serviceNames = AppController.getInstanceWithContext(context).database.getServiceNames();
				channelEpg.id = channelId;
            }
        }
	}

    public final void loadPicons(final Activity context) {
    	AppController.log("Start loading picons...", false, false, false);
        // Works on a snapshot of the controller's bouquets; the count, used to start the progress
        // display, includes a service once for every bouquet it appears in.
        final CopyOnWriteArrayList<Bouquet> bouquets = new CopyOnWriteArrayList<>(AppController.getInstanceWithContext(this.context).getBouquets());
        int servicesCount = 0;
        for (final Bouquet bouquet : bouquets) {
        	bouquet.getServices();
        	for (final Service2 service : bouquet.services) {
        		servicesCount++;
        	}
        }
        AppController.getInstanceWithContext(this.context).runDeferred(servicesCount, "PROGRESS_PICON_START");

        if (AppController.getInstanceWithContext(this.context).hdIconMode) {
        	ProfilePreferences.getInstanceFor(this.context).putBoolean("alwaysHDIcon", true);
        }
        ProfilePreferences.getInstanceFor(this.context).putLong("maxPiconWidth", 220L);
        // Reset before the run; loadPicon increments it for each logo it gets.
        DreamEpgConnection.piconCount = 0;

        // Erstelle Index einmalig
        final Map<String, String> piconListMap = AppController.buildPiconIndex(AppController.getInstanceWithContext(this.context).loadInternetFileList());
        
        // A service listed in several bouquets is queued once per bouquet.
        final ArrayList<Service2> services = new ArrayList<>();
        for (final Bouquet bouquet : bouquets) {
        	bouquet.getServices();
        	services.addAll(bouquet.services);
        }
        
        try {
            // The one-element array gives the tasks a shared mutable counter, and the latch is
            // sized to the number of queued services.
            final int[] completed = {0};
            final ExecutorService executor = Executors.newFixedThreadPool(10);
            final CountDownLatch latch = new CountDownLatch(services.size());

            for (final Service2 service : services) {
                executor.submit(new PiconDownloadTask(
                    this, service, piconListMap, context, completed, latch));
            }

            // Blocks until the latch has been counted down once per service; with no services it
            // returns at once.
            latch.await();
        } catch (Exception e) {
            AppController.logException("Picon download failed", e);
        }
    }

	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
		if ("SERVICE_EPG_RETRIEVED".equals(evt.getPropertyName())) {
			final Service2 service = (Service2)evt.getNewValue();
			AppController.log("Retrieved Service " + service.path, false, false, false);
		}
	}

	public static EpgEvent2 parseEvent(final String logLine, final ArrayList<String> infos) {
    	EpgEvent2 rowTitle = new EpgEvent2();
        try {
        	// Fields are cut from the log line by their labels; the service ref is the text
        	// between "svcid=" and " -".
        	String beginn = FadeCallback.substringBetween(logLine, "start_time:", " ");
        	String duration = FadeCallback.substringBetween(logLine, "duration=", " ");
        	String id = FadeCallback.substringBetween(logLine, "event id=", " ");
        	String sid = FadeCallback.substringBetween(logLine, "svcid=", " -");

        	// parseTitles returns the title at index 0 and the description at index 1.
        	String[] titles = FadeCallback.parseTitles(logLine);
        	rowTitle.setTitle(titles[0]);
           	rowTitle.setDescription(titles[1]);
        	if (duration.length() > 0) {
        		rowTitle.setDuration(Integer.parseInt(duration));
        	}
        	// The start time is in seconds since the epoch, so it is multiplied by 1000, e.g.
        	// "start_time:100 " gives a Date 100000 ms after the epoch.
        	if (beginn.length() > 0) {
        		rowTitle.setStartTime(new Date(Long.parseLong(beginn) * 1000));
        	}

    		rowTitle.id = id;
    		rowTitle.setServiceRef(sid);
        } catch (Exception e) {
        	infos.add("ERROR: Exception parsing " + e.getMessage());
        }
        return rowTitle;
    }
}

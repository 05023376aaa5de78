package receiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Stand-in for a satellite receiver running the Enigma2 web interface (no receiver exists here). It
 * serves the requests the app makes (/web/... on the interface port, a live stream of empty MPEG-TS
 * packets on the stream port) from a small receiver it keeps in memory: two bouquets of channels,
 * an hourly programme on every channel around the current time, timers that can be added, changed
 * and deleted, recordings that can be deleted, the zapped channel and the standby state. It also
 * answers for the EPG guide server (its daily archive under GUIDE_PATH, and a picon for every channel
 * but the last under PICON_PATH), serves the same channels as a cable tuner's M3U lists (/dvb/m3u/...),
 * and answers for the HbbTV server (its list of pages, their logos and pages under /hbbtv/). It
 * listens on 127.0.0.1 only.
 */
public final class ReceiverStandIn extends NanoHTTPD {

    /** Where the guide server keeps its archives; the start command routes the guide host here. */
    public static final String GUIDE_PATH = "/images/epg/";
    /** Where the guide server keeps the channels' picons, by the channel's name in lower case without spaces. */
    public static final String PICON_PATH = "/images/picons/2.0/";

    /** Bouquet name to its channels, each {reference, name}. */
    public final Map<String, List<String[]>> bouquets = new LinkedHashMap<>();
    /** Timers, each {reference, name, begin, end, title, description}. */
    public final List<String[]> timers = new ArrayList<>();
    /** Recordings, each {file, title, channel name, reference, begin (s)}. */
    public final List<String[]> movies = new ArrayList<>();
    public final List<String> tags = new ArrayList<>();
    public String currentService = "";
    public boolean standby;
    public final StreamServer streams;

    /**
     * The receiver's contents are built here on every start and live only in memory, so added
     * timers, deleted recordings and tag edits are gone when the process ends, unlike a receiver,
     * which keeps its timers and recordings on disk.
     */
    public ReceiverStandIn(int port, int streamPort) {
        super("127.0.0.1", port);
        streams = new StreamServer(streamPort);
        String[][] tv = {{"Das Erste HD", "1:0:19:283D:3FB:1:C00000:0:0:0:"}, {"ZDF HD", "1:0:19:2B66:3F3:1:C00000:0:0:0:"},
                {"arte HD", "1:0:19:283E:3FB:1:C00000:0:0:0:"}, {"3sat HD", "1:0:19:2B8E:3F2:1:C00000:0:0:0:"}};
        String[][] news = {{"tagesschau24 HD", "1:0:19:2887:40F:1:C00000:0:0:0:"}, {"phoenix HD", "1:0:19:2B7A:3F3:1:C00000:0:0:0:"}};
        bouquets.put("Favourites (TV)", channels(tv));
        bouquets.put("News", channels(news));
        currentService = tv[0][1];
        long now = System.currentTimeMillis() / 1000;
        movies.add(new String[]{"/hdd/movie/20261214 2015 - Das Erste HD - Tatort.ts", "Tatort", "Das Erste HD", "1:0:0:0:0:0:0:0:0:0:/hdd/movie/20261214 2015 - Das Erste HD - Tatort.ts", String.valueOf(now - 86400)});
        movies.add(new String[]{"/hdd/movie/20261213 2215 - arte HD - Dokumentation.ts", "Dokumentation", "arte HD", "1:0:0:0:0:0:0:0:0:0:/hdd/movie/20261213 2215 - arte HD - Dokumentation.ts", String.valueOf(now - 2 * 86400)});
        tags.add("Krimi");
        tags.add("Doku");
    }

    private static List<String[]> channels(String[][] list) {
        List<String[]> result = new ArrayList<>();
        for (String[] channel : list) {
            result.add(new String[]{channel[1], channel[0]});
        }
        return result;
    }

    public static String bouquetRef(String name) {
        return "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"userbouquet." + name.toLowerCase().replaceAll("[^a-z]", "") + ".tv\" ORDER BY bouquet";
    }

    /** Starts both servers; returns this. */
    public ReceiverStandIn begin() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
        streams.start(SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public void end() {
        stop();
        streams.stop();
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String param(IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static Response xml(String body) {
        return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static Response result(boolean ok, String text) {
        return xml("<e2simplexmlresult><e2state>" + ok + "</e2state><e2statetext>" + esc(text) + "</e2statetext></e2simplexmlresult>");
    }

    private List<String[]> channelsOf(String ref) {
        for (Map.Entry<String, List<String[]>> bouquet : bouquets.entrySet()) {
            if (bouquetRef(bouquet.getKey()).equals(ref)) {
                return bouquet.getValue();
            }
        }
        return null;
    }

    private String channelName(String ref) {
        for (List<String[]> channels : bouquets.values()) {
            for (String[] channel : channels) {
                if (channel[0].equals(ref)) {
                    return channel[1];
                }
            }
        }
        return null;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        switch (uri) {
            case "/web/deviceinfo":
                // Every answer here is fixed text: model, tuners, network and disk never change,
                // and free space stays the same however many recordings or timers there are,
                // unlike a receiver, which reports its actual state.
                return xml("<e2deviceinfo><e2enigmaversion>2026-12-01</e2enigmaversion><e2imageversion>4.4</e2imageversion><e2webifversion>1.7.8</e2webifversion>"
                        + "<e2devicename>dm920</e2devicename><e2frontends><e2frontend><e2name>Tuner A</e2name><e2model>DVB-S2</e2model></e2frontend>"
                        + "<e2frontend><e2name>Tuner B</e2name><e2model>DVB-S2</e2model></e2frontend></e2frontends>"
                        + "<e2network><e2interface><e2name>eth0</e2name><e2mac>00:09:34:00:00:01</e2mac><e2ip>127.0.0.1</e2ip><e2gateway>127.0.0.1</e2gateway></e2interface></e2network>"
                        + "<e2hdds><e2hdd><e2model>ATA ST2000</e2model><e2capacity>2.000 TB</e2capacity><e2free>1.500 TB</e2free></e2hdd></e2hdds></e2deviceinfo>");
            case "/web/about":
                return xml("<e2abouts><e2about><e2webifversion>1.7.8</e2webifversion><e2model>dm920</e2model><e2servicename>" + esc(channelName(currentService))
                        + "</e2servicename><e2tunerinfo><e2nim><name>Tuner A</name><type>DVB-S2</type></e2nim><e2nim><name>Tuner B</name><type>DVB-S2</type></e2nim></e2tunerinfo>"
                        + "<e2hddinfo><model>ATA ST2000</model><capacity>2.000 TB</capacity><free>1.500 TB</free></e2hddinfo></e2about></e2abouts>");
            case "/web/powerstate":
                // Only newstate 0 (toggle), 4 (wake up) and 5 (standby) change anything here; a
                // receiver also acts on 1 (deep standby), 2 (reboot) and 3 (restart the GUI),
                // which this code answers with the state unchanged.
                String state = param(session, "newstate");
                if ("0".equals(state)) standby = !standby;
                else if ("4".equals(state)) standby = false;
                else if ("5".equals(state)) standby = true;
                return xml("<e2powerstate><e2instandby>" + standby + "</e2instandby></e2powerstate>");
            case "/web/getservices":
            case "/web/getservices_standard": {
                String ref = param(session, "sRef");
                StringBuilder body = new StringBuilder("<e2servicelist>");
                if (ref.isEmpty() || uri.endsWith("standard")) {
                    for (String name : bouquets.keySet()) {
                        body.append("<e2service><e2servicereference>").append(esc(bouquetRef(name))).append("</e2servicereference><e2servicename>").append(esc(name)).append("</e2servicename></e2service>");
                    }
                } else if (channelsOf(ref) != null) {
                    for (String[] channel : channelsOf(ref)) {
                        body.append("<e2service><e2servicereference>").append(esc(channel[0])).append("</e2servicereference><e2servicename>").append(esc(channel[1])).append("</e2servicename></e2service>");
                    }
                }
                return xml(body.append("</e2servicelist>").toString());
            }
            case "/web/getallservices": {
                StringBuilder body = new StringBuilder("<e2servicelistrecursive>");
                for (Map.Entry<String, List<String[]>> bouquet : bouquets.entrySet()) {
                    body.append("<e2bouquet><e2servicereference>").append(esc(bouquetRef(bouquet.getKey()))).append("</e2servicereference><e2servicename>").append(esc(bouquet.getKey())).append("</e2servicename><e2servicelist>");
                    for (String[] channel : bouquet.getValue()) {
                        body.append("<e2service><e2servicereference>").append(esc(channel[0])).append("</e2servicereference><e2servicename>").append(esc(channel[1])).append("</e2servicename></e2service>");
                    }
                    body.append("</e2servicelist></e2bouquet>");
                }
                return xml(body.append("</e2servicelistrecursive>").toString());
            }
            case "/web/epgservice": {
                // Every known channel gets the same made-up hourly schedule from programme,
                // rebuilt on each request, rather than the events broadcast on it; an unknown
                // reference gives an empty list.
                String ref = param(session, "sRef");
                String name = channelName(ref);
                StringBuilder body = new StringBuilder("<e2eventlist>");
                long now = System.currentTimeMillis() / 1000;
                for (String[] event : name == null ? new ArrayList<String[]>() : programme(name)) {
                    body.append("<e2event><e2eventid>").append(event[0]).append("</e2eventid><e2eventstart>").append(event[1])
                            .append("</e2eventstart><e2eventduration>3600</e2eventduration><e2eventcurrenttime>").append(now)
                            .append("</e2eventcurrenttime><e2eventtitle>").append(esc(event[2])).append("</e2eventtitle><e2eventdescription>").append(event[3])
                            .append("</e2eventdescription><e2eventdescriptionextended>").append(esc(event[4])).append("</e2eventdescriptionextended><e2eventservicereference>")
                            .append(esc(ref)).append("</e2eventservicereference><e2eventservicename>").append(esc(name)).append("</e2eventservicename></e2event>");
                }
                return xml(body.append("</e2eventlist>").toString());
            }
            case "/web/timerlist": {
                // Apart from reference, name, title, description, begin and end, every field is
                // fixed here (eit 0, justplay 0, afterevent 3, location /hdd/movie/, not disabled,
                // not repeated), whatever the timer was added with; a receiver reports each
                // timer's own settings and state.
                StringBuilder body = new StringBuilder("<e2timerlist>");
                for (String[] timer : timers) {
                    body.append("<e2timer><e2servicereference>").append(esc(timer[0])).append("</e2servicereference><e2servicename>").append(esc(timer[1]))
                            .append("</e2servicename><e2eit>0</e2eit><e2name>").append(esc(timer[4])).append("</e2name><e2description>").append(esc(timer[5]))
                            .append("</e2description><e2descriptionextended></e2descriptionextended><e2disabled>0</e2disabled><e2timebegin>").append(timer[2])
                            .append("</e2timebegin><e2timeend>").append(timer[3]).append("</e2timeend><e2duration>").append(Long.parseLong(timer[3]) - Long.parseLong(timer[2]))
                            .append("</e2duration><e2startprepare>").append(timer[2]).append("</e2startprepare><e2justplay>0</e2justplay><e2afterevent>3</e2afterevent>")
                            .append("<e2location>/hdd/movie/</e2location><e2tags></e2tags><e2logentries></e2logentries><e2filename></e2filename><e2backoff>0</e2backoff>")
                            .append("<e2nextactivation></e2nextactivation><e2firsttryprepare>True</e2firsttryprepare><e2state>0</e2state><e2repeated>0</e2repeated>")
                            .append("<e2dontsave>0</e2dontsave><e2cancled>False</e2cancled><e2toggledisabled>1</e2toggledisabled><e2toggledisabledimg>off</e2toggledisabledimg></e2timer>");
                }
                return xml(body.append("</e2timerlist>").toString());
            }
            case "/web/timeradd":
            case "/web/timerchange": {
                // Only sRef, begin, end, name and description are kept; other timer parameters a
                // receiver takes, such as justplay, dirname, tags, afterevent and repeated, are
                // ignored here.
                String ref = param(session, "sRef");
                if ("/web/timerchange".equals(uri)) {
                    timers.removeIf(t -> t[0].equals(param(session, "channelOld")) && t[2].equals(param(session, "beginOld")));
                }
                for (String[] timer : timers) {
                    long begin = Long.parseLong(param(session, "begin")), end = Long.parseLong(param(session, "end"));
                    if (timer[0].equals(ref) && Long.parseLong(timer[2]) < end && Long.parseLong(timer[3]) > begin) {
                        return result(false, "Conflicting Timer(s) detected! " + timer[4]);
                    }
                }
                timers.add(new String[]{ref, channelName(ref), param(session, "begin"), param(session, "end"), param(session, "name"), param(session, "description")});
                return result(true, "Timer '" + param(session, "name") + "' added");
            }
            case "/web/timerdelete":
                boolean removed = timers.removeIf(t -> t[0].equals(param(session, "sRef")) && t[2].equals(param(session, "begin")));
                return result(removed, removed ? "The timer has been deleted successfully" : "No matching timer found");
            case "/web/timercleanup":
                // Nothing is removed here, though a receiver's cleanup drops the timers that have
                // finished; the answer reports success all the same.
                return result(true, "List of Timers has been cleaned");
            case "/web/zap":
                if (channelName(param(session, "sRef")) == null) {
                    return result(false, "Unknown service");
                }
                currentService = param(session, "sRef");
                return result(true, standby ? "Active service is now '" + currentService + "' (receiver in standby)" : "Active service is now '" + currentService + "'");
            case "/web/movielist": {
                // Length and size are the same for every recording (10:00 and 1073741824 bytes)
                // and tags are always empty, unlike a receiver, which reports each file's own
                // values.
                StringBuilder body = new StringBuilder("<e2movielist>");
                for (String[] movie : movies) {
                    // The recordings of the folder asked for (dirname), or all.
                    if (!param(session, "dirname").isEmpty() && !movie[0].substring(0, movie[0].lastIndexOf('/') + 1).equals(param(session, "dirname"))) {
                        continue;
                    }
                    body.append("<e2movie><e2servicereference>").append(esc(movie[3])).append("</e2servicereference><e2title>").append(esc(movie[1]))
                            .append("</e2title><e2description>").append(esc(movie[1])).append("</e2description><e2descriptionextended></e2descriptionextended><e2servicename>")
                            .append(esc(movie[2])).append("</e2servicename><e2time>").append(movie[4]).append("</e2time><e2length>10:00</e2length><e2tags></e2tags><e2filename>")
                            .append(esc(movie[0])).append("</e2filename><e2filesize>1073741824</e2filesize></e2movie>");
                }
                return xml(body.append("</e2movielist>").toString());
            }
            case "/web/moviedelete":
                // Only the list entry is removed, since no file exists behind it; a receiver
                // deletes the recording's files from its disk.
                boolean deleted = movies.removeIf(m -> m[3].equals(param(session, "sRef")));
                return result(deleted, deleted ? "The movie has been deleted" : "Movie not found");
            case "/web/getlocations":
                return xml("<e2locations><e2location>/hdd/movie/</e2location></e2locations>");
            case "/web/gettags": {
                StringBuilder body = new StringBuilder("<e2tags>");
                for (String tag : tags) {
                    body.append("<e2tag>").append(esc(tag)).append("</e2tag>");
                }
                return xml(body.append("</e2tags>").toString());
            }
            case "/web/movietags":
                // The add and del values change one shared tag list; a receiver's movietags edits
                // the tags of the recording named by sRef, which this code ignores.
                if (!param(session, "add").isEmpty()) tags.add(param(session, "add"));
                tags.remove(param(session, "del"));
                return result(true, "Tags updated");
            case "/file": {
                // A recording's file (RECORDING), whole or the byte range asked for.
                String file = param(session, "file");
                String range = session.getHeaders().get("range");
                for (String[] movie : movies) {
                    if (movie[0].equals(file)) {
                        streams.requested.add(range == null ? file : file + " " + range);
                        if (range == null || !range.startsWith("bytes=")) {
                            return newFixedLengthResponse(Response.Status.OK, "video/mp2t", new ByteArrayInputStream(RECORDING), RECORDING.length);
                        }
                        String[] bytes = range.substring(6).split("-", 2);
                        int start = Integer.parseInt(bytes[0]);
                        int end = bytes[1].isEmpty() ? RECORDING.length - 1 : Math.min(Integer.parseInt(bytes[1]), RECORDING.length - 1);
                        Response part = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "video/mp2t", new ByteArrayInputStream(RECORDING, start, end - start + 1), end - start + 1);
                        part.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + RECORDING.length);
                        return part;
                    }
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "No such file");
            }
            case "/dvb/m3u/tvhd.m3u":
            case "/dvb/m3u/tvsd.m3u":
            case "/dvb/m3u/radio.m3u": {
                // The cable tuner's lists: every channel here is an HD TV channel, its reference after the '?'.
                StringBuilder body = new StringBuilder("#EXTM3U\n");
                for (List<String[]> channels : uri.endsWith("tvhd.m3u") ? bouquets.values() : new ArrayList<List<String[]>>()) {
                    for (String[] channel : channels) {
                        body.append("#EXTINF:0,").append(channel[1]).append("\nrtsp://127.0.0.1:554/?").append(channel[0]).append('\n');
                    }
                }
                return newFixedLengthResponse(Response.Status.OK, "audio/x-mpegurl", body.toString());
            }
            case "/autotimer":
                // Always an empty autotimer list, and nothing sent here is stored, unlike a
                // receiver's AutoTimer plugin, which returns its configured autotimers.
                return xml("<autotimer version=\"5\"></autotimer>");
            case "/hbbtv/list.json":
                // Two portals of the HbbTV server, their pages here: the first with a logo, the second without.
                return newFixedLengthResponse(Response.Status.OK, "application/json", "[{\"id\":1,\"title\":\"ARD Portal\",\"url\":\"http://127.0.0.1:" + getListeningPort() + "/hbbtv/page/1.html\",\"pos\":1,"
                        + "\"picon\":\"ard.png\",\"channels\":[\"Das Erste HD\"],\"enabled\":true,\"html\":true},{\"id\":2,\"title\":\"ZDF Portal\","
                        + "\"url\":\"http://127.0.0.1:" + getListeningPort() + "/hbbtv/page/2.html\",\"pos\":2,\"channels\":[\"ZDF HD\"],\"enabled\":true,\"html\":true}]");
            case "/hbbtv/logo/ard.png": {
                byte[] logo = picon(0x1565C0);
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(logo), logo.length);
            }
            default:
                if (uri.startsWith(GUIDE_PATH)) {
                    return guideArchive(uri.substring(GUIDE_PATH.length()));
                }
                if (uri.startsWith("/hbbtv/page/")) {
                    return newFixedLengthResponse(Response.Status.OK, "text/html", "<html><body><h1>HbbTV page " + esc(uri.substring(12)) + "</h1></body></html>");
                }
                List<String[]> all = new ArrayList<>();
                bouquets.values().forEach(all::addAll);
                for (int i = 0; i < all.size() - 1; i++) {
                    if (uri.equals(PICON_PATH + all.get(i)[1].toLowerCase().replaceAll("[^a-z0-9]", "") + ".png")) {
                        byte[] png = picon(COLOURS[i % COLOURS.length]);
                        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
                    }
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found: " + uri);
        }
    }

    /** An hourly programme, 30 events from three hours ago: {event id, begin (s), title, description, long description}. */
    private static List<String[]> programme(String channel) {
        List<String[]> events = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        long start = now - now % 3600 - 3 * 3600;
        for (int i = 0; i < 30; i++) {
            events.add(new String[]{String.valueOf(1000 + i), String.valueOf(start + i * 3600L), channel + " " + (i % 2 == 0 ? "News" : "Film") + " " + i,
                    i % 2 == 0 ? "Nachrichten" : "Spielfilm", "Programme " + i + " of " + channel});
        }
        return events;
    }

    /**
     * The guide server's daily archive (epg_yyyyMMdd.zip): one XML entry with the programme of every
     * channel, protected with the password the app uses for that day.
     */
    private Response guideArchive(String fileName) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (!fileName.equals("epg_" + day + ".zip")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "No guide for " + fileName);
        }
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<events>");
        for (List<String[]> channels : bouquets.values()) {
            for (String[] channel : channels) {
                for (String[] event : programme(channel[1])) {
                    body.append("<event><service>").append(esc(channel[1])).append("</service><title>").append(esc(event[2])).append("</title><description>")
                            .append(esc(event[4])).append("</description><start>").append(event[1]).append("</start><end>").append(Long.parseLong(event[1]) + 3600)
                            .append("</end></event>");
                }
            }
        }
        body.append("</events>");
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        ZipParameters entry = new ZipParameters();
        entry.setFileNameInZip("epg.xml");
        entry.setEncryptFiles(true);
        entry.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipOutputStream zip = new ZipOutputStream(archive, ("ZIP_PASSWORD_PREFIX" + day).toCharArray())) {
            zip.putNextEntry(entry);
            zip.write(body.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
        return newFixedLengthResponse(Response.Status.OK, "application/zip", new ByteArrayInputStream(archive.toByteArray()), archive.size());
    }

    /** The stream port: the zapped channel as a stream of empty MPEG-TS packets. */
    public final class StreamServer extends NanoHTTPD {
        /** The services and files asked for, in order. */
        public final List<String> requested = new java.util.concurrent.CopyOnWriteArrayList<>();

        StreamServer(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // The answer is 1000 null packets (PID 0x1FFF, which carry no data), and then the
            // response ends; a receiver instead sends the channel's audio and video as an endless
            // live stream.
            String ref = URLDecoder.decode(session.getUri().substring(1), StandardCharsets.UTF_8);
            if (channelName(ref) == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Unknown service");
            }
            requested.add(ref);
            byte[] packets = packets();
            return newFixedLengthResponse(Response.Status.OK, "video/mp2t", new ByteArrayInputStream(packets), packets.length);
        }
    }

    /** The picons' colours, one a channel. */
    private static final int[] COLOURS = {0xC62828, 0x2E7D32, 0x6A1B9A, 0xEF6C00, 0x00838F, 0x4E342E};

    /** A picon: one filled circle of the colour on a transparent 100 x 60 image, as PNG. */
    static byte[] picon(int rgb) {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < 60; y++) {
            pixels.write(0);
            for (int x = 0; x < 100; x++) {
                boolean inside = (x - 50) * (x - 50) + (y - 30) * (y - 30) <= 28 * 28;
                pixels.writeBytes(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) (inside ? 255 : 0)});
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream deflater = new java.util.zip.DeflaterOutputStream(compressed)) {
            deflater.write(pixels.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 100, 0, 0, 0, 60, 8, 6, 0, 0, 0});
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.writeBytes(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        png.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        png.writeBytes(data);
        long sum = crc.getValue();
        png.writeBytes(new byte[]{(byte) (sum >> 24), (byte) (sum >> 16), (byte) (sum >> 8), (byte) sum});
    }

    /**
     * A recording: ten minutes of MPEG-TS with its programme tables (PAT, PMT) and one AAC audio
     * stream of silent ADTS frames (48 kHz stereo), in a PES packet each half second whose first TS
     * packet carries the clock (PCR).
     */
    static final byte[] RECORDING = recording(600);

    private static byte[] recording(int seconds) {
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        byte[] silence = {0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};
        int frameLength = 7 + silence.length;
        byte[] pat = section(new byte[]{0x00, (byte) 0xB0, 13, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) 0xF0, 0x00});
        byte[] pmt = section(new byte[]{0x02, (byte) 0xB0, 18, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, (byte) 0xE1, 0x01, (byte) 0xF0, 0x00,
                0x0F, (byte) 0xE1, 0x01, (byte) 0xF0, 0x00});
        int[] counters = new int[3];
        long pts = 90000;
        for (long end = pts + 90000L * seconds; pts < end; pts += 24 * 1920) {
            packet(ts, 0, counters, null, pat);
            packet(ts, 0x1000, counters, null, pmt);
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            int length = 8 + 24 * frameLength;
            pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xC0, (byte) (length >> 8), (byte) length, (byte) 0x80, (byte) 0x80, 5,
                    (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1), (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)});
            for (int frame = 0; frame < 24; frame++) {
                pes.writeBytes(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x4C, (byte) (0x80 | (frameLength >> 11)), (byte) (frameLength >> 3), (byte) (((frameLength & 7) << 5) | 0x1F), (byte) 0xFC});
                pes.writeBytes(silence);
            }
            long pcr = pts - 9000;
            byte[] clock = {0x10, (byte) (pcr >> 25), (byte) (pcr >> 17), (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) (((pcr & 1) << 7) | 0x7E), 0};
            packet(ts, 0x101, counters, clock, pes.toByteArray());
        }
        return ts.toByteArray();
    }

    /** A table section with its CRC (MPEG-2: polynomial 0x04C11DB7, no reflection), after a zero pointer field. */
    private static byte[] section(byte[] table) {
        int crc = 0xFFFFFFFF;
        for (byte b : table) {
            crc ^= (b & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        section.write(0);
        section.writeBytes(table);
        section.writeBytes(new byte[]{(byte) (crc >> 24), (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc});
        return section.toByteArray();
    }

    /**
     * Writes a payload as TS packets of the PID; the first one starts the unit and carries the adaptation field
     * given (without its length byte). A table's last packet is filled with 0xFF, a PES packet's with adaptation
     * field stuffing.
     */
    private static void packet(ByteArrayOutputStream out, int pid, int[] counters, byte[] adaptation, byte[] payload) {
        int counter = pid == 0 ? 0 : pid == 0x1000 ? 1 : 2;
        for (int offset = 0; offset < payload.length; ) {
            byte[] field = offset == 0 ? adaptation : null;
            int fieldSize = field == null ? 0 : 1 + field.length;
            int take = Math.min(184 - fieldSize, payload.length - offset);
            if (pid == 0x101) {
                fieldSize = 184 - take;
            }
            out.writeBytes(new byte[]{0x47, (byte) ((offset == 0 ? 0x40 : 0) | (pid >> 8)), (byte) pid, (byte) ((fieldSize > 0 ? 0x30 : 0x10) | (counters[counter]++ & 0x0F))});
            if (fieldSize > 0) {
                out.write(fieldSize - 1);
                int written = 0;
                if (field != null) {
                    out.writeBytes(field);
                    written = field.length;
                } else if (fieldSize > 1) {
                    out.write(0);
                    written = 1;
                }
                for (int i = written; i < fieldSize - 1; i++) {
                    out.write(0xFF);
                }
            }
            out.write(payload, offset, take);
            for (int i = fieldSize + take; i < 184; i++) {
                out.write(0xFF);
            }
            offset += take;
        }
    }

    private static byte[] packets() {
        byte[] packets = new byte[188 * 1000];
        for (int i = 0; i < packets.length; i += 188) {
            packets[i] = 0x47;
            packets[i + 1] = 0x1F;
            packets[i + 2] = (byte) 0xFF;
            packets[i + 3] = 0x10;
        }
        return packets;
    }

    /** Runs the stand-in until killed: ports from the arguments, 8080 and 8001 by default. */
    public static void main(String[] args) throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8001).begin();
        System.out.println("Receiver stand-in on http://127.0.0.1:" + receiver.getListeningPort() + " (streams on " + receiver.streams.getListeningPort() + ")");
        Thread.currentThread().join();
    }
}

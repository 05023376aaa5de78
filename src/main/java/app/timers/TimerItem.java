/*
 * Holds one timer as public fields and converts it to and from EpgEvent2. The EpgEvent2
 * constructor copies fields and parses string values into ints with fallbacks, while toTimerEntry
 * writes them back as strings and marks the entry as a timer. Other helpers format dates, compare
 * two timers by title, days spec and start time, and classify a timer as finished, running,
 * enabled or unset from its times, beforeMinutes and status. Setters normalize descriptions, parse
 * boolean-like strings and pull an auto-timer name out of a log message.
 */
package app.timers;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import io.csv.CsvUtils;

import java.util.Date;

public final class TimerItem
{
    /**
     * Parsed from the entry's beforeMinutes string; isEnabled treats 0 as enabled, and a failed
     * parse also yields 0.
     */
    public int beforeMinutes;
    /** Timer type and repeat period picked in the timer editor. */
    public String typeValue, periodValue, periodFlag;
    public boolean isPaused = false;
    public boolean isSilent = false;
    public Date rangeStart = null;
    public String sourceId;
    /**
     * Auto-timer name extracted by setAutoTimerName from a log message, or null.
     */
    public String lastMessage = null;
    public Integer afterOffset;
    public Integer beforeOffset;

    public String channelName;
    public String dayNames;
    public String daysSpec;
    public String description;

    public String extendedDescription;

    public String location;
    public String serviceId;
    public Date startTime;
    public String title;
    public Date endTime;

    public String extraInfo;
    public long durationMs;

    public int flags;

    public int hourValue;

    public int lengthHours;

    public int priorityLevel;

    public int sortOrder;
    /**
     * Parsed by setStatus and written to resultCode by toTimerEntry; -100 marks an unset timer in
     * isUnset.
     */
    public int status;

    public String weekdays;
    public long margin;

    public String targetName;
    public String sourceTag;

    public int repeatMode;

    public String sourceName;
    public int repeatCount;
    public Date createdDate;
    public String beginText;
    public String endText;

    /**
     * Null in gives null out; otherwise the date is rendered with the database's SQL date format.
     */
    public static String formatDate(Date date) {
        return date == null ? null : DatabaseHelper.getSqlDateFormat().format(date);
    }

    /**
     * Returns timestamp floored to the minute for fuzzy comparison.
     */
    public static long toMinuteMillis(Date date)
    {
        if (date == null)
            return 0;
        // The date is copied so setSeconds does not change the caller's object; only the seconds
        // field is cleared, so 10:15:42.250 becomes 10:15:00.250 and the milliseconds stay.
        Date cal = new Date(date.getTime());
        cal.setSeconds(0);
        return cal.getTime();
    }

    public TimerItem()
    {

    }

    public TimerItem(EpgEvent2 timerEntry)
    {
        this.serviceId = timerEntry.serviceId;
        
        try
        {
            // A null or non-numeric string falls back to 0, which makes the timer count as
            // enabled.
            this.beforeMinutes = Integer.parseInt(timerEntry.beforeMinutes);
        } 
        catch (Exception e)
        {
            this.beforeMinutes = 0;
        }

        try
        {
        	startTime = timerEntry.startTime;
        	durationMs = timerEntry.durationMs;
        	endTime = timerEntry.endTime;
        	// A missing end time is set to the start time, so the range label and the finished and
        	// running checks have an end to use.
        	if (endTime == null)
        		endTime = startTime;
        	
        	margin =  timerEntry.margin;
        	
            try
            {
                this.priorityLevel = Integer.parseInt(timerEntry.getPriorityLevel());
            }
            catch (Exception e)
            {
                this.priorityLevel = 0;
            }

            try
            {
                this.hourValue = Integer.parseInt(timerEntry.getHourValue());
            }
            catch (Exception e)
            {
                this.hourValue = 0;
            }

            // Integer division drops partial hours: 150 minutes gives 2.
            this.lengthHours = timerEntry.durationMinutes / 60;
            this.title = timerEntry.getTitle();
            this.description = timerEntry.description;
            this.extendedDescription = timerEntry.descriptionExtended;
            this.dayNames = timerEntry.getDayNames();
            this.daysSpec = timerEntry.getDaysSpec();
            this.location = timerEntry.location;
            this.channelName = timerEntry.getChannelName();
            this.isPaused = timerEntry.isPaused();
            this.isSilent = timerEntry.isSilent;
            this.rangeStart = timerEntry.rangeStart;
            // Unlike the other int fields, a bad sortOrder throws to the outer catch, which skips
            // beforeOffset and afterOffset and leaves them null.
            this.sortOrder = Integer.parseInt(timerEntry.sortOrder);
            this.beforeOffset = timerEntry.beforeOffset;
            this.afterOffset = timerEntry.afterOffset;
        } 
        catch (Exception e)
        {
            // Fields read before the failure are kept
        }
    }

    /**
     * Checks if this timer matches the given timer by name, days spec, and start time.
     */
    public boolean matchesTimer(TimerItem otherTimer)
    {
        // The days specs must be equal, with null treated as "", since getDaysSpecOrEmpty never
        // returns null; the start check is skipped only when the other start is null, and when it
        // is set this.startTime must not be null.
        return otherTimer != null
        		&& otherTimer.title != null 
        		&& otherTimer.title.equals(this.title)
                && (otherTimer.getDaysSpecOrEmpty() == null 
                || otherTimer.getDaysSpecOrEmpty().equals(this.getDaysSpecOrEmpty()))
                && (otherTimer.startTime == null || otherTimer.startTime.getTime() == this.startTime.getTime());
    }

    public EpgEvent2 toTimerEntry()
    {
        EpgEvent2 timerEntry = new EpgEvent2();
        timerEntry.setTitle(this.title);
        timerEntry.setDescription(this.description);
        timerEntry.setDescriptionExtended(this.extendedDescription);
        timerEntry.setStartTime(this.startTime);
        timerEntry.setEndTime(this.endTime);
        timerEntry.setDayNames(this.dayNames);
        timerEntry.setDaysSpec(this.daysSpec);
        // Int fields go back as decimal strings, so a hourValue of 7 becomes "7".
        timerEntry.hourText = "" + this.hourValue;
        timerEntry.beforeMinutes = "" + this.beforeMinutes;
        timerEntry.serviceId = this.serviceId;
        timerEntry.priority = "" + this.priorityLevel;
        timerEntry.sortOrder = "" + this.sortOrder;
        timerEntry.setLocation(this.location);
        timerEntry.repeatMode = "" + this.repeatMode;
        timerEntry.channelName = this.channelName;
        timerEntry.isTimer = true;
        timerEntry.paused = this.isPaused;
        timerEntry.isSilent = this.isSilent;
        timerEntry.rangeStart = rangeStart;
        timerEntry.sourceId = sourceId;
        timerEntry.beforeOffset = beforeOffset;
        timerEntry.afterOffset = afterOffset;
        // The parsed status travels back as the entry's result code.
        timerEntry.resultCode = status;
        return timerEntry;
    }

    public String getDaysSpecOrEmpty()
    {
        return daysSpec == null ? "" : daysSpec;
    }

    public String getLabel()
    {
        // Example: title "News" with a start time gives "News (" plus the zoned date-only form of
        // that start and ")"; with no start time only the title is returned.
        if (startTime != null)
            return title + " (" + DatabaseHelper.getDateOnlyFormatZoned().format(startTime) + ")";
        return title;
    }

    public String getRangeLabel()
    {
        // endTime is formatted as well, so it must be set whenever startTime is; the EpgEvent2
        // constructor ensures that by copying the start time.
        if (startTime != null)
            return title + " (" + DatabaseHelper.getDateOnlyFormatZoned().format(startTime) + " - " + DatabaseHelper.getDateOnlyFormatZoned().format(endTime) + ")";
        return title;
    }

    public int hashKey()
    {
        // String concatenation turns null fields into "null", so title "News", durationMs 1800000
        // and no days spec hash the text "News1800000null".
        return (title + durationMs + daysSpec).hashCode();
    }

    public boolean isFinished()
    {
        // Uses the device clock, unlike isRunning; both start and end must lie in the past, and a
        // timer ending exactly now is neither finished nor running.
        Date now = new Date();
        return startTime != null && 
        		startTime.getTime() < now.getTime() && 
        		endTime != null && endTime.getTime() < now.getTime();
    }

    public boolean isRunning()
    {
        // Compared against the server time from AppController rather than the device clock.
        Date now = AppController.getServerTime();
        return startTime != null && 
        		startTime.getTime() < now.getTime() && 
        		endTime != null && endTime.getTime() > now.getTime();
    }

    /** A timer the receiver will run (e2disabled 0). */
    public boolean isEnabled()
    {
        // True exactly when beforeMinutes is 0, including when the source string failed to parse.
        return beforeMinutes == 0;
    }

    public boolean isUnset()
    {
        return this.status == -100;
    }

    public void setDescription(String description)
    {
        // After normalizing, every "N/A" substring is removed, including one inside a longer word.
        this.description = EpgEvent2.normalizeText(description);
        if (this.description != null)
        {
            this.description = this.description.replace("N/A", "");
        }
    }

    public void setExtendedDescription(String extendedDescription)
    {
        this.extendedDescription = EpgEvent2.normalizeText(extendedDescription);
        if (this.extendedDescription != null)
        {
            this.extendedDescription = this.extendedDescription.replace("N/A", "");
        }
    }

    public void setAutoTimerName(String autoTimerName)
    {
    	if (autoTimerName != null)
    	{
    		// Only the first CSV field of the message is searched for the auto-timer marker.
    		String messageInfo = CsvUtils.firstField(autoTimerName);
    		if (messageInfo != null && messageInfo.contains("[AutoTimer] Try to add new timer based on AutoTimer"))
    		{
    			// The marker is 51 characters long and the extra 1 skips the character after it,
    			// so "...based on AutoTimer Sports. Added" becomes "Sports. Added" and then
    			// "Sports" after cutting at the first dot.
    			int indexOf = messageInfo.indexOf("[AutoTimer] Try to add new timer based on AutoTimer") + 51 +1 ;
    			messageInfo = messageInfo.substring(indexOf ).trim();
    			// A dot at position 0, or no dot at all, keeps the whole remaining text.
    			this.lastMessage =  messageInfo.indexOf(".") > 0 ? messageInfo.substring(0, messageInfo.indexOf(".")) : messageInfo;
    		}
    		
    	}
    	else
    		this.lastMessage = null;
    }
    
    public void setStatus(String statusStr)
    {
        try
        {
            this.status = Integer.parseInt(statusStr);
        }
        catch (Exception e)
        {
            // Invalid status string, keep current value
        }
    }

    public void setPaused(String paused)
    {
        // Only "True", "true" and "1" count as paused; "TRUE", any other text and null give false.
        this.isPaused = "True".equals(paused) || "true".equals(paused) || "1".equals(paused);
    }

    public void setSilent(String silent)
    {
        this.isSilent = "True".equals(silent) || "true".equals(silent) || "1".equals(silent);
    }
}

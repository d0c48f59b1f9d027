package com.platform.LSFJobFlow.api;

import com.ibm.icu.util.TimeZone;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class represents an event created at a certain time occurred.
 * 
 * <p> A time event is composed of the calendar name, user name, hours,
 * minutes, and optionally duration, occurrences and time zone.
 * Below is an example of a time event specification.</p>
 * <blockquote>
 * <pre>
 * "Daily : 8 : 0%60 @ lsfadmin"
 * </pre>
 * </blockquote>
 * 
 */
public
class JFTimeEvent extends JFEvent {
	/** Used in parsing time event definition string. */
	public static final String EVENT_GENERATOR_TYPE = "CalendarTime_v1";

	private String m_calendarName = null;
	private String m_hours        = null;
	private String m_minutes	  = null;
	private String m_user	  	  = null;
	private String m_duration	  = null;
	private String m_occurrences  = null;
	private String m_timeZoneID   = null;

/**
 * Creates a time event of the given calendar name, user, hours, minutes
 * and duration. 
 * @param calendarName the specified calendar name
 * @param user the user of the event; the logged in user if <code>null</code>
 * @param hours hours of the event
 * @param minutes minutes of the event
 * @param duration duration of the event
 * 
 * @throws NullPointerException  if <code>calendarName</code>, <code>hours</code> or 
 * 									   <code>minutes</code> is <code>null</code>.
 */
	public
	JFTimeEvent(String calendarName, 
                String user, 
                String hours, 
                String minutes,                
                String duration) throws JFException {
		// There are no occurrences and no explicit zone, so the configured default zone may apply.
		this(calendarName, user, hours, minutes, duration, null, null);
	}
	
	public 
	JFTimeEvent(String calendarName,
				String user,
				String hours,
				String minutes,
				String duration,
				String occurrences) throws JFException {
		// Default to logged in user
		if(user == null){
			user = JFLoginManager.getUserName();
		}
		if(user == null){
			throw new JFException(JFResource.getString("USERNAME_NOT_FND") );
		}
		else {
			this.m_user = user;
		}
		initialize(calendarName, hours,
		            minutes, duration, occurrences, null);
	}        

									
	public 
	JFTimeEvent(String calendarName,
				String user,
		        String hours, 
                String minutes, 
                String duration,                
                String occurrences,
		        String timeZoneID) throws JFException {                           
        
	    // Default to logged in user
	    if(user == null){
			user = JFLoginManager.getUserName();
		}
		if(user == null){
			throw new JFException(JFResource.getString("USERNAME_NOT_FND") );
		}
		else {
			this.m_user = user;
		}
		
		initialize(calendarName, hours,
		            minutes, duration, occurrences, timeZoneID);
	}
     
   
    public
    String getCalendarName() {
    	return m_calendarName;
    }

	public
	void setCalendarName(String calendarName) {
		if (calendarName == null) {
			throw new NullPointerException(JFResource.getString("CAL_CALNAME_NULL"));
		}
		m_calendarName = calendarName;
	}

    public
    String getUser() {
		// This returns the deformatted user, while generateDefinition writes the stored form.
		return JFUser.deFormatString(m_user);		
    }

	public
	void setUser(String userName) throws JFException {
		if(userName==null){
			throw new JFException(JFResource.getString("USERNAME_NOT_FND") );
		}
		m_user = userName;
	}
	
    public
    String getHour() {
		return m_hours;
    }
    
    public
	void setHour(String hours) {
		if (hours == null) {
			throw new NullPointerException(JFResource.getString("CAL_ARG_NULL"));
		}
        m_hours = hours;
    }

    public
    String getMinute() {
    	return m_minutes;
    }
    
	public
	void setMinute(String minutes) {
		if (minutes == null) {
			throw new NullPointerException(JFResource.getString("CAL_ARG_NULL"));
		}
        m_minutes = minutes;
    }

    public
    String getDuration() {
		return m_duration;
    }

	public 
	void setDuration(String duration){
		m_duration = duration;
	}
 
   
	public 
	String getOccurrences(){
		return m_occurrences;
	}
    
	public 
	void setOccurrences(String occurrences) {
		m_occurrences = occurrences;
	}
	
	public 
	String getTimeZoneID(){
		return m_timeZoneID;
	}
	public 
	void setTimeZoneID(String timeZoneID) throws JFException {
		// This goes through the same validation, may throw, and also sets the TimeZoneType
		// attribute.
		setTimeZoneInfo(timeZoneID);
	}
	
	private
	void initialize(String calendarName, 
                    String hours, 
                    String minutes, 
                    String duration,                
                    String occurrences,
                    String timeZoneID) throws JFException {                             	    

		if (calendarName == null) {
			throw new NullPointerException(JFResource.getString("CAL_CALNAME_NULL"));
		}
        
		if ((hours == null) || (minutes == null)) {
			throw new NullPointerException(JFResource.getString("CAL_ARG_NULL"));
		}
        
        m_calendarName = calendarName;
        m_hours = hours;
        m_minutes = minutes;
        m_duration = duration;
        m_occurrences = occurrences;
        
        setTimeZoneInfo(timeZoneID);
	}

	public
	JFTimeEvent() {
	}

	/**
	 * Get the generator for time event.
	 * @return the generator type constant for time event.
	 */
	@Override
	public 
	String getEventGeneratorType() {
		return EVENT_GENERATOR_TYPE;
	}

	private
	void setTimeZoneInfo(String strTimeZoneId) throws JFException {
		// bRemoveTz is true when the server is not 7.1-compatible. It only suppresses the
		// configured default; an explicit zone is still applied.
		boolean bRemoveTz = !JFConfigManager.checkServerVersionCompatible(new JFVersion("7.1"));
		String strCheckTz = strTimeZoneId;
		if (!bRemoveTz && (strCheckTz == null || strCheckTz.equals(""))) {
			// Flags 0, 1 and 2 pick Client, Server and UTC. Any other value leaves no zone.
			int nTimeZone = JFConfigManager.getTimeZoneFlag(); // read config
			if (nTimeZone == JFConfigManager.CLIENT_TIME) { // client
				strCheckTz = "Client";
			}
			if (nTimeZone == JFConfigManager.SERVER_TIME) { // server
				strCheckTz = "Server";
			}
			if (nTimeZone == JFConfigManager.UTC_TIME) { // UTC
				strCheckTz = "UTC";
			}
		}

		// Null or empty leaves m_timeZoneID and the TimeZoneType attribute as they were.
		if (strCheckTz == null || strCheckTz.equals("")) {
			return; // Defaults to no time zone if server doesn't support it
		} 
		else if (strCheckTz.equalsIgnoreCase("Client")) {
			m_timeZoneID = TimeZone.getDefault().getID();
			// A default zone whose ID is "Custom" is stored by its display name.
			if (m_timeZoneID.equals("Custom"))
				m_timeZoneID = TimeZone.getDefault().getDisplayName();
			setAttribute("TimeZoneType", "0");
		} 
		else if (strCheckTz.equalsIgnoreCase("Server")) {
			m_timeZoneID = "Server";
			setAttribute("TimeZoneType", "1");
		} 
		else if (strCheckTz.equalsIgnoreCase("UTC")) {
			m_timeZoneID = "UTC";
			setAttribute("TimeZoneType", "2");
		} 
		else {
			// This is time zone name which is specified by user
			if (isValidTimeZoneID(strCheckTz)) {
				m_timeZoneID = strCheckTz;
				setAttribute("TimeZoneType", "3");
			} 
			else {
				throw new JFException(JFResource.getString("INVALID_TIME_ZONE"));
			}
		}
	}
	
	private 
	boolean isValidTimeZoneID(String timeZoneID) {
		if (timeZoneID == null || timeZoneID.equals(""))
			return false; // No default timezone
				
		// An ID is valid only when the lookup returns the same ID or "Custom". An ID that the
		// lookup maps to another ID is rejected.
		String curID = TimeZone.getTimeZone(timeZoneID).getID();
		if (!curID.equals(timeZoneID) && !curID.equals("Custom")) 
			return false;

		return true;
	}
	
	/**
	 * Initialize time event with definition.
	 * If the definition of a time event is null, NullPointerException is thrown. 	
	 * @param definition definition of time event to be generated
	 */
	@Override
	public 
	void initFromDefinition(String definition) throws JFException {
		// The stored format is calendar:hours:minutes[%duration][#occurrences][+timeZone]@user, in
		// the same order generateDefinition writes it. For example, "Daily:8:0%60#3+UTC@lsfadmin"
		// gives calendar Daily, hours 8, minutes 0, duration 60, occurrences 3, zone UTC and user
		// lsfadmin. Tokens are not trimmed, and hours and minutes are not range-checked here.
		String defn = definition;

		if (defn == null) {
			throw new NullPointerException(JFResource.getString("DEFN_NULL"));
		}
		
		m_user = null;
		m_hours = null;
        m_calendarName = null;
		m_minutes = null;
		m_duration = null;
		m_occurrences = null;

		// A sample defn: I_Daily:0:10 * * * * @ lsfadmin
		StringTokenizer st = new StringTokenizer(defn, "@");
		// StringTokenizer skips empty tokens, so a definition with nothing before or after '@' is
		// rejected. Pieces after a second '@' are ignored.
		if(st.countTokens() < 2) {
			throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
		}
		String firstFields = st.nextToken();
		m_user = st.nextToken(); // user 
		// The zone is split off before '#' because it comes last. A '+' at index 0 is not taken as
		// a zone.
		int posTz = firstFields.indexOf("+");  

		if ( posTz > 0) {
			setTimeZoneInfo(firstFields.substring(posTz + 1));
			firstFields = firstFields.substring(0, posTz);
		} 
		else {
			setTimeZoneInfo(null);
		}
		int pos = firstFields.indexOf("#");
		if(pos > 0) {
			m_occurrences = firstFields.substring(pos + 1);
			firstFields = firstFields.substring(0, pos);
		}

		st = new StringTokenizer(firstFields, ":");
		try {
			m_calendarName = st.nextToken();
			m_hours        = st.nextToken();
			// Switching delimiters to ":%" ends minutes at '%', so the next token is the duration.
			m_minutes      = st.nextToken(":%"); 
			if (st.hasMoreTokens ()) {
				m_duration = st.nextToken();
			}
		} catch (NoSuchElementException ex) {
			throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
		}
    }
    
    public void initFromCLIDefinition(String definition) throws JFException {
    	    	
    	String defn = definition;

    	if (defn == null) {
              throw new NullPointerException(JFResource.getString("DEFN_NULL"));
        }

        m_user         = null;
        m_hours        = null;
        m_calendarName = null;
        m_minutes      = null;
        m_duration     = null;
        m_occurrences  = null;
        String calendarUser = null; 
        String timeExpression = null;
        int posTz;

        // The CLI format is [calendar[@user]:]hours:minutes[%duration][#occurrences][+timeZone].
        // Fewer than three ':' pieces means there is no calendar part, so "8:30" runs on calendar
        // Daily as user Sys.
        StringTokenizer st = new StringTokenizer(defn, ":");
        if (st.countTokens() < 3) {
            calendarUser = "Daily@Sys";
            timeExpression = defn;
        } else {
            calendarUser = st.nextToken();
            // An empty delimiter set returns the rest of the string, starting at the ':' after the
            // calendar, and the ':' tokenizer below skips it. For example,
            // "Weekday@lsfadmin:8:30%60#2" gives ":8:30%60#2".
            timeExpression = st.nextToken("");
        }
        
        try {
            st = new StringTokenizer(calendarUser, "@");
            m_calendarName = st.nextToken();
            if(st.hasMoreTokens() ) {
                m_user = st.nextToken();
            } else {
                m_user = JFLoginManager.getUserName();
            }
        
            posTz = timeExpression.indexOf("+");
            if (posTz > 0) {
                setTimeZoneInfo(timeExpression.substring(posTz + 1));
                timeExpression = timeExpression.substring(0, posTz);
            } else {
                setTimeZoneInfo(null);
            }
            
            int pos = timeExpression.indexOf("#");
            if (pos > 0) {
                m_occurrences = timeExpression.substring(pos + 1);
                timeExpression = timeExpression.substring(0, pos);
                try{
                	// Occurrences and duration must be base-10 integers of at least 1. The
                	// JFException thrown inside is caught by the same handler and rethrown with
                	// the same message.
                	int tmpInt = Integer.parseInt(m_occurrences, 10);
                	if (tmpInt < 1) {
                		throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
                	}	
                }catch (Exception ex){
                	throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
                }
            }
        
            st = new StringTokenizer(timeExpression, ":");
            m_hours = st.nextToken();
            if (!isValidExpression(m_hours, 0, 23)) {
                throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
            }
            m_minutes = st.nextToken(":%");
            if (!isValidExpression(m_minutes, 0, 59)) {
                throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
            }
            if (st.hasMoreTokens ()) {
                m_duration = st.nextToken();
                try{
                    int tmpDur = Integer.parseInt(m_duration, 10);
                    if (tmpDur < 1) {
                        throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
                    }   
                }catch (Exception ex){
                    throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
                }
            }
            // Anything after the duration makes the definition invalid.
            if (st.hasMoreTokens ()) {
                throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
            }
            
        } catch (NoSuchElementException ex) {
            throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
        }
    }
	
	/**
	 * Generate a definition string for time event.
	 */
	@Override
	public
	String generateDefinition() {
		// This is the inverse of initFromDefinition. An empty duration, occurrence count or zone
		// is left out.
		StringBuffer ret = new StringBuffer(10);
        ret.append(m_calendarName + ":" + m_hours + ":" + m_minutes);
		if (m_duration != null && !m_duration.equals("")) {
            ret.append("%" + m_duration);
		}
		if (m_occurrences != null && !m_occurrences.equals("")) {
            ret.append("#" + m_occurrences);
		}
		if (m_timeZoneID != null && !m_timeZoneID.equals("")) {
			ret.append("+" + m_timeZoneID);
		}
		ret.append("@" + m_user);
		
		return ret.toString();
	}

	/**
	 * Generate a string for time event.
	 */
	@Override
	public
	String toString() {
		String clientTZOffset = getAttribute("ClientTZoffset"); // if server doesn't support Timezone, it will be null
		String serverTZOffset = getAttribute("ServerTZoffset");
		String strTimeZoneType = getAttribute("TimeZone");
		
		if (strTimeZoneType == null || strTimeZoneType.length() <= 0)
			strTimeZoneType = "";
		// ServerTZoffset is needed in order to show the timezone. If it's not from the server, it will be null.
		// if server does not support timezone, shown nothing. Only the timezoneid specified by user will be shown.
		if (!strTimeZoneType.equals("")) {
			 if (serverTZOffset == null || serverTZOffset.length() <= 0 )
				 strTimeZoneType = "";
		}
		
		// A time zone other than the server's shows its ID.
		if (m_timeZoneID != null && m_timeZoneID.length() > 0) {
			// A "Server" zone shows the server's TimeZone attribute instead. For example, a UTC
			// event reads "Daily@lsfadmin, 8: 0  UTC".
			if (!m_timeZoneID.equalsIgnoreCase("Server")) 
				strTimeZoneType = m_timeZoneID;
		}
		
		// In no time zone case shows empty.
		if (strTimeZoneType.equals(""))
			return m_calendarName + "@" + JFUser.deFormatString(m_user) + ", " + m_hours + ": " + m_minutes;
		else
			return m_calendarName + "@" + JFUser.deFormatString(m_user) + ", " + m_hours + ": " + m_minutes + "  " + strTimeZoneType;
	}

	static 
	boolean isValidExpression(String expr, int min, int max) {

		//	"*" can only appear alone.
		//	"," "-" should not appear as first or last char.
		//	"+" is not allowed.
		//  the end of a range must be greater than its begin.

		if (expr == null || expr.length() == 0)
			return false;

		// The method accepts "*" alone, or a comma list of numbers and ranges a-b within [min,
		// max] with b > a. For minutes, "0-5,30" passes, while "5-5", "1,,2" and "60" fail.
		expr = expr.trim();
		
		if(expr.equals("*"))
			return true;
		
		StringTokenizer st = new StringTokenizer(expr, ",");
		String token = null;
		int 	tokenNum = 0;
		int 	len;
		int 	pos;
		int 	begin;
		int 	end;

        // StringTokenizer drops empty items, so comparing its count with commas+1 rejects leading,
        // trailing or doubled commas.
        for (int i=0; i<expr.length(); i++) {
            if (expr.charAt(i) == ',') {
                tokenNum++;
            }
        }
        tokenNum++;
        
		if (tokenNum != st.countTokens()) {
		    return false;
		}

		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token == null || token.length() == 0) {
				return false;
			}
			token = token.trim();

			// Integer.parseInt accepts a leading '+', so it is refused here.
			if (token.indexOf('+') != -1) {
				return false;
			}

			pos = token.indexOf('-');
			len = token.length();
			// A leading '-' is refused here. A trailing '-' leaves an empty end that then fails to
			// parse.
			if ( pos == 0 || pos == len) {
				return false;
			}

			String strBegin = null;
			String strEnd   = null;
			if (pos != -1) {
				// Only the first '-' splits the token, so "1-2-3" fails when "2-3" does not parse.
				strBegin = token.substring(0, pos);
				strEnd   = token.substring(pos + 1, len);
			}else {
				strBegin = token;
			}
 
			try {
				begin = Integer.parseInt(strBegin, 10);
				if (begin < min || begin > max) {
					return false;
				}

				if (strEnd != null) {
					end = Integer.parseInt(strEnd, 10);
					if (end <= begin || end > max) {
						return false;
					}
				}

			} catch (Exception e) {
				return false;
			}
		}

		return true;
	}
/**
 * Compares this event to the specified event.
 * @param  otherEvent a specified event for comparison.
 * @return        		  <code>true</code> if this is equivalent to the specified event; 
 *                        <code>false</code> otherwise.
 */
	@Override
	public
	boolean equals(JFEvent otherEvent) {
		// The generator type is compared first. Null and "" count as equal for TimeDuration, time
		// zone and Description. A null argument throws.
		if (!this.getEventGeneratorType().equals(otherEvent.getEventGeneratorType())) {
            JFDebug.println("Gen: <" + this.getEventGeneratorType() + "> Other Gen: <" + otherEvent.getEventGeneratorType() + ">");
			return false;
		}

		if (!this.generateDefinition().equals(otherEvent.generateDefinition())) {
            JFDebug.println("Def: <" + generateDefinition() + "> Other Def: <" + otherEvent.generateDefinition() + ">");
			return false;
		}

		String duration = this.getAttribute("TimeDuration");
		String otherDuration = otherEvent.getAttribute("TimeDuration");

		if (duration == null) {
			if ((otherDuration != null) && (!otherDuration.equals("")))
				return false;

		} else if (duration.equals("")) {
			if ((otherDuration != null) && (!otherDuration.equals("")))
				return false;
		} else if (!duration.equals(otherDuration))
				return false;
				
		String timeZoneID = m_timeZoneID;
		String otherTimeZoneID = ((JFTimeEvent)otherEvent).getTimeZoneID();

		if (timeZoneID == null) {
			if ((otherTimeZoneID != null) && (!otherTimeZoneID.equals("")))
				return false;

		} else if (timeZoneID.equals("")) {
			if ((otherTimeZoneID != null) && (!otherTimeZoneID.equals("")))
				return false;
		} else if (!timeZoneID.equals(otherTimeZoneID))
				return false;
				
		String description = this.getAttribute("Description");
		String otherDescription = otherEvent.getAttribute("Description");

        JFDebug.println("desc1: <" + description + "> desc2: <" + otherDescription + ">");
		if (description == null) {
			return ((otherDescription == null) || (otherDescription.equals("")));

		} else if (description.equals("")) {
			return ((otherDescription == null) || (otherDescription.equals("")));
		} else
			return description.equals(otherDescription);
	}
}

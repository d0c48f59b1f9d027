package com.platform.LSFJobFlow.api;

import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
  This class represents a specific event that occurs during job execution which has the potential to cause a Transition<P>
  to change its state and thus trigger the creation of a subsequent execution of a job.<P>
  The following list of events are available in LSF :
  Start - the event is generated when the job transitions from the PEND state to the RUN state.<P>
  End - the event is generated when the job transitions from the RUN state to any of the DONE, EXIT, ZOMBI, PDONE, or PERROR states.<P>
  Done - the event is generated when the job transitions from the RUN state to the DONE state<P>
  Exit (comparison) - the event is generated when the job transitions from the RUN state to the EXIT state and when the job exit code satisfies the user-defined <I>comparison</I>.<P>
  Fail - the event is generated when the job transitions from the RUN state to the FAIL state<P>
  New - the event is generated when a job is created in the loader table.<P> 
  Each job event is fully specified by two parameters, only one of which is mandatory for all types of event.<BR>
    1. <B>Job Name</B>: the event generator job - this parameter is required for all type of events.<BR>
    2. <B>Comparison expression</B>:if the event Type is <B>EXIT</B>, the comparison expression must be provided.
    It is made of two different parts:
        -comparison operator (<,<=,==,>=,>,!=)
        -comparison value (from 0 to 255)
   

*/
public class JFJobEvent extends JFEvent {

 /**
   Generate an event on behalf of an LSF batch job.
 */
  public static final String EVENT_GENERATOR_TYPE_LSF = "lsf";
    
 /**
   Generate an event when a user's action occurs.
 */
  public static final String EVENT_GENERATOR_TYPE_MANUAL = "manual";

 /**
   Event generator type for local jobs.
 */
  public static final String EVENT_GENERATOR_TYPE_LOCAL = "local";
  
 /**
   Event generator type for jobs of another batch system.
 */
  public static final String EVENT_GENERATOR_TYPE_OTHER_BATCH = "otherbatch";
  
 /**
  Constant that defines the type of job event: a job completes successfully.
 */
  public static final int JOB_DONE=0;

/**
  Constant that defines the type of job event: a job terminates with any exit code.
*/
  public static final int JOB_END=1;

/**
  Constant that defines the type of job event: a job starts.
 */
  public static final int JOB_START=2;

/**
  Constant that defines the type of job event: a job terminates with exit code satisfying the specified comparison.
 */
  public static final int JOB_EXIT=3;

/**
  Constant that defines the type of job event: creation of a job in the loader table.
 */
  public static final int JOB_SUBMITTED=4;

/**
  Constant that defines the type of job event: a job fails.
 */
  public static final int JOB_FAIL=5;

  /**
  Constant that defines the operator for a < expression of a Job Exit event.
  */
  public static final String OP_LT="<";

  /**
  Constant that defines the operator for a <= expression of a Job Exit event.
  */
  public static final String OP_LTE="<=";

  /**
  Constant that defines the operator for the == expression of a Job Exit event.
  */
  public static final String OP_EQ="==";

  /**
  Constant that defines the operator for a > expression of a Job Exit event.
  */
  public static final String OP_GT=">";

  /**
  Constant that defines the operator for a >= expression of a Job Exit event.
  */
  public static final String OP_GTE=">=";

  /**
  Constant that defines the operator for the != expression of a Job Exit event.
  */
  public static final String OP_NE="!=";

  private int m_eventType;
  private String m_eventParent;
  private String m_generatorType;
  String m_jobName;
  JFJob m_jobRef;
  
  String m_comparisonOp;    // operator if this is an Exit event
  /**
   * Holds one value, or several only for == and !=; null until an Exit comparison is set.
   */
  int[] m_comparisonValue;  // value if this is an Exit event
 
  /**
    Constructor with two parameters.  For Exit events, an alternate constructor must be used.
    @param Job name
    @param Event type -- one of the event types.
    @exception IllegalArgumentException  thrown if an invalid event type is provided or an Exit event type.
  */
  
  public JFJobEvent(String jobName, int type) {
    super();
    // -1 marks an event with no valid type until the switch below sets one.
    m_eventType = -1;
    m_eventParent = "";
    m_generatorType = EVENT_GENERATOR_TYPE_LSF;
    m_jobName = "";
    m_jobRef = null;
    m_comparisonOp = null;
    m_comparisonValue = null;      

    switch (type) {
      case JOB_DONE: case JOB_END: case JOB_START: case JOB_SUBMITTED:
      case JOB_FAIL:
        m_jobName = jobName;
        m_eventType = type;
        
        // Events built from a bare name are proxies: getJobName returns the stored name, and
        // definitions carry no parent prefix.
        setProxy(true);
        break;
      case JOB_EXIT:
        throw new IllegalArgumentException(JFResource.getString("JOBEVENT_INIT_TYPE"));
      default:
        throw new IllegalArgumentException(JFResource.getString("JOBEVENT_INVALID_TYPE"));
    }
  }

   /**
     Use this constructor for Exit event types.
     @param Job name
     @param Op - comparison operator
     @param Value - comparison value.
     @exception IllegalStateException if the comparison operator is invalid with the specified value
     @exception IllegalArgumentException  thrown if an invalid operator or value is provided.
     @exception NullPointerException thrown if the job name or the operator is <B>null</B>
  */

  public JFJobEvent(String jobName, String op, int value) {
    this(jobName, op, new int[] { value });
  }

  /**
    Use this constructor for Exit event types.
    @param Job name
    @param Op - comparison operator
    @param Value - comparison values.  Only the == and != operators allow more than one value.
    @exception IllegalStateException if the comparison operator is invalid with the specified value
    @exception IllegalArgumentException  thrown if an invalid operator or value is provided.
    @exception NullPointerException thrown if the job name, the operator or the value is <B>null</B>
  */

  public JFJobEvent(String jobName, String op, int[] value) {
    super();
    // Checked before any field is set, so a null argument leaves no partial state.
    if (jobName == null || op == null || value == null) 
       throw new NullPointerException(JFResource.getString("EVENT_NULL"));
    
    m_eventType = -1;
    m_eventParent = "";
    m_generatorType = EVENT_GENERATOR_TYPE_LSF;
    m_jobName = "";
    m_jobRef = null;
    m_comparisonOp = null;
    m_comparisonValue = null;      
    m_jobName = jobName;
    // m_eventType must be JOB_EXIT before validation, because validateComparisonOp and
    // validateComparisonValue check the field, not the argument; otherwise they throw
    // IllegalStateException.
    m_eventType = JOB_EXIT;
    validateComparison(JOB_EXIT, op, value);
    m_comparisonOp = op;
    m_comparisonValue = value;
    setProxy(true);
  }

  /**
    Use this constructor for all normal events.  If an exit event is specified, an IllegalArgumentException will be thrown
    @param Job - job object
    @param Event type -- one of the event types.
    @exception IllegalArgumentException  thrown if an invalid event type is provided or an Exit event type.
    @exception NullPointerException thrown if the Job object is <B>null</B> 
  */

  public JFJobEvent(JFJob argJob, int type) {
    super();
    m_eventType = -1;
    m_eventParent = "";
    m_generatorType = EVENT_GENERATOR_TYPE_LSF;
    m_jobName = "";
    m_jobRef = null;
    m_comparisonOp = null;
    m_comparisonValue = null;      

    if (argJob == null) 
       throw new NullPointerException(JFResource.getString("EVENT_NULL"));
    switch (type) {
      case JOB_DONE: case JOB_END: case JOB_START: case JOB_SUBMITTED:
      case JOB_FAIL:
        m_eventType = type;
        m_jobRef = argJob;
        // Execution types "oracle", "zos" and "script" are all reported as the LSF generator type;
        // any other execution type is kept as is.
        m_generatorType = m_jobRef.getExecutionType();
        if ("oracle".equals(m_generatorType) ||
            "zos".equals(m_generatorType) ||
            "script".equals(m_generatorType))
          m_generatorType = EVENT_GENERATOR_TYPE_LSF;
        
        // Events tied to a JFJob are not proxies, so their name comes from the job and definitions
        // get the parent prefix.
        setProxy(false);
        break;
      case JOB_EXIT:
        throw new IllegalArgumentException(JFResource.getString("JOBEVENT_INIT_TYPE"));
      default:
        throw new IllegalArgumentException(JFResource.getString("JOBEVENT_INVALID_TYPE"));
    }
  }

  /**
    Use this constructor for Exit events.
    @param Job - job object
    @param Op - comparison operator
    @param Value - comparison value.
    @exception IllegalStateException if the comparison operator is invalid with the specified value
    @exception IllegalArgumentException  thrown if an invalid operator or value is provided.
    @exception NullPointerException thrown if the Job object or the operator is <B>null</B> 
  */

  public JFJobEvent(JFJob argJob, String op, int value) {
    this(argJob, op, new int[] { value });
  }

  /**
    Use this constructor for Exit events.
    @param Job - job object
    @param Op - comparison operator
    @param Value - comparison values.  Only the == and != operators allow more than one value.
    @exception IllegalStateException if the comparison operator is invalid with the specified value
    @exception IllegalArgumentException  thrown if an invalid operator or value is provided.
    @exception NullPointerException thrown if the Job object, the operator or the value is <B>null</B> 
  */

  public JFJobEvent(JFJob argJob, String op, int[] value) {
    super();
    m_eventType = -1;
    m_eventParent = "";
    m_generatorType = EVENT_GENERATOR_TYPE_LSF;
    m_jobName = "";
    m_jobRef = null;
    m_comparisonOp = null;
    m_comparisonValue = null;      
    if (argJob == null || op == null || value == null) 
       throw new NullPointerException(JFResource.getString("EVENT_NULL"));

    // Set before validateComparison for the same reason as in the name-based constructor: the
    // helper validators read m_eventType.
    m_eventType = JOB_EXIT;
    validateComparison(JOB_EXIT, op, value);
    m_jobRef = argJob;
    m_generatorType = m_jobRef.getExecutionType();
    if ("oracle".equals(m_generatorType) ||
        "zos".equals(m_generatorType) ||
        "script".equals(m_generatorType))
          m_generatorType = EVENT_GENERATOR_TYPE_LSF;
    m_comparisonOp = op;
    m_comparisonValue = value;
    setProxy(false);
  }

  public boolean isProxy() {
    // A missing attribute or any value other than "Yes" counts as not a proxy.
    String v = getAttribute("IsProxy");

    if (v != null && v.equals("Yes"))
       return true;
    else
       return false;
  }
  private void setProxy(boolean value) {
     if (value)
        setAttribute("IsProxy", "Yes");
     else
        setAttribute("IsProxy", "No");
  }
  /**
    Get the type of the event.
    @return Event type -- one of the event types.
  */

  public int getEventType() {
    return m_eventType;
  }

  /**
    Set the type of the event at a later time.
    @param Event type -- one of the event types.
    @exception IllegalArgumentException  thrown if an invalid event type is provided.
  */

  public void setEventType(int type) {
    // Switching to JOB_EXIT here leaves the comparison operator and values unchanged, so they may
    // still be null.
    switch (type) {
      case JOB_DONE: case JOB_END: case JOB_START: case JOB_EXIT:
      case JOB_SUBMITTED: case JOB_FAIL:
        m_eventType = type;
        break;
      default:
        throw new IllegalArgumentException(JFResource.getString("JOBEVENT_INVALID_TYPE"));
    }
  }

  /**
    Get the job associated with an event.  This is the job that will generate
    this event.  If no job object is associated with this event, a new job object is built
    from the last part of the job name and the event generator type.
    @return Job definition of the job associated with this event.
  */

  public JFJob getEventJob() {
    // Without a job reference, a new JFJob is built on every call, so changes made to it are not
    // kept. Only the text after the last ':' is used, e.g. "f1:sub:job1" gives "job1".
    if (m_jobRef == null) {
       String jName = getJobName();
       String noDotsJName = jName;
       
       if (jName.indexOf(":") != -1) {

         noDotsJName = jName.substring(jName.lastIndexOf(":") + 1,
                                 jName.length());
       } 
       return new JFJob(noDotsJName, getEventGeneratorType());
    } else 
      return m_jobRef;
  }

  /**
    Set or change the job which will generate (or cause the transition to watch for)
    this event. 
    @param JFJob - job which will generate this event.
    @exception NullPointerException thrown if the job object is <B>null</B>.
  */

  public void setEventJob(JFJob value) {
    if (value == null)
      throw new NullPointerException(JFResource.getString("EVENT_NULL"));
    m_jobRef = value;
  }

  /**
    Get the comparison operator for an Exit event
    @return Operator as a string -- one of the OP_xx values
    @exception IllegalStateException if the event type is not an Exit event type
  */

  public String getComparisonOp() {
    if(m_eventType != JOB_EXIT) {
        throw new IllegalStateException(JFResource.getString("JOBEVENT_EXIT_REQD"));
    }
    return m_comparisonOp;
  }

  /**
    Update the comparison operator for this event.
    @param op - comparison operator
    @exception IllegalStateException if the comparison operator is invalid with the comparison value
    @exception IllegalArgumentException  thrown if an invalid Operater is specified
    @exception NullPointerException thrown if the operator value is <B>null</B>
  */

  public void setComparisonOp(String op) {
    // Throws IllegalStateException unless this is already an Exit event. The cross-check with
    // existing values applies only once values are set: "<" with values {1,2} is rejected.
    validateComparisonOp(op);
    if (m_comparisonValue != null) {
      try {
         validateComparison(m_eventType, op, m_comparisonValue);
      } catch (IllegalStateException ise) {
         throw new IllegalStateException(JFResource.getString("JOBEVENT_INVALID_COMPARISON"));
      }
    }
    m_comparisonOp = op;
  }

  /**
    Get the comparison value for an Exit event
    @return Value as an integer
    @exception IllegalStateException if the event type is not an Exit event type
  */

  public int getComparisonValue() {
    // Non-Exit events fail here with the invalid-comparison message rather than the Exit-required
    // one. A null operator or null values raise NullPointerException, which is not converted.
    try {
       validateComparison(m_eventType, m_comparisonOp, m_comparisonValue);
    } catch (IllegalStateException ise) {
      throw new IllegalStateException(JFResource.getString("JOBEVENT_INVALID_COMPARISON"));
    }
    // Only the first value is returned; use getComparisonValues for == and != lists.
    return getComparisonValues()[0];
  }

  /**
    Get the comparison value(s) for an Exit event
    @return Value(s) as an integer array
    @exception IllegalStateException if the event type is not an Exit event type
  */

  public int[] getComparisonValues() {
    if(m_eventType != JOB_EXIT) {
        throw new IllegalStateException(JFResource.getString("JOBEVENT_EXIT_REQD"));
    }
    return m_comparisonValue;
  }

  /**
    Update the comparison value for this event.
    @param int - comparison value, 0-255
    @exception IllegalStateException if the comparison operator is invalid with the comparison value
    @exception IllegalArgumentException  thrown if an invalid comparison value is specified
  */

  public void setComparisonValue(int value) {
     setComparisonValues(new int[] {value});
  }

  /**
    Update the comparison values for this event.
    @param int[] - an array containing comparison value
    @exception IllegalStateException if the comparison operator is invalid with the comparison value
    @exception IllegalArgumentException  thrown if an invalid comparison value is specified
    @exception NullPointerException thrown if the value is <B>null</B>
  */

  public void setComparisonValues(int[] value) {
    // Values are checked for range on their own first; the pairing with the operator is checked
    // only if an operator is already set.
    validateComparisonValue(value);
    if (m_comparisonOp != null) {
      try {
         validateComparison(m_eventType, m_comparisonOp, value);
      } catch (IllegalStateException ise) {
         throw new IllegalStateException(JFResource.getString("JOBEVENT_INVALID_COMPARISON"));
      }
    }
    // The caller's array is stored as is, so later changes to that array change this event.
    m_comparisonValue = value;
  }

  /**
    Create a default JFJobEvent object with an invalid event type.
   */
  
  public JFJobEvent() {
    super();
    m_eventType = -1;
    m_eventParent = "";
    m_generatorType = EVENT_GENERATOR_TYPE_LSF;
    m_jobName = "";
    m_jobRef = null;
    m_comparisonOp = null;
    m_comparisonValue = null;
    // A default event is not a proxy until a definition or constructor says otherwise.
    setProxy(false);
  }
 
  /**
	Returns the event generator type.
    @return String  the event generator type
  */
  public String getEventGeneratorType() {
    return m_generatorType;
  }

  /**
      Set the event generator type for this job event.  If a JFJob object is associated with this
      event, the event generator type is taken from the job execution type instead.
      The execution types "oracle", "zos" and "script" are mapped to the LSF generator type.
      @param type - the event generator type
   */

   public void setEventGeneratorType(String type) {

     // While a job is referenced, the argument is ignored and the job's execution type is used
     // instead.
     if (m_jobRef != null) 
       m_generatorType = m_jobRef.getExecutionType();
      else
        m_generatorType = type;   

     if ("oracle".equals(m_generatorType) ||
        "zos".equals(m_generatorType) ||
        "script".equals(m_generatorType))
        m_generatorType = EVENT_GENERATOR_TYPE_LSF;
   }

   /**
    Defines the event from its expression in the job file format: "Type(JobName)", where Type is one of
    Done, End, Start, New or Fail.
    Expressions for exit events are in the following format: "Exit(JobName,CompOp,CompValue[,CompValue]...)".
    @param String   the definition for this event.  The type is not case sensitive.
    @exception JFException thrown if there is a problem translating the string.
  */
  
  public void initFromDefinition(String evt) throws JFException {
    if (evt == null)
      throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));
      
    try {
      int parenLoc = evt.indexOf('(');  // find parens
      int lastParenLoc = evt.lastIndexOf(')');

      String type = evt.substring(0,parenLoc);          // get type of event
      if (type.equalsIgnoreCase("Done"))
        m_eventType = JOB_DONE;
      else if (type.equalsIgnoreCase("End"))
        m_eventType = JOB_END;
      else if (type.equalsIgnoreCase("Start"))
        m_eventType = JOB_START;
      else if (type.equalsIgnoreCase("Exit"))
        m_eventType = JOB_EXIT;
      else if (type.equalsIgnoreCase("New"))
        m_eventType = JOB_SUBMITTED;
      else if (type.equalsIgnoreCase("Fail"))
        m_eventType = JOB_FAIL;
      else
        throw new JFException(JFResource.getString("JOBEVENT_DEFN_TYPE", new Object[] { type }));
      
      // get the rest of the string
      String restOfEvent = evt.substring(parenLoc + 1, lastParenLoc);
      
      // then deal with the rest if there is more than just the type
      switch (m_eventType) {
        case JOB_DONE: case JOB_END: case JOB_START: case JOB_SUBMITTED:
        case JOB_FAIL:
           // Non-Exit job names are taken verbatim, without trimming, unlike the Exit path.
           m_jobName = restOfEvent;
           break;
        case JOB_EXIT:
           // Tokens are, in order, job name, operator and value text; any further tokens are more
           // values. Fewer than three tokens raise NoSuchElementException, reported as an
           // incomplete definition.
           StringTokenizer tokens = new StringTokenizer(restOfEvent, ",");
           m_jobName = tokens.nextToken().trim();
           String opValue = tokens.nextToken().trim(); // get and validate op
           validateComparisonOp(opValue);
           
           // try to get a value, the values separated by blanks or commas
           String valueText = tokens.nextToken();
           while (tokens.hasMoreTokens())
             valueText += " " + tokens.nextToken();
           int value[] = JFCommon.stringToIntegerArray(valueText.trim());
           validateComparison(m_eventType, opValue, value);
           m_comparisonOp = opValue;
           m_comparisonValue = value;
           break;
        default:
          throw new JFException(JFResource.getString("JOBEVENT_DEFN_TYPE", new Object[] { type }));
      }          
    } catch (NumberFormatException e) {
       // NumberFormatException is a subclass of IllegalArgumentException, so it must be caught
       // first to get its own message.
       throw new JFException(JFResource.getString("JOBEVENT_DEFN_NAN"));
    } catch (NoSuchElementException e) {
       throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
    } catch (IndexOutOfBoundsException e) {
       throw new JFException(JFResource.getString("JOBEVENT_UNBALANCED_PAR"));
    } catch (IllegalArgumentException e) {
       throw new JFException(e.getMessage());
    } catch (IllegalStateException e) {
       throw new JFException(e.getMessage());
    }
  }

  
  /**
   Defines the event from its expression in the CLI format: "Type(JobName)", where Type is one of
    Done, End, Start, Submitted or Fail.
    Expressions for exit events are in the following format: "Exit(JobName) CompOp CompValue[,CompValue]...".
    @param String    the definition for this event.  The type is not case sensitive.
    @exception JFException thrown if there is a problem translating the string.
  */
  
  public void initFromCLIDefinition(String evt) throws JFException {
    if (evt == null)
      throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));
      
    int parenLoc = evt.indexOf('(');  // find parens
    // Takes the first ')', so the job name ends there. Any text after it must be the Exit
    // comparison, e.g. "Exit(job1) >= 2" gives name "job1" and rest ">= 2".
    int lastParenLoc = evt.indexOf(')');

    // Also rejects ')' before '('. "Done()" passes here and is rejected below for its empty name.
    if (parenLoc == -1 || lastParenLoc == -1 || (lastParenLoc - parenLoc) < 1) // ')' must follow '('
       throw new JFException(JFResource.getString("JOBEVENT_UNBALANCED_PAR"));
    String type = evt.substring(0,parenLoc).trim();   // get event type
    if (type.equalsIgnoreCase("Done"))
      m_eventType = JOB_DONE;
    else if (type.equalsIgnoreCase("End"))
      m_eventType = JOB_END;
    else if (type.equalsIgnoreCase("Start"))
      m_eventType = JOB_START;
    else if (type.equalsIgnoreCase("Exit"))
      m_eventType = JOB_EXIT;
    else if (type.equalsIgnoreCase("Submitted"))
      m_eventType = JOB_SUBMITTED;
    else if (type.equalsIgnoreCase("Fail"))
      m_eventType = JOB_FAIL;
    else 
      throw new JFException(JFResource.getString("JOBEVENT_INVALID_TYPE"));
      
    m_jobName = evt.substring(parenLoc + 1, lastParenLoc).trim();   // get job name (must not be empty)
    if (m_jobName.length() == 0)
      throw new JFException(JFResource.getString("JOBEVENT_DEFN_NO_NAME"));
      
    String restOfEvent = evt.substring(lastParenLoc + 1).trim(); // and any remaining string
    switch (m_eventType) {
      case JOB_DONE: case JOB_END: case JOB_START: case JOB_SUBMITTED:
      case JOB_FAIL:
         // Non-Exit events may not carry a comparison after the closing parenthesis.
         if (restOfEvent.length() > 0) // for non exit types, no restOfEvent allowed
            throw new JFException(JFResource.getString("JOBEVENT_EXIT_REQD"));
         break;
      case JOB_EXIT:
         // For ">= 2" this returns 2, the space, so the operator is ">=" and the value text is
         // "2". An empty rest, or one made only of operator characters, gives -1.
         int operEndLoc = findFirstNotOf(restOfEvent,"!<>=");  // read the operator and locate the end
         if (operEndLoc == -1)
            throw new JFException(JFResource.getString("JOBEVENT_DEFN_NO_VALUE"));
         try {
         String opValue = restOfEvent.substring(0, operEndLoc).trim();
         validateComparisonOp(opValue);
         // try to get a value
         int value[] = JFCommon.stringToIntegerArray(restOfEvent.substring(operEndLoc).replace(',', ' ').trim());
         validateComparison(m_eventType, opValue, value);
         m_comparisonOp = opValue;
         m_comparisonValue = value;
         } catch (NumberFormatException e) {
            // Caught ahead of its superclass IllegalArgumentException, as in initFromDefinition.
            throw new JFException(JFResource.getString("JOBEVENT_DEFN_NAN"));
         } catch (IllegalArgumentException e) {
            throw new JFException(e.getMessage());
         } catch (IllegalStateException e) {
            throw new JFException(e.getMessage());
         }
         break;
      default:
        throw new JFException(JFResource.getString("JOBEVENT_INVALID_TYPE"));
    }
    // Reached only on success. A failed parse can leave m_eventType and m_jobName already changed.
    setProxy(true);
  }
  
  private int findFirstNotOf(String in, String testValue) {
    if (in == null || testValue == null)
       return -1;

    int len = in.length();
    for (int i = 0; i < len; i++) {
      if (testValue.indexOf(in.charAt(i)) == -1) 
         return i;
    }
    return -1;
  }
  
  /**
    Returns a string that defines this event, in the format read by initFromDefinition.
    If this job event is not a proxy, the parent name is prefixed to the job name.
    @return String   the string defining the event.
  */
  
  public String generateDefinition() {
    StringBuffer def = new StringBuffer(10);
    
    def.append(this.eventType());
    def.append("(");

    def.append(this.getFullWorkItemName());
    if (m_eventType == JOB_EXIT) 
      def.append("," + m_comparisonOp + "," + JFCommon.integerArrayToString(m_comparisonValue));
    def.append(")");
    // The parent prefix is cleared after every call, so setParentName must be called again before
    // each generateDefinition that needs the prefix.
    m_eventParent = "";
    return def.toString();
  }

     /**
      * Non-proxy events get the prefix stored by setParentName, which already ends in ':'. With
      * parent "flow1" and job "a", this gives "flow1:a"; proxy events give just "a".
      */
     String getFullWorkItemName() {
      
       String fullName = "";
       if (!isProxy()) 
          fullName += m_eventParent;
       fullName += getJobName();
       return fullName;
     }

  private String eventType() {
    String typeStr;
        
    switch (m_eventType) {
      case JOB_DONE:
        typeStr = "Done";
        break;
      case JOB_END:
        typeStr = "End";
        break;
      case JOB_START:
        typeStr = "Start";
        break;
      case JOB_SUBMITTED:
        // Written as "New", the keyword initFromDefinition reads; the CLI format uses "Submitted"
        // instead.
        typeStr = "New";
        break;
      case JOB_FAIL:
        typeStr = "Fail";
        break;
      case JOB_EXIT:
         typeStr = "Exit";
         break;
      default:
        typeStr = "";
    }
    return typeStr;
  }
  
  private String eventTypeDesc() {
    String typeStr;
        
    switch (m_eventType) {
      case JOB_DONE:
        typeStr = "Completes successfully";
        break;
      case JOB_END:
        typeStr = "Ends with any exit code";
        break;
      case JOB_START:
        typeStr = "Starts";
        break;
      case JOB_SUBMITTED:
        typeStr = "New";
        break;
      case JOB_EXIT:
        // The trailing space joins this text to the operator description.
        typeStr = "Ends with exit code ";
        break;
      case JOB_FAIL:
         typeStr = "Fail";
         break;
      default:
        typeStr = "";
    }
    return typeStr;
  }
  
  /**
   * Requires a non-null m_comparisonOp; an unknown operator gives an empty description.
   */
  private String opDesc() {
    if (m_comparisonOp.equals(OP_LT))
      return "less than ";
    else if (m_comparisonOp.equals(OP_LTE))
      return "less than or equal to ";
    else if (m_comparisonOp.equals(OP_EQ))
      return "equal to ";
    else if (m_comparisonOp.equals(OP_GT))
      return "greater than ";
    else if (m_comparisonOp.equals(OP_GTE))
      return "greater than or equal to ";
    else if (m_comparisonOp.equals(OP_NE))
      return "not equal to ";
    else
      return "";
  }
  
  /**
    Get the name of the job that will generate this event.
    @return String   the job name.
  */
  
  public String getJobName() {
    // Proxy events always report the stored name, even if a job was attached later with
    // setEventJob.
    if (isProxy()) 
      return m_jobName;
    else if (m_jobRef != null) 
        return m_jobRef.getName();
    else
      return m_jobName;
  }
  
  /**
    Update the name of the job that will generate this event.
    @param String    the new job name.
  */
  
  public void setJobName(String jName) {
    // For non-proxy events the referenced JFJob itself is renamed too, and the stored name is kept
    // in step.
    if (isProxy()) 
       m_jobName = jName;
    else {  
    if (m_jobRef != null) {
       m_jobRef.setName(jName);
    }
       m_jobName = jName;
    }
  }

   
  void setParentName (String pName) {
        // An empty parent name keeps whatever prefix was stored before; a null name throws
        // NullPointerException.
        if (!pName.equals("")) {
          m_eventParent = pName + ":";
        }
      }
      
  /**
   * Returns a debug string for this object.
   */
  public String toString() {
    return this.getJobName() + " " + this.getExpression();
  }
  
  public String getExpression() {
      String value = "";
      
      switch (m_eventType) {
        case JOB_DONE:
           value = "Succeeds";
           break;
        case JOB_END:
           value = "Ends";
           break;
        case JOB_START:
           value = "Starts";
           break;
        case JOB_SUBMITTED:
           value = "Submitted";
           break;
        case JOB_FAIL:
           value = "Fails";
           break;
        case JOB_EXIT:
           // Unlike getEventTypeDescription, this tolerates a null operator or null values and
           // prints what is set, e.g. "Exit code == 1 2".
           value = "Exit code " + ((m_comparisonOp == null) ? "" : m_comparisonOp);
           if (m_comparisonValue != null) {
            for (int i = 0; i < m_comparisonValue.length; i++) {
              value  += " " + m_comparisonValue[i];
            }
           }
           break;
        default:
           break;
      }
      return value;
  }

  public String getEventTypeDescription() {
       String mainValue = eventTypeDesc();  // event type description
       String op = "";
       String value = "";
       
       switch (m_eventType) {
         case JOB_EXIT:
            op += opDesc();
            value += JFCommon.integerArrayToString(m_comparisonValue);
          break;
         default:
            break;
       }
       // Arguments {0} type text, {1} operator text and {2} values. For non-Exit events, {1} and
       // {2} are empty strings.
       Object[] eventDefn = {mainValue, op, value};
       String formatStr = JFResource.getString("EVENT_TYPE_DESCRIPTION");

       MessageFormat mFmt = new MessageFormat(formatStr);
       return mFmt.format(eventDefn);
  }


 public void setEventObject(Object event) {
      // A non-JFJob argument throws ClassCastException, and null clears the reference. The proxy
      // flag and generator type are not updated.
      m_jobRef = (JFJob) event;
 }

 // helper validation method -- validates full event
 private void validateComparison(int eventType, String op, int[] value) {
    if (eventType != JOB_EXIT) 
       throw new IllegalStateException(JFResource.getString("JOBEVENT_EXIT_REQD"));
    if (op == null || value == null)
       throw new NullPointerException(JFResource.getString("EVENT_NULL"));
    validateComparisonOp(op);
    // == and != may take a list, so their value errors use the plural message.
    boolean eqTest = (op.equals(OP_EQ) || op.equals(OP_NE));
    try {
      validateComparisonValue(value);
    } catch (Exception e) {  // create exception with correct message
      if (eqTest)
         throw new IllegalArgumentException(JFResource.getString("JOBEVENT_VALID_VALUES"));
      else 
         throw new IllegalArgumentException(JFResource.getString("JOBEVENT_VALID_VALUE"));
    }
    // only == and != accept more than one value
    if (value.length > 1 && !eqTest)
       throw new IllegalStateException(JFResource.getString("JOBEVENT_VALID_VALUE"));
 }

 // helper validation method -- validates just the operator
 private void validateComparisonOp(String op) {
    // Checks the m_eventType field rather than a passed type, so callers must set the field to
    // JOB_EXIT before calling.
    if(m_eventType != JOB_EXIT) 
       throw new IllegalStateException(JFResource.getString("JOBEVENT_EXIT_REQD"));
    if (op == null)
       throw new NullPointerException(JFResource.getString("EVENT_NULL"));
    if (!(op.equals(OP_LT) || op.equals(OP_LTE) || op.equals(OP_EQ)
         || op.equals(OP_GT) || op.equals(OP_GTE) || op.equals(OP_NE))) 
       throw new IllegalArgumentException(JFResource.getString("JOBEVENT_DEFN_INVALID_OP"));
 }

 // helper validation method -- validates just the comparison values
 private void validateComparisonValue(int[] value) {
    if(m_eventType != JOB_EXIT) 
       throw new IllegalStateException(JFResource.getString("JOBEVENT_EXIT_REQD"));
    if (value == null)
       throw new NullPointerException(JFResource.getString("EVENT_NULL"));
    // An empty array counts as a missing value.
    if (value.length == 0)
       throw new IllegalArgumentException(JFResource.getString("JOBEVENT_DEFN_NO_VALUE"));
    // Exit codes must lie in 0..255 inclusive, so -1 and 256 are rejected.
    for (int i = 0; i < value.length; i++) 
      if (value[i] > 255 || value[i] < 0) 
         throw new IllegalArgumentException(JFResource.getString("JOBEVENT_VALID_VALUES"));
 }

}

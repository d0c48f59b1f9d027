package com.platform.LSFJobFlow.api;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * <p>The <i>JFFileEvent</i> class represents a file-related event
 * dependency. A file-related dependency can be defined
 * to require that a specific file ARRIVEs, EXISTs, NOT EXISTs, or has the
 * AGE/SIZE property equal, not equal, greater than, less than,
 * greater than or equal to, or less than or equal to the specified
 * value. The age is in minutes, unit for size is bytes.</p>
 */
public class JFFileEvent extends JFEvent {

    /**
     * Type of event generator - used internally to identify the
     * run time agent that must be notified to poll this event.
     */
    public final static String EVENT_GENERATOR_TYPE = "FileAgent_v1.0";

    /**
     * Event Attribute Constant - comparison: negation
     */
    public final static String OP_NEGATION ="!";

    /**
     * Event Attribute Constant - comparison: not equals
     */
    public final static String OP_NE = "!=";

    /**
     * Event Attribute Constant - comparison: equals
     */
    public final static String OP_EQ = "==";

    /**
     * Event Attribute Constant - comparison: greater than
     */
    public final static String OP_GT = ">";

    /**
     * Event Attribute Constant - comparison: greater than or equal to
     */
    public final static String OP_GTE = ">=";

    /**
     * Event Attribute Constant - comparison: less than
     */
    public final static String OP_LT = "<";

    /**
     * Event Attribute Constant - comparison: less than or equal to
     */
    public final static String OP_LTE = "<=";

    /**
     * Event Agent Constant - file modification event
     */
    public final static String FILE_AGE = "age";

    /**
     * Event Agent Constant - file arrival event
     */
    public final static String FILE_ARRIVAL = "arrival";

    /**
     * Event Agent Constant - file existence event
     */
    public final static String FILE_EXIST = "exist";

    /**
     * Event Agent Constant - file size event
     */
    public final static String FILE_SIZE = "size";

    /**
     * No comparison value defined (such as arrival and existence events)
     */
    public final static long VAL_NONE = -1;

    private String m_fileName = null;
    private String m_fn = null;
    private String m_opr = null;
    private long m_value = VAL_NONE;

    public JFFileEvent() { }

    /**
     * Constructs an file event instance with the specified file
     * name, property name and comparison expression.
     *
     * @param fileName file/directory name for the specified file event.
     *
     * @param fn type of file event
     *
     * @param opr comparison operator
     *
     * @param value comparison value
     *
     */
    public JFFileEvent(String fileName,
                              String fn,
                              String opr,
                              int value)
        throws JFException {
        this(fileName, fn, opr, (long)value);
    }
    /**
     * Checks that the type, operator and value fit together; fn must not be null. Age and size
     * need one of the six comparison operators and a value of zero or more. Arrival needs no
     * operator and a value of exactly VAL_NONE. Exist takes either no operator or OP_NEGATION, and
     * also needs VAL_NONE.
     */
    public JFFileEvent(String fileName,
                              String fn,
                              String opr,
                              long value)
        throws JFException {
        m_fileName = fileName;
        m_fn = fn;
        m_opr = opr;
        m_value = value;

        //check for non-ASCII chars in the file name
        if (JFCommon.containNonASCIIChar(m_fileName)) {
            Object[] args = { JFResource.getString("File_Event_file_name") };
            String nativeMsg = JFResource.getString("Localized_input_not_supported");
            MessageFormat msg = new MessageFormat(nativeMsg);
            throw new JFException(msg.format(args));
        }

        // Null and empty names are both rejected.
        if (m_fileName == null || m_fileName.equals("")) {
            throw new JFException(JFResource.getString("FILEEVENT_DEFN_NAME"));
        }

        // Validate the comparison values
        if (m_fn.equals(FILE_AGE) || m_fn.equals(FILE_SIZE)) {
            if (m_opr == null) {
                throw new JFException(JFResource.getString("FILEEVENT_DEFN_OP"));
            }
            if (m_opr.equals(OP_NE) ||
                    m_opr.equals(OP_EQ) ||
                    m_opr.equals(OP_GT) ||
                    m_opr.equals(OP_GTE) ||
                    m_opr.equals(OP_LT) ||
                    m_opr.equals(OP_LTE)) {
                // Zero is allowed. Any negative value is rejected, VAL_NONE included, because it
                // means no comparison value was given.
                if (m_value < 0) {
                    throw new JFException(JFResource.getString("FILEEVENT_DEFN_VALUE"));
                }
            }
            else {
                throw new JFException(JFResource.getString("FILEEVENT_DEFN_OP"));
            }
        }
        else if (m_fn.equals(FILE_ARRIVAL)) {
            if (m_opr != null) {
                throw new JFException(JFResource.getString("FILEEVENT_DEFN_OP"));
            }
            // Any value other than -1 is rejected for arrival, zero included.
            if (m_value != VAL_NONE) {
                throw new JFException(JFResource.getString("FILEEVENT_DEFN_VALUE"));
            }
        }
        else if (m_fn.equals(FILE_EXIST)) {
            if (m_opr != null && !m_opr.equals(OP_NEGATION)) {
                throw new JFException(JFResource.getString("FILEEVENT_DEFN_OP"));
            }
            if (m_value != VAL_NONE) {
                throw new JFException(JFResource.getString("FILEEVENT_DEFN_VALUE"));
            }
        }
        else {
            throw new JFException(JFResource.getString("FILEEVENT_DEFN_TYPE"));
        }
    }

    /**
     * Retrieves the name of the file watched by this <i>JFFileEvent</i>
     * instance.
     *
     * @return a <b>file name</b> String
     */
    public String getFileName() {
        return m_fileName;
    }

    /**
     * Retrieves the type of this <i>JFFileEvent</i> instance.
     *
     * @return a <b>agent name</b> String
     */
    public String getEventType() {
        return m_fn;
    }

    /**
     * Retrieves the comparison operator for this <i>JFFileEvent</i> instance.
     *
     * @return a <b>operator</b> String
     */
    public String getOperator() {
        return m_opr;
    }

    /**
     * Retrieves the comparison long value for this <i>JFFileEvent</i>
     * instance.
     *
     * @return a <b>long value</b> long
     */
    public long getLongValue() {
        return m_value;
    }

    /**
     * Retrieves the comparison integer value for this
     * <i>JFFileEvent</i> instance; see <code>getLongValue</code>.
     *
     * @return a <b>value</b> integer
     */
    public int getValue() {
        // This is a narrowing cast, so values above Integer.MAX_VALUE wrap: 3000000000 becomes
        // -1294967296. getLongValue keeps the full value.
        return (int)m_value;
    }

    /**
     * Called internal to ensure file event name compatability
     *
     */
    protected void validateName() throws JFException {
        String fileName = getFileName();
        // The definition string delimits the name with parentheses, so a name containing them
        // could not be parsed back. getFileName must not return null here.
        if (fileName.indexOf("(") != -1 || fileName.indexOf(")") != -1) {
            throw new JFException(JFResource.getString("EVENT_FILENAME_ERR"));
        }
    }

    /**
     * Retrieves the type of agent that will be used to check the status
     * of this file event - used internally to identify the type of agent
     * that should be notified to check the status of this file event.
     *
     * @returns String - the type of agent to check the status of this
     *          event
     */
    @Override
    public String getEventGeneratorType() {
        return EVENT_GENERATOR_TYPE;
    }

    /**
     * Called internally to create a file event instance from the
     * event definition string retrieved from LSF Job Flow Server.
     *
     * @throws JFException
     *          - the file event defintion is invalid
     * @param definition definition string retrieved from the server
     */
    @Override
    public void initFromDefinition(String definition)
        throws JFException {

        try {
            // Get the entry between ()
            String fileName = definition.substring(definition.indexOf("(")+1,
                                                   definition.lastIndexOf(")"));
            // The name is taken between the first "(" and the last ")". A parenthesis inside it
            // would change the token count below, so it is rejected.
            if (fileName.indexOf("(") != -1 || fileName.indexOf(")") != -1) {
                throw new JFException(JFResource.getString("EVENT_FILENAME_ERR"));
            }

            // Splitting on both parentheses gives the keyword, the file name and any trailing
            // text. "age (/tmp/data.in) >= 10" gives three tokens and "arrival (/tmp/data.in)"
            // gives two. Any text after the closing parenthesis counts as a third token, even if
            // it is only blanks.
            StringTokenizer st = new StringTokenizer(definition, "()");
            int numTokens = st.countTokens();

            switch (numTokens) {
                case (2) :
                    // defines arrival or <!> exist on filename
                    // ex : arrival (/tmp/data.in)
                    // ex : exist (/dept/eng/jobs/show.flow)
                    // ex : !exist (/dept/eng/jobs/show.finish)
                    String operatorText = st.nextToken();
                    operatorText = operatorText.trim();
                    // Negation is tested first because "!exist" starts with neither keyword. Only
                    // "exist" may follow "!", with or without blanks between.
                    if (operatorText.startsWith(OP_NEGATION)) {
                        m_opr = OP_NEGATION;
                        m_fn = operatorText.substring(OP_NEGATION.length())
                                .trim();
                        if (!m_fn.equals(FILE_EXIST)) {
                            throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
                        }
                    }
                    else if (operatorText.startsWith(FILE_EXIST)) {
                        m_fn = FILE_EXIST;
                        m_opr = null;
                    }
                    else if (operatorText.startsWith(FILE_ARRIVAL)) {
                            m_fn = FILE_ARRIVAL;
                            m_opr = null;
                    }
                    else {
                        throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
                    }
                    fileName = st.nextToken();
                    m_fileName = fileName.trim();
                    m_value = VAL_NONE;
                    break;
                case (3) :
                    // defines <comparison> (<filename>) <op> value
                    // Currently only support <comparison> = age and size
                    // value is integer
                    // ex : age (/tmp/data.in) >= 10
                    // ex : size (/dept/eng/jobs/pi.java) < 1000
                    m_fn = st.nextToken();      // age or size
                    m_fn = m_fn.trim();
                    if (!m_fn.equals(FILE_AGE) && !m_fn.equals(FILE_SIZE)) {
                    throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
                    }
                    fileName = st.nextToken();
                    m_fileName = fileName.trim();

                       // Get rest part of definition
                    operatorText = st.nextToken();
                    operatorText = operatorText.trim();
                    // ">" and "<" are prefixes of ">=" and "<=", so these single-character
                    // branches exclude the two-character forms. At most one of the three checks
                    // matches a given text.
                    if (operatorText.startsWith(OP_GT) &&
                            !operatorText.startsWith(OP_GTE)) {
                        m_opr = operatorText.substring(0, OP_GT.length());
                        m_value =
                                Long.parseLong(operatorText.substring(
                                                       OP_GT.length())
                                                       .trim());
                    }
                    if (operatorText.startsWith(OP_LT) &&
                            !operatorText.startsWith(OP_LTE)) {
                        m_opr = operatorText.substring(0, OP_LT.length());
                        m_value =
                                Long.parseLong(operatorText.substring(
                                                       OP_LT.length())
                                                       .trim());
                    }
                    if (operatorText.startsWith(OP_NE) ||
                            operatorText.startsWith(OP_EQ) ||
                            operatorText.startsWith(OP_GTE) ||
                            operatorText.startsWith(OP_LTE)) {
                        // All four of these operators are two characters long, so the length of
                        // OP_NE splits each one from its value. "<= 1000" gives operator "<=" and
                        // value 1000.
                        m_opr = operatorText.substring(0, OP_NE.length());
                        m_value =
                                Long.parseLong(operatorText.substring(
                                                       OP_NE.length())
                                                       .trim());
                    }
                    // A negative value is rejected here, as in the constructor. So is an operator
                    // left null when no prefix matched.
                    if (m_opr == null || m_value < 0) {
                        throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
                    }
                    break;
                default :
                    throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
            }

        }
        catch (NoSuchElementException ex) {
            // Missing tokens and unparsable numbers both produce the same incomplete-definition
            // error.
            throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
        }
        catch (NumberFormatException ex) {
            throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
        }
        catch (IndexOutOfBoundsException ex) {
            throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
        }

        //check for non-ASCII chars in the file name
        if (JFCommon.containNonASCIIChar(m_fileName)) {
            Object[] args = { JFResource.getString("File_Event_file_name") };
            String nativeMsg = JFResource.getString("Localized_input_not_supported");
            MessageFormat msg = new MessageFormat(nativeMsg);
            throw new JFException(msg.format(args));
        }
    }

    /**
     * Called internally to create a file event instance from the
     * event definition string retrieved from the command line.
     *
     * @throws JFException
     *          - the file event definition is invalid
     * @param definition definition string retrieved from the command line
     */
    public void initFromCLIDefinition(String definition)
        throws JFException {

        // Command-line and server file event definitions share one syntax.
        this.initFromDefinition(definition);
    }

    /**
     * Constructs a file event definition string for a file condition event.
     *
     * @returns String - the generated file event definition
     */
    @Override
    public String generateDefinition() {
        StringBuffer retVal = new StringBuffer(12);

        // The output takes one of three forms: "arrival (/tmp/data.in)", "! exist (/tmp/x)" and
        // "age (/tmp/data.in) >= 10". initFromDefinition accepts each of them and trims the blank
        // after "!".
        if (m_opr == null) {
            retVal.append(m_fn + " (" + m_fileName + ")");
        }
        else if (m_opr.equals("!")) {
            retVal.append(m_opr + " " + m_fn + " (" + m_fileName + ")");
        }
        else {
            retVal.append(m_fn + " (" + m_fileName + ") " + m_opr + " " + m_value);
        }

        return retVal.toString();
    }

    /**
     * Returns a string representation of this Event object.
     */
    @Override
    public String toString() {
        // A null name is shown as "". Two blanks separate the quoted name from the condition.
        String eventDef = "\"" + ((m_fileName == null) ? "" : m_fileName) + "\"  ";
        if (FILE_ARRIVAL.equals(m_fn)) {
            eventDef += "Arrives";
        } else if (FILE_EXIST.equals(m_fn)) {
            if (OP_NEGATION.equals(m_opr)) {
                eventDef += "Not exist";
            } else {
                eventDef += "Exist";
            }
        } else if (FILE_AGE.equals(m_fn)) {
            // Age is shown in minutes. The value is left out when it is VAL_NONE, and both
            // operator and value are left out when the operator is null.
            eventDef += "Last modified " +
                ((m_opr == null) ? "" : m_opr + ((m_value == VAL_NONE) ? "" : " " + m_value + " min"));
        } else if (FILE_SIZE.equals(m_fn)) {
            eventDef += "Size " + ((m_opr == null) ? "" : m_opr);
            if (m_value != VAL_NONE) {
                DecimalFormat df = new DecimalFormat("#.##");
                // 1048576 is 1024 * 1024. With at most two decimals, 1572864 shows as "1.5MB",
                // 2048 as "2KB" and 500 as "500Bytes".
                if (m_value >= 1048576) {
                    eventDef += " " + df.format(m_value / 1048576.0) + "MB";
                } else if (m_value >= 1024) {
                    eventDef += " " + df.format(m_value / 1024.0) + "KB";
                } else {
                    eventDef += " " + df.format((double) m_value) + "Bytes";
                }
            }
        }
        return eventDef;
    }

}

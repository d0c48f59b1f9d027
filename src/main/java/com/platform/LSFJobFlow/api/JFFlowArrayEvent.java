package com.platform.LSFJobFlow.api;

/**
 * <p>The <i>JFFlowArrayEvent</i> class represents an event dependency
 * defined on a Job Flow Array. See <b><i>JFFlowArray</i></b> documentation
 * for more information.
 *
 * @see JFFlowArray
 */
public class JFFlowArrayEvent extends JFEvent {

    /**
     * Event Type - Event Generator Type
     */
    public final static String EVENT_GENERATOR_TYPE = "flowarray";

    /**
     * Flow Array Event Constant  - completes successfully
     */
    public final static int FLOWARRAY_DONE = 0;
    /**
     * Flow Array Event Constant  - ended for any reason
     */
    public final static int FLOWARRAY_END = 1;
    /**
     * Flow Array Event Constant  - any job exited
     */
    public final static int FLOWARRAY_EXIT = 2;
    /**
     * Flow Array Event Constant  - any job failed
     */
    public final static int FLOWARRAY_FAIL = 3;
    /**
     * Flow Array Event Constant  - number of flows completed in the
     * array
     */
    public final static int FLOWARRAY_NUMDONE = 10;
    /**
     * Flow Array Event Constant  - number of flows exited in the
     * array
     */
    public final static int FLOWARRAY_NUMEXIT = 11;
    /**
     * Flow Array Event Constant  - number of flows ended in the
     * array
     */
    public final static int FLOWARRAY_NUMEND = 12;
    /**
     * Flow Array Event Constant  - number of flows started in the
     * array
     */
    public final static int FLOWARRAY_NUMSTART = 13;

    /**
     * Flow Array Condition Constant  - comparison: equals
     */
    public final static String OP_EQ = "==";
    /**
     * Flow Array Condition Constant  - comparison: not equals
     */
    public final static String OP_NE = "!=";
    /**
     * Flow Array Condition Constant  - comparison: greater than
     */
    public final static String OP_GT = ">";
    /**
     * Flow Array Condition Constant  - comparison: greater than or equal to
     */
    public final static String OP_GTE = ">=";
    /**
     * Flow Array Condition Constant  - comparison: less than
     */
    public final static String OP_LT = "<";
    /**
     * Flow Array Condition Constant  - comparison: less than or equal to
     */
    public final static String OP_LTE = "<=";

    /**
     * -1 marks an instance whose type has not been set. eventType and getExpression then yield "".
     */
    protected int m_eventType = -1;
    /**
     * Holds "parent:" from setParentName until the next generateDefinition, which clears it.
     */
    protected String m_eventParent = "";
    /**
     * Used by proxy events and by events built from a definition string. Events built from a
     * reference leave it "" and read the name from m_flowArrRef.
     */
    protected String m_flowArrName = "";
    /**
     * Null for proxy events and for events parsed from a definition string.
     */
    JFFlowArray m_flowArrRef = null;

    protected String m_comparisonOp = null;
    /**
     * Stays 0 when no comparison is given.
     */
    protected int m_comparisonValue = 0;

    /**
     * Constructs a <i>JFFlowArrayEvent</i> instance with the
     * specified proxy flow array name and condition.
     *
     * @param flowArrName name of the flow array for this event.
     *
     * @param type int -  the type of flow array event to generate a
     * dependency on.
     *
     */
    public JFFlowArrayEvent(String flowArrName, int type) {

        // Without a comparison, only the four state types are accepted. The Num types count flows
        // and need the constructor that takes an operator and a value.
        switch (type) {
            case FLOWARRAY_DONE :
                break;
            case FLOWARRAY_END :
                break;
            case FLOWARRAY_EXIT :
                break;
            case FLOWARRAY_FAIL :
                break;
            case FLOWARRAY_NUMDONE :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INIT_TYPE"));
            case FLOWARRAY_NUMEXIT :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INIT_TYPE"));
            case FLOWARRAY_NUMEND :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INIT_TYPE"));
            case FLOWARRAY_NUMSTART :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INIT_TYPE"));
            default :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INVALID_TYPE"));
        }

        m_flowArrName = flowArrName;
        m_eventType = type;
        // An event built from a name alone is a proxy, so its name is used as given with no parent
        // prefix.
        setProxy(true);
    }

    /**
     * Constructs a <i>JFFlowArrayEvent</i> instance with the
     * specified proxy flow array name, condition and comparison.
     *
     * @param flowArrName name of the flow array for this event.
     *
     * @param type int -  the type of flow array event to generate a
     * dependency on.
     *
     * @param comparisonOp string - the comparison operator
     *
     * @param comparisonValue int -  the comparison value
     *
     */
    public JFFlowArrayEvent(String flowArrName, int type, String comparisonOp, int comparisonValue) {

        // Every type is accepted here. The operator and value are stored as given, and
        // generateDefinition emits them only for EXIT and the Num types.
        switch (type) {
            case FLOWARRAY_DONE :
                break;
            case FLOWARRAY_END :
                break;
            case FLOWARRAY_EXIT :
                break;
            case FLOWARRAY_FAIL :
                break;
            case FLOWARRAY_NUMDONE :
                break;
            case FLOWARRAY_NUMEXIT :
                break;
            case FLOWARRAY_NUMEND :
                break;
            case FLOWARRAY_NUMSTART :
                break;
            default :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INVALID_TYPE"));
        }

        m_flowArrName = flowArrName;
        m_eventType = type;
        m_comparisonValue = comparisonValue;
        m_comparisonOp = comparisonOp;

        setProxy(true);
    }

    /**
     * Constructs a <i>JFFlowArrayEvent</i> instance watching a specified
     * <i>JFFlowArray</i> for the specified dependency condition.
     *
     * @param flowArray <i>JFFlowArray</i> to generate an dependency on
     *
     * @param type event condition to watch.
     *
     */
    public JFFlowArrayEvent(JFFlowArray flowArray, int type) {

        // The name is read from this reference, so it must not be null.
        if (flowArray == null) {
            throw new NullPointerException(JFResource
                                                 .getString("EVENT_NULL"));
        }

        switch (type) {
            case FLOWARRAY_DONE :
                break;
            case FLOWARRAY_END :
                break;
            case FLOWARRAY_EXIT :
                break;
            case FLOWARRAY_FAIL :
                break;
            case FLOWARRAY_NUMDONE :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INIT_TYPE"));
            case FLOWARRAY_NUMEXIT :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INIT_TYPE"));
            case FLOWARRAY_NUMEND :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INIT_TYPE"));
            case FLOWARRAY_NUMSTART :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INIT_TYPE"));
            default :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INVALID_TYPE"));
        }

        m_eventType = type;
        m_flowArrRef = flowArray;
        // An event built from a reference is not a proxy, so its generated name carries the parent
        // prefix.
        setProxy(false);
    }

    /**
     * Constructs a <i>JFFlowArrayEvent</i> instance watching a specified
     * <i>JFFlowArray</i> for the specified dependency condition.
     *
     * @param flowArray <i>JFFlowArray</i> to generate an dependency on
     *
     * @param type event condition to watch.
     * @param comparisonOp comparison operator
     *
     * @param comparisonValue comparison value watched by the dependency.
     *
     */
    public JFFlowArrayEvent(JFFlowArray flowArray, int type, String comparisonOp, int comparisonValue) {

        if (flowArray == null) {
            throw new NullPointerException(JFResource
                                                 .getString("EVENT_NULL"));
        }

        switch (type) {
            case FLOWARRAY_DONE :
                break;
            case FLOWARRAY_END :
                break;
            case FLOWARRAY_EXIT :
                break;
            case FLOWARRAY_FAIL :
                break;
            case FLOWARRAY_NUMDONE :
                break;
            case FLOWARRAY_NUMEXIT :
                break;
            case FLOWARRAY_NUMEND :
                break;
            case FLOWARRAY_NUMSTART :
                break;
            default :
                throw new IllegalArgumentException(JFResource
                                                         .getString("FLOWARREVENT_INVALID_TYPE"));
        }

        m_comparisonValue = comparisonValue;
        m_comparisonOp = comparisonOp;
        m_eventType = type;
        m_flowArrRef = flowArray;
        setProxy(false);
    }

    /**
     * Retrieves the boolean value indicating if this is a proxy
     * dependency.
     *
     * @return boolean indicating if this is a proxy.
     *
     */
    @Override
    public boolean isProxy() {
        // The proxy flag is kept in the "IsProxy" attribute, not in a field. A null attribute
        // reads as not a proxy.
        String isProxy = getAttribute("IsProxy");
        return (isProxy != null && isProxy.equals("Yes")) ? true : false;
    }

    protected void setProxy(boolean val) {
        if (val == true) {
            setAttribute("IsProxy", "Yes");
        }
        else {
            setAttribute("IsProxy", "No");
        }
    }

    /**
     * Retrieves the type of this <i>FlowArrayEvent</i> instance.
     *
     * @return Event Type
     */
    public int getEventType() {
        return m_eventType;
    }

    /**
     * Retrieves the <i>FlowArray</i> being watched by
     * this <i>FlowArrayEvent</i> instance. If this is a proxy event,
     * null is returned - use <i>getFlowArrayName</i> to access the
     * proxy flow array name.
     *
     * @returns <i>JFFlowArray</i> the Flow Array dependency is being
     *          watched.
     */
    public JFFlowArray getEventFlowArray() {
        return m_flowArrRef;
    }

    /**
     * Retrieves the Comparison Operator for this
     * Flow Array event.
     *
     * @return comparison operator for the event.
     */
    public String getComparisonOp() {

        // Only EXIT and the Num types carry a comparison. Any other type, an unset one included,
        // throws IllegalStateException.
        switch (m_eventType) {
            case FLOWARRAY_NUMDONE :
                break;
            case FLOWARRAY_NUMEXIT :
                break;
            case FLOWARRAY_NUMEND :
                break;
            case FLOWARRAY_NUMSTART :
                break;
            case FLOWARRAY_EXIT :
                break;
            default :
                throw new IllegalStateException(JFResource
                                                      .getString("FLOWARREVENT_INCOM_TYPE"));
        }
        return m_comparisonOp;
    }

    /**
     * Retrieves the Comparison Value for this
     * Flow Array event.
     *
     * @return comparison value for the event.
     */
    public int getComparisonValue() {

        switch (m_eventType) {
            case FLOWARRAY_NUMDONE :
                break;
            case FLOWARRAY_NUMEXIT :
                break;
            case FLOWARRAY_NUMEND :
                break;
            case FLOWARRAY_NUMSTART :
                break;
            case FLOWARRAY_EXIT :
                break;
            default :
                throw new IllegalStateException(JFResource
                                                      .getString("FLOWARREVENT_INCOM_TYPE"));
        }
        return m_comparisonValue;
    }

    /**
     * Called internal by API, constructs an empty instance.
     */
    public JFFlowArrayEvent() {
    }

    /**
     * Retrieves the type of agent used synchronize the status
     * of this flow array event - used internally to identify the type of
     * agent that is associated with this flow array.
     *
     * @returns String - the type of agent to check the status of this
     * event
     */
    @Override
    public String getEventGeneratorType() {
        return EVENT_GENERATOR_TYPE;
    }

    /**
     *
     * Called Internally, Constructs a flow array event instance
     * from the event definition string received from the server.
     *
     * @param definition <i>JFFlowArray</i> definition from the server.
     *
     * @throws JFException
     *          - the flow array definition is invalid
     * @throws NullPointerException
     *          - definition is null
     */
    @Override
    public void initFromDefinition(String definition)
    throws JFException {
        if (definition == null) {
            throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));
        }

        // The name runs from the first "(" to the last ")", so it may itself contain ")".
        int start = definition.indexOf('(');
        int end = definition.lastIndexOf(')');

        JFDebug.println("Event definition: \"" + definition
                              + "\" Start Parent: " + start + ", End Paren:" + end);

        // This rejects a missing parenthesis, a ")" placed before "(", and empty parentheses such
        // as "Done()".
        if ((start == -1) || (end == -1) || (end - start <= 1)) {
            throw new JFException(JFResource.getString("FLOWARRAY_DEFN_NO_NAME"));
        }

        // Type keywords match regardless of case, so "numdone" and "NumDone" both map to
        // FLOWARRAY_NUMDONE.
        String flowType = definition.substring(0, start).trim();
        if (flowType.equalsIgnoreCase("Done")) {
            m_eventType = FLOWARRAY_DONE;
        } else if (flowType.equalsIgnoreCase("End")) {
            m_eventType = FLOWARRAY_END;
        } else if (flowType.equalsIgnoreCase("Exit")) {
            m_eventType = FLOWARRAY_EXIT;
        } else if (flowType.equalsIgnoreCase("Fail")) {
            m_eventType = FLOWARRAY_FAIL;
        } else if (flowType.equalsIgnoreCase("NumDone")) {
            m_eventType = FLOWARRAY_NUMDONE;
        } else if (flowType.equalsIgnoreCase("NumExit")) {
            m_eventType = FLOWARRAY_NUMEXIT;
        } else if (flowType.equalsIgnoreCase("NumStart")) {
            m_eventType = FLOWARRAY_NUMSTART;
        } else if (flowType.equalsIgnoreCase("NumEnd")) {
            m_eventType = FLOWARRAY_NUMEND;
        } else {
            throw new JFException(JFResource
                                        .getString("FLOWARRAY_INVALID_TYPE"));
        }

        // A name made only of blanks is empty after trimming and is rejected.
        m_flowArrName = definition.substring(start + 1, end).trim();
        if (m_flowArrName.length() == 0) {
            throw new JFException(JFResource
                                        .getString("FLOWARRAY_DEFN_NO_NAME"));
        }
        JFDebug.println("Name: " + m_flowArrName);

        String params = definition.substring(end+1).trim();
        JFDebug.println("Params: " + params);

        switch (m_eventType) {
            case FLOWARRAY_DONE : // fall through
            case FLOWARRAY_END : // fall through
            case FLOWARRAY_FAIL :
                // State types take nothing after ")". Any trailing text is an error.
                if (params.length() > 0) {
                    throw new JFException(JFResource
                                                .getString("FLOWARRAY_REDUNDANT_OP"));
                }
                break;
            case FLOWARRAY_EXIT : // fall through
            case FLOWARRAY_NUMDONE : // fall through
            case FLOWARRAY_NUMEND : // fall through
            case FLOWARRAY_NUMSTART : // fall through
            case FLOWARRAY_NUMEXIT :

                // The operator is the leading run of "!", "<", ">" and "=" characters. ">= 3"
                // splits at index 2 into ">=" and "3". An empty tail, or one made only of these
                // characters, has no value and is rejected, except that Exit may have no tail
                // at all, as generateDefinition writes an Exit event built without a comparison.
                if (m_eventType == FLOWARRAY_EXIT && params.length() == 0) {
                    break;
                }
                start = findFirstNotOf(params, "!<>=");

                if (start == -1) {
                    throw new JFException(JFResource
                                                .getString("FLOWARRAY_DEFN_NO_VALUE"));
                }

                m_comparisonOp = params.substring(0, start).trim();
                JFDebug.println("Type: " + flowType + ", OP: " + m_comparisonOp);

                // EXIT accepts all six comparison operators. The counting types accept only "==",
                // ">" and ">=".
                if (m_eventType == FLOWARRAY_EXIT) {
                    if (!m_comparisonOp.equals(OP_LT) &&
                        !m_comparisonOp.equals(OP_LTE) &&
                        !m_comparisonOp.equals(OP_EQ) &&
                        !m_comparisonOp.equals(OP_GT) &&
                        !m_comparisonOp.equals(OP_GTE) &&
                        !m_comparisonOp.equals(OP_NE)) {
                        throw new JFException(JFResource
                                                    .getString("FLOWARRAY_DEFN_INVALID_OP"));
                    }
                } else {
                    if (!m_comparisonOp.equals(OP_EQ) &&
                       !m_comparisonOp.equals(OP_GT) &&
                       !m_comparisonOp.equals(OP_GTE)) {
                        throw new JFException(JFResource
                                                    .getString("FLOWARRAY_DEFN_INVALID_OP"));
                    }
                }

                params = params.substring(start).trim();
                JFDebug.println("Start Digit: " + start + ", Start Value: \"" + params + "\"");

                try {
                    // The trimmed rest must be a whole int. Embedded blanks, other text, or a
                    // number beyond int range all give the not-a-number error.
                    m_comparisonValue = Integer.valueOf(params).intValue();
                }
                catch (NumberFormatException ex) {
                    throw new JFException(JFResource
                                                .getString("FLOWARRAY_DEFN_NAN"));
                }
                break;
            default :
                throw new JFException(JFResource
                                            .getString("FLOWARRAY_INVALID_TYPE"));
        }

    }

    /**
     * Called internal to create a flow array dependency from the
     * CLI event definition
     *
     * @param definition definition string retrieved from the command line
     */
    public void initFromCLIDefinition(String definition)
    throws JFException {
        if (definition == null) {
            throw new NullPointerException(JFResource
                                                 .getString("EVENT_DEFN_NULL"));
        }

        int start = definition.indexOf('(');
        // Unlike initFromDefinition, the name here ends at the first ")".
        int end = definition.indexOf(')');

        if ((start == -1) || (end == -1) || (end - start <= 1)) {
            throw new JFException(JFResource
                                        .getString("FLOWARREVENT_DEFN_NO_NAME"));
        }

        String flowType = definition.substring(0, start).trim();
        if (flowType.equalsIgnoreCase("Done")) {
            m_eventType = FLOWARRAY_DONE;
        } else if (flowType.equalsIgnoreCase("End")) {
            m_eventType = FLOWARRAY_END;
        } else if (flowType.equalsIgnoreCase("Exit")) {
            m_eventType = FLOWARRAY_EXIT;
        } else if (flowType.equalsIgnoreCase("Fail")) {
            m_eventType = FLOWARRAY_FAIL;
        } else if (flowType.equalsIgnoreCase("NumDone")) {
            m_eventType = FLOWARRAY_NUMDONE;
        } else if (flowType.equalsIgnoreCase("NumExit")) {
            m_eventType = FLOWARRAY_NUMEXIT;
        } else if (flowType.equalsIgnoreCase("NumStart")) {
            m_eventType = FLOWARRAY_NUMSTART;
        } else if (flowType.equalsIgnoreCase("NumEnd")) {
            m_eventType = FLOWARRAY_NUMEND;
        } else {
            throw new JFException(JFResource
                                        .getString("FLOWARREVENT_INVALID_TYPE"));
        }

        m_flowArrName = definition.substring(start + 1, end).trim();
        if (m_flowArrName.length() == 0) {
            throw new JFException(JFResource
                                        .getString("FLOWARREVENT_DEFN_NO_NAME"));
        }

        String params = definition.substring(end+1).trim();

        switch (m_eventType) {
            case FLOWARRAY_DONE : // fall through
            case FLOWARRAY_END : // fall through
            case FLOWARRAY_FAIL :
                if (params.length() > 0) {
                    throw new JFException(JFResource
                                                .getString("FLOWARREVENT_INCOM_TYPE"));
                }
                break;
            case FLOWARRAY_EXIT : // fall through
            case FLOWARRAY_NUMDONE : // fall through
            case FLOWARRAY_NUMEND : // fall through
            case FLOWARRAY_NUMSTART : // fall through
            case FLOWARRAY_NUMEXIT :
                start = findFirstNotOf(params, "!<>=");

                if (start == -1) {
                    throw new JFException(JFResource
                                                .getString("FLOWARREVENT_DEFN_NO_VALUE"));
                }

                m_comparisonOp = params.substring(0, start).trim();

                // From the command line, every comparison type, EXIT included, accepts only "==",
                // ">" and ">=".
                if (!m_comparisonOp.equals(OP_EQ) &&
                   !m_comparisonOp.equals(OP_GT) &&
                   !m_comparisonOp.equals(OP_GTE)) {
                    throw new JFException(JFResource
                                                .getString("FLOWARREVENT_DEFN_INVALID_OP"));
                }

                params = params.substring(start).trim();

                try {
                    m_comparisonValue = Integer.valueOf(params).intValue();
                }
                catch (NumberFormatException ex) {
                    throw new JFException(JFResource
                                                .getString("FLOWARREVENT_DEFN_NAN"));
                }
                break;
            default :
                throw new JFException(JFResource
                                            .getString("FLOWARREVENT_INVALID_TYPE"));
        }

        // Command-line events are always proxies. initFromDefinition does not touch the proxy
        // flag.
        setProxy(true);
    }

    /**
     * Returns the index of the first character of line that does not appear in match. Returns -1
     * when either argument is null or when every character matches, which includes an empty line.
     */
    private int findFirstNotOf(String line, String match) {
        if (line == null || match == null) {
            return -1;
        }

        int maxlen = line.length();
        for (int i = 0; i < maxlen; ++i) {
            if (match.indexOf(line.charAt(i)) == -1) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Generates the event definition string based on this
     * event instances contents. Used internally by server interface.
     *
     * @returns String - used by server to define this event
     */
    @Override
    public String generateDefinition() {
        StringBuffer retVal = new StringBuffer(10);
        // The result has no blanks, for example "NumDone(parent:arr)>=3" for a non-proxy event.
        // initFromDefinition splits that back into the type, the name "parent:arr" and ">=3".
        retVal.append(eventType());
        retVal.append("(");
        retVal.append(getFullWorkItemName());
        retVal.append(")");

        switch (m_eventType) {
            case FLOWARRAY_NUMDONE : // fall through
            case FLOWARRAY_NUMEXIT : // fall through
            case FLOWARRAY_NUMEND : // fall through
            case FLOWARRAY_NUMSTART : // fall through
            case FLOWARRAY_EXIT :
                // The operator and value are joined with no blank between them. An Exit event
                // built without a comparison has a null operator and is written without one.
                if (m_comparisonOp != null) {
                    retVal.append(m_comparisonOp + m_comparisonValue);
                }
                break;
            default :
                break;
        }

        // One generation uses up the parent prefix, so setParentName must be called again before
        // the next one.
        m_eventParent = "";

        return retVal.toString();
    }

    /**
     * Retrieves the fully-qualified work item name to be used when
     * sending this work item definition to the server.
     *
     * @return fully-qualified work item name.
     */
    @Override
    String getFullWorkItemName() {
        String result = "";

        // Proxy names are used as given. Only non-proxy names carry the parent prefix.
        if (!isProxy()) {
            result += m_eventParent;
        }

        return result + getFlowArrayName();
    }

    /**
     * Translates the integer type to string.
     *
     * @return event type string
     */
    private String eventType() {
        // This is the inverse of the keyword matching in initFromDefinition. An unset type gives
        // "", so the generated definition would start with "(".
        String retVal = "";

        switch (m_eventType) {
            case FLOWARRAY_DONE :
                retVal = "Done";
                break;
            case FLOWARRAY_END :
                retVal = "End";
                break;
            case FLOWARRAY_EXIT :
                retVal = "Exit";
                break;
            case FLOWARRAY_FAIL :
                retVal = "Fail";
                break;
            case FLOWARRAY_NUMDONE :
                retVal = "NumDone";
                break;
            case FLOWARRAY_NUMEXIT :
                retVal = "NumExit";
                break;
            case FLOWARRAY_NUMSTART :
                retVal = "NumStart";
                break;
            case FLOWARRAY_NUMEND :
                retVal = "NumEnd";
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * Gets the Flow Array name
     *
     * @return String flow array name
     */
    public String getFlowArrayName() {
        // A non-proxy event without a reference, such as one built by initFromDefinition, falls
        // back to the stored name.
        if (isProxy()) {
            return m_flowArrName;
        } else if (m_flowArrRef != null) {
            return m_flowArrRef.getName();
        } else {
            return m_flowArrName;
        }
    }

    /**
     * Sets the flow array parent
     *
     * @param parentName flow array parent name
     */
    @Override
    void setParentName(String parentName) {
        // An empty parent leaves any earlier prefix in place. parentName must not be null.
        if (!parentName.equals("")) {
            m_eventParent = parentName + ":";
        }
    }

    /**
     * Returns a string representation of this object.
     *
     * @return string representing this object.
     */
    @Override
    public String toString() {
        return (isProxy() ? "proxy flow array " : "Flow array ") + eventType() +
            " dependency on " + getFlowArrayName();
    }

    /**
     * Returns a string representation of this object for API only.
     *
     * @return string representing this object.
     */
    @Override
    public String getExpression() {
        // An unset type gives an empty string. A null operator is shown as "" in the comparison
        // text.
        String retVal = "";
        switch (m_eventType) {
            case FLOWARRAY_DONE :
                retVal = "All flows succeed";
                break;
            case FLOWARRAY_END :
                retVal = "All flows end";
                break;
            case FLOWARRAY_EXIT :
                retVal = "Sum of exit codes " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
                break;
            case FLOWARRAY_FAIL :
                retVal = "Any flow fails";
                break;
            case FLOWARRAY_NUMDONE :
                retVal = "Succeeded flows " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
                break;
            case FLOWARRAY_NUMEXIT :
                retVal = "Failed flows " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
                break;
            case FLOWARRAY_NUMEND :
                retVal = "Ended flows " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
                break;
            case FLOWARRAY_NUMSTART :
                retVal = "Started flows " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
                break;
        }

        return retVal;
    }
}

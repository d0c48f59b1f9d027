/*
 * Represents a trigger condition on a job array. Its type code says whether it fires on the whole
 * array, on a count of elements in some state compared with a threshold, or on a single element.
 * Instances come from four constructors, or from the empty constructor followed by
 * initFromDefinition (comma format "NumDone(arr1,>=,3)") or initFromCLIDefinition (command-line
 * format "NumDone(arr1) >= 3"); generateDefinition writes the comma format back. A proxy event
 * carries only the array's name, flagged through an "IsProxy" attribute in the inherited attribute
 * store, while a non-proxy event holds a JFJobArray reference whose current name it reports and
 * can rename. The constructors and the CLI parser share operator and threshold checks through
 * validateOperator.
 */
package com.platform.LSFJobFlow.api;

import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Type codes fall in three ranges: 0 to 4 are conditions on the array as a whole, 10 to 13 compare
 * a count of elements with a threshold, and 20 to 23 are per-element conditions. Each constructor
 * and parser accepts a different subset, so check the switch of every entry point before adding a
 * type.
 */
public class JFJobArrayEvent extends JFEvent
{
    /**
     * Whole-array types. The name-only constructor accepts all five, but the JFJobArray
     * constructor without a comparison rejects EXIT, which needs an operator and value there.
     */
    public static final int JOBARRAY_DONE        = 0;
    public static final int JOBARRAY_END         = 1;
    public static final int JOBARRAY_EXIT        = 2;
    public static final int JOBARRAY_SUBMITTED   = 3;
    public static final int JOBARRAY_FAIL        = 4;

    /**
     * Count types always need an operator and threshold, so both two-argument constructors reject
     * them. validateOperator limits them to ">", ">=" and "==" with a bounded value.
     */
    public static final int JOBARRAY_NUMDONE     = 10;
    public static final int JOBARRAY_NUMEXIT     = 11;
    public static final int JOBARRAY_NUMEND      = 12;
    public static final int JOBARRAY_NUMSTART    = 13;

    /**
     * Element types are rejected by the name-based constructors and by initFromCLIDefinition. They
     * are built only from a JFJobArray reference or parsed by initFromDefinition. ELEMENTEXIT,
     * like EXIT, carries a comparison.
     */
    public static final int JOBARRAY_ELEMENTDONE  = 20;
    public static final int JOBARRAY_ELEMENTEXIT  = 21;
    public static final int JOBARRAY_ELEMENTEND   = 22;
    public static final int JOBARRAY_ELEMENTSTART = 23;

    /**
     * Returned by getEventGeneratorType for every instance.
     */
    public static final String EVENT_GENERATOR_TYPE  = "jobarray";

    /**
     * validateOperator and opDesc compare against literal strings rather than these constants, so
     * editing a constant here does not change what they accept.
     */
    public static final String OP_EQ  = "==";
    public static final String OP_GT  = ">";
    public static final String OP_GTE = ">=";
    public static final String OP_LT  = "<";
    public static final String OP_LTE = "<=";
    public static final String OP_NEQ = "!=";


    /**
     * -1 marks an event that no constructor or parser has typed yet. eventType(), eventTypeDesc()
     * and getExpression() yield "" for it, and the comparison getters throw.
     */
    private int    m_eventType = -1;
    /**
     * Holds "parent:" as built by setParentName. Only non-proxy definitions use it, and
     * generateDefinition resets it to "" after each call.
     */
    private String m_eventParent = "";

    //  ---- if this is a proxy object then store the job array name
    String m_jobArrName = "";

    //  ---- store a reference to the job array object
    JFJobArray m_jobArrRef = null;

    //  ---- the comparisonOp and comparisonValue fields are used to store
    //  ---- comparison data when constructing an Event that should test against
    //  ---- some number of jobs in a named job array (JOB# <operator> <value>)
    String m_comparisonOp = null;
    /**
     * Stays 0 when no comparison was given, so getExpression and getEventTypeDescription show 0
     * for an EXIT event without one.
     */
    int    m_comparisonValue = 0;

    /**
     * Builds a proxy from a name alone. EXIT is accepted with no comparison, leaving
     * m_comparisonOp null, which generateDefinition writes as "Exit(name)". Element types fall to
     * the default and are reported as invalid.
     */
    public JFJobArrayEvent(String name, int eventType)
    {
        switch (eventType)
	{
            case JOBARRAY_DONE:
            case JOBARRAY_END:
            case JOBARRAY_EXIT:
            case JOBARRAY_SUBMITTED:
            case JOBARRAY_FAIL:
            {
                m_jobArrName = name;
                m_eventType = eventType;
                setProxy(true);
                break;
            }

            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            {
                // Count types cannot exist without a threshold, so they must go through the
                // four-argument constructor.
                throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_INIT_TYPE"));
            }

            default:        //  ---- unrecognized event type
            {
                throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_INVALID_TYPE"));
            }
        }
    }

    /**
     * Validation runs before any field is assigned. DONE, END, SUBMITTED and FAIL skip validation
     * but still store the operator and value, which generateDefinition, getExpression and the
     * comparison getters ignore for those types.
     */
    public JFJobArrayEvent(String name, int eventType, String comparisonOp, int comparisonValue)
    {
        switch (eventType)
        {
            case JOBARRAY_DONE:
            case JOBARRAY_END:
            case JOBARRAY_SUBMITTED:
            case JOBARRAY_FAIL:
            {
                break;
            }

            case JOBARRAY_EXIT:
            {
                // Exit codes may be compared with any of the six operators and any value, so the
                // positive check is off.
                validateOperator(comparisonOp, comparisonValue, false);
                break;
            }

            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            {
                // Counts accept only ">", ">=" and "==" with a lower bound. For example, NumDone
                // with ">=",0 is rejected while ">",0 is accepted.
                validateOperator(comparisonOp, comparisonValue, true);
                break;
            }

            default:        //  ---- unrecognized event type
            {
                throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_INVALID_TYPE"));
            }
        }

        m_jobArrName = name;
        m_eventType = eventType;
        m_comparisonValue = comparisonValue;
        m_comparisonOp = comparisonOp;
        setProxy(true);
    }

    /**
     * Builds a non-proxy event tied to a JFJobArray. m_jobArrName stays "" until setJobArrayName
     * runs, so getJobArrayName reads the name from the reference instead.
     */
    public JFJobArrayEvent(JFJobArray pJobArr, int eventType)
    {
        if ( pJobArr == null )
        {
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        }

        switch (eventType)
        {
            case JOBARRAY_DONE:
            case JOBARRAY_END:
            case JOBARRAY_SUBMITTED:
            case JOBARRAY_FAIL:
            case JOBARRAY_ELEMENTDONE:
            case JOBARRAY_ELEMENTEND:
            case JOBARRAY_ELEMENTSTART:
            {
                m_eventType = eventType;
                m_jobArrRef = pJobArr;
                setProxy(false);
                break;
            }

            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            case JOBARRAY_EXIT:
            case JOBARRAY_ELEMENTEXIT:
            {
                // EXIT and ELEMENTEXIT are grouped with the count types here because, on this
                // path, each of them needs a comparison.
                throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_INIT_TYPE"));
            }

            default:        //  ---- unrecognized event type
            {
                throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_INVALID_TYPE"));
            }
        }
    }

    /**
     * Same as the proxy four-argument constructor but also admits element types. ELEMENTEXIT is
     * checked like EXIT, so all six operators are allowed for it.
     */
    public JFJobArrayEvent(JFJobArray pJobArr, int eventType, String comparisonOp, int comparisonValue)
    {
        if ( pJobArr == null )
        {
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        }

        switch (eventType)
        {
            case JOBARRAY_DONE:
            case JOBARRAY_END:
            case JOBARRAY_SUBMITTED:
            case JOBARRAY_FAIL:
            case JOBARRAY_ELEMENTDONE:
            case JOBARRAY_ELEMENTEND:
            case JOBARRAY_ELEMENTSTART:
            {
                break;
            }

            case JOBARRAY_EXIT:
            case JOBARRAY_ELEMENTEXIT:
            {
                validateOperator(comparisonOp, comparisonValue, false);
                break;
            }

            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            {
                validateOperator(comparisonOp, comparisonValue, true);
                break;
            }

            default:        //  ---- unrecognized event type
            {
                throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_INVALID_TYPE"));
            }
        }

        m_comparisonValue = comparisonValue;
        m_comparisonOp = comparisonOp;
        m_eventType = eventType;
        m_jobArrRef = pJobArr;
        setProxy(false);
    }

    public boolean isProxy()
    {
	// Only the exact attribute value "Yes" counts as a proxy; null or any other value reads as
	// false.
	String value = getAttribute("IsProxy");
	return (value == null) ? false : value.equals("Yes");
    }

    private void setProxy(boolean flag)
    {
	// The flag lives in the inherited attributes rather than a field, so isProxy reflects whatever
	// that attribute holds.
	if (flag)
	    setAttribute("IsProxy", "Yes");
	else
	    setAttribute("IsProxy", "No");
    }

    public int getEventType()
    {
        return m_eventType;
    }

    public JFJobArray getEventJobArray()
    {
        // Null for events built from a name unless setEventObject assigned a reference.
        return m_jobArrRef;
    }

    //  ---- get methods to return comparison data (where available) ----

    public String getComparisonOp()
    {
        // Only comparison types have an operator. For EXIT built without one this returns null,
        // and every other type, including the unset -1, throws IllegalStateException.
        switch (m_eventType)
        {
            case JOBARRAY_EXIT:
            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            case JOBARRAY_ELEMENTEXIT:
            {
                return m_comparisonOp;
            }
        }
        throw new IllegalStateException(JFResource.getString("JOBARREVENT_INCOM_TYPE"));
    }

    public int getComparisonValue()
    {
        // Same type gate as getComparisonOp. An EXIT event built without a comparison returns 0.
        switch (m_eventType)
        {
            case JOBARRAY_EXIT:
            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            case JOBARRAY_ELEMENTEXIT:
            {
                return m_comparisonValue;
            }
        }
        throw new IllegalStateException(JFResource.getString("JOBARREVENT_INCOM_TYPE"));
    }

    /**
     * Leaves every field at its default for initFromDefinition or initFromCLIDefinition to fill.
     */
    public JFJobArrayEvent()
    {
    }

    public String getEventGeneratorType()
    {
        return EVENT_GENERATOR_TYPE;
    }

    /**
     * Parses the comma format written by generateDefinition; for example, "NumDone(arr1,>=,3)"
     * gives name "arr1", operator ">=" and value 3. Unlike initFromCLIDefinition it checks no
     * operator or range and does not set the proxy flag.
     */
    public void initFromDefinition(String definition) throws JFException
    {
        if (definition == null)
        {
            throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));
        }

        int openParen, closeParen;
        String typestr = "";
        String arguments = "";

        try
        {
            // The first '(' and the last ')' bound the argument list. A missing '(' makes
            // substring(0, -1) throw StringIndexOutOfBoundsException, which is caught below as an
            // incomplete definition.
            openParen = definition.indexOf('(');
            closeParen = definition.lastIndexOf(')');
            typestr = definition.substring(0, openParen);

            // The keyword is matched case-insensitively but is not trimmed, so " Done(" matches
            // nothing. If no keyword matches, m_eventType keeps the value it had; on a fresh
            // object that is -1, which the switch below rejects.
            if ( typestr.equalsIgnoreCase("Done") )
            {
                m_eventType = JOBARRAY_DONE;
            }
            else if ( typestr.equalsIgnoreCase("End") )
            {
                m_eventType = JOBARRAY_END;
            }
            else if ( typestr.equalsIgnoreCase("Exit") )
            {
                m_eventType = JOBARRAY_EXIT;
            }
            else if ( typestr.equalsIgnoreCase("New") )
            {
                m_eventType = JOBARRAY_SUBMITTED;
            }
            else if ( typestr.equalsIgnoreCase("Fail") )
            {
                m_eventType = JOBARRAY_FAIL;
            }
            else if ( typestr.equalsIgnoreCase("NumDone") )
            {
                m_eventType = JOBARRAY_NUMDONE;
            }
            else if ( typestr.equalsIgnoreCase("NumExit") )
            {
                m_eventType = JOBARRAY_NUMEXIT;
            }
            else if ( typestr.equalsIgnoreCase("NumStart") )
            {
                m_eventType = JOBARRAY_NUMSTART;
            }
            else if ( typestr.equalsIgnoreCase("NumEnd") )
            {
                m_eventType = JOBARRAY_NUMEND;
            }
            else if (typestr.equalsIgnoreCase("ElementDone"))
            {
                m_eventType = JOBARRAY_ELEMENTDONE;
            }
            else if (typestr.equalsIgnoreCase("ElementExit"))
            {
                m_eventType = JOBARRAY_ELEMENTEXIT;
            }
            else if (typestr.equalsIgnoreCase("ElementEnd"))
            {
                m_eventType = JOBARRAY_ELEMENTEND;
            }
            else if (typestr.equalsIgnoreCase("ElementStart"))
            {
                m_eventType = JOBARRAY_ELEMENTSTART;
            }
            // A missing ')' gives an end index below the start, which throws
            // IndexOutOfBoundsException and is reported as incomplete.
            arguments = definition.substring(openParen+1, closeParen);

		    switch (m_eventType)
            {
                case JOBARRAY_DONE:
                case JOBARRAY_END:
                case JOBARRAY_SUBMITTED:
                case JOBARRAY_FAIL:
                case JOBARRAY_ELEMENTDONE:
                case JOBARRAY_ELEMENTEND:
                case JOBARRAY_ELEMENTSTART:
		        {
                    // The whole argument text, untrimmed, becomes the name.
                    m_jobArrName = arguments;
			        break;
		        }

                case JOBARRAY_EXIT:
                case JOBARRAY_NUMEXIT:
                case JOBARRAY_NUMSTART:
                case JOBARRAY_NUMDONE:
                case JOBARRAY_NUMEND:
                case JOBARRAY_ELEMENTEXIT:
		        {
                    // The name, operator and value are read in order, and any fourth token is
                    // ignored. The name is stored before a missing operator throws
                    // NoSuchElementException, so "Exit(arr1)" keeps the name "arr1".
                    StringTokenizer st = new StringTokenizer(arguments, ",");
                    m_jobArrName = st.nextToken().trim();
                    m_comparisonOp = st.nextToken().trim();
                    String valuestr = st.nextToken().trim();
                    // A non-integer value such as "3x" throws NumberFormatException, which is
                    // mapped to the not-a-number message.
                    m_comparisonValue = Integer.valueOf(valuestr).intValue();
			        break;
		        }

                default:
		        {
		            throw new JFException(JFResource.getString("JOBARREVENT_DEFN_TYPE", new Object[] {typestr}));
		        }
            }
        }
        catch (NumberFormatException e)
        {
            throw new JFException(JFResource.getString("JOBARREVENT_DEFN_NAN"));
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
        }
        catch (NoSuchElementException e)
        {
            // Only EXIT may stop short. The swallowed exception ends parsing, so "Exit(arr1)"
            // leaves the operator null, and "Exit(arr1,>)" keeps ">" with the value unchanged.
            if ( m_eventType != JOBARRAY_EXIT )
            {
                throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
            }
        }
    }

    /**
     * Parses the command-line form "Type(name) op value", for example "NumDone(arr1) >= 3". It
     * accepts only whole-array and count types, validates the name and operator, and marks the
     * result as a proxy. Rejections from validateOperator surface as IllegalArgumentException, not
     * JFException.
     */
    public void initFromCLIDefinition(String definition) throws JFException
    {
        if (definition == null)
        {
            throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));
        }

        int openParen, closeParen;
        String typestr = "";

        openParen = definition.indexOf('(');
        // Unlike initFromDefinition, the first ')' ends the name, and at least one character must
        // lie between the parentheses. "Done()" fails here; "Done( )" fails after trimming below.
        closeParen = definition.indexOf(')');

        if ( (openParen == -1) || (closeParen == -1) || (closeParen - openParen) <= 1 )
        {
            throw new JFException(JFResource.getString("JOBARREVENT_DEFN_NO_NAME"));
        }

        // The keyword is trimmed, so "Done (arr1)" is accepted.
        typestr = definition.substring(0, openParen).trim();

        if (typestr.equalsIgnoreCase("Done"))
        {
            m_eventType = JOBARRAY_DONE;
        }
        else if (typestr.equalsIgnoreCase("End"))
        {
            m_eventType = JOBARRAY_END;
        }
        else if (typestr.equalsIgnoreCase("New"))
        {
            m_eventType = JOBARRAY_SUBMITTED;
        }
        else if (typestr.equalsIgnoreCase("Exit"))
        {
            m_eventType = JOBARRAY_EXIT;
        }
        else if (typestr.equalsIgnoreCase("Fail"))
        {
            m_eventType = JOBARRAY_FAIL;
        }
        else if (typestr.equalsIgnoreCase("NumDone"))
        {
            m_eventType = JOBARRAY_NUMDONE;
        }
        else if (typestr.equalsIgnoreCase("NumExit"))
        {
            m_eventType = JOBARRAY_NUMEXIT;
        }
        else if (typestr.equalsIgnoreCase("NumStart"))
        {
            m_eventType = JOBARRAY_NUMSTART;
        }
        else if (typestr.equalsIgnoreCase("NumEnd"))
        {
            m_eventType = JOBARRAY_NUMEND;
        }
        else
        {
            //  ---- unrecognized event type
            throw new JFException(JFResource.getString("JOBARREVENT_INVALID_TYPE"));
        }

        m_jobArrName = definition.substring(openParen + 1, closeParen).trim();
        if (m_jobArrName.length() == 0)
        {
            throw new JFException(JFResource.getString("JOBARREVENT_DEFN_NO_NAME"));
        }

        // The text after the name holds the comparison. DONE, END, SUBMITTED and FAIL must have
        // nothing there.
        String theRest = definition.substring(closeParen + 1).trim();
        switch (m_eventType)
        {
            case JOBARRAY_DONE:
            case JOBARRAY_END:
            case JOBARRAY_SUBMITTED:
            case JOBARRAY_FAIL:
            {
                if (theRest.length() > 0)
                {
                    throw new JFException(JFResource.getString("JOBARREVENT_INCOM_TYPE"));
                }
                break;
            }

            case JOBARRAY_EXIT:
            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            {
                // EXIT gets the relaxed operator check, and the count types get the positive
                // check.
                boolean isExit = (m_eventType == JOBARRAY_EXIT);
                //  ---- find the first character after any of the operator chars !,<,>,=
                //  ---- and then take the rest to be the value
                int offset = findFirstNotOf(theRest, "!<>=");
                // -1 means theRest is empty or made only of operator characters, so here EXIT must
                // carry a comparison, unlike in the comma format. Example: "<=10" gives offset 2,
                // operator "<=" and value 10.
                if ( offset == -1 )
                {
                    //  ---- the value was omitted
                    throw new JFException(JFResource.getString("JOBARREVENT_DEFN_NO_VALUE"));
                }
                else
                {
                    //  ---- take the substring up to the first non-matching char as the op
		            m_comparisonOp = theRest.substring(0, offset).trim();

                    //  ---- extract the comparison value
		            String valueFragment = theRest.substring(offset).trim();

                    //  ---- check that the value number is valid
                    try {
		                // A space inside the operator, as in "> = 3", splits at offset 1 and
		                // leaves "= 3" as the value, which fails here.
		                m_comparisonValue = Integer.valueOf(valueFragment);
		            } catch (NumberFormatException e) {
			            //  ---- invalid value number
			            throw new JFException(JFResource.getString("JOBARREVENT_DEFN_NAN"));
		            }

                    // A missing operator, as in "NumDone(arr1) 3", arrives with operator "" and is
                    // rejected as invalid.
                    validateOperator(m_comparisonOp, m_comparisonValue, (isExit == false));
                }
                break;
            }

            default:
            {
                //  ---- unrecognized event type
                throw new JFException(JFResource.getString("JOBARREVENT_INVALID_TYPE"));
            }
        }

        // Reached only after every check passes, so a failed parse does not set the proxy flag.
        setProxy(true);
    }

    //  ---- find the first character NOT in the given set
    private int findFirstNotOf(String theString, String theChars)
    {
        //  ---- return -1 if either arg is null
        if ((theString == null) || (theChars == null))
        {
            return -1;
        }
        // Gives the index of the first character of theString that is not in theChars. It is -1
        // when every character is in the set or theString is empty; for example, ">= 5" with
        // "!<>=" gives 2.
        int result = -1;
        int strLen = theString.length();
        for (int i=0; i<strLen; i++)
        {
            int offset = theChars.indexOf(theString.charAt(i));
            if ( offset == -1 )
            {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Writes the comma format that initFromDefinition reads. Example: a non-proxy event after
     * setParentName("flow1"), name "arr1", NumDone ">=" 3 gives "NumDone(flow1:arr1,>=,3)".
     */
    public String generateDefinition()
    {
	    StringBuffer defn = new StringBuffer(10);
	    defn.append(eventType());
	    defn.append("(");
	    defn.append(getFullWorkItemName());     //  ---- add the parent name for non-proxy objects

	    switch (m_eventType)
        {
            case JOBARRAY_EXIT:
            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            case JOBARRAY_ELEMENTEXIT:
		    {
                // An Exit event built without a comparison is written "Exit(arr)", which
                // initFromDefinition reads back.
                if ( m_comparisonOp != null )
                    defn.append("," + m_comparisonOp + "," + m_comparisonValue);
		        break;
		    }
	    }
	    defn.append(")");
        // Clearing here means each setParentName call applies to one generated definition only; a
        // second call without it omits the prefix.
        m_eventParent = "";

        return (defn.toString());
    }

    String getFullWorkItemName()
    {
        // Proxies ignore the parent prefix. Non-proxies prepend m_eventParent, which is either ""
        // or ends with ":".
        String parent = "";

        if (isProxy() == false)
        {
            parent = parent + m_eventParent;
        }
        return parent + getJobArrayName();
    }

    private String eventType()
    {
        // These keywords mirror the ones both parsers match, which keeps generated definitions
        // parseable. For -1 the result is "", which initFromDefinition then cannot read.
        switch (m_eventType)
        {
            case JOBARRAY_DONE:
		        return "Done";
	        case JOBARRAY_END:
		        return "End";
            case JOBARRAY_EXIT:
		        return "Exit";
            case JOBARRAY_SUBMITTED:
		        return "New";
            case JOBARRAY_FAIL:
		        return "Fail";
            case JOBARRAY_NUMDONE:
		        return "NumDone";
            case JOBARRAY_NUMEXIT:
		        return "NumExit";
            case JOBARRAY_NUMEND:
		        return "NumEnd";
            case JOBARRAY_NUMSTART:
		        return "NumStart";
            case JOBARRAY_ELEMENTDONE:
		        return "ElementDone";
            case JOBARRAY_ELEMENTEXIT:
		        return "ElementExit";
            case JOBARRAY_ELEMENTEND:
		        return "ElementEnd";
            case JOBARRAY_ELEMENTSTART:
		        return "ElementStart";
        }

        return "";
    }

    private String eventTypeDesc()
    {
        // Gives a localized label per type; getEventTypeDescription is its only caller.
        switch (m_eventType)
        {
            case JOBARRAY_DONE:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_DONE");
            case JOBARRAY_END:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_END");
            case JOBARRAY_EXIT:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_EXIT");
            case JOBARRAY_SUBMITTED:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_SUBMITTED");
            case JOBARRAY_FAIL:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_FAIL");
            case JOBARRAY_NUMDONE:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_NUMDONE");
            case JOBARRAY_NUMEXIT:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_NUMEXIT");
            case JOBARRAY_NUMEND:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_NUMEND");
            case JOBARRAY_NUMSTART:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_NUMSTART");
            case JOBARRAY_ELEMENTDONE:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_ELEMENTDONE");
            case JOBARRAY_ELEMENTEXIT:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_ELEMENTEXIT");
            case JOBARRAY_ELEMENTEND:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_ELEMENTEND");
            case JOBARRAY_ELEMENTSTART:
		        return JFResource.getString("EVENT_DESC_JOBARRAY_ELEMENTSTART");
        }

        return "";
    }

    /**
     * Only "==", ">" and ">=" have descriptions. The other three operators, valid for Exit types,
     * yield "", as does the null operator of an Exit event built without a comparison.
     */
    private String opDesc()
    {
        if ( m_comparisonOp == null )
        {
            return "";
        }
        if ( m_comparisonOp.equals("==") )
        {
            return JFResource.getString("OP_DESC_EQUAL_TO");
        }
        else if ( m_comparisonOp.equals(">") )
        {
            return JFResource.getString("OP_DESC_GREATER_THAN");
        }
	    else if ( m_comparisonOp.equals(">=") )
        {
            return JFResource.getString("OP_DESC_GREATER_THAN_OR_EQUAL_TO");
        }
        return "";
    }

    public String getJobArrayName()
    {
        // A non-proxy event with a reference reports the array's current name, so renaming the
        // array elsewhere shows up here.
        if ( isProxy() )
            //  ---- the event object is only a proxy - return the stored job array name
            return m_jobArrName;
        else if ( m_jobArrRef != null )
            //  ---- we have a job array object -  return the current name of the job array
            return m_jobArrRef.getName();
        else
            //  ---- if all else fails return the last name reference
            return m_jobArrName;
    }

    void setJobArrayName(String newName)
    {
        // For a non-proxy event this renames the referenced JFJobArray itself, which affects every
        // holder of that reference. It then records the name locally as a fallback.
        if ( isProxy() )
            m_jobArrName = newName;
        else
        {
            if (m_jobArrRef != null)
            {
                //  ---- we have a job array object -  set the current name of the job array
                m_jobArrRef.setName(newName);
            }
            //  ---- update the last name reference
            m_jobArrName = newName;
        }
    }

    void setParentName(String parentName)
    {
        // An empty name leaves any earlier prefix in place, and a null name throws
        // NullPointerException from equals. "flow1" is stored as "flow1:".
        if (parentName.equals("") == false)
        {
            m_eventParent = parentName + ":";
        }
    }

    /**
     * Example: name "arr1", NumExit, ">" 2 gives "arr1 Failed jobs > 2".
     */
    public String toString()
    {
        //  ---- return the job array name and expression
	    return (getJobArrayName() + " " + getExpression());
    }

    //return the value to display in the gui between () in the etype field
    public String getEventTypeDescription()
    {
        // Fills the three-slot pattern from EVENT_TYPE_DESCRIPTION with the type label, operator
        // label and value. Types without a comparison pass "" for the last two.
        String desc = eventTypeDesc();   //  ---- get the event type description

        String opDesc = "";
        String opValue = "";

        switch (m_eventType)
        {
            case JOBARRAY_NUMDONE:
            case JOBARRAY_NUMEXIT:
            case JOBARRAY_NUMEND:
            case JOBARRAY_NUMSTART:
            case JOBARRAY_EXIT:
            case JOBARRAY_ELEMENTEXIT:
		    {
                opDesc = opDesc + opDesc();
                // Concatenating into a String hands MessageFormat text rather than a Number, so
                // the value is inserted as-is without number formatting such as digit grouping.
                opValue = opValue + m_comparisonValue;
                break;
		    }
        }

	    Object[] eventItems =
        {
            desc, opDesc, opValue
        };
        String descFmt = JFResource.getString("EVENT_TYPE_DESCRIPTION");

	    MessageFormat jArgsFormat = new MessageFormat(descFmt);
	    return (jArgsFormat.format(eventItems));
    }

    /**
     * Checks the operator for the constructors and initFromCLIDefinition. With checkPositive true
     * (count types), only ">" with a value of 0 or more, or ">=" and "==" with 1 or more, pass.
     * With false (exit-code types), any of the six operators passes with any value. Example:
     * ("==", 0, true) fails; ("<", -5, false) passes.
     */
    private void validateOperator(String operator, int comparisonValue, boolean checkPositive)
    {
        if ( operator == null )
        {
            throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_DEFN_INVALID_OP"));
        }

        //  ---- if this is a count based type event then we have more validation to perform  ----

        if ( checkPositive )
        {
            //  ---- value must be non-negative for > operator and strictly positive for >= and == operators ----
            if ( operator.equals(">") )
            {
                if (comparisonValue < 0)
                {
                    throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_DEFN_NEG_VAL"));
                }
            }
            else if ( operator.equals(">=") || operator.equals("==") )
            {
                if (comparisonValue <= 0)
                {
                    throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_DEFN_NOT_POSITIVE_VAL"));
                }
            }
            else
            {
                throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_DEFN_INVALID_OP"));
            }
        }
        else
        {
            if ( (operator.equals(">") == false) &&
                 (operator.equals(">=") == false) &&
                 (operator.equals("==") == false) &&
                 (operator.equals("<") == false) &&
                 (operator.equals("<=") == false) &&
                 (operator.equals("!=") == false) )
            {
                throw new IllegalArgumentException(JFResource.getString("JOBARREVENT_DEFN_INVALID_OP"));
            }
        }
    }

    public void setEventObject(Object eventObj)
    {
        // Replaces the reference without changing the proxy flag, so a proxy keeps reporting its
        // stored name. A non-JFJobArray argument throws ClassCastException.
        m_jobArrRef = (JFJobArray)eventObj;
    }

    /**
     * Builds fixed English text rather than resource lookups. A null operator prints as "", so an
     * EXIT without a comparison reads "Sum of exit codes  0" with two spaces.
     */
    public String getExpression()
    {
        String expr = "";

        switch ( m_eventType )
        {
            case JOBARRAY_DONE:
	            expr = "All jobs succeed";
		        break;
	        case JOBARRAY_END:
	            expr = "All jobs end";
		        break;
            case JOBARRAY_EXIT:
	            expr = "Sum of exit codes " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
		        break;
            case JOBARRAY_SUBMITTED:
	            expr = "Submitted";
		        break;
            case JOBARRAY_FAIL:
	            expr = "Any job fails";
		        break;
            case JOBARRAY_NUMDONE:
	            expr = "Succeeded jobs " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
		        break;
            case JOBARRAY_NUMEXIT:
	            expr = "Failed jobs " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
		        break;
            case JOBARRAY_NUMEND:
	            expr = "Ended jobs " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
		        break;
            case JOBARRAY_NUMSTART:
	            expr = "Started jobs " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
		        break;
            case JOBARRAY_ELEMENTDONE:
	            expr = "Element succeeds";
		        break;
	        case JOBARRAY_ELEMENTEND:
	            expr = "Element ends";
		        break;
            case JOBARRAY_ELEMENTEXIT:
	            expr = "Element exit code " + ((m_comparisonOp == null) ? "" : m_comparisonOp) + " " + m_comparisonValue;
		        break;
            case JOBARRAY_ELEMENTSTART:
	            expr = "Element starts";
		        break;
        }
        return expr;
    }

}

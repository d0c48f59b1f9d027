/*
 * Represents a trigger that fires on a flow's outcome: success, end, exit code, failure, or a
 * count of done, exited, ended or started jobs compared with a number. Events come from three
 * sources: constructors taking a flow name (marked proxy), constructors taking a JFFlow reference
 * (not proxy), or the no-arg constructor followed by initFromDefinition, which parses text such as
 * "NumDone(u1:flow1) >= 2". generateDefinition writes the same "Type(name)opValue" form back. It
 * adds the parent prefix from setParentName only for non-proxy events and clears that prefix
 * afterwards. The proxy flag is kept in the inherited attribute store as "Yes" or "No", and
 * verifyValue enforces minimum counts for the job-count types.
 */
package com.platform.LSFJobFlow.api;

import java.text.MessageFormat;

public class JFFlowEvent extends JFEvent
{
    public static final String EVENT_GENERATOR_TYPE = "flow";
  
    /**
     * In parsed definitions, END takes no comparison, DONE and FAIL take an optional one, and EXIT
     * and the four NUM types require one.
     */
    public static final int FLOW_DONE     = 0;
    public static final int FLOW_END      = 1;
    public static final int FLOW_EXIT     = 2;
    public static final int FLOW_FAIL     = 3;
    public static final int FLOW_NUMDONE  = 10;
    public static final int FLOW_NUMEXIT  = 11;
    public static final int FLOW_NUMEND   = 12;
    public static final int FLOW_NUMSTART = 13;

    /**
     * Operators accepted by initFromDefinition: EXIT allows all six, while the NUM types allow
     * only OP_EQ, OP_GT and OP_GTE.
     */
    public static final String OP_LT  = "<";
    public static final String OP_LTE = "<=";
    public static final String OP_EQ  = "==";
    public static final String OP_GT  = ">";
    public static final String OP_GTE = ">=";
    public static final String OP_NE  = "!=";

    /**
     * Stays -1 until set; for -1 the text helpers return "" and getComparisonOp and
     * getComparisonValue throw.
     */
    protected int m_eventType = -1;
    /**
     * Holds either "" or a parent name plus ":"; it is used only for non-proxy events and cleared
     * by generateDefinition.
     */
    protected String m_eventParent = "";

    protected String  m_flowName = "";

    JFFlow m_flowRef = null;
    /**
     * null means no comparison; DONE and FAIL may keep it null, and getExpression and
     * generateDefinition check for that.
     */
    protected String m_comparisonOp = null;
    protected int m_comparisonValue = 0;

    public JFFlowEvent(String name, int eventVal) 
    {
	// Only the types that make sense without a comparison are allowed, and a name-only event is
	// marked proxy.
	switch(eventVal)
	{
	  // Proxy events used for simple job-based dependencies
	  case FLOW_DONE:
	  case FLOW_END:
	  case FLOW_FAIL:
	  {
	    m_flowName = name;
            m_eventType = eventVal;
	    setProxy(true);
	    break;
	  }
	  // Types that cannot be used with only a name/without
	  // an associated comparison
	  case FLOW_EXIT:
	  case FLOW_NUMDONE:
	  case FLOW_NUMEXIT:
	  case FLOW_NUMEND:
	  case FLOW_NUMSTART:
	  {
	    throw new IllegalArgumentException(JFResource.getString("FLOWEVENT_INIT_TYPE"));
	  }
	  default:
	  {
	    throw new IllegalArgumentException(JFResource.getString("FLOWEVENT_INVALID_TYPE"));
	  }
	}
    }

    /**
     * Constructor for comparison types without flow reference; sets the proxy flag.
     */
    public JFFlowEvent(String name, int eventVal, String op, int val) 
    {
	// Accepts every type, END included, and stores the operator as given; verifyValue checks only
	// the value against the operator.
	switch(eventVal)
	{
	    case FLOW_DONE:
	    case FLOW_END:
	    case FLOW_EXIT:
	    case FLOW_FAIL:
	    case FLOW_NUMDONE:
	    case FLOW_NUMEXIT:
	    case FLOW_NUMEND:
	    case FLOW_NUMSTART:
	    {
	            m_flowName = name;
	            m_eventType = eventVal;
	            m_comparisonOp = op;
	            m_comparisonValue = val;
                    setProxy(true);
                    // Must come after the assignments, because verifyValue reads m_eventType,
                    // m_comparisonOp and m_comparisonValue.
                    verifyValue();
	        break;
	    }
	    default:
		throw new IllegalArgumentException(JFResource.getString("FLOWEVENT_INVALID_TYPE"));
	}
    }

    /**
     * Make sure the comparison value is valid.
     */
    protected void verifyValue() {

        // Applies only to the job-count types: with == or >= the value must be at least 1, and
        // with > it must be at least 0. Example: NumDone == 0 and NumDone > -1 are rejected, while
        // NumDone > 0 is accepted. Other operators and types pass unchecked.
        switch(m_eventType) {
            case FLOW_NUMDONE:
            case FLOW_NUMEXIT:
            case FLOW_NUMEND:
            case FLOW_NUMSTART: {
                if ((OP_EQ.equals(m_comparisonOp) || OP_GTE.equals(m_comparisonOp)) && m_comparisonValue < 1) {
                    throw new IllegalArgumentException(JFResource.getString("EVENT_DEFN_INVALID_VALUE"));
                } else if (OP_GT.equals(m_comparisonOp) && m_comparisonValue < 0) {
                    throw new IllegalArgumentException(JFResource.getString("EVENT_DEFN_INVALID_VALUE"));
                }
            }
            default:
                break;
        }
    }

    public JFFlowEvent(JFFlow ref, int eventVal) 
    {
	if (ref == null)
	{
	    throw new NullPointerException(JFResource.getString("EVENT_NULL"));
	}
	switch(eventVal)
	{
	  case FLOW_DONE:
	  case FLOW_END:
	  case FLOW_FAIL:
	  {
            m_eventType = eventVal;
	    m_flowRef = ref;
	    // Events tied to a JFFlow object are not proxies, so getFullWorkItemName prepends the
	    // parent prefix for them.
	    setProxy(false);
	    break;
	  }
	  // Types that cannot be used with only a name/without
	  // an associated comparison
	  case FLOW_EXIT:
	  case FLOW_NUMDONE:
	  case FLOW_NUMEXIT:
	  case FLOW_NUMEND:
	  case FLOW_NUMSTART:
	  {
	    throw new IllegalArgumentException(JFResource.getString("FLOWEVENT_INIT_TYPE"));
	  }
	  default:
	  {
	    throw new IllegalArgumentException(JFResource.getString("FLOWEVENT_INVALID_TYPE"));
	  }
	}
    }

    /**
     * Constructor for comparison types with flow reference; clears the proxy flag.
     *
     */
    public JFFlowEvent(JFFlow ref, int eventVal, String op, int val) 
    {
	if (ref == null)
	{
	    throw new NullPointerException(JFResource.getString("EVENT_NULL"));
	}

	switch(eventVal)
	{
	    case FLOW_DONE :
	    case FLOW_END :
	    case FLOW_EXIT :
	    case FLOW_FAIL :
            case FLOW_NUMDONE :
            case FLOW_NUMEXIT :
            case FLOW_NUMEND :
            case FLOW_NUMSTART:

	    {
                    m_comparisonValue = val;
                    m_comparisonOp = op;
		    m_eventType = eventVal; 
		    m_flowRef = ref;
                    setProxy(false);
                    verifyValue();
		break;
	    }
	default :
	    throw new IllegalArgumentException(JFResource.getString("FLOWEVENT_INVALID_TYPE"));
	}
    }

    public boolean isProxy()
    {
      // A missing attribute, or any value other than exactly "Yes", counts as not proxy. So an
      // event built with the no-arg constructor and initFromDefinition is non-proxy.
      String stringBoolean = getAttribute("IsProxy");
      if ((stringBoolean != null) && (stringBoolean.equals("Yes")))
      {
        return true;
      }
      return false;
    }

    protected void setProxy(boolean blnProxy)
    {
      if (blnProxy)
      {
        setAttribute("IsProxy", "Yes");
      }
      else
      {
        setAttribute("IsProxy", "No");
      }
    }


    // Returns the type of event
    public int getEventType()
    {
	return m_eventType;
    }

    // Returns the flow event used
    public JFFlow getEventFlow()
    {
	return m_flowRef;
    }

    /**
     * getComparisonOp and getComparisonValue both throw for END and for an unset type; for DONE
     * and FAIL the operator may be null when no comparison was given.
     */
    public String getComparisonOp()
    {
      // If handling new comparison types, make sure to update
      // method to include same types as used here.
      switch (m_eventType)
      {
	case FLOW_DONE:
	case FLOW_EXIT:
	case FLOW_FAIL:
	case FLOW_NUMDONE:
	case FLOW_NUMEXIT:
	case FLOW_NUMEND:
	case FLOW_NUMSTART:
	    return m_comparisonOp;
	default:
	  {
	    throw new IllegalStateException(JFResource.getString("FLOWEVENT_REDUNDANT_OP"));
	  }
      }
    }

    public int getComparisonValue()
    {
      // If handling new comparison types, make sure to update
      // method to include same types as used here.
      switch (m_eventType)
      {
	case FLOW_DONE:
	case FLOW_EXIT:
	case FLOW_FAIL:
	case FLOW_NUMDONE:
	case FLOW_NUMEXIT:
	case FLOW_NUMEND:
	case FLOW_NUMSTART:
	  {
	    return m_comparisonValue;
	  }
	default:
	  {
	    throw new IllegalStateException(JFResource.getString("FLOWEVENT_REDUNDANT_OP"));
	  }
      }
    }

// ============================================
// Extensions for the JFEvent abstract class
// ============================================

    public JFFlowEvent()
    {
    }

    public String getEventGeneratorType()
    {
	return EVENT_GENERATOR_TYPE;
    }


    public void initFromDefinition(String eventDefn)
      throws JFException
    {
      if (eventDefn == null)
      {
	throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));
      }
      // Parse out what type of flow event.
      int Lparen = eventDefn.indexOf('(');
      int Rparen = eventDefn.lastIndexOf(')');
      // The definition shape is "Type(name)[op value]". The first '(' and the last ')' delimit the
      // name, so a name containing parentheses stays whole, and at least one character must lie
      // between them.
      if ( (Lparen == -1) || (Rparen == -1) || ((Rparen - Lparen) <= 1) )
      {
        throw new JFException(JFResource.getString("FLOWEVENT_DEFN_NO_NAME"));
      }

      // The type keyword is matched case-insensitively against the same tokens that eventType()
      // writes, so generated definitions parse back.
      String typeName = eventDefn.substring(0,Lparen).trim();
  
      // Get from typeName the flag for what type of flow event it is.
      if (typeName.equalsIgnoreCase("Done"))
      {
        m_eventType = FLOW_DONE;
      }
      else if (typeName.equalsIgnoreCase("End"))
      {
        m_eventType = FLOW_END;
      }
      else if (typeName.equalsIgnoreCase("Exit"))
      {
        m_eventType = FLOW_EXIT;
      }
      else if (typeName.equalsIgnoreCase("NumDone"))
      {
        m_eventType = FLOW_NUMDONE;
      }
      else if (typeName.equalsIgnoreCase("NumExit"))
      {
        m_eventType = FLOW_NUMEXIT;
      }
      else if (typeName.equalsIgnoreCase("NumStart"))
      {
        m_eventType = FLOW_NUMSTART;
      }
      else if (typeName.equalsIgnoreCase("NumEnd"))
      {
        m_eventType = FLOW_NUMEND;
      }
      else if (typeName.equalsIgnoreCase("Fail"))
      {
        m_eventType = FLOW_FAIL;
      }
      else
      {
        throw new JFException(JFResource.getString("FLOWEVENT_INVALID_TYPE"));
      }

      m_flowName = eventDefn.substring(Lparen + 1, Rparen).trim();

      if (m_flowName.length() == 0)
      {
        throw new JFException(JFResource.getString("FLOWEVENT_DEFN_NO_NAME"));
      }
      else
      {
        // For a qualified name, normalize only the user part and keep
        // the rest of the flow name as is.
	int colonPos = m_flowName.indexOf(":");
	// Only a colon after the first character marks a user prefix. For "u1:flow1", userPart is "u1"
	// and flowPart ":flow1" keeps its colon; a leading colon leaves the name untouched.
	if (colonPos > 0)
        {
	  String userPart = m_flowName.substring(0, colonPos);
	  String flowPart = m_flowName.substring(colonPos);
	  m_flowName = (new JFUser(userPart)).toJSUserNamePreservingCase() +
	    flowPart;
	}
      }


      // The text after the last ')' holds the optional comparison, for example " >= 2".
      String nextParam = eventDefn.substring(Rparen + 1).trim();

      switch(m_eventType)
      {
	// Regular event can take an optional comparison op
        case FLOW_DONE:
	case FLOW_FAIL:
	{
          if (nextParam.length() == 0)
          {
            break;
          }

	  // The operator is the leading run of !, <, >, = characters. For "!= 0", valPos is 2 (the
	  // space), giving op "!=" and value 0. Text made only of operator characters leaves no
	  // comparison, and a bare number such as "5" gives an empty operator with value 5.
	  int valPos = findFirstNotOf(nextParam, "!<>=");
	  if (valPos == -1)
	  {
	    break;
	  }
	  m_comparisonOp = nextParam.substring(0, valPos).trim();
	  String strComparison = nextParam.substring(valPos).trim();
	  try
	  {
	    m_comparisonValue = Integer.valueOf(strComparison).intValue();
	  }
	  catch (NumberFormatException numEx)
	  {
	    throw new JFException(JFResource.getString("FLOWEVENT_DEFN_NAN"));
	  }
	  break;
	}
	case FLOW_EXIT:
	case FLOW_NUMDONE:
	case FLOW_NUMEXIT:
	case FLOW_NUMEND:
	case FLOW_NUMSTART:
	    // For "<op> VALUE" combination starting with a comparison op
	    int valPos = findFirstNotOf(nextParam, "!<>=");
	    // An empty remainder also yields -1, so these types reject a definition that has no
	    // comparison.
	    if (valPos != -1)
	    {
	      m_comparisonOp = nextParam.substring(0, valPos).trim();
	    }
	    else
	    {
	      throw new JFException(JFResource.getString("FLOWEVENT_DEFN_NO_VALUE"));
	    }

	    if (m_eventType == FLOW_EXIT)
	    {
	      if (! (m_comparisonOp.equals(OP_LT) ||
	             m_comparisonOp.equals(OP_LTE) ||
	             m_comparisonOp.equals(OP_EQ) ||
	             m_comparisonOp.equals(OP_GT) ||
	             m_comparisonOp.equals(OP_GTE) ||
	             m_comparisonOp.equals(OP_NE)) )
	      {
		throw new JFException(JFResource.getString("FLOWEVENT_DEFN_INVALID_OP"));
	      }
	    }
	    else
	    {
	      if (! (m_comparisonOp.equals(OP_EQ) ||
	             m_comparisonOp.equals(OP_GT) ||
	             m_comparisonOp.equals(OP_GTE)) )
	      {
		throw new JFException(JFResource.getString("FLOWEVENT_DEFN_INVALID_OP"));
	      }
	    }

	    String strComparison = nextParam.substring(valPos).trim();
	    try
	    {
	      m_comparisonValue = Integer.valueOf(strComparison).intValue();
	    }
	    catch (NumberFormatException numEx)
	    {
	      throw new JFException(JFResource.getString("FLOWEVENT_DEFN_NAN"));
	    }

	    break;
  	case FLOW_END:
	  // End takes no comparison
	  if (nextParam.length() > 0)
	  {
	    throw new JFException(JFResource.getString("FLOWEVENT_REDUNDANT_OP"));
	  }
	  break;
	default:
	{
	  throw new JFException(JFResource.getString("FLOWEVENT_INVALID_TYPE"));
        }
      }
      // Runs after parsing so the count minimums are enforced here too; a failure surfaces as
      // IllegalArgumentException, not JFException.
      verifyValue();

    }

    /**
     * When triggers are added from the CLI, proxy is set to yes.
     */
    public void initFromCLIDefinition(String eventDefn)
      throws JFException
    {
      // initFromDefinition never sets the proxy flag, so it is marked here after parsing.
      initFromDefinition(eventDefn);
      setProxy(true);
    }
    
    /**
     * Returns the index of the first character of baseStr not found in notChars. It returns -1 for
     * null input, an empty baseStr, or one made wholly of notChars; for example, (">= 5", "!<>=")
     * returns 2.
     */
    private int findFirstNotOf(String baseStr, String notChars) {
    
      if ((baseStr == null) || (notChars == null)) {
      // Nothing to search or nothing to search for or both
	return -1;
      }
      int result = -1;
      int baseStrLength = baseStr.length();
      for (int index = 0; index < baseStrLength; index++) {
	if (notChars.indexOf(baseStr.charAt(index)) == -1) {
          // Found base character not in chars to exclude
	  return index;
	}
      }

      // All of baseStr characters were in notChars
      return result;
    }
    
    /**
     * The output parses back through initFromDefinition. Example: a non-proxy NUMDONE with ">="
     * and 2 on flow "f", after setParentName("P"), gives "NumDone(P:f)>=2"; as a proxy it gives
     * "NumDone(f)>=2". END never gets a comparison appended.
     */
    public String generateDefinition()
    {
      // Build buffer
      StringBuffer buf = new StringBuffer(10);

      // Add type
      buf.append(eventType());

      // Add parameters
      buf.append("(");
      buf.append(getFullWorkItemName());
      buf.append(")");

      switch(m_eventType)
      {
	// Handle comparisons for events with comparison values
	case FLOW_DONE:
	case FLOW_EXIT:
	case FLOW_FAIL:
	case FLOW_NUMDONE:
	case FLOW_NUMEXIT:
	case FLOW_NUMEND:
      case FLOW_NUMSTART:
      {
	if (m_comparisonOp != null)
	{
          buf.append(m_comparisonOp + m_comparisonValue);
	}
	break;
      }
      }

      // Reset parent information
      m_eventParent = "";

      // Done
      return buf.toString();
    }


    /**
     * Proxy events omit the parent prefix; the name comes from getFlowName, so a referenced flow's
     * own name takes precedence over m_flowName.
     */
    String getFullWorkItemName()
    {
        String fullName = "";
        if (!isProxy())
        {
            fullName += m_eventParent;            
        }
        fullName += getFlowName();        
        return fullName;
    }
    
    /*
     * The name of the flow used in this event.  If the event uses a proxy, then
     * the name may be relative to the flow owning the event
     */
    public String getAbsoluteFullFlowName()
    {
        String fullName = "";
        if (!isProxy())
        {
            fullName += m_eventParent;            
        }
        
        // Reads m_flowName directly instead of getFlowName, so the referenced flow's name is not
        // consulted here.
        fullName += m_flowName;  
        return fullName;
    }

    private String eventType()
    {
      switch (m_eventType)
      {
        case FLOW_DONE :
        {
          return "Done";
        }
        case FLOW_END :
        {
          return "End";
        }
        case FLOW_EXIT :
        {
          return "Exit";
        }
        case FLOW_FAIL :
        {
          return "Fail";
        }
        case FLOW_NUMDONE :
        {
          return "NumDone";
        }
        case FLOW_NUMEXIT :
        {
          return "NumExit";
        }
        case FLOW_NUMEND :
        {
          return "NumEnd";
        }
        case FLOW_NUMSTART :
        {
          return "NumStart";
        }
        default :
        {
          return "";
        }
      }
    }

    /**
     * Localized type label from resource keys; getEventTypeDescription uses it.
     */
    private String eventTypeDesc()
    {
      switch (m_eventType)
      {
	case FLOW_DONE :
	{
	  return JFResource.getString("EVENT_DESC_FLOW_DONE");
	}
	case FLOW_END :
	{
	  return JFResource.getString("EVENT_DESC_FLOW_END");
	}
	case FLOW_EXIT :
	{
	  return JFResource.getString("EVENT_DESC_FLOW_EXIT");
	}
	case FLOW_FAIL :
	{
	  return JFResource.getString("EVENT_DESC_FLOW_FAILS");
	}
	case FLOW_NUMDONE :
	{
	  return JFResource.getString("EVENT_DESC_FLOW_NUMDONE");
	}
	case FLOW_NUMEXIT :
	{
	  return JFResource.getString("EVENT_DESC_FLOW_NUMEXIT");
	}
	case FLOW_NUMEND :
	{
	  return JFResource.getString("EVENT_DESC_FLOW_NUMEND");
	}
	case FLOW_NUMSTART :
	{
	  return JFResource.getString("EVENT_DESC_FLOW_NUMSTART");
	}
	default :
	{
	  return "";
	}
      }
    }

    /**
     * Maps the operator to a localized phrase; null, an empty operator or any other text gives "".
     */
    private String opDesc()
    {
      if (m_comparisonOp != null)
      {
        if (m_comparisonOp.equals(OP_LT))
        {
          return JFResource.getString("OP_DESC_LESS_THAN");
        }
        else if (m_comparisonOp.equals(OP_LTE))
        {
          return JFResource.getString("OP_DESC_LESS_THAN_OR_EQUAL_TO");
        }
        else if (m_comparisonOp.equals(OP_EQ))
        {
          return JFResource.getString("OP_DESC_EQUAL_TO");
        }
        else if (m_comparisonOp.equals(OP_GT))
        {
          return JFResource.getString("OP_DESC_GREATER_THAN");
        }
        else if (m_comparisonOp.equals(OP_GTE))
        {
          return JFResource.getString("OP_DESC_GREATER_THAN_OR_EQUAL_TO");
        }
        else if (m_comparisonOp.equals(OP_NE))
        {
          return JFResource.getString("OP_DESC_NOT_EQUAL_TO");
        }
      }
      return "";
    }

    /**
     * Returns the referenced flow's name when a JFFlow was supplied, otherwise the name that was
     * given or parsed.
     */
    public String getFlowName()
    {
      if (m_flowRef != null)
      {
	  return m_flowRef.getName();
      }
      return m_flowName;
    }

    /**
     * A null or empty parent leaves any earlier prefix in place.
     */
    void setParentName(String parent)
    {
      if ( (parent != null) && (!parent.equals("")))
      {
        m_eventParent = parent + ":";
      }
    }


    /**
     * Flow name followed by getExpression; for example, an END event on "f" gives "f Ends".
     */
    public String toString()
    {
      return getFlowName() + " " + getExpression();
    }


    public String getEventTypeDescription()
    {
        String typeDesc = eventTypeDesc();
        String opText = "";
        String valueText = "";
        // For Done or Fail without a comparison, opText is empty but valueText still becomes "0".
        // End leaves both empty.
        switch (m_eventType)
        {
            case FLOW_FAIL:
            case FLOW_DONE:
            case FLOW_EXIT:
            case FLOW_NUMEXIT:
            case FLOW_NUMDONE:
            case FLOW_NUMEND:
            case FLOW_NUMSTART:
                 opText += opDesc();
                 valueText += m_comparisonValue;
                break;
        }

        // These are passed as arguments 0, 1 and 2 to the MessageFormat pattern read from
        // EVENT_TYPE_DESCRIPTION; for END and an unset type, the last two are empty strings.
        Object[] args = { typeDesc,  opText, valueText};

        MessageFormat formatter = new MessageFormat (JFResource.getString("EVENT_TYPE_DESCRIPTION"));        
        return formatter.format(args);
    }

    /**
     * Return an expression that describes the event
     */
    public String getExpression()
    {
        // Readable condition. Example: DONE with "==" and 0 gives "Succeeds (exit code == 0)", and
        // NUMSTART with ">=" and 2 gives "Started jobs >= 2". EXIT and the count types with a null
        // operator print the value after two spaces.
        String expr = "";
        switch (m_eventType)
        {
            case FLOW_DONE: 
            {
                if (m_comparisonOp == null)
                {
                    expr = "Succeeds";
                }
                else
                {
                    expr = "Succeeds (exit code " + m_comparisonOp + " " + m_comparisonValue +")";
                }

                break;
            }
            case FLOW_FAIL:
            {
                if (m_comparisonOp == null)
                {
                    expr = "Fails";
                }
                else
                {
                    expr = "Fails (exit code " + m_comparisonOp + " " + m_comparisonValue +")";
                }

                break;
            }
            case FLOW_EXIT:
	    {
                expr = "Exit code " + (m_comparisonOp == null ? "": m_comparisonOp) + " " + m_comparisonValue;
                break;
            }
            case FLOW_NUMEXIT:
            {
                expr = "Failed jobs " + (m_comparisonOp == null ? "": m_comparisonOp) + " " + m_comparisonValue;
                break;
            }
            case FLOW_NUMDONE:
            {
                expr = "Succeeded jobs " + (m_comparisonOp == null ? "": m_comparisonOp) + " " + m_comparisonValue;
                break;
            }
            case FLOW_NUMEND:
            {
                expr = "Ended jobs " + (m_comparisonOp == null ? "": m_comparisonOp) + " " + m_comparisonValue;
                break;
            }
            case FLOW_NUMSTART:
            {
                expr = "Started jobs " + (m_comparisonOp == null ? "": m_comparisonOp) + " " + m_comparisonValue;
                break;
            }
            case FLOW_END:
            {
                expr = "Ends";
                break;
            }
            default:
                expr = "";
                break;
        }
        
        return expr;
    }
}

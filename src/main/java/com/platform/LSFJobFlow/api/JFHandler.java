package com.platform.LSFJobFlow.api;

/**
 * <p>
 * This class is used to encapsulate the event/action pair.
 * </p>
 *
 *
 */
 
public class JFHandler implements Cloneable
{
    //***********************************************************************
    // KILL, RERUN, ALARM
    //***********************************************************************
    /**
     * The handler action variable for a "Kill" Action.
     *
     */
    public static final int KILL = 0;
    /**
     * The handler action variable for a "Rerun" Action.
     *
     */
    public static final int RERUN = 1;
    /**
     * The handler action variable for an "Alarm" Action.
     *
     */
    public static final int ALARM = 2;
    
    /**
     * The maximum number of times a job can be rerun.
     *
     */
    public static final int NUMBER_RERUN_LIMIT = 50;
    /**
     * The default number of times a job can be rerun
     *
     */
    public static final int NUMBER_RERUN_DEFAULT = 30;
    
    private JFEvent m_event;
    private JFJob m_objAlarm;
    /**
     * Left at 0, which is KILL, when the no-argument constructor is used.
     */
    private int m_action;
    private int m_delay = 1;
    /**
     * Default of 30 reruns when no count is given.
     */
    private int m_numberRerun = NUMBER_RERUN_DEFAULT;
    
    /**
     * Constructor for handler with no event defined
     *
     */
    public JFHandler() {}
    
    
    /**
     * Constructor for a handler
     * @param event the event defined in the handler
     * @param action the action to perform if the event occurs
     * @throws JFException if the action defined by the <code>action</code> parameter is invalid
     *
     */
    public JFHandler(JFEvent event, int action) throws JFException 
    {
        if (!getValidHandlerAction(event, action)) 
        {
            throw new JFException(JFResource.getString("HANDLER_ACTION_INVALID"));
        }
        m_event  = event;
        m_action = action;
    }
    
    /**
     * Constructor for a handler with a delay
     * @param event the event defined in the handler
     * @param action the action to perform if the event occurs
     * @param delay for rerun job (secs).
     * @throws JFException if the action defined by the <code>action</code> parameter is invalid
     *
     */
    public JFHandler(JFEvent event, int action, int delay) throws JFException 
    {
        if (!getValidHandlerAction(event, action)) 
        {
               throw new JFException(JFResource.getString("HANDLER_ACTION_INVALID"));
        }
        if ( delay < 1) 
        {
            throw new IllegalArgumentException(JFResource.getString("HANDLER_DELAY_NEG"));
        }
        m_event  = event;
        m_action = action;
        m_delay  = delay;
    }
    
    /**
     * Constructor for a handler with a delay and a number of reruns
     * @param event the event defined in the handler
     * @param action the action to perform if the event occurs
     * @param delay for rerun job (secs)
     * @param numberRerun the number of times to rerun the job if the event occurs
     * 		  VALID VALUES: 1 <= numberRerun < 50
     * @throws JFException if the action defined by the <code>action</code> parameter is invalid
     *
     */
    public JFHandler(JFEvent event, int action, int delay, int numberRerun) throws JFException 
    {
        if (!getValidHandlerAction(event, action)) 
        {
            throw new JFException(JFResource.getString("HANDLER_ACTION_INVALID"));
        }
        if (delay < 1) 
        {
            throw new IllegalArgumentException(JFResource.getString("HANDLER_DELAY_NEG"));
        }
    
        // The upper bound is exclusive, so 1 to 49 are accepted and 50 is rejected.
        if (numberRerun < 1 || numberRerun >= NUMBER_RERUN_LIMIT) 
        {
            throw new IllegalArgumentException(JFResource.getString("HANDLER_NUMBER_RERUN_INVALID"));
        }
        m_event       = event;
        m_action      = action;
        m_delay       = delay;
        m_numberRerun = numberRerun;
    }
    
    /**
     * Sets the handler action. This method will ONLY work if the action <code>action</code> is ALARM
     * @param objAlarm the job to define as a handler
     * @throws JFException if the <code>action</code> is not ALARM
     * @see #getAlarmJob
     *
     */
    public void setAlarmJob(JFJob objAlarm) throws JFException 
    {
        // The action must already be ALARM, so setAction(ALARM) has to come before this call.
        if (m_action != ALARM) 
        {
            throw new JFException(JFResource.getString("HANDLER_INCOMPATIBLE_TYPE"));
        }
    
        if (objAlarm == null) 
        {
            throw new JFException(JFResource.getString("HANDLER_ALARM_NULL"));
        }
        m_objAlarm = objAlarm;
    }
    
    
    /**
     * Returns a handle to the job defined as an Alarm. There will be a valid alarm job defined as a handler if a valid action parameter
     * <code>action</code> is ALARM (2)
     * @return A handle to the job defined as an Alarm
     * @see #getAction
     *
     */
    public JFJob getAlarmJob() 
    {
        return m_objAlarm;
    }
    
    /**
     * Returns a handle to the event associated with this handler
     * @return The event being handled
     * @see #getAction
     * @see JFEvent
     *
     */
    public JFEvent getEvent() 
    {
        return m_event;
    }
    
    /**
     * Sets the event an action will be associated with when defining an exception.
     * @param event The event to be handled
     */
    public void setEvent(JFEvent event)
    {
        m_event=event;
    }
    
    /**
     * Returns the action associated with the event when defining an exception.
     * @return the action to perform should the event for this handler occur
     * @see #getEvent
     * @see #setAction
     *
     */
    public int getAction() 
    {
        return m_action;
    }
    
    /**
     * Defines the action to perform when the handlers event occurs
     * @param action the action to perform if the event in the handler occurs
     * @throws JFException if <code>action</code> is invalid
     * @see #getAlarmJob
     * @see #getAction
     * @see JFHandler
     *
     */
    public void setAction(int action) throws JFException
    {
        // Only checks that the value is KILL, RERUN or ALARM. Unlike the constructors, it does not
        // compare it with the current event.
        if (!getValidHandlerAction(action))
        {
            throw new JFException(JFResource.getString( "HANDLER_ACTION_INVALID"));
        }
        m_action = action;
    }

    /**
     * Returns the delay (in seconds) associated with this handlers event and action. For a RERUN
     * handler a delay below 1 is reset to 1.
     * @return the delay in seconds for this rerun handler
     * @see #setDelay
     *
     */
    public int getDelay() 
    {
        // The reset is written back into the field, so this getter can change state for RERUN
        // handlers.
        if (m_action == RERUN) 
        {
            if (m_delay < 1) 
            {
                m_delay=1;
            }  // end of inner if
        }  // end of if
        return m_delay;
    }
    
    /**
     * Sets the delay (in seconds) associated with this handlers event and action.
     * @param delay the delay in seconds for a rerun handler
     * @see #getDelay
     *
     */
    public void setDelay(int delay) 
    {
        if (delay < 1) 
        {
            throw new IllegalArgumentException(JFResource.getString("HANDLER_DELAY_NEG"));
        }
    
        m_delay = delay;
    }
    
    /**
     * Returns the number of reruns performed by this handler if the event occurs
     * @return the number of times the action will occur if the event associated with the handler occurs
     * @see #setDelay
     *
     */
    public int getNumberRerun() 
    {
        if (m_action == RERUN) 
        {
            // Values outside 1..50 are replaced by the default of 30, and the result is written
            // back into the field. For a non-RERUN handler the stored value is returned unchanged.
            if ((m_numberRerun < 1) || (m_numberRerun > NUMBER_RERUN_LIMIT)) 
            {
                m_numberRerun = NUMBER_RERUN_DEFAULT;
            }
        }  // end of if
        return m_numberRerun;
    }
    
    /**
     * Sets the number of reruns performed by this handler if the event occurs.
     * @param numberRerun the number of times the action will occur if the event associated with the handler occurs
     * @see #getDelay
     *
     */
    public void setNumberRerun(int numberRerun) 
    {
        // Same range as the constructor, 1 to 49.
        if (numberRerun < 1 || numberRerun >= NUMBER_RERUN_LIMIT) 
        {
            throw new IllegalArgumentException(JFResource.getString("HANDLER_NUMBER_RERUN_INVALID"));
        }
        m_numberRerun = numberRerun;
    }
    
    /**
     * Creates a deep copy of this handler
     * @return a cloned JFHandler object.
     *
     */
    public Object clone() 
    {
        JFEvent event = null;
        try 
        {
            // Copy the event by recreating it from its definition through the event factory
            if (m_event != null)
            {
                try 
                {
                    // The event is rebuilt from its generator type and definition through the
                    // factory. If that fails, the copy is built with a null event.
                    event = JFEventFactory.getEventFactory().createEvent(m_event.getEventGeneratorType(), m_event.generateDefinition());
                }
                catch (Exception e) 
                {
                    event=null;
                }
            } 

            // The copy takes the fields as they are, so a handler with no event or no alarm job
            // is copied too; only the event and the alarm job are replaced by copies.
            JFHandler handler = (JFHandler) super.clone();
            handler.m_event = event;
            if (this.getAlarmJob() != null) 
            {
                handler.m_objAlarm = (JFJob) this.getAlarmJob().clone();
            }
            return handler;
        }
        catch (Exception e) 
        {
            // A failure while copying the alarm job gives null.
            return null;
        }
    }
    
    //***********************************************************************
    // getValidHandlerAction()
    //***********************************************************************
    private static boolean getValidHandlerAction(int action) 
    {
        if (action == ALARM || action == KILL || action == RERUN) 
        {
            return true;
        } 
        else 
        {
            return false;
        }
    } // getValidHandlerAction()
    
    //***********************************************************************
    // getValidHandlerAction()
    //***********************************************************************
    /**
     * Given an event and a action determines if that handler action is valid when the event occurs.
     * @param event the triggering event in the handler
     * @param action the action performed when the event occurs
     * @return a boolean indicating validity of the action within the current framework
     *
     */
    public static boolean getValidHandlerAction(JFEvent event, int action) 
    {
        // ALARM is accepted for any event, even a null or unknown one. KILL or RERUN is accepted
        // only when it equals the action getValidAction derives for the event, so a null event
        // allows ALARM alone.
        if (   (getValidAction(event) == action)
            || (action == ALARM)
           ) 
        {
            return true;
        } 
        else 
        {
            return false;
        }
    } // getValidHandlerAction()
    
    //***********************************************************************
    // getValidAction()
    //***********************************************************************
    /**
     * Determines the action (KILL or RERUN) that applies to the given event.
     * @param event the triggering event
     * @return KILL, RERUN, or -1 if the event is not of a known type
     *
     */
    public static int getValidAction(JFEvent event) 
    {
        // Invalid case, if the event is not of a known type
        if(      !(event instanceof JFJobEvent)
              && !(event instanceof JFJobExceptionEvent)
              && !(event instanceof JFFlowEvent)
              && !(event instanceof JFFlowExceptionEvent)
              && !(event instanceof JFJobArrayEvent)
              && !(event instanceof JFJobArrayExceptionEvent)
              && !(event instanceof JFFlowArrayEvent)
              && !(event instanceof JFFlowArrayExceptionEvent)
        ) 
        {
             return -1;
        } 
        else if( // Kill case 
        	    (   (event instanceof JFJobEvent)           && ((JFJobEvent)event).getEventType()==JFJobEvent.JOB_START)
               || (   event instanceof JFJobExceptionEvent) && ((JFJobExceptionEvent)event).getEventType()==JFJobExceptionEvent.OVERRUN
               || (   
        	            (event instanceof JFFlowEvent) 
                     && (   (((JFFlowEvent) event).getEventType()==JFFlowEvent.FLOW_NUMDONE)
                         || (((JFFlowEvent) event).getEventType()==JFFlowEvent.FLOW_NUMSTART)
                         || (((JFFlowEvent) event).getEventType()==JFFlowEvent.FLOW_NUMEND)
                         || (((JFFlowEvent) event).getEventType()==JFFlowEvent.FLOW_NUMEXIT)
                        )
                  )
           	   || (   (event instanceof JFFlowExceptionEvent) && ((JFFlowExceptionEvent)event).getEventType()==JFFlowExceptionEvent.OVERRUN)
               || (   (event instanceof JFJobArrayEvent) && (   (((JFJobArrayEvent) event).getEventType()==JFJobArrayEvent.JOBARRAY_NUMDONE)
            		                                         || (((JFJobArrayEvent) event).getEventType()==JFJobArrayEvent.JOBARRAY_NUMSTART)
                                                             || (((JFJobArrayEvent) event).getEventType()==JFJobArrayEvent.JOBARRAY_NUMEND)
                                                             || (((JFJobArrayEvent) event).getEventType()==JFJobArrayEvent.JOBARRAY_NUMEXIT)
                                                 ) 
                )
               || (   (event instanceof JFJobArrayExceptionEvent) && ((JFJobArrayExceptionEvent)event).getEventType()==JFJobArrayExceptionEvent.OVERRUN)
               || (   (event instanceof JFFlowArrayEvent) && (   (((JFFlowArrayEvent) event).getEventType()==JFFlowArrayEvent.FLOWARRAY_NUMDONE)
   		                                                  || (((JFFlowArrayEvent) event).getEventType()==JFFlowArrayEvent.FLOWARRAY_NUMSTART)
   		                                                  || (((JFFlowArrayEvent) event).getEventType()==JFFlowArrayEvent.FLOWARRAY_NUMEND)
   		                                                  || (((JFFlowArrayEvent) event).getEventType()==JFFlowArrayEvent.FLOWARRAY_NUMEXIT)
           	                                              ) 
               )
               || (   (event instanceof JFFlowArrayExceptionEvent) && ((JFFlowArrayExceptionEvent)event).getEventType()==JFFlowArrayExceptionEvent.OVERRUN)

                   ) 
        {
            return KILL;
        } 
	  else 
	  {
            return RERUN;
        }
    } // getValidAction()
    
    
    /**
     * Checks for equality of Handler object thru member comparison.
     * @param otherHandler the handler to compare with
     * @return a boolean indicating whether the two objects compared are equal or not.
     *
     */
    public boolean equals(JFHandler otherHandler)
    {
        // equals(Object) below passes other handlers here, so collections compare handlers by
        // these members. A null argument throws NullPointerException; two unset events are equal.
        boolean result = ((otherHandler.m_action==m_action) &&
                (otherHandler.m_event == null ? m_event == null
                 : m_event != null && otherHandler.m_event.equals(m_event)) && (otherHandler.m_delay==m_delay) &&
                (otherHandler.m_numberRerun==m_numberRerun));
        // Alarm jobs are compared whatever the action is. Both null counts as equal; exactly one
        // null counts as unequal.
        if (otherHandler.m_objAlarm!=null && m_objAlarm!=null)
        {
            result = result && (otherHandler.m_objAlarm.equals(m_objAlarm));
        }
        else if (otherHandler.m_objAlarm==null && m_objAlarm==null)
        {
            result = result && true;
        }
        else
            result = result && false;
        return(result);
    } // equals

    public boolean equals(Object other)
    {
        return (other instanceof JFHandler) && equals((JFHandler) other);
    }

    public int hashCode()
    {
        // Built from members that equals compares directly, so equal handlers hash alike.
        return (m_action * 31 + m_delay) * 31 + m_numberRerun;
    }

    /**
     * Invokes JFEvent#setEventObject()
     * @param userData object for events
     *
     */
    public void setEventObject(Object userData)
    {
        // Throws NullPointerException if no event has been set.
        m_event.setEventObject(userData);
    } // setEventObject

    String toXML()
    {
        StringBuffer buffer = new StringBuffer();


        String sAction = null;
        // An action outside the three constants leaves sAction null, which is written as the text
        // "null".
        switch (m_action)
        {
        case ALARM:
            sAction = "alarm";
            break;
        case KILL:
            sAction = "kill";
            break;
        case RERUN:
            sAction = "rerun";
            break;
        default:
        }
        // Delay and rerun count are written as stored, not through getDelay or getNumberRerun, so
        // they are not normalized first.
        buffer.append("<Exception Type=\""+sAction+"\" "+"Delay=\""+m_delay+"\" NumberRerun=\""+ m_numberRerun+"\">");
        // Requires a non-null event.
        buffer.append("<Event GeneratorType=\""+m_event.getEventGeneratorType()+"\">");
        buffer.append(JFXMLSource.convertToXMLAttrString(m_event.generateDefinition())+"</Event>");
        if (m_action == ALARM)
        {
            // An ALARM handler must have an alarm job here, or this throws NullPointerException.
            buffer.append(m_objAlarm.toXML(""));
        }
        buffer.append("</Exception>");
        
         
        return buffer.toString();

    }
    
} //JFHandler

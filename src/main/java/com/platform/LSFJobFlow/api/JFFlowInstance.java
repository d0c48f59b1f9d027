/*
 * Keeps the client-side picture of one flow run: its id, name, owner, state, exit status, start
 * and finish times, variables, event instances, and the job, job array, subflow and flow array
 * instances inside it. fromXML builds this tree from a server XML node and recurses into subflows
 * and flow arrays. It then adds event instances that the definition has but the XML lacked
 * (initializeEventInstances) and points link event instances at the events of their link job
 * instances (setupLinks). Afterwards onStatusUpdate applies server messages under one class-wide
 * lock. It finds the target by its colon-separated full name and updates states, times, variables
 * and triggered events in place, then tells observers after a state change that took effect.
 */
package com.platform.LSFJobFlow.api;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JFFlowInstance extends JFStatusListener {
	/**
	 * State codes as parsed from the server's state element and from the State attribute of update
	 * messages; FLOW_DONE, FLOW_EXIT and FLOW_KILLED are the ones isFinished treats as final.
	 */
	public static final  int FLOW_WAITING=0;
	public static final  int FLOW_RUNNING=1;
	public static final  int FLOW_DONE=2;
	public static final  int FLOW_EXIT=3;
	public static final  int FLOW_KILLED=4;
	public static final  int FLOW_SUSPENDED=5;
    public static final  int FLOW_WAITSUSPENDED=6;	
	
	/**
	 * Object type names compared with the update message's type in doStateChange to pick which
	 * kind of child object the change applies to.
	 */
	public static final String JOBARRAY_TYPE="jobarray";
	public static final String FLOW_TYPE="flow";
	public static final String FLOWARRAY_TYPE="flowarray";
	public static final String LSF_TYPE="lsf";
	public static final String MANUAL_TYPE="manual";
	public static final String LINK_TYPE="link";
	public static final String ALARM_TYPE="alarm";
	public static final String JOBARRAY_ELEMENT_TYPE="jobarrayelement";
        public static final String SUBFLOW_TYPE="subflow";

	/**
	 * Definition this instance runs; fromXML sets it from the flowDefinition child, or
	 * setFlowDefintion sets it. Event, job and link references are looked up here first, and the
	 * last steps of fromXML call methods on it, so it must be set by then.
	 */
	private JFFlow flowDefinition=null;

	/**
	 * Event instances of this flow, filled by eventsFromXML_, then topped up by
	 * initializeEventInstances, and searched by doEventTrigger through getEventInstances.
	 */
	private LinkedList events=null;
	private long id;
	private String name=null;
	private int state;
	private int statusCode;
	/**
	 * Package-visible so that a parent instance's doStateChange can write a subflow's times
	 * directly.
	 */
	JFTime startTime=null;
	JFTime finishTime=null;
        /**
         * Text of the version element under JobFlowDef/flowVersion in the parsed definition, or
         * the definition's version when setFlowDefintion is used.
         */
        private String currentlyUsedVer = null;
	private String owner=null;
	private JFUser triggerUser=null;
	private LinkedList subFlowInstances=null;
	private LinkedList jobInstances=null;
	private LinkedList jobArrayInstances=null;
	private LinkedList flowArrayInstances=null;
	/**
	 * Receives the variables and localVars children and AddScopeVar messages; a repeated name
	 * overwrites the earlier value.
	 */
	private Properties localVariables=null;
	private Properties inputVariables=null;

	// For JMS Publish Subscribe
	private static final String m_szTopic = "js_flowinstanceints";
	private JFFilter m_filter=null;
	/**
	 * Static, so it serializes updates across every flow instance in the process, not only within
	 * this one.
	 */
	private static Object mutex = new Object();
	/**
	 * Holds the ObjectName of the latest StateChange message; doStateChange clears it and adds
	 * exactly one entry each time it runs.
	 */
	private Vector m_szChangedList=null;
	/**
	 * Maps a link job's name to the event list of its link job instance; setupLinks fills it and
	 * doEventTrigger reads it for link destinations.
	 */
	private Map m_linkEventInstances=null;
	private boolean m_isFromOwnFlowDefinition;
	
	/**
	 * These two collections change only through addJFLinkEventInstance and putLinkJob; fromXML
	 * gathers its link data in local collections instead.
	 */
	private List<JFLinkEventInstance> jfLinkEventInstances = new ArrayList<JFLinkEventInstance>();
	private Map<String, JFJobInstance> jfLinkJobs = new HashMap<String, JFJobInstance>();
	
	/**
	 * Returns whether this flow instance's definition was known by the server, i.e. whether a flow definition was found 
	 * for a given name in the server.
	 * 
	 * @return <code>true</code> if there exists a flow definition for the given name in the server
	 * 		   <code>false</code> if there is no flow definition for the given name in the server and 
	 * 							 the flow definition is stored inside the flow instance.
	 */
	public boolean isFromOwnFlowDefinition() {
		// Set from the isFromOwnFlowDefinition element in fromXML or through
		// setFromOwnFlowDefinition; false until either runs.
		return m_isFromOwnFlowDefinition;
	}

	/**
	 * Starts every collection empty so that fromXML and the add methods can append at once; the
	 * instance gets its values afterwards from fromXML or the package setters.
	 */
	JFFlowInstance() {
		events=new LinkedList();
		subFlowInstances=new LinkedList();
		jobInstances=new LinkedList();
		jobArrayInstances=new LinkedList();
		flowArrayInstances=new LinkedList();
		localVariables=new Properties();
		inputVariables=new Properties();
		m_szChangedList = new Vector();
		m_linkEventInstances=new Hashtable();
	}

	public void registerWithJMS() {
	}

	public void unregisterWithJMS() {
	}

        public String getCurrentlyUsedVersion() {
           return this.currentlyUsedVer;
        }

	public JFFlow getFlowDefinition() { 
		return flowDefinition; 
	}

	public String getOwner() { 
		return owner; 
	}

	public JFUser getTriggerUser() {
                return triggerUser;
        }

	public long getInstanceId() { 
		return id; 
	}

	public String getName() { 
		return name; 
	}

	public Properties getLocalVariables() { 
		return localVariables;
	}

	public Properties getInputVariables() { 
		return inputVariables; 
	}

	public int getState() { 
		return state; 
	}

	/**
	 * Turns a state code into a localized label through JFResource; both suspended codes give the
	 * same label, and any code outside the defined ones gives the unknown label.
	 */
	static public String getStateStr(int st) {
        String ret=null;
        switch(st) {
            case FLOW_WAITING:
				 ret=JFResource.getString("FLOW_STATE_WAITING");
                 break;
            case FLOW_RUNNING:
                 ret=JFResource.getString("FLOW_STATE_RUNNING");
                 break;
            case FLOW_DONE:
                 ret=JFResource.getString("FLOW_STATE_DONE");
                 break;
            case FLOW_EXIT:
                 ret=JFResource.getString("FLOW_STATE_EXIT");
                 break;
            case FLOW_KILLED:
                 ret=JFResource.getString("FLOW_STATE_KILLED");
                 break;
            case FLOW_WAITSUSPENDED:
            case FLOW_SUSPENDED:
                 ret=JFResource.getString("FLOW_STATE_SUSPENDED");
                 break;
            default:
				 ret=JFResource.getString("FLOW_STATE_UNKNOWN");
                 break;
        }
		return ret; 
	}

	public int getStatus() { 
		return statusCode; 
	}

	/**
	 * Null until a start time has been parsed, received in a message or set; the other time
	 * getters below follow the same rule for their field.
	 */
	public Date getStartTime() { 
		if (startTime!=null) {
			return startTime.getTime(); 
		} else {
			return null;
		}
	}

	public Date getFinishTime() {
		if (finishTime!=null) {
			return finishTime.getTime(); 
		} else {
			return null;
		}
	}


    public String getStartTimeOnServer() {
         if(startTime != null) {
            return startTime.getTimeStringOnServer();
         }
         else {
            return null;
         }
    }

    public String getFinishTimeOnServer() {
        if(finishTime != null) {
           return finishTime.getTimeStringOnServer();
        }
        else {
           return null;
        }
   }

    

	public String getStartTimeString() {
		if(startTime != null) {
			return startTime.getTimeString();
		}
		else {
			return null;
		}
	}

    public String getFinishTimeString() {
        if(finishTime != null) {
            return finishTime.getTimeString();
        }
        else {
            return null;
        }
    }

    /**
     * Copies the current events into a new array, so changing the array leaves the list alone,
     * though the event objects themselves are shared.
     */
    public JFEventInstance[] getEventInstances() {
		if(events==null) {
            return new JFEventInstance[0];
		}
		else {
            JFEventInstance[] jfeis = new JFEventInstance[events.size()];
            events.toArray(jfeis);
            return jfeis;
		}
	}

	/**
	 * Walks a colon-separated full name down from this instance and returns the flow array it
	 * names, or null. The first three tokens always stay together as the root prefix. Each further
	 * token extends the path; the path is first matched against the current level's flow array
	 * names and, failing that, against its subflow names to descend one level. Example
	 * "A:B:C:S:FA": "A:B:C:S" matches no array but a subflow, so the walk descends; "A:B:C:S:FA"
	 * then matches an array in that subflow.
	 */
	private JFFlowArrayInstance getFlowArrayInstanceByName( String strName ) {
		if ( strName == null ) return null;
		JFDebug.println("getFlowArrayInstanceByName: strName: <" + strName + ">");
		JFFlowInstance flowInst = this;
		StringTokenizer st = new StringTokenizer( strName, ":");
		String tokens[] = new String[st.countTokens()];
		int i = 0;
		while(st.hasMoreTokens()) {
			tokens[i] = st.nextToken();
			i++;
		}

		// The name needs at least three tokens; fewer make this line throw
		// ArrayIndexOutOfBoundsException.
		String new_strName = tokens[0] + ":" + tokens[1] + ":" + tokens[2];
		JFFlowArrayInstance flowA = null;

		// The last array matched is the result, so the name must end at the array itself, with no
		// element index.
		for ( int j=3; j<tokens.length; j++)
		{
			new_strName = new_strName + ":" + tokens[j];
			JFFlowArrayInstance flowAs[] = flowInst.getFlowArrayInstances();
			for ( int l=0; l<flowAs.length; l++ ) {
				JFDebug.println("getFlowArrayInstanceByName: fa.getName: <" + flowAs[l].getName() + "> name: <" + new_strName + ">");
				if ( !new_strName.equals(flowAs[l].getName()) )
					continue; 
				flowA = flowAs[l];
				break;
			}

			if ( flowA == null ) {
				JFFlowInstance flowIs[] = flowInst.getSubFlowInstances();
				for ( int l=0; l<flowIs.length; l++ ) {
					if ( !new_strName.equals(flowIs[l].getName()) )
						continue;
					flowInst = flowIs[l];
					break;
				}
			}
		}
		return flowA;
	}

	/**
	 * Resolves a colon-separated full name to a flow instance, starting from this one; with
	 * exactly three tokens the result is this instance. A token with parentheses names an element
	 * of a flow array, and any other token names a subflow. Example "A:B:C:S:FA(2)": token "S"
	 * descends into subflow "A:B:C:S"; token "FA(2)" finds array "A:B:C:S:FA" and asks it for
	 * element "A:B:C:S:FA(2)". Returns null when an array token finds no array or no element; a
	 * subflow token that matches nothing leaves the walk where it is.
	 */
	private JFFlowInstance getFlowInstanceByName( String strName ) {
		if ( strName == null ) return null;
		JFFlowInstance flowInst = this;
		StringTokenizer st = new StringTokenizer( strName, ":");
		String tokens[] = new String[st.countTokens()];
		int i = 0;
		while( st.hasMoreTokens() ) {
			tokens[i] = st.nextToken();
			i++;
		}
		
		String new_strName = tokens[0] + ":" + tokens[1] + ":" + tokens[2];
		for ( int i1=3; i1<tokens.length; i1++ ){
			JFDebug.println("getFlowInstanceByName: parsedName[" +i1+ "]: <" + tokens[i1] + ">");
			if (tokens[i1].indexOf("(")!=-1) {
				// Flow Array Instance
				int pos1=tokens[i1].indexOf("(");
				int pos2=tokens[i1].indexOf(")");
				JFDebug.println("getFlowInstanceByName:pos1 <"+pos1+"> pos2: <"+pos2+">");
				String arrayName=tokens[i1].substring(0,pos1);
				String elementIndex=tokens[i1].substring(pos1+1,pos2);
				JFDebug.println("getFlowInstanceByName: tmpName1: <" +arrayName+"> tmpName2 <" +elementIndex + ">");
				new_strName = new_strName + ":" + arrayName;
				JFFlowArrayInstance flowAs[] = flowInst.getFlowArrayInstances();
				boolean matched = false;	
				for ( int j=0; j<flowAs.length; j++ ) {
					if (new_strName.equals(flowAs[j].getName()) ) {
						// Element names are the array's full name followed by the index in
						// parentheses, so the lookup key is rebuilt in that form.
						new_strName = new_strName + "(" + elementIndex + ")";
						flowInst = flowAs[j].getFlowInstance(new_strName); 
						if (flowInst != null) {
							matched = true;
						}
						break;
					}
				}
				if (matched==false) return null;	
			} else {
				// subflow instance
				new_strName = new_strName + ":" + tokens[i1] ;
				JFFlowInstance flowIs[] = flowInst.getSubFlowInstances();
				for ( int j=0; j<flowIs.length; j++ ) {
					if ( !new_strName.equals(flowIs[j].getName()) )
						continue;
					flowInst = flowIs[j];
					break;
				}
			}
		}
		return flowInst;
	}
	
		
	/**
	 * Returns a new array holding the current non-link job instances; an empty array, never null.
	 */
	public JFJobInstance[] getJobInstances() {
		if(jobInstances==null) {
            return new JFJobInstance[0];
		}
		else {
            JFJobInstance[] jis = new JFJobInstance[jobInstances.size()];
            jobInstances.toArray(jis);
            return jis;
		}
	}

	/**
	 * Linear search by exact name; returns the first match or null, and a null name never matches.
	 */
	private JFJobInstance getJobInstanceByName( String strName ) {
		if ( jobInstances == null ) return null;
        Iterator it=jobInstances.iterator();
        while (it.hasNext()) {
            JFJobInstance jobI = (JFJobInstance)it.next();
            if ( !jobI.getName().equals(strName) ) continue; 
            return jobI;
        }
        return null;
	}


	public JFFlowInstance[] getSubFlowInstances() {
		if(subFlowInstances==null) {
            return new JFFlowInstance[0];
		}
		else {
            JFFlowInstance[] fis = new JFFlowInstance[subFlowInstances.size()];
            subFlowInstances.toArray(fis);
            return fis;
		}
	}
	
	/**
	 * Same linear exact-name search as for jobs, over direct subflows only, not deeper levels.
	 */
	private JFFlowInstance getSubFlowInstanceByName( String strName ) {
		if ( subFlowInstances == null ) 
			return null;

        Iterator it=subFlowInstances.iterator();
        while (it.hasNext()) {            
            JFFlowInstance subflowI = (JFFlowInstance)it.next();
            if ( !subflowI.getName().equals(strName) ) continue;
            return subflowI;
        }
        return null; 
	}

	public JFJobArrayInstance[] getJobArrayInstances() {
		if ( jobArrayInstances==null ) {
            return new JFJobArrayInstance[0];
		}
		else {
            JFJobArrayInstance[] jais = new JFJobArrayInstance[jobArrayInstances.size()];
            jobArrayInstances.toArray(jais);
            return jais;
		}
	}

    /**
     * Returns the first job array instance at this level whose name equals strName, or null.
     */
    private JFJobArrayInstance getJobArrayInstanceByName( String strName ) {
        if ( jobInstances == null ) return null;
		Iterator it=jobArrayInstances.iterator();
		while (it.hasNext()) {
			JFJobArrayInstance jobArr = (JFJobArrayInstance)it.next();
			if ( !jobArr.getName().equals(strName) ) continue;
			return jobArr;
		}
		return null;
	}



	public JFFlowArrayInstance[] getFlowArrayInstances() {
		if(flowArrayInstances==null) {
            return new JFFlowArrayInstance[0];
		}
		else {
            JFFlowArrayInstance[] fais = new JFFlowArrayInstance[flowArrayInstances.size()];
            flowArrayInstances.toArray(fais);
            return fais;
		}
	}

	/**
	 * Parses without a fallback flow, so initializeEventInstances is skipped, and flow references
	 * that this definition cannot resolve get a placeholder JFFlow carrying only the name.
	 */
	void fromXML(Node flowInstanceRoot)	throws JFException {
		this.fromXML(flowInstanceRoot, null);
	}
	
	/**
	 * Fills this instance from its XML node. flowDef is the fallback for resolving event
	 * references and the source of event definitions for initializeEventInstances. Link event
	 * instances found in any child job, job array, subflow or flow array are gathered with the
	 * link job instances and wired together by setupLinks after all children are read. Children
	 * are handled in document order, so the flowDefinition child has to come before the job,
	 * subflow, flow array and events children, because these read flowDefinition.
	 */
	void fromXML(Node flowInstanceRoot, JFFlow flowDef)	throws JFException {
		NodeList nodes;
                // Local to one parse; nested fromXML calls for subflows and flow arrays keep their
                // own, and their link event instances are also passed up through their event
                // lists.
                Map linkJobs = new Hashtable();
                List linkEventInstances = new ArrayList();

		// servers older than 5.5 send times in the old format
		boolean serverVersionIsOld=false;
		// A null server version counts as a new server.
		JFVersion serverVersion=JFConfigManager.getServerVersion();
		if (serverVersion!=null && serverVersion.compareTo("5.5")<0) {
			serverVersionIsOld=true;
		}

		for (int i=0; i<flowInstanceRoot.getChildNodes().getLength(); i++) {
			Node child=flowInstanceRoot.getChildNodes().item(i);
			// flowDefinition
			if (child.getNodeName().equals("flowDefinition")) {
				// The flowDefinition element wraps a single flow root; JFXMLSource builds the
				// JFFlow from it, and the loop below only pulls out the version text.
				Node fi=child.getFirstChild();
				JFXMLSource xmlsource = new JFXMLSource(fi);
				flowDefinition = xmlsource.createFlow();	
				for (int j=0; j<fi.getChildNodes().getLength(); j++) {
					Node item=fi.getChildNodes().item(j);
                    if (item.getNodeName().equals("JobFlowDef")) {
                        for (int k=0; k<item.getChildNodes().getLength(); k++) {
                            Node fv=item.getChildNodes().item(k);
                            if (fv.getNodeName().equals("flowVersion")) {
                               for (int l=0; l<fv.getChildNodes().getLength(); l++) {
                                    Node ver = fv.getChildNodes().item(l);
                                    if (ver.getNodeName().equals("version")) {
                                        // If several version elements are present, the last one
                                        // read wins.
                                        this.currentlyUsedVer = ver.getFirstChild().getNodeValue();
                                    }
                               }
                            }
                        }
                     }
				}
			}
			if (child.getNodeName().equals("id")) {
				// Leaf values are parsed from their first text child; a non-numeric id, state or
				// statusCode throws NumberFormatException out of fromXML.
				id=Long.parseLong(child.getFirstChild().getNodeValue());
			}
			if (child.getNodeName().equals("name")) {
				name=child.getFirstChild().getNodeValue();
			}
			if (child.getNodeName().equals("owner")) {
				owner=child.getFirstChild().getNodeValue();
			}
			if (child.getNodeName().equals("triggerUser")) {
				triggerUser=new JFUser(child.getFirstChild().getNodeValue());
			}

			if (child.getNodeName().equals("state")) {
				state=Integer.parseInt(child.getFirstChild().getNodeValue());
			}
			if (child.getNodeName().equals("statusCode")) {
				statusCode=Integer.parseInt(child.getFirstChild().getNodeValue());
			}
			if (child.getNodeName().equals("startTime")) {
		            // A time that the old format cannot parse is only logged, and the field keeps
		            // its value, which is null on a new instance.
		            if(serverVersionIsOld) {
				    try {
					//old server format
					startTime = new JFTime(JFDateTimeParser.oldParse(child.getFirstChild().getNodeValue()));
				    } catch ( ParseException e ) {
				        JFDebug.println("JFFlowInstance::fromXML: " + "wrong format of startTime "+ e.getMessage());
			            }
				}else {
					startTime=new JFTime(child.getFirstChild());
				}

			}
			if (child.getNodeName().equals("finishTime")) {
				if(serverVersionIsOld) {
			            try {
				        //old server format
					finishTime = new JFTime(JFDateTimeParser.oldParse(child.getFirstChild().getNodeValue()));
		                    } catch ( ParseException e ) {
        	        		JFDebug.println("JFFlowInstance::fromXML: " + "wrong format of finishTime time "+ e.getMessage());
                		    }
				}else {
					finishTime=new JFTime(child.getFirstChild());
				}
			}
			if (child.getNodeName().equals("isFromOwnFlowDefinition")) {
				String strValOwnFD = child.getFirstChild().getNodeValue();
				// Only the text "true", in any case, sets the flag; anything else clears it.
				m_isFromOwnFlowDefinition = strValOwnFD != null && strValOwnFD.equalsIgnoreCase("true"); 
			}

			if (child.getNodeName().equals("jobArrayInstances")) {
				nodes=child.getChildNodes();
				for (int j=0; j<nodes.getLength(); j++) {
					// Each job array instance is built from its own node with this flow's
					// definition; only link-type event instances of its job instance are kept for
					// setupLinks.
					JFJobArrayInstance jobArrayInstance=new JFJobArrayInstance();
					jobArrayInstance.fromXML(nodes.item(j), getFlowDefinition());
					
					// add link eventinstances to the flow
                    JFEventInstance[] evins = jobArrayInstance.getJobInstance().getEventInstances();
                    for (int idx = 0; evins != null && idx < evins.length; idx++) {
                            JFEventInstance eventinstance = evins[idx];
                            
                            if ( eventinstance instanceof JFLinkEventInstance ) {
                            	linkEventInstances.add(eventinstance);
		}
                    }
					
					jobArrayInstances.add(jobArrayInstance);
				}
			}
			if (child.getNodeName().equals("jobInstances")) {
				nodes=child.getChildNodes();
				for (int j=0; j<nodes.getLength(); j++) {
					JFJobInstance jobInstance=new JFJobInstance();
					// The false argument is passed through to JFJobInstance.fromXML as given.
					jobInstance.fromXML(nodes.item(j), getFlowDefinition(),false); 

					// link jobs are kept apart and wired up in setupLinks()
					JFJob def = jobInstance.getJobDefinition();
				    // Jobs whose definition has execution type link are kept out of jobInstances
				    // here and saved in linkJobs under the definition name, which is the key
				    // setupLinks later looks up.
				    if( def!=null && !(def.getExecutionType().equals("link")))
					{
						jobInstances.add(jobInstance);
					}
					else
					{
						linkJobs.put( def.getName() , jobInstance );
					}
					
					// add link eventinstances to the flow
                    JFEventInstance[] evins = jobInstance.getEventInstances();
                    for (int idx = 0; evins != null && idx < evins.length; idx++) {
                            JFEventInstance eventinstance = evins[idx];
                            
                            if ( eventinstance instanceof JFLinkEventInstance ) {
                            	linkEventInstances.add(eventinstance);
		            }
                    }
				}
			}
			if (child.getNodeName().equals("subFlowInstances")) {
				nodes=child.getChildNodes();
				for (int j=0; j<nodes.getLength(); j++) {
					// Each subflow is parsed recursively with this flow's definition as its
					// fallback, so its references can resolve against the parent.
					JFFlowInstance fi=new JFFlowInstance();
					fi.fromXML(nodes.item(j), this.flowDefinition);
					// The subflow's parsed definition takes its attributes and handler list from
					// the same-named flow inside this definition; getFlow must find that name, or
					// a NullPointerException ends the parse.
					fi.getFlowDefinition().setAttributes(flowDefinition.getFlow(fi.flowDefinition.getName()).getAttributes());
					fi.getFlowDefinition().m_handlerList = flowDefinition.getFlow(fi.flowDefinition.getName()).m_handlerList;
					subFlowInstances.add(fi);

					// add link eventinstances to the flow
                    JFEventInstance[] evins = fi.getEventInstances();
                    for (int idx = 0; evins != null && idx < evins.length; idx++) {
                            JFEventInstance eventinstance = evins[idx];
                            
                            if ( eventinstance instanceof JFLinkEventInstance ) {
                            	linkEventInstances.add(eventinstance);
                            }
                    }
					
				}
			}

			if (child.getNodeName().equals("flowArrayInstances")) {
				nodes=child.getChildNodes();
				for (int j=0; j<nodes.getLength(); j++) {
					JFFlowArrayInstance fai = new JFFlowArrayInstance();
	
					// Flow array instances also get this flow's definition as their fallback.
					fai.fromXML(nodes.item(j), this.flowDefinition);

					
					// Like subflows, the array's own definition takes its attributes and handler
					// list from the same-named flow array in this definition.
					fai.m_flowDefinition.setAttributes(this.flowDefinition.getFlowArray(fai.m_flowDefinition.getName()).getFlowDefinition().getAttributes());
					fai.m_flowDefinition.m_handlerList = this.flowDefinition.getFlowArray(fai.m_flowDefinition.getName()).getFlowDefinition().m_handlerList;
					flowArrayInstances.add(fai);

					// add link eventinstances to the flows
                    JFEventInstance[] evins = fai.getEventInstances();
                    for (int idx = 0; evins != null && idx < evins.length; idx++) {
                            JFEventInstance eventinstance = evins[idx];
                            
                            if ( eventinstance instanceof JFLinkEventInstance ) {
                            	linkEventInstances.add(eventinstance);
                            }
                    }

				}
			}

			if (child.getNodeName().equals("variables")) {
				nodes=child.getChildNodes();
				// Children are cast to Element, so the node must hold only elements; entries named
				// other than item are skipped.
				for (int j=0; j<nodes.getLength(); j++) {
					Element var=(Element)nodes.item(j);
					if (var!=null && "item".equals(var.getNodeName())) {
						// Names and values go through decodeXML before storing; a pair is kept
						// only when both decode to non-null.
						String varName=JFXMLSource.decodeXML(var.getAttribute("varName"));
						String varValue=JFXMLSource.decodeXML(var.getAttribute("varValue"));
						if (varName!=null && varValue!=null) {
							localVariables.put(varName, varValue);
						}
					}
				}
			}

			// Same format as variables and stored in the same localVariables, so a name in both
			// keeps whichever is read later.
			if (child.getNodeName().equals("localVars")) {
				nodes=child.getChildNodes();
				for (int j=0; j<nodes.getLength(); j++) {
					Element var=(Element)nodes.item(j);
					if (var!=null && "item".equals(var.getNodeName())) {
						String varName=JFXMLSource.decodeXML(var.getAttribute("varName"));
						String varValue=JFXMLSource.decodeXML(var.getAttribute("varValue"));
						if (varName!=null && varValue!=null) {
							localVariables.put(varName, varValue);
						}
					}
				}
			}

			if (child.getNodeName().equals("inputVars")) {
				nodes=child.getChildNodes();
				for (int j=0; j<nodes.getLength(); j++) {
					Element var=(Element)nodes.item(j);
					if (var!=null && "item".equals(var.getNodeName())) {
						String varName=JFXMLSource.decodeXML(var.getAttribute("varName"));
						String varValue=JFXMLSource.decodeXML(var.getAttribute("varValue"));
						if (varName!=null && varValue!=null) {
							inputVariables.put(varName, varValue);
						}
					}
				}
			}

			//events.
			if (child.getNodeName().equals("events")) {
				// Events are parsed after whatever definition children came before them, with
				// flowDef as the fallback for references.
				this.eventsFromXML_(child,flowDef);
			}
		}

		//Create event instances for those events of the flow definition
		//that have no instance yet.
		if(flowDef != null){
		  // Runs only when a fallback flow was given, because that flow supplies the event
		  // definitions to compare against.
		  initializeEventInstances(flowDef);
		}

	//Now we've got all the 'link' jobs in the jobs map, it's time to sort out
	//links related stuff.
	setupLinks(linkEventInstances,linkJobs);
	// Hands the final event list, including the instances added above, to the definition.
	this.flowDefinition.setTriggeredEvents(this.getEventInstances());
	// The owner element wins when present; otherwise the owner is derived from the definition
	// name.
	if ( owner == null )
	    owner = JFFlowInstance.getUserByFlowName(this.flowDefinition.getName());

	}

 /**
  * Example: "u1:flowA" gives "u1", and "flowA" gives the logged-in user from JFLoginManager; a
  * null name gives null.
  */
 static String getUserByFlowName(String flowName) {
        //the owner is the name part before the first ':', otherwise the current user
        if ( flowName == null ) return null;
        String userName = null;

        int colonPos = flowName.indexOf(':');
        if(colonPos != -1){
          //sharedcluster mode
          userName = flowName.substring(0,colonPos);
        }else{
          //nonsharedcluster mode, user name didn't appear in the name of flow
          userName = JFLoginManager.getUserName();
        }
        return userName;
    }
    

	/**
 	* Creates the event instances described by the given XML node and resolves the
 	* objects their definitions refer to.
 	*
 	* @param anXmlNode XML node that contains event definitions.
 	* @param aFlow Flow used to resolve references not found in this flow's definition.
 	*/
	private void eventsFromXML_(Node anXmlNode, JFFlow aFlow) throws JFException {
		// Turns each child of the events node into an event instance and resolves the object its
		// definition names. The lookup tries this instance's definition first and aFlow second; a
		// reference still unresolved stays null, except flow and flow_except, which fall back to a
		// placeholder JFFlow when aFlow is null. Every child adds exactly one entry to events, and
		// a generator type not listed below is added without any resolution.
		for (int i=0; i<anXmlNode.getChildNodes().getLength(); i++) {
			JFEventInstance eventInst = new JFEventInstance();
			eventInst.fromXML(anXmlNode.getChildNodes().item(i));
			JFEvent evt = eventInst.getEventDefinition();
			String evtGenTypeAtt = evt.getEventGeneratorType();


			if (evtGenTypeAtt.equals("lsf")
		    || evtGenTypeAtt.equals("manual")
                    || evtGenTypeAtt.equals("otherbatch")
                    || evtGenTypeAtt.equals("local")) {
				// The cast relies on JFEventInstance.fromXML having built the definition subclass
				// that matches its generator type.
				JFJobEvent jobEvt = (JFJobEvent) evt;
				jobEvt.m_jobRef = flowDefinition.getJob(jobEvt.m_jobName);
				if(jobEvt.m_jobRef == null) {
					if(aFlow != null)
						jobEvt.m_jobRef = aFlow.getJob(jobEvt.m_jobName);
				}

			} else if (evtGenTypeAtt.equals("variable")) {
				JFVariableEvent varEvt = (JFVariableEvent) evt;
				varEvt.m_jobRef = flowDefinition.getJob(varEvt.m_jobName);
				if(varEvt.m_jobRef == null) {
					if(aFlow != null)
						varEvt.m_jobRef = aFlow.getJob(varEvt.m_jobName);
				}

			} else if (evtGenTypeAtt.equals("link")) {
				JFLinkEvent linkEvt = (JFLinkEvent) evt;
				// Link events are parsed a second time from the same node as a JFLinkEventInstance
				// so that setupLinks can recognize them, and the reference is resolved on that new
				// instance's definition.
				eventInst = new JFLinkEventInstance();
				eventInst.fromXML(anXmlNode.getChildNodes().item(i));
				((JFLinkEvent) eventInst.eventDefinition).m_linkJobRef = flowDefinition.getJob(linkEvt.m_linkJobName);
				if(((JFLinkEvent) eventInst.eventDefinition).m_linkJobRef == null) {
					if(aFlow != null)
						((JFLinkEvent) eventInst.eventDefinition).m_linkJobRef = aFlow.getJob(linkEvt.m_linkJobName);
				}

			} else if (evtGenTypeAtt.equals("flow")) {
				JFFlowEvent flowEvt = (JFFlowEvent) evt;
				flowEvt.m_flowRef = flowDefinition.getFlow(flowEvt.m_flowName);
				if(flowEvt.m_flowRef == null) {
					if(aFlow != null)
						flowEvt.m_flowRef = aFlow.getFlow(flowEvt.m_flowName);
					else
						flowEvt.m_flowRef = new JFFlow(flowEvt.m_flowName);
				}

			} else if (evtGenTypeAtt.equals("jobarray")) {
				JFJobArrayEvent jaEvt = (JFJobArrayEvent) evt;
				jaEvt.m_jobArrRef = flowDefinition.getJobArray(jaEvt.m_jobArrName);
				if(jaEvt.m_jobArrRef == null) {
					if(aFlow != null)
						jaEvt.m_jobArrRef = aFlow.getJobArray(jaEvt.m_jobArrName);
				}

			} else if (evtGenTypeAtt.equals("job_except")) {
				JFJobExceptionEvent jobExcEvt = (JFJobExceptionEvent) evt;
				jobExcEvt.m_jobRef = flowDefinition.getJob(jobExcEvt.m_jobName);
				if(jobExcEvt.m_jobRef == null) {
					if(aFlow != null)
						jobExcEvt.m_jobRef = aFlow.getJob(jobExcEvt.m_jobName);
				}

			} else if (evtGenTypeAtt.equals("jobarray_except")) {
				JFJobArrayExceptionEvent jaExcEvt = (JFJobArrayExceptionEvent) evt;
				jaExcEvt.m_jobArrRef = flowDefinition.getJobArray(jaExcEvt.m_jobArrName);
				if(jaExcEvt.m_jobArrRef == null) {
					if(aFlow != null)
						jaExcEvt.m_jobArrRef = aFlow.getJobArray(jaExcEvt.m_jobArrName);
				}

			} else if (evtGenTypeAtt.equals("flow_except")) {
				JFFlowExceptionEvent flowExcEvt = (JFFlowExceptionEvent) evt;
				flowExcEvt.m_flowRef = flowDefinition.getFlow(flowExcEvt.m_flowName);
				if(flowExcEvt.m_flowRef == null) {
					if(aFlow != null)
						flowExcEvt.m_flowRef = aFlow.getFlow(flowExcEvt.m_flowName);
					else
						flowExcEvt.m_flowRef = new JFFlow(flowExcEvt.m_flowName);
				}
			} else if (evtGenTypeAtt.equals("flowarray")) {
				JFFlowArrayEvent flowArrEvt = (JFFlowArrayEvent) evt;
				flowArrEvt.m_flowArrRef = flowDefinition.getFlowArray(flowArrEvt.m_flowArrName);
				if(flowArrEvt.m_flowArrRef == null) {
					if(aFlow != null)
						flowArrEvt.m_flowArrRef = aFlow.getFlowArray(flowArrEvt.m_flowArrName);
				}

			} else if (evtGenTypeAtt.equals("flowarray_except")) {
				JFFlowArrayExceptionEvent flowArrExcEvt = (JFFlowArrayExceptionEvent) evt;
				flowArrExcEvt.m_flowArrRef = flowDefinition.getFlowArray(flowArrExcEvt.m_flowArrName);
				if(flowArrExcEvt.m_flowArrRef == null) {
					if(aFlow != null)
						flowArrExcEvt.m_flowArrRef = aFlow.getFlowArray(flowArrExcEvt.m_flowArrName);
				}

			} else if (evtGenTypeAtt.equals("FileAgent_v1.0")) {
				JFFileEvent fileEvt = (JFFileEvent) evt;
				// File events are likewise parsed a second time into their own instance subclass;
				// no reference is resolved for them.
				eventInst = new JFFileEventInstance();
				eventInst.fromXML(anXmlNode.getChildNodes().item(i));
			}
			
			events.add(eventInst);
		}
	}

	/**
 	* Initialize the event instances for all the event definitions.
 	* If an event definition is missing, create an event instance and add it to the list.
 	*
 	* @param aFlow  a JFFlow object.
 	*/
	void initializeEventInstances(JFFlow aFlow) {
           // Makes sure every event that aFlow defines for this instance's name has an instance
           // here. An existing instance counts as a match when its definition equalsWithPosition
           // the event. A matching link instance has its definition replaced by the event object
           // from aFlow. Each unmatched event gets a new instance, a link instance for link
           // events, whose definition is the event object from aFlow itself. So the name
           // shortening below changes that object in aFlow too.
           Iterator it=(aFlow.getEvents(this.name));
           if(it != null) {
              while(it.hasNext()) {
                 JFEvent currentEvent=(JFEvent)it.next();
                 boolean isFind=false;
                 Iterator evtInstIt = events.iterator();
                 while(evtInstIt != null && evtInstIt.hasNext()) {
                    JFEventInstance currentEvtInst = (JFEventInstance)evtInstIt.next();
                    // Only the first matching instance is considered; the inner loop stops there.
                    if(currentEvtInst.getEventDefinition().equalsWithPosition(currentEvent)) {
                       isFind = true;
                       if (currentEvtInst instanceof JFLinkEventInstance) {
		          	currentEvtInst.eventDefinition = currentEvent;
		      		}	
                       break;
                    }
                 }

                 if(isFind == false) {
                 	JFEventInstance newEvent = null;
                        if (!currentEvent.getEventGeneratorType().equals("link"))
			{
				newEvent = new JFEventInstance();
		        }
			else
			{
				newEvent = new JFLinkEventInstance();
			}

                    // Strip everything up to the last ':' from the referenced object name.
                    if(!currentEvent.isProxy()) {
                        String evtGenTypeAtt = currentEvent.getEventGeneratorType();
                        if (evtGenTypeAtt.equals("lsf")
                            || evtGenTypeAtt.equals("manual")
                            || evtGenTypeAtt.equals("otherbatch")   
                            || evtGenTypeAtt.equals("local")) {   
				JFJobEvent jobEvt = (JFJobEvent) currentEvent;
				// Example: "A:B:C:job1" becomes "job1"; a name with no colon is left as it is.
				int  i1 = jobEvt.m_jobName.lastIndexOf(":");
				if(i1 != -1) {
					jobEvt.m_jobName = jobEvt.m_jobName.substring(i1+1,jobEvt.m_jobName.length());
				}

			} else if (evtGenTypeAtt.equals("link")) {
				JFLinkEvent linkEvt = (JFLinkEvent) currentEvent;
				int i1 = linkEvt.m_linkJobName.lastIndexOf(":");
				if(i1 != -1) {
				       linkEvt.m_linkJobName = linkEvt.m_linkJobName.substring(i1+1,linkEvt.m_linkJobName.length());
				}
				// The referenced link job object is renamed to the same short name, so it matches
				// the shortened event name.
				if(linkEvt.m_linkJobRef != null)
					linkEvt.m_linkJobRef.setName(linkEvt.m_linkJobName); 

			} else if (evtGenTypeAtt.equals("flow")) {
				JFFlowEvent flowEvt = (JFFlowEvent) currentEvent;
				int i1 = flowEvt.m_flowName.lastIndexOf(":");
				if(i1 != -1) {
				       flowEvt.m_flowName = flowEvt.m_flowName.substring(i1+1,flowEvt.m_flowName.length());
				}

			} else if (evtGenTypeAtt.equals("jobarray")) {
				JFJobArrayEvent jaEvt = (JFJobArrayEvent) currentEvent;
				int i1 = jaEvt.m_jobArrName.lastIndexOf(":");
				if(i1 != -1) {
				       jaEvt.m_jobArrName = jaEvt.m_jobArrName.substring(i1+1,jaEvt.m_jobArrName.length());
				}

			} else if (evtGenTypeAtt.equals("job_except")) {
				JFJobExceptionEvent jobExcEvt = (JFJobExceptionEvent) currentEvent;
				int i1 = jobExcEvt.m_jobName.lastIndexOf(":");
				if(i1 != -1) {
				       jobExcEvt.m_jobName = jobExcEvt.m_jobName.substring(i1+1,jobExcEvt.m_jobName.length());
				}

			} else if (evtGenTypeAtt.equals("jobarray_except")) {
				JFJobArrayExceptionEvent jaExcEvt = (JFJobArrayExceptionEvent) currentEvent;
				int i1 = jaExcEvt.m_jobArrName.lastIndexOf(":");
				if(i1 != -1) {
				       jaExcEvt.m_jobArrName = jaExcEvt.m_jobArrName.substring(i1+1,jaExcEvt.m_jobArrName.length());
				}

			} else if (evtGenTypeAtt.equals("flow_except")) {
				JFFlowExceptionEvent flowExcEvt = (JFFlowExceptionEvent) currentEvent;
				int i1 = flowExcEvt.m_flowName.lastIndexOf(":");
				if(i1 != -1) {
				       flowExcEvt.m_flowName = flowExcEvt.m_flowName.substring(i1+1,flowExcEvt.m_flowName.length());
				}
			} 

                    }
                    // The new instance shares the definition object rather than a copy.
                    newEvent.eventDefinition = currentEvent;

                    events.add(newEvent);
                 }
              }
           }
	}

	/**
	 *
	 * @param linkEvtInsts LinkEventInstances
	 * @param linkJobs LinkJobs
	 */
	void setupLinks(List linkEvtInsts, Map linkJobs)
	{
		// Links each collected link event instance to the link job it names. The job is looked up
		// in this instance's definition; if its execution type is link and fromXML saw a job
		// instance under that name, the event instance takes that job instance's event list and
		// records the job instance as its instance object. The list is also stored in
		// m_linkEventInstances under the job name for later event triggers. Instances whose job
		// cannot be found are left unwired.
		for(int i = 0; i < linkEvtInsts.size(); i++)
		{
			// The cast holds because fromXML only collects instances that passed an instanceof
			// JFLinkEventInstance check.
			JFLinkEventInstance linkedeventinst= (JFLinkEventInstance)linkEvtInsts.get(i);
            if(linkedeventinst.getEventDefinition().getEventGeneratorType().equals("link"))
			{
				JFLinkEvent linkedEventDefinition = (JFLinkEvent) linkedeventinst.getEventDefinition();
				JFJob job = flowDefinition.getJob(linkedEventDefinition.m_linkJobName);

				if(job != null && job.getExecutionType().equals("link"))
				{
					JFJobInstance linkJobInst = (JFJobInstance) linkJobs.get(job.getName());
					if(linkJobInst!=null)
					{
						// Assigns the list itself, not a copy, so later triggers on the link job's
						// events show through this event instance and through
						// m_linkEventInstances.
						linkedeventinst.m_events = linkJobInst.events;
						linkedeventinst.setInstanceObj(linkJobInst);
						m_linkEventInstances.put(job.getName(), linkedeventinst.m_events);
					}
				}
			}
		}
	}

	/**
	 * Waiting, running and either suspended state all count as not finished.
	 */
	private boolean isFinished() {
		if	(	state==JFFlowInstance.FLOW_DONE		||
			state==JFFlowInstance.FLOW_EXIT		||
			state==JFFlowInstance.FLOW_KILLED
		){
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Only marks the instance changed and notifies observers; no data is reloaded.
	 */
	public void refresh() throws Exception {
		setChanged();
		notifyObservers();
	}

	/**
	 * Entry point for server update messages. Under the shared lock it drops messages whose Id
	 * differs from this instance's id, then dispatches on the operation. Only a StateChange that
	 * doStateChange accepts notifies observers; StatusChange, EventTrigger and AddScopeVar change
	 * data silently, and any other operation is ignored.
	 */
	public void onStatusUpdate(JFUpdateMsg msg) {
		String methodName="JFFlowInstance::onStatusUpdate";
		JFDebug.println(methodName + ": Entered ...");
		synchronized(mutex) {
			
			// Id must be integer text; anything else throws NumberFormatException out of this
			// method before any change.
			int lId =
				Integer.parseInt(msg.getAttributeValue("Id"));
			if (getInstanceId() != lId)
			{
				JFDebug.println("JFFlowInstance::onStatusUpdate: Msg not for this instance");
				JFDebug.println("");
				return;
			}
			
		
			if ( msg.getOperation().equals("StateChange") )
			{
				if ( doStateChange(msg)  == false)
					return;
				setChanged();
				notifyObservers();
			}
			else if ( msg.getOperation().equals("StatusChange") )
			{
				doStatusChange(msg);
			}
			else if ( msg.getOperation().equals("EventTrigger") )
			{  
				doEventTrigger(msg);
			}
			else if ( msg.getOperation().equals("AddScopeVar") )
			{
				String szName = msg.getAttributeValue("VarName");
				String szVal = msg.getAttributeValue("VarValue");
				JFDebug.println( methodName + ": Operation: " + "AddScopeVar" +
				"Name: <" + szName + "> Value: <" + szVal + ">");
				// Properties rejects null, so a message without VarName or VarValue makes this
				// call throw NullPointerException.
				localVariables.setProperty(szName,szVal);
			}
		}
		JFDebug.println(methodName + ": Finished ...");
	}

	public void setFilter( JFFilter filter)
	{
		m_filter = filter;
	}

	public void removeFilter()
	{
		setFilter(null);
    }
	
    	/**
    	 * Returns a snapshot of the object names from the latest StateChange; an empty array
    	 * before any has arrived.
    	 */
    	public String[] getChangedItems()
	{
		if (m_szChangedList == null) return null;
		String []temp = new String[m_szChangedList.size()];
		m_szChangedList.toArray(temp);
		return temp;
	}
    
	public void finalize()
	{
    }


	/**
	 * Applies a status message to one flow array element. The element's full name, such as
	 * "A:B:C:FA(3)", is cut before its last parenthesis to "A:B:C:FA" to find the array. The full
	 * name, state, start and finish dates and exit code then go to updateElement. The name must
	 * contain a parenthesis, or substring throws StringIndexOutOfBoundsException. Returns false
	 * when the array is not found.
	 */
	private boolean doStatusChange(JFUpdateMsg msg)
	{
		String methodName = "JFFlowInstance::doStatusChange";
		
		/* Get the values out of the update message. */
		JFDebug.println( methodName + ": Entered ...");
		String szFlowName         = msg.getAttributeValue("Name");
		String szUserName         = msg.getAttributeValue("UserName");
		String szFlowVersion      = msg.getAttributeValue("FlowDefName");
		String szID               = msg.getAttributeValue("Id");
		Integer.parseInt(szID);
		String szState            = msg.getAttributeValue("State");
		int lState = Integer.parseInt(szState);

		JFDebug.println( methodName + ": Current Instance: <"
					+ getName() + "> Name: <" + szFlowName + ">" +
					"Operation: <" + msg.getType() + "> State: <" +
					lState + ">");

		JFFlowArrayInstance flowArrInstance = getFlowArrayInstanceByName( szFlowName.substring(0,szFlowName.lastIndexOf("(")) );
		if ( flowArrInstance == null ) {
			JFDebug.println("JFFlowInstance::onStatusUpdate: Flow Instance: <" +
							szFlowName + "> not found");
			JFDebug.println(methodName + ": Finished ...");
			JFDebug.println("");
			return false;
		}

		String szExitCode = null;
		String szStartTime = null;
		String szFinishTime = null;


		szExitCode = msg.getAttributeValue("ExitCode");
		szStartTime = msg.getAttributeValue("StartTime");
		// Start and finish times are built from the message text even when the attributes are
		// absent.
		JFTime sTime =  new JFTime(szStartTime);
		Date sTimeDate = sTime.getTime();
		szFinishTime = msg.getAttributeValue("FinishTime");
		JFTime fTime =  new JFTime(szFinishTime);
		Date fTimeDate = fTime.getTime();
                                        
		flowArrInstance.updateElement(szFlowName, lState, sTimeDate, fTimeDate, szExitCode);

		JFDebug.println(methodName + ": Finished ...");
		return true;
    }
	

  /**
   * Do state changes for flow instances.
   * @param msg
   */
        
  private boolean doStateChange(JFUpdateMsg msg){
    // Applies a state change to whichever object the message type names and returns false when the
    // target cannot be found, so that onStatusUpdate skips notifying observers. Flow array changes
    // find the array by name. All other types first find the containing flow instance through
    // getFlowInstanceByName and then the job, job array or subflow inside it. lsf, manual and
    // alarm messages for an unknown job still return true, as do message types not handled here.
    String methodName = "JFFlowInstance::doStateChange";

    /* Get the values out of the update message. */
    JFDebug.println( methodName + ": Entered ...");
    String szFlowName         = msg.getAttributeValue("Name");
    String szUserName         = msg.getAttributeValue("UserName");
    String szFlowVersion      = msg.getAttributeValue("FlowDefName");
    String szObjectName       = msg.getAttributeValue("ObjectName");
    String szID               = msg.getAttributeValue("Id");
    String szState            = msg.getAttributeValue("State");
    int lId = Integer.parseInt(szID);
    int lState = Integer.parseInt(szState);

    JFDebug.println( methodName + ": Current Instance: <"
                     + getName() + "> Name: <" + szFlowName + ">" +
                     "Operation: <" + msg.getType() + "> State: <" +
                     lState + "> Object Name: <" + szObjectName + ">");

    // The changed list is refilled before the id check, so it always names the object of the
    // latest StateChange handled.
    m_szChangedList.clear();
    m_szChangedList.add(szObjectName);

    if (getInstanceId() != lId) {
      JFDebug.println("JFFlowInstance::onStatusUpdate: Msg not for this instance");
      JFDebug.println(methodName + ": Finished ...");
      JFDebug.println("");
      return false;
    }
        
    JFFlowArrayInstance flowArrInstance = null;
    JFFlowInstance      flowInstance = null;
    JFJobInstance       jobInstance = null;
    JFJobArrayInstance  jobArrInstance = null;
    if ((msg.getType()).equals(JFFlowInstance.FLOWARRAY_TYPE)) {
      flowArrInstance = getFlowArrayInstanceByName( szFlowName );
      if ( flowArrInstance == null ) {
        JFDebug.println("JFFlowInstance::onStatusUpdate: Flow Instance: <" +
                        szFlowName + "> not found");
        JFDebug.println(methodName + ": Finished ...");
        JFDebug.println("");
        return false;
      }

      flowArrInstance.setState(lState);
      JFDebug.println(methodName + ": flow array State <" + flowArrInstance.getState() + ">");
      // The exit code and finish time are read only once the array's new state is final, and
      // ExitCode must then be integer text.
      if (flowArrInstance.isFinished())
      {
        String szStatusCode = msg.getAttributeValue("ExitCode");
        int lStatusCode = Integer.parseInt(szStatusCode);
        String szFinishTime = msg.getAttributeValue("FinishTime");
        flowArrInstance.setExitCode(lStatusCode);
        flowArrInstance.setFinishTime(new JFTime(szFinishTime));
      }

      if (flowArrInstance.getState()==FLOW_RUNNING) {
        String szStartTime = msg.getAttributeValue("StartTime");
        JFDebug.println(methodName + ": Flow Array start Time <" + szStartTime + ">");
        flowArrInstance.setStartTime(new JFTime(szStartTime));
        // Both indexes stay -1 when the attribute is missing or not an integer, and createElements
        // gets that value.
        int lFirstIndex = -1;
        int lLastIndex = -1;
        try {
          lFirstIndex = Integer.parseInt(msg.getAttributeValue("FirstIndex"));
        } catch (Exception e) {
        }
        try {
          lLastIndex = Integer.parseInt(msg.getAttributeValue("LastIndex"));
        } catch (Exception e) {
        }
        JFDebug.println(methodName + ": firstIndex <" + lFirstIndex + "> Last Index: <" + lLastIndex + ">");
        flowArrInstance.createElements(lFirstIndex, lLastIndex);
      }
    } else {
      flowInstance = getFlowInstanceByName(szFlowName);
      if (flowInstance == null) {
        JFDebug.println("JFFlowInstance::onStatusUpdate: Flow Instance: <" +
                        szFlowName + "> not found");
        JFDebug.println(methodName + ": Finished ...");
        JFDebug.println("");
        return false;
      }
      if ((msg.getType()).equals(JFFlowInstance.SUBFLOW_TYPE)) {
        // Subflow fields are written directly; the start time is recorded only on entering the
        // running state, and the exit code and finish time only on a final state.
        flowInstance.state=lState;
        JFDebug.println(methodName + ": Subflow State <" + flowInstance.getState() + ">");
        if ( flowInstance.isFinished() )
        {
          String szStatusCode = msg.getAttributeValue("ExitCode");
          int lStatusCode = Integer.parseInt(szStatusCode);
          String szFinishTime = msg.getAttributeValue("FinishTime");
          flowInstance.statusCode = lStatusCode;
          flowInstance.finishTime =  new JFTime(szFinishTime);
        }
        if (flowInstance.getState()==FLOW_RUNNING) {
          String szStartTime = msg.getAttributeValue("StartTime");
          JFDebug.println(methodName + ": Subflow start Time <" + szStartTime + ">");
          flowInstance.startTime =  new JFTime(szStartTime);
        }
      } else if ((msg.getType()).equals(JFFlowInstance.LSF_TYPE)) {
        // A missing job yields null, which updateJobInstance ignores.
        updateJobInstance(msg,flowInstance.getJobInstanceByName(szObjectName));
      } else if ((msg.getType()).equals(JFFlowInstance.JOBARRAY_TYPE)) {
        jobArrInstance = flowInstance.getJobArrayInstanceByName(szObjectName);
        if ( null == jobArrInstance ) {
          return false;
        } else {
          // A job array's state is kept on its single job instance, so the update goes there.
          jobInstance = jobArrInstance.getJobInstance();
        }
        updateJobInstance(msg,jobInstance);
      } else if ((msg.getType()).equals(JFFlowInstance.JOBARRAY_ELEMENT_TYPE)) {
        String szIndex = null;
        int lIndex = 0;
        szIndex = msg.getAttributeValue("Index");
        lIndex  = Integer.parseInt(szIndex);
        jobArrInstance = flowInstance.getJobArrayInstanceByName(szObjectName);
        if ( null == jobArrInstance ) {
          return false;
        } else {
          // Index 0 resets every element, -1 resets the exited elements, and any other index sets
          // that one element's state.
          if ( 0 == lIndex ) {
            jobArrInstance.resetAllElements();
          } else if ( -1 == lIndex ) {
            jobArrInstance.resetExitedElements();
          } else {
            jobArrInstance.setIndexState(lIndex, lState);
          }
        }
      } else if ((msg.getType()).equals(JFFlowInstance.MANUAL_TYPE)) {
        jobInstance = flowInstance.getJobInstanceByName( szObjectName );
        updateJobInstance(msg,jobInstance);
      } else if ((msg.getType()).equals(JFFlowInstance.ALARM_TYPE)) {
        jobInstance = flowInstance.getJobInstanceByName( szObjectName );
       		updateJobInstance(msg,jobInstance);
       	}
   	}

   	JFDebug.println(methodName + ": Finished ...");
   	return true;
    }


	/**
	 * Marks an event as triggered on the object the message names. The Event text is parsed into a
	 * temporary event instance. The named flow is found, then the destination object by
	 * DestinationType, and every event in its list whose definition equals the parsed one is
	 * updated. Time, File and Proxy destinations change nothing; a destination that cannot be
	 * found ends the method quietly.
	 */
	private void doEventTrigger(JFUpdateMsg msg)
	{
		String methodName = "JFFlowInstance::doEventTrigger";
		JFDebug.println(methodName + ": Entered ...");
		/* Get the values out of the update message. */
		String szFlowName    = msg.getAttributeValue("Name");
                String szUserName    = msg.getAttributeValue("UserName");
                String szFlowVersion = msg.getAttributeValue("FlowDefName");
		String szDestination = msg.getAttributeValue("Destination");
		String szEvent       = msg.getAttributeValue("Event");
		String szSourceType  = msg.getAttributeValue("SourceType");
		String szDestType    = msg.getAttributeValue("DestinationType");
		String szID          = msg.getAttributeValue("Id");
		// The Id check here repeats the one in onStatusUpdate for callers that reach this method
		// directly.
		int lId = Integer.parseInt(szID);
		
		JFDebug.println(methodName + ": Current Instance: <" 
			+ getName() + "> Name: <" + szFlowName + "> Source Type: <" 
			+ szSourceType + "> Dest Type: <" + szDestType + "> Destination: <" 
			+ szDestination + ">");	
		
		if (getInstanceId() != lId)
		{
			JFDebug.println("JFFlowInstance::onStatusUpdate: Msg not for this instance");
			JFDebug.println("");
			return;
		}	
		
		JFEventInstance anEventInstance = new JFEventInstance();
		anEventInstance.fromString(szEvent);
		JFEventInstance eventList[] = null;
		JFFlowInstance flowInst = null;
		JFJobArrayInstance jobArrInst = null;
		JFJobInstance jobInst = null;
		JFFlowArrayInstance flowArrInst = null;
		
	
		flowInst = getFlowInstanceByName( szFlowName );
		if (flowInst == null)
		{	
			JFDebug.println("JFFlowInstance::onStatusUpdate: Flow Instance: <" + szFlowName + "> not found" );
			JFDebug.println(methodName + ": Finished ...");
			JFDebug.println("");
			return;
		}	

		JFDebug.println(methodName + ": flow Name: <" + flowInst.getName() + ">" );
		if ( szDestType.equals( "Time" ) ||
			szDestType.equals( "File" ) ||
			szDestType.equals( "Proxy" ) )
		{
			// nothing to update for these destination types
		}		
		else if ( szDestType.equals( "lsf" ) )
		{
			jobInst = flowInst.getJobInstanceByName(szDestination); 
			if ( null == jobInst )
			{
				return;
			}
			JFDebug.println(methodName + ": job Name: <" + jobInst.getName() + ">" );
			eventList = jobInst.getEventInstances();
			updateEventInstance(anEventInstance,eventList);
		}	
		else if ( szDestType.equals( "jobarray" ) )
		{
		    jobArrInst = flowInst.getJobArrayInstanceByName( szDestination );
			if ( null == jobArrInst )
			{
				return;
			}
			JFDebug.println(methodName + ": job array Name: <" + jobArrInst.getName() + ">" );
			jobInst = jobArrInst.getJobInstance();
			if ( null == jobInst )
			{
				return;
			}
			eventList = jobInst.getEventInstances();
			updateEventInstance(anEventInstance,eventList);
		}	
		else if ( szDestType.equals( "subflow" ) )
		{
			// Subflow and flow array destinations are resolved from this root instance by their
			// full destination names, not relative to the flow found above.
			flowInst = getFlowInstanceByName( szDestination );
			if ( null == flowInst )
			{
				return;
			}
 			eventList = flowInst.getEventInstances();
 			updateEventInstance(anEventInstance,eventList);
		}	
		else if ( szDestType.equals( "manual" ) ||
			szDestType.equals( "alarm" ) )
		{
			jobInst = flowInst.getJobInstanceByName(szDestination); 
			if ( null == jobInst )
			{
				return;
			}
			eventList = jobInst.getEventInstances();
			updateEventInstance(anEventInstance,eventList);
		}	
		else if ( szDestType.equals( "link" ) )
		{
			List eventInstanceList;
			
			if ( null == m_linkEventInstances ) {
				return;
			}

			JFDebug.println(methodName + "Map Size: <" + flowInst.m_linkEventInstances.size() + ">" );	

			// Example: destination "A:B:C:lnk" gives the link job name "lnk", the key setupLinks
			// used in the found flow's link map.
			String aName = null;
			int i = szDestination.lastIndexOf(":");
			if(i!= -1)
				aName = szDestination.substring(i+1, szDestination.length());
			
			if (flowInst.m_linkEventInstances.containsKey(aName)){
				eventInstanceList = (List)flowInst.m_linkEventInstances.get(aName);

				JFEventInstance eventInstances[] = new JFEventInstance[eventInstanceList.size()];
				eventInstanceList.toArray(eventInstances);
			
				updateEventInstance(anEventInstance,eventInstances);
			}
		}	
		else if ( szDestType.equals( "flowarray" ) )
		{
			flowArrInst = getFlowArrayInstanceByName( szDestination );
			if ( null == flowArrInst )
			{
				return;
			}
 			eventList = flowArrInst.getEventInstances();
 			updateEventInstance(anEventInstance,eventList);
		}	
    	}


	/**
	 * Copies one state message onto a job instance; a null job is ignored. The new state is set
	 * first, so the job's own isFinished judges the new state. Waiting clears both times and sets
	 * the job id to 0, running records the start time and JobId, and a final state records the
	 * finish time, exit code and CPU usage, which must all parse.
	 */
	private void updateJobInstance(JFUpdateMsg msg, JFJobInstance jobInst) 
	{
		String methodName = "JFFlowInstance::updateJobInstance"; 
		JFDebug.println(methodName + ": Entered ..."); 
		if ( null == jobInst )
		{
			return;
		}
		
		JFDebug.println(methodName + ": b Job Name: <" 
			+ jobInst.getName() + "> State: <" + jobInst.getState() + ">" ); 
		JFDebug.println(methodName + ": Job ref: <" 
			+ jobInst + ">" ); 
			
		String szState         = msg.getAttributeValue("State");

		int lState = Integer.parseInt(szState);
		jobInst.setState(lState);
		
		JFDebug.println(methodName + ": a Job Name: <" 
			+ jobInst.getName() + "> State: <" + jobInst.getState() + ">" ); 
		
			if ( lState == JFJobInstance.JOB_WAITING )
			{
				jobInst.setStartTime(null);
				jobInst.setFinishTime(null);
				jobInst.setInstanceId(0L);
			}
			else if ( lState == JFJobInstance.JOB_RUNNING )  
			{
				String szStartTime = msg.getAttributeValue("StartTime");
				String szTempID = msg.getAttributeValue("JobId");
				int lTempID = Integer.parseInt(szTempID);
				jobInst.setStartTime(new JFTime(szStartTime));
				jobInst.setInstanceId(lTempID);
			}
			else if ( jobInst.isFinished() )
			{
				String szFinishTime = msg.getAttributeValue("FinishTime");
				String szExitCode =  msg.getAttributeValue("ExitCode");
				String szCPUUsage = msg.getAttributeValue("CPUUsage");
				int lExitCode = Integer.parseInt(szExitCode);
                            double dCPU = Double.parseDouble(szCPUUsage);
				jobInst.setFinishTime(new JFTime(szFinishTime));
				jobInst.setStatus(lExitCode);
                            jobInst.setCPUUsage(dCPU);
			}
              
                        // set rerunFlow richInfo here
                        if(lState == JFJobInstance.JOB_DONE || lState == JFJobInstance.JOB_EXIT) {
                           String szIsStartingPoint = msg.getAttributeValue("isStartingPoint");
                           String szIsInAllElements = msg.getAttributeValue("isInAllElements");
                           Boolean bIsStartingPoint = new Boolean(szIsStartingPoint);
                           Boolean bIsInAllElements = new Boolean(szIsInAllElements);
                           jobInst.setStartingPointToRerunFlow(bIsStartingPoint);
                           jobInst.setStartingPointInAllFlowArrayElements(bIsInAllElements);
                        }

		JFDebug.println(methodName + ": Finished ..."); 
	}


	/**
	 * Copies the trigger data of anEventInstance onto every entry of eventList whose definition
	 * equals its definition; all matches are updated, not only the first. The time is always
	 * copied, as is the completed-manually flag. Source, trigger file and runtime info are copied
	 * only when non-empty, so empty values in the message keep the old ones. A null argument makes
	 * it return without changes.
	 */
	private void updateEventInstance(JFEventInstance anEventInstance, JFEventInstance eventList[])
	{
		String methodName = "JFFlowInstance::updateEventInstance"; 
		JFDebug.println(methodName + ": Entered ..."); 
		if ( null == anEventInstance || null == eventList )
		{
			JFDebug.println(methodName + ": Finished ..., NULL"); 	
			return;
		}	
		JFDebug.println(methodName + ": anEventInstance.toString: <"
			+ anEventInstance.toString() + ">"); 		
                                        
                JFDebug.println(methodName + ": anEventInstance.gendef: <"
			+ anEventInstance.getEventDefinition().generateDefinition() + ">"); 
		
		for ( int lX = 0; lX < eventList.length; lX++ )
		{
			JFDebug.println(methodName + ": eventList[" + lX + "]: toString: <"
				+ eventList[lX].toString() + ">"); 		

                        JFDebug.println(methodName + ": eventList.gendef: <"
                                + eventList[lX].getEventDefinition().generateDefinition() + ">"); 
                        	
                       	if (eventList[lX].getEventDefinition().equals(anEventInstance.getEventDefinition()))
			{
				JFDebug.println("Found the Event" );
				
				eventList[lX].setTime(anEventInstance.getTimeObj());
				
				String szSource = anEventInstance.getEventDefinition().getAttribute("Source");
				if ( szSource != null && szSource.length() > 0) {
				    	eventList[lX].getEventDefinition().setAttribute("Source",szSource);
                                }
				eventList[lX].setTime(anEventInstance.getTimeObj());
                                if(anEventInstance.getTriggerFile() != null && !anEventInstance.getTriggerFile().equals("")) {
                                   eventList[lX].setTriggerFile(anEventInstance.getTriggerFile());
                                }
                                if(anEventInstance.getRuntimeInfo() != null && !anEventInstance.getRuntimeInfo().equals("")) {
                                    eventList[lX].setRuntimeInfo(anEventInstance.getRuntimeInfo());
                                }

                                eventList[lX].setCompletedManually(anEventInstance.isCompletedManually());
			}
		}

		JFDebug.println(methodName + ": Finished ...");  				
	}

	void setFromOwnFlowDefinition(boolean theValue) {
		this.m_isFromOwnFlowDefinition = theValue;	
	}

	/**
	 * Returns the live map that setupLinks fills, not a copy.
	 */
	Map<String, List<JFEventInstance>> getLinkEvents(){
		return m_linkEventInstances;		    
	}
	
	/**
	 * flowDef must be non-null and carry a flow version, since the version is read from it at
	 * once.
	 */
	void setFlowDefintion(JFFlow flowDef) {
		this.flowDefinition = flowDef;
		this.currentlyUsedVer = flowDef.getFlowVersion().getVersion();
	}
	void setOwner(String owner) {
		this.owner = owner;
	}
	void setTriggerUser(JFUser user) {
		this.triggerUser = user;
	}
	void setInstanceId(long id){
		this.id = id;
	}
	void setName(String name){
		this.name = name;
	}
	/**
	 * Replaces the Properties object itself, so a caller still holding the old one from
	 * getLocalVariables no longer sees later updates.
	 */
	void setLocalVariables(Properties localVariables){
		this.localVariables = localVariables;
	}
	void setInputVariables(Properties inputVariables){
		this.inputVariables = inputVariables;
	}
	void setState(int state){
		this.state = state;
	}
	void setStatus(int statusCode){
		this.statusCode = statusCode;
	}
	void setStartTime(JFTime startTime){
		this.startTime = startTime;
	}
	void setFinishTime(JFTime finishTime){
		this.finishTime = finishTime;
	}

	void addJFEventInstance(JFEventInstance eInst){
		this.events.add(eInst);
	}
	void addJFFlowArrayInstance(JFFlowArrayInstance flowArrInst){
		this.flowArrayInstances.add(flowArrInst);
	}
	
	/**
	 * Creates the list when absent before adding, so it works even if the list was never created.
	 */
	void addJFJobInstance(JFJobInstance jobInst){
		if(jobInstances == null){
			jobInstances = new LinkedList();
		}
		this.jobInstances.add(jobInst);
	}
	
	/**
	 * A null subflow is ignored rather than stored.
	 */
	void addSubFlowInstance(JFFlowInstance subFlowInst){
		if (subFlowInst != null){
			this.subFlowInstances.add(subFlowInst);
		}
	}
		
	void addJFJobArrayInstance(JFJobArrayInstance jobArrInst){
		this.jobArrayInstances.add(jobArrInst);
	}
	
	/**
	 * Adds to the separate link list that fromXML and setupLinks do not read.
	 */
	void addJFLinkEventInstance(JFLinkEventInstance eInst)
	{
		jfLinkEventInstances.add(eInst);
	}
	
	List<JFLinkEventInstance> getJFLinkEventInstances()
	{
		return jfLinkEventInstances;
	}
	
	void putLinkJob(String jobName, JFJobInstance jobInst)
	{
		jfLinkJobs.put(jobName, jobInst);	
	}
	
	Map<String, JFJobInstance> getLinkJobs()
	{
		return jfLinkJobs;
	}
}

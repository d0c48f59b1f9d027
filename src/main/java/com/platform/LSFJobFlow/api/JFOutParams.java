/*
 * Reads typed values out of a DOM element whose direct children are the output parameters of a
 * service reply. Most getters first find a child by node name through findParam, which throws
 * ProtocolException when nothing matches. Scalar getters then read the text of that child's first
 * child. Array, list and property-sheet getters walk its children instead, turning each into a
 * number, a string or a domain object built from the node. Failures are reported as
 * ProtocolException or JFException, with a message that joins the "SVC_ERR" resource text to a
 * text naming the parameter or attribute.
 */
package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//order among parameters or their child elements does not matter but nesting/grouping does.
class JFOutParams {

	public static final String RETURN_MESSAGES = "errormessages";
	public static final String RETURN_PARAM_NAME = "return";

	/**
	 * Only this element's immediate children are searched, so a parameter nested one level deeper
	 * is never found by name.
	 */
	private Element params;

	/**
	 * @param params the "params" Element
	 */
	public JFOutParams(Element params) {
		super();
		this.params = params; //"params" Element
	}

	/**
	 * Scans the children in document order and returns the first whose node name equals name
	 * exactly, case included, so later children with the same name are ignored. It never returns
	 * null: a miss throws with SVC_OUTP_NOT_FND.
	 */
	Node findParam(String name)
		throws ProtocolException {
		NodeList nodes = params.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals(name)) {
				return node;
			}
		}
		throw new ProtocolException(
			JFResource.getString("SVC_ERR")
				+ ": "
				+ JFResource.getString("SVC_OUTP_NOT_FND", new Object[] { name }));
	}

	/**
	 * Returns the parameter's first child, normally its text node, or null for an empty parameter
	 * such as <count/>. Each caller decides whether that null is an error.
	 */
	public Node getParamNode(String name)
		throws ProtocolException {

		Node paramNode = findParam(name);
		return paramNode.getFirstChild();
	}

	/**
	 * The whole params element goes to JFJIDInfo, not a named child, so no lookup happens here and
	 * nothing is thrown from this class.
	 */
	public JFJIDInfo getParamJIDInfo()
		throws ProtocolException {

		return new JFJIDInfo(params);
	}

	/**
	 * For an array-valued parameter these children are the items. If the parser kept formatting
	 * whitespace, they include "#text" nodes too, and the array getters below visit every entry.
	 */
	public NodeList getParamNodeList(String name)
		throws ProtocolException {

		Node paramNode = findParam(name);
		if (paramNode == null) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString(
						"SVC_OUTP_NO_VAL",
						new Object[] { name }));
		}
		return paramNode.getChildNodes();
	}

	/**
	 * For example, <count>42</count> yields 42. <count/> throws SVC_OUTP_NO_VAL, while " 42",
	 * "4.2" or a value outside the int range fails parseInt and throws SVC_OUTP_NOT_NUM.
	 */
	public int getParamInt(String name)
		throws ProtocolException {
		Node paramNode = getParamNode(name);
		if (paramNode == null) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString(
						"SVC_OUTP_NO_VAL",
						new Object[] { name }));
		}
		int i = 0;
		try {
			i = Integer.parseInt(paramNode.getNodeValue());
		} catch (java.lang.NumberFormatException e) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString(
						"SVC_OUTP_NOT_NUM",
						new Object[] { name }));
		}

		return i;
	}

	/**
	 * Same steps as getParamInt but 64-bit, so a text such as 3000000000, which overflows int,
	 * parses here.
	 */
	public long getParamLong(String name)
		throws ProtocolException {
		Node paramNode = getParamNode(name);
		if (paramNode == null) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString(
						"SVC_OUTP_NO_VAL",
						new Object[] { name }));
		}
		long i;
		try {
			i = Long.parseLong(paramNode.getNodeValue());
		} catch (java.lang.NumberFormatException e) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString(
						"SVC_OUTP_NOT_NUM",
						new Object[] { name }));
		}

		return i;
	}

	public boolean getParamBoolean(String name)
		throws ProtocolException {

		boolean b = false;
		Node paramNode = getParamNode(name);
		if (paramNode == null) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString(
						"SVC_OUTP_NO_VAL",
						new Object[] { name }));
		}
		// Boolean.valueOf is true only for "true" in any letter case. "yes", "1" or any other text
		// gives false without an error; only a missing text node throws.
		b = Boolean.valueOf(paramNode.getNodeValue()).booleanValue();

		return b;
	}

	/**
	 * Unlike the numeric getters, an empty parameter yields "" instead of an exception. A
	 * parameter that is absent still throws from findParam.
	 */
	public String getParamString(String name)
		throws ProtocolException {

		String s = "";

		Node paramNode = getParamNode(name);
		if (paramNode == null) {
			return s;
		}
		s = paramNode.getNodeValue();

		return s;
	}

	/**
	 * Each child holds one number as its first child's text, so <ids><i>3</i><i>7</i></ids> gives
	 * {3, 7}. The array has one slot per child node, so a child with no text, such as <i/>, throws
	 * SVC_OUTP_NO_VAL for the whole parameter.
	 */
	public int[] getParamIntArray(String name)
		throws ProtocolException {

		NodeList inl = getParamNodeList(name);
		int[] in = new int[inl.getLength()];
		for (int i = 0; i < in.length; i++) {
			Node paramNode = inl.item(i).getFirstChild();
			if (paramNode == null) {
				throw new ProtocolException(
					JFResource.getString("SVC_ERR")
						+ ": "
						+ JFResource.getString(
							"SVC_OUTP_NO_VAL",
							new Object[] { name }));
			}
			try {
				in[i] = Integer.parseInt(paramNode.getNodeValue());
			} catch (java.lang.NumberFormatException e) {
				throw new ProtocolException(
					JFResource.getString("SVC_ERR")
						+ ": "
						+ JFResource.getString(
							"SVC_OUTP_NO_NUM",
							new Object[] { name }));
			}
		}
		return in;
	}

	/**
	 * Same walk as getParamIntArray, parsing each child's text with Long.parseLong.
	 */
	public long[] getParamLongArray(String name)
		throws ProtocolException {

		NodeList inl = getParamNodeList(name);
		long[] in = new long[inl.getLength()];
		for (int i = 0; i < in.length; i++) {
			Node paramNode = inl.item(i).getFirstChild();
			if (paramNode == null) {
				throw new ProtocolException(
					JFResource.getString("SVC_ERR")
						+ ": "
						+ JFResource.getString(
							"SVC_OUTP_NO_VAL",
							new Object[] { name }));
			}
			try {
				in[i] = Long.parseLong(paramNode.getNodeValue());
			} catch (java.lang.NumberFormatException e) {
				throw new ProtocolException(
					JFResource.getString("SVC_ERR")
						+ ": "
						+ JFResource.getString(
							"SVC_OUTP_NO_NUM",
							new Object[] { name }));
			}
		}
		return in;
	}

	/**
	 * A child with no first child becomes "", so the result keeps exactly one entry per child, in
	 * document order.
	 */
	public String[] getParamStringArray(String name)
		throws ProtocolException {

		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}
		String[] ins = new String[inl.getLength()];

		for (int i = 0; i < ins.length; i++) {
			Node paramNode = inl.item(i).getFirstChild();
			if (paramNode == null) {
				ins[i] = "";
			} else
				ins[i] = paramNode.getNodeValue();
		}
		return ins;
	}

	/**
	 * Every child is cast to Element and handed to JFHost. A non-element child, such as a
	 * whitespace text node, makes the cast throw ClassCastException instead of a
	 * ProtocolException.
	 */
	public JFHost[] getParamAgentHostsPropertySheet(String name)
			throws ProtocolException {
		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(JFResource
					.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL",
							new Object[] { name }));
		}
		JFHost[] ahs = new JFHost[inl.getLength()];

		for (int i = 0; i < inl.getLength(); i++) {
			Node node = inl.item(i);
			JFHost host = new JFHost((Element) node);
			ahs[i] = host;
		}
		return ahs;
	}
	
	/**
	 * Same per-child Element cast as the host array, but the JFOtherBatchCfg objects are collected
	 * into a List in document order.
	 */
	public List<JFOtherBatchCfg> getParamOtherBatchCfgArray(String name) throws ProtocolException {
		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}
		
		List<JFOtherBatchCfg> batchCfgs = new ArrayList<JFOtherBatchCfg>();
		
		for (int i = 0; i < inl.getLength(); i++) {
			Node node = inl.item(i);
			JFOtherBatchCfg batchCfg = new JFOtherBatchCfg((Element)node);
			batchCfgs.add(batchCfg);
		}
		return batchCfgs;
	}
	
	
	/**
	 * Special form for AgentHostInfo property sheet.
	 */
	public JFHost getParamAgentHostInfo(String name)
		throws ProtocolException {

		// The host element is the parameter's first child, not the parameter itself. An empty
		// parameter returns null instead of throwing.
		Node paramNode = getParamNode(name);
		if (paramNode == null) {
			return null;
		}

		return new JFHost((Element) paramNode);
	}

	/**
	 * Special form for IMPolicyInfo property sheet.
	 */
	public JFInstanceManagerPolicy getParamPolicyInfo(String name)
		throws ProtocolException {

		// Same shape as getParamAgentHostInfo: the first child is the policy element, and an empty
		// parameter gives null.
		Node paramNode = getParamNode(name);
		if (paramNode == null) {
			return null;
		}

		return new JFInstanceManagerPolicy((Element) paramNode);
	}

	public JFServerInfo getParamJSHostPropertySheet(String name)
		throws ProtocolException {

		// Only the first child is used. For an empty parameter item(0) is null, and that null is
		// passed to JFServerInfo.
		NodeList list = getParamNodeList(name);
		Node child = list.item(0);
		return new JFServerInfo((Element) child);
	}

	public JFFlowInstance getParamFlowInstance(String name)
		throws ProtocolException, JFException {

		// The parameter element itself, not its first child, goes to fromXML, so JFFlowInstance
		// reads the parameter's own children.
		Node fiNode = findParam(name);
		JFFlowInstance inst = new JFFlowInstance();
		inst.fromXML(fiNode);
		return inst;
	}

	public JFPseudoFlowInstance[] getParamPseudoFlowInstanceArray(String name)
		throws ProtocolException, JFException {

		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}
		// Each child is populated by JFPseudoFlowInstance.fromXML, and a JFException raised there
		// propagates to the caller unchanged.
		JFPseudoFlowInstance[] ins = new JFPseudoFlowInstance[inl.getLength()];
		for (int i = 0; i < ins.length; i++) {
			Node node = inl.item(i);
			String nodeName = node.getNodeName();
			JFPseudoFlowInstance inst = new JFPseudoFlowInstance();
			inst.fromXML(node);
			ins[i] = inst;
		}
		return ins;
	}

	public JFDaemonExceptionData[] getParamExceptions(String name)
		throws ProtocolException, JFException {

		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}
		// One JFDaemonExceptionData per child, filled by its fromXML in document order.
		JFDaemonExceptionData[] ins = new JFDaemonExceptionData[inl.getLength()];
		for (int i = 0; i < ins.length; i++) {
			Node node = inl.item(i);
			String nodeName = node.getNodeName();
			JFDaemonExceptionData ex = new JFDaemonExceptionData();
			ex.fromXML(node);
			ins[i] = ex;
		}
		return ins;
	}

	public JFFlowVersion[] getParamFlowVersionArray(String name)
		throws ProtocolException, JFException {

		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}
		// Besides parsing, each version's version string, submission time text and comments are
		// written through JFDebug.println after that version is stored.
		JFFlowVersion[] ins = new JFFlowVersion[inl.getLength()];
		for (int i = 0; i < ins.length; i++) {
			Node node = inl.item(i);
			String nodeName = node.getNodeName();
			JFFlowVersion vrs = new JFFlowVersion();
			vrs.fromXML(node);
			ins[i] = vrs;
			JFDebug.println(vrs.getVersion());
			JFDebug.println(vrs.getSubmissionTime().getTimeString());
			JFDebug.println(vrs.getComments());
		}
		return ins;
	}

	public JFPseudoFlow[] getParamPseudoFlowDefArray(String name)
		throws ProtocolException, JFException {

		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}
		JFPseudoFlow[] ins;

		// One JFPseudoFlow per child, each filled by fromXML.
		ins = new JFPseudoFlow[inl.getLength()];

		for (int i = 0; i < ins.length; i++) {
			Node node = inl.item(i);
			String nodeName = node.getNodeName();
			JFPseudoFlow defInst = new JFPseudoFlow();
			defInst.fromXML(node);
			ins[i] = defInst; 
		}
		return ins;
	}


	/**
	 * Each child describes one dependant through its own children instanceId, itemName and event,
	 * and any of them that is absent leaves that field unset. Any other child name throws
	 * JFException with JFERR_INVALID_XML_NODE.
	 */
	public JFProxyDependant[] getParamProxyDependantsArray(String name) throws ProtocolException, JFException{ 
		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}

		JFProxyDependant[] deps = new JFProxyDependant[inl.getLength()];

		for (int i = 0; i < deps.length; i++) {
			Node node = inl.item(i);
			JFProxyDependant defDep = new JFProxyDependant();

			NodeList childs = node.getChildNodes();

			int chnodes = childs.getLength();
			for(int ci = 0; ci < chnodes; ci++) {
				Node child = node.getChildNodes().item(ci);
				String chn = child.getNodeName();
				// DOM names a text node "#text", so a whitespace node between the fields reaches
				// the final branch and throws. The dependant elements must therefore arrive
				// without formatting whitespace.
				if(chn != null) { 
					if(chn.equals("instanceId")) { 
						// The first child's text must parse as an int. Otherwise the
						// NumberFormatException becomes a JFException.
						String strid = child.getFirstChild().getNodeValue();
						int id;
						try {
							id = Integer.parseInt(strid);
						} catch (java.lang.NumberFormatException e) {
							throw new JFException("Internal Error: Invalid instance id");
						}
						defDep.setInstanceId(id);
					} else if(chn.equals("itemName")) { 
						// item names have the form "owner:workItem"
						String strName = child.getFirstChild().getNodeValue();
						// For "ops:copy", divide is 3, giving owner "ops" and work item "copy".
						// divide <= 0 rejects both a missing colon (-1) and an empty owner (0).
						// Only the first colon splits, so "a:b:c" gives work item "b:c".
						int divide = strName.indexOf(':');
						if(divide <= 0) {
							throw new JFException("Internal Error: Invalid proxy dependant name");
						}
						
						defDep.setOwner(strName.substring(0,divide));
						defDep.setWorkItem(strName.substring(divide + 1));
					} else if(chn.equals("event")) {
						JFEvent ev = proxyEventFromXML(child);
						defDep.setEvent(ev);
					}
					else {
						throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + child.getNodeName());
					}
				}
			}
			deps[i] = defDep;
		}
		return deps;
	}

	/**
	 * Builds the event through the factory from the GeneratorType attribute and the element's
	 * first text. It then copies Name, IsProxy and TimeDuration only when they are neither empty
	 * nor the literal "null". An absent attribute comes back from getAttribute as "", so the empty
	 * check also covers absence.
	 */
	private JFEvent proxyEventFromXML(Node event) throws JFException { 
		JFEvent ev = JFEventFactory.getEventFactory().createEvent(((Element)event).getAttribute("GeneratorType") , event.getFirstChild().getNodeValue());
		String eName = ((Element)event).getAttribute("Name");
		if(eName != null && !eName.equals("") && !eName.equals("null")) {
			ev.setAttribute("Name",eName);
		}
		String isProxy = ((Element)event).getAttribute("IsProxy");
		if(isProxy != null && !isProxy.equals("") && !isProxy.equals("null")) {
			ev.setAttribute("IsProxy",isProxy);
		}

		String duration = ((Element)event).getAttribute("TimeDuration");
		if(duration != null && !duration.equals("") && !duration.equals("null")) {
			ev.setAttribute("TimeDuration",duration);
		}
		return ev;
	}

	public JFAlarmDef[] getParamAlarmDefArray(String name)
		throws ProtocolException, JFException {

		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}
		JFAlarmDef[] ins;

		ins = new JFAlarmDef[inl.getLength()];

		for (int i = 0; i < ins.length; i++) {
			Node node = inl.item(i);
			String nodeName = node.getNodeName();
			// The definition is created with empty strings and null, then every field is filled
			// from the node by fromXML.
			JFAlarmDef alarmDef = new JFAlarmDef("", "", "", null);
			alarmDef.fromXML(node);
			ins[i] = alarmDef;
		}
		return ins;
	}

	/**
	 * Reads the manual jobs held in the named parameter. Each child must be an
	 * "item" element whose attributes carry the job:
	 * <item Name = "name" State = "state" Description = "description" Owner =
	 * "user name" NotificationMethod = "methodName" NotificationAddress =
	 * "methodAddress" NotificationMessage = "methodMessage"
	 * NonZeroSuccessExitCodes = "nonZeroSuccessExitCodes" > </item>
	 * Name and State are required, the other attributes are optional.
	 * @param name - the name of the output parameter
	 * @return PseudoManualJobInstance[] - an array of individual manual jobs
	 */
	public JFPseudoManualJobInstance[] getParamManualJobs(String name) throws ProtocolException, JFException {		
		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}

		int manualJobCnt = inl.getLength();
		JFPseudoManualJobInstance[] manualJobInstances =
				new JFPseudoManualJobInstance[manualJobCnt];

		for (int i = 0; i < manualJobCnt; i++) {
			Node node = inl.item(i);
			// Any child not named "item", including a whitespace "#text" node, throws
			// SVC_OUTP_INVALID, so the list must hold only item elements.
			if (!node.getNodeName().equals("item")) {
			  // unknown XML item !
				throw new ProtocolException(
					JFResource.getString("SVC_ERR") + ": " + 
					JFResource.getString("SVC_OUTP_INVALID", new Object[] { name })
					);
			}
			NamedNodeMap attributes = node.getAttributes();
			if (attributes == null) {// no Attibutes
				throw new ProtocolException(
					JFResource.getString("SVC_ERR") + ": " + 
					JFResource.getString("SVC_OUTP_NOT_FND", new Object[] { name })
					);
			}
			// Put the arguments in the JFPseudoManualJobInstance object
			JFPseudoManualJobInstance manualJob = 
				new JFPseudoManualJobInstance(getNamedItemFromAttributes(attributes, "Name"));

			try {  
				 // State is required and must parse as an int, and a parse failure becomes
				 // JFException. Owner is optional and may be null.
				 manualJob.setState(Integer.parseInt(getNamedItemFromAttributes(attributes, "State")));
				 manualJob.setOwner (getNamedItemFromAttributesOptional(attributes, "Owner"));
			} catch (java.lang.NumberFormatException e){
						throw new JFException (JFResource.getString("MANUAL_GET_MANUAL_JOBS") +
								JFResource.getString("MANUAL_ERR_DAEMON"));
					}
			manualJob.setDescription (getNamedItemFromAttributesOptional(attributes, "Description")); 
			manualJob.setNotificationMethod (
				getNamedItemFromAttributesOptional(attributes, "NotificationMethod")
				);
			// An absent address becomes "" before JFEmailAddress is built, while the other
			// optional values are passed on as null.
			String notificationAddress = 
				getNamedItemFromAttributesOptional(attributes, "NotificationAddress");
			manualJob.setNotificationAddress (new JFEmailAddress (
				(notificationAddress == null) ? "" : notificationAddress
				));
			manualJob.setNotificationMessage (
				getNamedItemFromAttributesOptional(attributes, "NotificationMessage")
				);
			manualJob.setNonZeroSuccessExitCodes (
				getNamedItemFromAttributesOptional(attributes, "NonZeroSuccessExitCodes")
				);
			// attach the manualjob to the manualJobIntance array
			manualJobInstances[i] = manualJob;
		}
		return manualJobInstances;
	}
	 
	/**
	 * A missing attribute throws SVC_OUTP_NOT_FND, and one that is present but empty throws
	 * SVC_OUTP_NO_VAL. Both messages name the attribute key, not the parameter.
	 */
	private String getNamedItemFromAttributes(NamedNodeMap attributes, String key)
		throws ProtocolException {

		Node nde = attributes.getNamedItem(key);
		if (nde == null) {
			throw new ProtocolException (
					JFResource.getString("SVC_ERR") +  ": " +
						JFResource.getString("SVC_OUTP_NOT_FND", new Object[] { key }));
		}
		String value = nde.getNodeValue();
		if (value == null || value.equals("")) {
			throw new ProtocolException (
					JFResource.getString("SVC_ERR") +  ": " +
						JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { key }));
		}
		return value;
	}
	 
	/**
	 * Returns null only when the attribute is absent; an attribute written as an empty string
	 * returns "".
	 */
	private String getNamedItemFromAttributesOptional(NamedNodeMap attributes, String key)
		throws ProtocolException {
		Node nde = attributes.getNamedItem(key);
		return (nde == null) ? null : nde.getNodeValue();
	}

	/**
	 * Each child becomes one property, keyed by its node name, with its first child's text as the
	 * value. For example, <opts><queue>normal</queue><hold/></opts> gives queue=normal and
	 * hold="". A repeated name keeps the last value because put overwrites. A child whose first
	 * child is an element has a null value and is skipped.
	 */
	Properties getParamProperty(String name)
		throws ProtocolException {
		Properties p = new Properties();
		NodeList inl = getParamNodeList(name);

		for (int i = 0; i < inl.getLength(); i++) {
			Node key = inl.item(i);
			String propName = key.getNodeName();
			Node value = key.getFirstChild();
			String propValue = "";
			if (value == null) {
				propValue = "";
			} else {
				propValue = value.getNodeValue();
			}
			if (propName != null && propValue != null) {
				p.put(propName,propValue);
			}
		}
		return p;
	}

	public JFProxyLocation[] getParamProxyLocationsArray(String name) throws ProtocolException, JFException{ 
		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}

		// A list is used so that duplicates can be filtered while keeping first-seen order.
		List locationList = new LinkedList();

		int len = inl.getLength();
		for (int i = 0; i < len; i++) {
			Node node = inl.item(i);
			JFProxyLocation proxLoc = new JFProxyLocation();

			NodeList childs = node.getChildNodes();

			int chnodes = childs.getLength();
			// Children other than proxyName and proxyLocation throw JFException, and a "#text"
			// whitespace node counts as one of them.
			for(int ci = 0; ci < chnodes; ci++) {
				Node child = node.getChildNodes().item(ci);
				String chn = child.getNodeName();
				if(chn != null) { 
					if(chn.equals("proxyName")) { 
						proxLoc.setProxyName(child.getFirstChild().getNodeValue());
					} else if(chn.equals("proxyLocation")) {
						proxLoc.setLocation(child.getFirstChild().getNodeValue());
					}
					else {
						throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + child.getNodeName());
					}
				}
			}
			// duplicates are dropped
			if(!locationList.contains(proxLoc)) {
				locationList.add(proxLoc);
			}
		}

		
		JFProxyLocation[] locs = new JFProxyLocation[locationList.size()];
		locationList.toArray(locs);
		return locs;
	}

	/**
	 * Builds a JFCalendar from each element child of the named parameter.
	 * Entries for non-element children stay null.
	 */
	public JFCalendar[] getParamCalendarList(String name)
		throws ProtocolException, JFException {

		Node cn = findParam(name);

		if (null == cn) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR") + ": " +
					JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name }));
		}

		NodeList cil = cn.getChildNodes();
		int len = cil.getLength();
		// The length counts every child node, so entries for text children remain null in the
		// returned array and callers must skip them.
		JFCalendar[] calendars = new JFCalendar[len];
		for (int i=0; i < len; ++i) {
			Node node = cil.item(i);
			if (node instanceof Element) {
				calendars[i] = new JFCalendar((Element)node); // XML constructor
			}
		}
		return calendars;
	}

	/**
	 * Reads the variable mappings held in the named parameter.
	 */
	public JFVarsInfo getParamVarsInfo(String name)
		throws ProtocolException, JFException {

		JFVarsInfo vi = new JFVarsInfo();

		// The whole parameter element goes to fromXML, which reads the mappings from its children.
		Node paramNode = findParam(name);
		vi.fromXML(paramNode);

		return vi;
	}


	
	public List<JFUserGroup> getParamUserGroupsArray(String name) throws ProtocolException, JFException {
		NodeList inl = getParamNodeList(name);
		if (null == inl) {
			throw new ProtocolException(
				JFResource.getString("SVC_ERR")
					+ ": "
					+ JFResource.getString("SVC_OUTP_NO_VAL", new Object[] { name })
				);
		}

		List<JFUserGroup> userGroups = new ArrayList<JFUserGroup>();

		// One JFUserGroup per child, filled by fromXML and returned in document order.
		for (int i = 0; i < inl.getLength(); i++) {
			Node node = inl.item(i);
			
			JFUserGroup userGroup = new JFUserGroup();
			userGroup.fromXML(node);
			userGroups.add(userGroup);
		}
		return userGroups;
	}

}

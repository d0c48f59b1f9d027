package com.platform.LSFJobFlow.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A status update message for a flow instance, as JFFlowInstance.onStatusUpdate applies it: the
 * type of the object it concerns (one of the JFFlowInstance *_TYPE names, such as "lsf" or
 * "subflow"), the operation, and named attribute values, all text.
 */
public class JFUpdateMsg {

	/**
	 * The state of a subflow, job, job array, job array element or flow array changed.
	 */
	public static final String OP_STATE_CHANGE = "StateChange";
	/**
	 * An element of a flow array changed its state.
	 */
	public static final String OP_STATUS_CHANGE = "StatusChange";
	/**
	 * An event of a work item took place.
	 */
	public static final String OP_EVENT_TRIGGER = "EventTrigger";
	/**
	 * A variable was added to the flow's local variables.
	 */
	public static final String OP_ADD_SCOPE_VAR = "AddScopeVar";

	private String m_type = null;
	private String m_operation = null;
	private Map<String, String> m_attributes = new HashMap<String, String>();

	/**
	 * Creates a message. The attributes are copied, so later changes to the map do not reach the
	 * message.
	 *
	 * @param type the type of the object the message concerns, such as JFFlowInstance.LSF_TYPE.
	 * @param operation one of the OP_* names.
	 * @param attributes attribute names and values; may be null for none.
	 */
	public JFUpdateMsg(String type, String operation, Map<String, String> attributes) {
		m_type = type;
		m_operation = operation;
		if (attributes != null) {
			m_attributes.putAll(attributes);
		}
	}

	public String getType() {
		return m_type;
	}

	public String getOperation() {
		return m_operation;
	}

	/**
	 * Returns the value of the named attribute, or null if the message does not carry it.
	 */
	public String getAttributeValue(String name) {
		return m_attributes.get(name);
	}
}

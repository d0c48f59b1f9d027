package com.platform.LSFJobFlow.api;

import java.util.List;

/**
 * The instance of a link event. A link event stands for the events of a link job, so once the
 * flow instance is set up the link event instance shares the event instance list of that link
 * job's instance: an update through either is seen by both.
 */
public class JFLinkEventInstance extends JFEventInstance {

	/**
	 * The event instances of the link job instance; the list itself, not a copy.
	 */
	List m_events = null;

	private JFJobInstance m_instanceObj = null;

	JFLinkEventInstance() {
	}

	/**
	 * Creates the link event instance of a plain event instance read for a link event, taking its
	 * definition and state.
	 */
	JFLinkEventInstance(JFEventInstance eventInstance) {
		eventDefinition = eventInstance.getEventDefinition();
		setTime(eventInstance.getTimeObj());
		setRuntimeInfo(eventInstance.getRuntimeInfo());
		setTriggerFile(eventInstance.getTriggerFile());
		setCompletedManually(eventInstance.isCompletedManually());
	}

	void setInstanceObj(JFJobInstance instance) {
		m_instanceObj = instance;
	}

	/**
	 * Returns the instance of the link job, or null while it is not known.
	 */
	public JFJobInstance getInstanceObj() {
		return m_instanceObj;
	}

	/**
	 * Returns the event instances of the link job; empty while the link job instance is not known.
	 */
	public JFEventInstance[] getEventInstances() {
		if (m_events == null) {
			return new JFEventInstance[0];
		}
		JFEventInstance[] eventArr = new JFEventInstance[m_events.size()];
		m_events.toArray(eventArr);
		return eventArr;
	}
}

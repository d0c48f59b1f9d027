package com.platform.LSFJobFlow.api;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The state of one event of a flow, job or flow array instance: the event's definition and, once
 * the event has taken place, when, the file or run time information that triggered it, and
 * whether a user completed it by hand.
 *
 * The server writes an event instance as
 * <code>&lt;item&gt;&lt;Event GeneratorType="lsf"&gt;&lt;![CDATA[Done(J1)]]&gt;&lt;/Event&gt;
 * &lt;time&gt;&lt;dateTime&gt;2024-05-01T10:15:30+02:00&lt;/dateTime&gt;&lt;/time&gt;
 * &lt;RuntimeInfo&gt;..&lt;/RuntimeInfo&gt;&lt;TriggerFile&gt;..&lt;/TriggerFile&gt;
 * &lt;CompletedManually&gt;Yes&lt;/CompletedManually&gt;&lt;/item&gt;</code>, every part but
 * Event optional; toString() writes the same.
 */
public class JFEventInstance {

	/**
	 * The event's definition.
	 */
	JFEvent eventDefinition = null;

	private JFTime m_time = null;
	private String m_runtimeInfo = null;
	private String m_triggerFile = null;
	private boolean m_isCompletedManually = false;

	JFEventInstance() {
	}

	public JFEvent getEventDefinition() {
		return eventDefinition;
	}

	void setJFEventDefinition(JFEvent event) {
		eventDefinition = event;
	}

	/**
	 * Returns when the event took place, or null if it has not.
	 */
	public JFTime getTimeObj() {
		return m_time;
	}

	void setTime(JFTime time) {
		m_time = time;
	}

	public String getRuntimeInfo() {
		return m_runtimeInfo;
	}

	void setRuntimeInfo(String runtimeInfo) {
		m_runtimeInfo = runtimeInfo;
	}

	/**
	 * Returns the file that triggered a file event, or null.
	 */
	public String getTriggerFile() {
		return m_triggerFile;
	}

	void setTriggerFile(String triggerFile) {
		m_triggerFile = triggerFile;
	}

	/**
	 * Returns whether a user completed the event by hand.
	 */
	public boolean isCompletedManually() {
		return m_isCompletedManually;
	}

	void setCompletedManually(boolean completedManually) {
		m_isCompletedManually = completedManually;
	}

	/**
	 * Reads the event instance from its item element. The event is created from its generator type
	 * and definition text (CDATA or text) and takes the event attributes that a flow definition
	 * keeps; references to the jobs and flows it names are left to the caller.
	 */
	void fromXML(Node node) throws JFException {
		for (Element child : JFCommon.childElements(node)) {
			String name = child.getNodeName();
			if (name.equalsIgnoreCase("Event")) {
				String genType = child.getAttribute("GeneratorType");
				if (genType.equals("")) {
					throw new JFException(JFResource.getString("DEFN_EVENT_NOGEN"));
				}
				Node def = child.getFirstChild();
				if (def == null || (def.getNodeType() != Node.TEXT_NODE
						&& def.getNodeType() != Node.CDATA_SECTION_NODE)) {
					throw new JFException(JFResource.getString("DEFN_NO_EVENTDEF"));
				}
				eventDefinition = JFEventFactory.getEventFactory().createEvent(genType, def.getNodeValue());
				JFXMLSource.attributesFromXML(child, eventDefinition.getAttributes());
			} else if (name.equalsIgnoreCase("time")) {
				m_time = JFTime.fromXML(child);
			} else if (name.equalsIgnoreCase("RuntimeInfo")) {
				m_runtimeInfo = child.getTextContent();
			} else if (name.equalsIgnoreCase("TriggerFile")) {
				m_triggerFile = child.getTextContent();
			} else if (name.equalsIgnoreCase("CompletedManually")) {
				m_isCompletedManually = "Yes".equals(child.getTextContent());
			}
		}
		if (eventDefinition == null) {
			throw new JFException(JFResource.getString("DEFN_NO_EVENTDEF"));
		}
	}

	/**
	 * Reads the event instance from the text of its item element, as a status update message
	 * carries it.
	 *
	 * @throws IllegalArgumentException if the text is not such an element.
	 */
	void fromString(String text) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element root = factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(text))).getDocumentElement();
			fromXML(root);
		} catch (Exception e) {
			JFDebug.println("JFEventInstance::fromString: <" + text + ">: " + e.getMessage());
			throw new IllegalArgumentException(JFResource.getString("EVENT_DEFN_INC") + " " + e.getMessage());
		}
	}

	/**
	 * Returns the item element that fromString reads.
	 */
	public String toString() {
		StringBuffer xml = new StringBuffer(128);
		xml.append("<item>");
		if (eventDefinition != null) {
			xml.append("<Event GeneratorType=\"" + eventDefinition.getEventGeneratorType() + "\"");
			Properties attrs = eventDefinition.getAttributes();
			for (Enumeration keys = attrs.propertyNames(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				if (!key.equals("GeneratorType")) {
					xml.append(" " + key + "=\"" + JFXMLSource.convertToXMLAttrString(attrs.getProperty(key)) + "\"");
				}
			}
			xml.append("><![CDATA[" + eventDefinition.generateDefinition() + "]]></Event>");
		}
		if (m_time != null && m_time.toString() != null) {
			xml.append("<time><dateTime>" + JFXMLSource.convertToXMLAttrString(m_time.toString()) + "</dateTime></time>");
		}
		if (m_runtimeInfo != null) {
			xml.append("<RuntimeInfo>" + JFXMLSource.convertToXMLAttrString(m_runtimeInfo) + "</RuntimeInfo>");
		}
		if (m_triggerFile != null) {
			xml.append("<TriggerFile>" + JFXMLSource.convertToXMLAttrString(m_triggerFile) + "</TriggerFile>");
		}
		if (m_isCompletedManually) {
			xml.append("<CompletedManually>Yes</CompletedManually>");
		}
		xml.append("</item>");
		return xml.toString();
	}
}

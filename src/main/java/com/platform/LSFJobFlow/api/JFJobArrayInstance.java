package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * The instance of a job array in a flow instance: one job instance that stands for the whole
 * array (its name, state and events), the state of each element by index (JFJobInstance.JOB_*
 * codes), the batch job ids and the index list.
 */
public class JFJobArrayInstance {

	private JFJobInstance m_jobInstance = null;
	private JFJobArray m_jobArrayDefinition = null;
	private String m_indexList = null;
	/**
	 * Element states keyed by element index, in index order.
	 */
	private Map<Integer, Integer> m_states = new TreeMap<Integer, Integer>();
	private List<Long> m_jobIds = new ArrayList<Long>();

	JFJobArrayInstance() {
	}

	/**
	 * Returns the name of the array's instance, which is that of its job instance.
	 */
	public String getName() {
		if (m_jobInstance == null) {
			return null;
		}
		return m_jobInstance.getName();
	}

	/**
	 * Returns the job instance that stands for the whole array.
	 */
	public JFJobInstance getJobInstance() {
		return m_jobInstance;
	}

	void setJobInstance(JFJobInstance jobInstance) {
		m_jobInstance = jobInstance;
	}

	public JFJobArray getJobArrayDefinition() {
		return m_jobArrayDefinition;
	}

	void setJobArrayDefinition(JFJobArray jobArray) {
		m_jobArrayDefinition = jobArray;
	}

	/**
	 * Returns the index list of the array, as "1-10" or "1,3,5".
	 */
	public String getIndexList() {
		return m_indexList;
	}

	void setIndexList(String indexList) {
		m_indexList = indexList;
	}

	/**
	 * Returns the batch job ids of the array, in the server's order.
	 */
	public long[] getJobIds() {
		long[] ids = new long[m_jobIds.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = m_jobIds.get(i).longValue();
		}
		return ids;
	}

	void setJobIds(List<Long> jobIds) {
		m_jobIds = new ArrayList<Long>(jobIds);
	}

	/**
	 * Returns the indexes of the elements whose state is known, in increasing order.
	 */
	public int[] getIndexes() {
		int[] indexes = new int[m_states.size()];
		int i = 0;
		for (Integer index : m_states.keySet()) {
			indexes[i++] = index.intValue();
		}
		return indexes;
	}

	/**
	 * Returns the JFJobInstance.JOB_* state of the element, or JOB_UNKNOWN for an index whose state
	 * is not known.
	 */
	public int getIndexState(int index) {
		Integer state = m_states.get(Integer.valueOf(index));
		if (state == null) {
			return JFJobInstance.JOB_UNKNOWN;
		}
		return state.intValue();
	}

	void putState(Integer index, Integer state) {
		m_states.put(index, state);
	}

	void setIndexState(int index, int state) {
		m_states.put(Integer.valueOf(index), Integer.valueOf(state));
	}

	/**
	 * Puts every element back to waiting, as when the whole array is run again.
	 */
	void resetAllElements() {
		for (Map.Entry<Integer, Integer> entry : m_states.entrySet()) {
			entry.setValue(Integer.valueOf(JFJobInstance.JOB_WAITING));
		}
	}

	/**
	 * Puts the elements that exited back to waiting, as when the exited elements are run again.
	 */
	void resetExitedElements() {
		for (Map.Entry<Integer, Integer> entry : m_states.entrySet()) {
			if (entry.getValue().intValue() == JFJobInstance.JOB_EXIT) {
				entry.setValue(Integer.valueOf(JFJobInstance.JOB_WAITING));
			}
		}
	}

	/**
	 * Reads the array instance from its item element: a jobInstance element (read as a job
	 * instance of the array, so its jobDefinitionName names a job array of flow), then states
	 * (items of id and state), jobIds (items of one id) and indexList.
	 */
	void fromXML(Node node, JFFlow flow) throws JFException {
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node child = node.getChildNodes().item(i);
			String name = child.getNodeName();
			if (name.equals("jobInstance")) {
				m_jobInstance = new JFJobInstance();
				m_jobInstance.fromXML(child, flow, true);
			} else if (name.equals("states")) {
				for (int j = 0; j < child.getChildNodes().getLength(); j++) {
					Node item = child.getChildNodes().item(j);
					Integer index = null;
					Integer state = null;
					for (int k = 0; k < item.getChildNodes().getLength(); k++) {
						Node field = item.getChildNodes().item(k);
						if (field.getNodeName().equals("id")) {
							index = Integer.valueOf(field.getTextContent().trim());
						} else if (field.getNodeName().equals("state")) {
							state = Integer.valueOf(field.getTextContent().trim());
						}
					}
					if (index != null && state != null) {
						m_states.put(index, state);
					}
				}
			} else if (name.equals("jobIds")) {
				for (int j = 0; j < child.getChildNodes().getLength(); j++) {
					Node item = child.getChildNodes().item(j);
					if (item.getNodeName().equals("item")) {
						m_jobIds.add(Long.valueOf(item.getTextContent().trim()));
					}
				}
			} else if (name.equals("indexList")) {
				m_indexList = child.getTextContent();
			}
		}
		if (m_jobInstance == null) {
			throw new JFException(JFResource.getString("DEFN_NULL", new Object[] {"jobInstance"}));
		}
		JFJob job = m_jobInstance.getJobDefinition();
		m_jobArrayDefinition = new JFJobArray(job.getName(), job, m_indexList);
	}
}

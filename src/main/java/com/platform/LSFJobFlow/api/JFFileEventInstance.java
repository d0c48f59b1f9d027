package com.platform.LSFJobFlow.api;

/**
 * The instance of a file event (generator type FileAgent_v1.0). Once the event has taken place,
 * getTriggerFile() names the file that satisfied it.
 */
public class JFFileEventInstance extends JFEventInstance {

	JFFileEventInstance() {
	}

	/**
	 * Returns the file event this instance is of.
	 */
	public JFFileEvent getFileEvent() {
		return (JFFileEvent) getEventDefinition();
	}
}

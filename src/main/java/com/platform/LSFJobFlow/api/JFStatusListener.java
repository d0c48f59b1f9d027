package com.platform.LSFJobFlow.api;

import java.util.Observable;

/**
 * An object that follows the status updates of the server. Each update message is handed to
 * onStatusUpdate, and the observers added with addObserver are told of the changes it makes.
 */
public abstract class JFStatusListener extends Observable {

	/**
	 * Applies one status update message to this object.
	 */
	public abstract void onStatusUpdate(JFUpdateMsg msg);
}

package com.torrerix.io.socket;

/**
 * Acknowledges delivery of a message.
 */
public interface IOAcknowledge {
	
	/**
	 * Acknowledges that a message has been delivered.
	 * @param args optional arguments
	 */
	public void ack(Object... args);
}

/*
 * Read-only flag and message that Jackson fills straight into the private fields, because ANY
 * field visibility lets it bind without setters.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Sent with every ordering reply: while status is true the server takes no orders and message says why.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ServerMaintainance {

	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}

/*
 * Gson fills code and message from their JSON keys; an instance built from a message alone keeps
 * code 0, so its toString prints "Error[0: text]".
 */
package com.eh.jm.journal.simpleupc;

import com.google.gson.annotations.SerializedName;

/**
 * Error part of a failed SimpleUpc api response.
 */
public class SimpleUpcResponceError {
	@SerializedName("code")
	private int code;
	@SerializedName("message")
	private String message;

	public SimpleUpcResponceError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Error[" + code + ": " + message + "]";
	}
}

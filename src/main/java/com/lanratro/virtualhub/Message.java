package com.lanratro.virtualhub;

import java.util.Date;

/**
 * One line of the virtual hub's message log: who sent it, when, and the text.
 */
public class Message {

	private final String source;
	private final Date date;
	private final String message;

	public Message(String source, Date date, String message) {
		this.source = source;
		this.date = date;
		this.message = message;
	}

	public String getSource() {
		return source;
	}

	public Date getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}
}

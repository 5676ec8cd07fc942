/*
 * A list of Message that holds at most mSize entries: add first removes the oldest from the front,
 * and a limit of zero or less turns trimming off.
 */
package com.lanratro.virtualhub;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message> {

	private static final long serialVersionUID = -2856661192088152165L;

	private Integer mSize = 50;

	public MessageList(Integer size) {
		this.mSize = size;
	}

	@Override
	public boolean add(Message message) {
		if (this.mSize > 0) {
			while (size() >= this.mSize) {
				this.remove(0);
			}
		}
		return super.add(message);
	}
}

/*
 * A callback with one method, update, that passes a listener a piece of text.
 */
package com.lanratro.virtualhub;

public interface IUpdateMessageListener {
	public void update(String text);
}

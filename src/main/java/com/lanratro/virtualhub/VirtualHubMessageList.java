/*
 * A size-capped list of VirtualHubMessage: add drops entries from the front until fewer than the
 * limit remain, so the oldest go first, and a limit of zero or less turns the cap off.
 */
package com.lanratro.virtualhub;

import java.util.ArrayList;

public class VirtualHubMessageList extends ArrayList<VirtualHubMessage> {

	private static final long serialVersionUID = -2856661192088152165L;

	private Integer mSize = 50;

	public VirtualHubMessageList(Integer size) {
		this.mSize = size;
	}

	@Override
	public boolean add(VirtualHubMessage message) {
		if (this.mSize > 0) {
			while (size() >= this.mSize) {
				this.remove(0);
			}
		}
		return super.add(message);
	}
}

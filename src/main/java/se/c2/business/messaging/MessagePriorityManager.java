package se.c2.business.messaging;

/** Spreads the tasks of a batch over the JMS priorities 9 (first) to 0 (last). */
public class MessagePriorityManager {

	/**
	 * The priority of the task at a 1-based position (moved on by offset) among total tasks, or -1
	 * when the position is out of range.
	 */
	public int getPriority(int position, int total, int offset) {
		int place = position + offset;
		if (total < 1 || place < 1 || place > total) {
			return -1;
		}
		return 9 - (place - 1) * 10 / total;
	}
}

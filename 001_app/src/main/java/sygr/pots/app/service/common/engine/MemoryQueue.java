package sygr.pots.app.service.common.engine;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread-safe first-in first-out queue held in memory. The processors take their work from these
 * queues, and the diagnostics read their lengths. Null items are not queued, so a null from pop
 * always means that the queue was empty.
 *
 * @param <T> the type of the queued items
 */
public class MemoryQueue<T> {

	private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>();

	public MemoryQueue() {
	}

	/**
	 * Adds an item at the end of the queue. A null item is ignored.
	 *
	 * @param item the item to queue
	 */
	public void push(T item) {
		if (item == null) {
			return;
		}
		queue.offer(item);
	}

	/**
	 * Takes the oldest item from the queue without waiting.
	 *
	 * @return the oldest item, or null when the queue is empty
	 */
	public T pop() {
		return queue.poll();
	}

	/**
	 * Returns the number of items currently queued.
	 *
	 * @return the queue length
	 */
	public int size() {
		return queue.size();
	}
}

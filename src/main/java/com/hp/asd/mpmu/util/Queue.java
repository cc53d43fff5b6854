/*
 * Blocking FIFO of non-null objects passed between threads: dequeue waits while empty. After stop,
 * waiting consumers wake and get null once the queue is drained.
 */
package com.hp.asd.mpmu.util;

import com.hp.asd.mpmu.util.error.Precondition;

import java.util.LinkedList;
import java.util.List;

public class Queue {

	private List m_dataList;
	
	private boolean m_stop;
	
	public Queue() {
		m_dataList = new LinkedList();
	}

	public synchronized void clear() {
		m_dataList.clear();
	}
	
	public synchronized boolean isEmpty() {
		return m_dataList.isEmpty();
	}
	
	public synchronized int size() {
		return m_dataList.size();
	}
	
	public synchronized void enqueue(Object o) {
		Precondition.check(o != null, "Non-null object");
		m_dataList.add(o);
		notify();
	}

	/**
	 * Null means stopped with nothing left, or interrupted.
	 */
	public synchronized Object dequeue() {
		while (isEmpty()) {
			if (m_stop)
				return null;
			try {
				wait();
			} catch (InterruptedException ex) {
				return null;
			}
		}
		return m_dataList.remove(0);
	}
	
	public synchronized void stop() {
		m_stop = true;
		notifyAll();
	}
}

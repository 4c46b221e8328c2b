package com.cytania.reader.java2d;

import java.util.Vector;

/**
 * Runs the tasks added to it in order, on at most the given number of worker threads.
 * A worker starts when a task comes and ends when the queue is empty.
 */
class TaskQueue implements Runnable {

	Vector tasks = new Vector();

	int maxThreads;

	int threads;

	/**
	 * @param maxThreads number of workers
	 * @param image the image whose tiles the tasks load
	 */
	TaskQueue(int maxThreads, TileBasedImage image) {
		this.maxThreads = maxThreads;
	}

	public synchronized void addTask(Runnable task) {
		tasks.addElement(task);
		// A new worker starts only while fewer than maxThreads are running; otherwise a running
		// worker takes the task.
		if (threads < maxThreads) {
			threads++;
			Thread t = new Thread(this);
			// Daemon threads, so pending tasks do not keep the JVM alive.
			t.setDaemon(true);
			t.start();
		}
	}

	public void run() {
		while (true) {
			Runnable task;
			synchronized (this) {
				if (tasks.isEmpty()) {
					// The count drops under the lock, so addTask sees it and starts a worker for
					// any later task.
					threads--;
					return;
				}
				task = (Runnable) tasks.elementAt(0);
				tasks.removeElementAt(0);
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}

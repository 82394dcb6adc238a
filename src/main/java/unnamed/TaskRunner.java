/*
 * Runs submitted tasks on four threads that share one queue; submit adds a task and wakes one
 * waiting thread. startWorkers must run before shutdown, which drops pending tasks, then stops,
 * interrupts and joins each thread.
 */
package unnamed;

public final class TaskRunner
 {
	static class Worker extends Thread
	 {
		public boolean running = true;

		public Worker()
		 {
			// Thread named Task with a 262144-byte stack.
			super(null, null, "Task", 262144L);
		 }

		@Override
		public void run()
		 {
			while (running)
				try
				 {
					Runnable task;
					synchronized (lock)
					 {
						if (lock.getSize() <= 0)
						 {
							synchronized (lock)
							 {
								lock.wait();
							 }
							continue;
						 }
						task = (Runnable)lock.removeFirst();
					 }
					// Runs outside the lock so other workers can take tasks; exceptions are
					// printed and the loop continues.
					task.run();
				 }
				catch (Exception e)
				 {
					e.printStackTrace(System.out);
				 }
		 }
	 }

	private static Worker[] workers = new Worker[4];
	private static LinkedQueue lock = new LinkedQueue();

	public static void shutdown()
	 {
		synchronized (lock)
		 {
			lock.clear();
		 }
		for (int i = 0; i < workers.length; i++)
		 {
			Worker g = workers[i];
			g.running = false;
			g.interrupt();
			try
			 {
				g.join();
			 }
			catch (Exception e)
			 {
			 }
		 }
	 }

	public static void startWorkers()
	 {
		for (int i = 0; i < workers.length; i++)
		 {
			Worker g = new Worker();
			g.start();
			workers[i] = g;
		 }
	 }

	public static void submit(Runnable task)
	 {
		synchronized (lock)
		 {
			lock.add(task);
			lock.notify();
		 }
	 }
 }

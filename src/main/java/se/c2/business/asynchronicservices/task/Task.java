package se.c2.business.asynchronicservices.task;

import java.io.Serializable;

/** One unit of queued background work; TaskWorker runs it. */
public abstract class Task implements Serializable {
	private static final long serialVersionUID = 1L;
}

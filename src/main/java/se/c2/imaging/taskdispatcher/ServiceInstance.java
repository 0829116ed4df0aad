package se.c2.imaging.taskdispatcher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.asynchronicservices.task.Task;
import se.c2.business.asynchronicservices.task.TaskWorker;
import se.c2.business.messaging.QueueManager;
import se.c2.util.resources.RM;

/**
 * This class represents the service instance; it listens to the specified queue
 * and when a message is received it creates a task worker and dispatches.
 */
class ServiceInstance extends Thread
{
	/** Creates a new static logger modules. */
	private static final Logger logger = LoggerFactory.getLogger(ServiceInstance.class.getName());

	/**
	 * Keep value of thread.
	 */
	private static boolean threadRunning = false;

	/**
	 * Milliseconds in one second.
	 */
	public static final int SECOND = 1000;

	/**
	 * statistics.
	 */
	private long start;

	/** statistics. */
	private long end;

	/**
	 * Worker.
	 */
	private TaskWorker tw;

	/**
	 * Lock object.
	 */
	private Object lock;
	
	/** The queue property to use */
	private final String queueProperty;

	/**
	 * ServiceInstance constructor.
	 */
	public ServiceInstance(String queueProperty)
	{
		this.queueProperty = queueProperty;
	}	// end constructor

	/**
	 * Run.
	 */
	@Override
	public void run()
	{
	    //set true to define that thread is running
	    threadRunning = true;

	    //create a new worker
	    tw = new TaskWorker();
	    
	    // The resource manager is registered only to read the queue name, and is unregistered
	    // before the loop starts.
	    RM.register();
	    String uploadQueue = RM.getString("QueueSettings", queueProperty);
	    RM.realUnregister();

	    // This class only ever sets threadRunning to true, and the flag is static, so every
	    // instance shares it.
	    while ( threadRunning )
	    {
	      try
	      {
	        logger.debug("ServiceInstance - Waiting for a message from queue " + uploadQueue );

	        // A null return means no message; the loop then sleeps and polls again.
	        Object message = QueueManager.receive(uploadQueue);

	        Task t;
	        if (message == null)
	        {
	          t = null;
	        }
	        else
	        {
	          newMessage();

	          // A message that is not a Task throws ClassCastException, which the catch below logs
	          // before the loop goes on.
	          t = (Task)message;

	          start = System.currentTimeMillis();
	          // The converted worker replaces tw, so freeResources acts on the most recently
	          // converted worker.
	          tw = tw.convert(t);	// Converting the posible Entity Identifier in to Instance of Task
	          tw.dispatch();
	          // end holds the elapsed dispatch time in milliseconds, not a timestamp.
	          end = System.currentTimeMillis() - start;
	        }

	        TimeUnit.SECONDS.sleep( 1 );

	      }// end try

	      catch (Exception ex)
	      {
	        // Exceptions are logged and the loop continues, so one failed task does not stop the
	        // service.
	        logger.error( "", ex );
	      }
	    }// end while
	}// end run

    /**
     * Leaves the services from his resources.
     */
    public void freeResources()
    {
        // Check if the task exist.
        if(tw != null)
        {
            // tw is null only when run() has not started.
            tw.freeResources();
        }    //End of if
    } //End of method freeResources

    /**
     * Set the Lock inside the ServiceInstance.
     *
     * @param pLock  The lock Object.
     */
    public synchronized void setLock(Object pLock)
    {
        this.lock = pLock;
    }

	/**
	 * Reports the log when a new message is received.
	 */
	private void newMessage()
	{
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String newLine = System.getProperty("line.separator");
		System.out.println(newLine + newLine + "************************************************************" + newLine +
				  "*  XM Engine:: New message received. Time : " + format.format(Calendar.getInstance().getTime()) + newLine +
				  "*************************************************************" + newLine);
	}
}	// end class

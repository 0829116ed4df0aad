package se.c2.imaging.taskdispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the main Order Dispatcher application.
 * Sets the context class loader in the run method.
 */
public class XMOrder
{
    public static final int SECOND = 1000;

    public static String QUEUE_MACHINE  = "QueueMachine";
    public static String QUEUE_NAME     = "QueueName";
    public static String DEBUGGING      = "Debugging";
    public static String LOG_FOLDER     = "LogFolder";

    /* Creates a logger module. */
    private static final Logger logger = LoggerFactory.getLogger(XMOrder.class.getName());

    /**
     * Starts the application.
     *
     * @param args  The application's arguments
     */
    public static void main(String args[])
    {
        // systemPath comes from args[1]; with fewer than two arguments this throws
        // ArrayIndexOutOfBoundsException.
        System.setProperty("resourcesFolder", "\\config");
        System.setProperty("systemPath", args[1]);
        XMOrder application = new XMOrder();
        application.run();
    }

    /**
     * Sets the context class loader and runs the service instance
     * on the order queue.
     */
    public void run()
    {
        Thread thread = Thread.currentThread();
        // Set before the ServiceInstance is created so its thread inherits this class loader.
        thread.setContextClassLoader(getClass().getClassLoader());
        // Same service loop as TaskDispatcherJDK12, but the queue name is read from the order
        // queue key.
        ServiceInstance si = new ServiceInstance("messaging.OrderQueue.name");
        try
        {
            si.start();
            // freeResources in finally runs whether join returns or is interrupted.
            si.join();
        }    // end try
        catch (InterruptedException ex)
        {
            return;
        }
        finally
        {
            // Leave the task from their resources.
            si.freeResources();
        }
    }

    /**
     * The command used by windows to call the app: Cmd
     */
    public static String RUNNING_CONSOLE = "cmd";
}	// end class

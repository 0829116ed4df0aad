package se.c2.imaging.taskdispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the main Task Dispatcher application.
 * Sets the context class loader in the run method.
 */
public class TaskDispatcherJDK12
{
    public static final int SECOND = 1000;

    public static String QUEUE_MACHINE  = "QueueMachine";
    public static String QUEUE_NAME     = "QueueName";
    public static String DEBUGGING      = "Debugging";
    public static String LOG_FOLDER     = "LogFolder";

    /* Creates a logger module. */
    private static final Logger logger = LoggerFactory.getLogger(TaskDispatcherJDK12.class.getName());

    /**
     * Starts the application.
     *
     * @param args  The application's arguments
     */
    public static void main(String args[])
    {
        // Both properties are set before anything else runs. Only args[1] is read, so fewer than
        // two arguments throw ArrayIndexOutOfBoundsException.
        System.setProperty("resourcesFolder", "\\config");
        System.setProperty("systemPath", args[1]);
        TaskDispatcherJDK12 application = new TaskDispatcherJDK12();
        application.run();
    }

    /**
     * Sets the context class loader and runs the service instance
     * on the upload queue.
     */
    public void run()
    {
        Thread thread = Thread.currentThread();
        // A new thread inherits its creator's context class loader, so this must be set before
        // ServiceInstance is constructed.
        thread.setContextClassLoader(getClass().getClassLoader());
        ServiceInstance si = new ServiceInstance("messaging.UploadQueue.name");
        try
        {
            si.start();
            // Blocks until the service thread ends.
            si.join();
        }    // end try
        catch (InterruptedException ex)
        {
            // The finally block still runs, so resources are freed on interrupt as well.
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

package se.c2.imaging;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses Zoomify.exe to generate image pyramids.
 */
public class ZoomifyFormat extends AbstractImageFormat
{
	// Our logger
	private static final Logger log = LoggerFactory.getLogger(ZoomifyFormat.class);

	/**
	 * The location of the executable that generates the Zoomify files
	 */
	private final String zoomifyExePath;
	
	/**
	 * Creates a new ZoomifyFormat pointing at the specified Zoomify
	 * executable.
	 * 
	 * @param repository
	 * 		The path to the raw repository
	 * @param zoomifyExe
	 * 		The executable or a zoomify like executable
	 */
	public ZoomifyFormat(File repository, File zoomifyExe)
	{
		// The 13 here matches BusinessConstants.ORIGINAL_FORMAT, the key that ZoomifyImageGenerator
		// uses to find source files.
		super(repository, "zoomify", 13, "pff");
		// Checked once at construction, so a bad executable path fails here rather than on every
		// generate call.
		if(!zoomifyExe.exists())
		{
			throw new IllegalArgumentException("The specified zoomifyExe doesn't exist");
		}
		
		zoomifyExePath = zoomifyExe.getAbsolutePath();
		log.info("Using zoom.exe at " + zoomifyExePath);
	}
	
	@Override
	protected void generateImpl(File imageIn, int assetId) throws Exception
	{
		String[] cmd = getCommand(imageIn);
		log.debug("Executing " + String.join(" ", cmd));
		
		// stdout is discarded and stderr read to its end before the wait, so neither pipe can fill
		// up and block the process.
		Process proc = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		String errorMessage = getErrorMessage(proc);
		proc.waitFor();
		proc.destroy();
		// A non-zero exit code is the only failure signal; the process's stderr text goes into the
		// exception message.
		if(proc.exitValue() != 0)
		{
			throw new Exception(zoomifyExePath + " failed: " + errorMessage);
		}
	}
	
	/**
	 * Reads from the err stream of the process and assembles the error.
	 * 
	 * @param proc
	 * 		The process to read from
	 * @return
	 * 		The error message
	 * @throws IOException
	 */
	private String getErrorMessage(Process proc) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		
		Reader in = new InputStreamReader(proc.getErrorStream());
		char[] buf = new char[1024];
		int read;
		// Reads until end of stream, so the whole of stderr is collected.
		while((read = in.read(buf)) > 0)
		{
			sb.append(buf, 0, read);
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the command to execute for the specified file.
	 */
	private String[] getCommand(File imageIn)
	{
		// The output argument is the format directory's absolute path followed by the platform's
		// separator.
		return new String[] { zoomifyExePath, "-ZOOM_OUTPUT_TYPE", "1", "-b", imageIn.getAbsolutePath(), "-o", getFormatDir().getAbsolutePath() + File.separator };
	}

}

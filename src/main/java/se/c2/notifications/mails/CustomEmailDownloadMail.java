package se.c2.notifications.mails;

import java.io.File;

import javax.mail.MessagingException;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;

import se.c2.business.entity.user.User;
import se.c2.business.mail.TemplateMail;
import se.c2.business.order.CompressibleEntity;
import se.c2.business.order.Order;
import se.c2.business.util.BusinessConstants;
import se.c2.util.resources.RM;

/**
 * Represents an order download notification between clients applications
 *
 */
public class CustomEmailDownloadMail 
{
	/** Resource key of the mail template name */
	private static final String CUSTOM_EMAIL_DOWNLOAD_TEMPLATE_NAME = "CustomEmailDownloadTemplateMail";

	/**
	 * Sends the custom e-mail
	 * @param order
	 * 		Current order
	 * @param requestedFormats
	 * 		Requested formats for the current order
	 */
	public void send(CompressibleEntity order, String requestedFormats)
    {		
		try
		{
			String subject = "";
    		Context globalContext = new VelocityContext();
    		globalContext.put("order", order);
    		globalContext.put("assets", order.getTransformParams());
    		globalContext.put("RequestedFormats", requestedFormats);
    		
    		// The zips are renamed first, so the sizes and attachments below use the new paths.
    		String newPcPath = moveFile(order, BusinessConstants.PLATFORM_PC);
    		String newMacPath = moveFile(order, BusinessConstants.PLATFORM_MAC);
    		
    		double maxSizeAttachment = getMaxAttachmentSize();
    		// Only requested platforms are counted, for example "PCMACFormat" adds both files. A
    		// null requestedFormats throws here and the outer catch ends the send.
    		double totalSize = getTotalOrderSize(requestedFormats, new File (newPcPath), new File (newMacPath));

    		// Attachments are added only when the total is strictly below the limit; the download
    		// URLs are added either way.
    		if(totalSize < maxSizeAttachment)
    		{
    			// Only "PCFormat", "MACFormat" and "PCMACFormat" attach anything; any other value
    			// gives links only.
    			if( requestedFormats.equals("PCFormat") || requestedFormats.equals("PCMACFormat") )
				{
					globalContext.put("zipPCAttachment", newPcPath);
				}    			
    			if( requestedFormats.equals("MACFormat") || requestedFormats.equals("PCMACFormat") )
				{
					globalContext.put("zipMACAttachment", newMacPath);
				}
    		}
    		
    		String emailZipLinkHandler = RM.getString("WebInclude", "emailZipLinkHandler");
    		String fileName = RM.getString("WebInclude", "orderZipName");
			// These URL builders also put PCName and MACName into the context, so they must run
			// before the mail is built.
			String standardURL = emailZipLinkHandler + getStandardURL(fileName, order, globalContext);
		    globalContext.put("URLDownloadPC", standardURL);
		    
		    String macURL = emailZipLinkHandler + getMacURL(fileName, order, globalContext);
			globalContext.put("URLDownloadMAC", macURL);
    		
		    subject = RM.getString("Order", "subject") + " #" +order.getEntityId();
    		
            //Send the e-mail
            try
            {
                // Mail is sent only to a non-empty address; a null address throws and is caught by
                // the outer handler.
                if(!order.getEmail().isEmpty())
                {
	                String templateName = RM.getString("Order", CUSTOM_EMAIL_DOWNLOAD_TEMPLATE_NAME);
	                TemplateMail email = new TemplateMail (templateName);
	                // Wrapping globalContext keeps per-recipient keys such as login out of the
	                // shared context.
	                VelocityContext individualContext = new VelocityContext (globalContext);                
	                individualContext.put("login", order.getLogin());
	                individualContext.put("password", null);
	                email.setContext(individualContext);
	                email.setFrom(RM.getString("Settings", "FromEMail"));
	                email.setReplyTo(User.getCurrentUser().getEmail());
	                email.addTo(order.getEmail());
	                email.setSubject(subject);
	                email.send();
                }
            }
            catch(MessagingException me)
            {
                // Mail errors are printed and swallowed, so the caller gets no failure signal.
                me.printStackTrace();
            }
            
		}
        catch ( Exception e )
        {
            // Any other failure is printed and not rethrown.
            e.printStackTrace();
        }
	}

	/**
	 * Generates the MAC download URL
	 * @param fileName
	 * 		Name of the zip file
	 * @param order
	 * 		Current order
	 * @param globalContext
	 * 		Global Velocity context
	 * @return
	 * 		The MAC download URL
	 */
	private String getMacURL(String fileName, CompressibleEntity order,	Context globalContext)
	{
		// For example, fileName "order" and id 42 give "order_42_MAC.zip" and
		// "?orderId=42&pf=MAC&name=order_42_MAC.zip".
		String newNameMAC = fileName + "_" + order.getEntityId() + "_MAC.zip";
		globalContext.put("MACName", newNameMAC);
		return "?orderId=" + order.getEntityId()+"&pf=MAC&name=" + newNameMAC;
	}

	/**
	 * Generates the PC download URL
	 * @param fileName
	 * 		Name of the zip file
	 * @param order
	 * 		Current order
	 * @param globalContext
	 * 		Global Velocity context
	 * @return
	 * 		The PC download URL
	 */
	private String getStandardURL(String fileName, CompressibleEntity order, Context globalContext)
	{
		// For example, fileName "order" and id 42 give "order_42_PC.zip".
		String newNamePC = fileName + "_" + order.getEntityId() + "_PC.zip";
		globalContext.put("PCName", newNamePC);
		return   "?orderId=" + order.getEntityId()+"&pf=PC&name=" + newNamePC;
	}

	/**
	 * This method changes an order's file name
	 * @param order
	 * 		Current order
	 * @param platform
	 * 		Platform of the order's file
	 * @return
	 * 		The new path
	 */
	private String moveFile(CompressibleEntity order, Integer platform) 
	{
		String zipFilePrefix = RM.getString("Order", "prefixOrderZipFileName");
		// For example, prefix "ord" and id 42 give "ord42.zip"; the directory stays the same and
		// the name is the same for both platforms.
		String newName = zipFilePrefix + order.getEntityId() +".zip";
		
		// The cast means any CompressibleEntity that is not an Order throws ClassCastException.
		String pcPath = ((Order)order).getOrderPath( platform );
		// Keeps the path up to and including the last separator; with no separator, lastIndexOf
		// returns -1 and the result is just the new name.
		String newPcPath = pcPath.substring(0, pcPath.lastIndexOf(File.separatorChar)+1) + newName;
		File zipPC = new File ( pcPath );
		zipPC.renameTo(new File (newPcPath) );
		return newPcPath;
	}

	/**
	 * Gets the maximum attachment size for zip files
	 * @return
	 * 		The max attachment size
	 */
	private double getMaxAttachmentSize() 
	{
		double maxSizeAttachment;
		try
		{
			// The setting is in megabytes; "5" gives 5 * 1024 * 1024 = 5,242,880 bytes.
			maxSizeAttachment = new Double ( RM.getString("Order", "maxSizeAttachment" ) ) * 1024 * 1024;
		}
		catch(NumberFormatException e)
		{
			// A non-numeric setting falls back to 1 MB, which is 1,048,576 bytes.
			maxSizeAttachment = 1024 * 1024;
			e.printStackTrace();
		}
		return maxSizeAttachment;
	}

	/**
	 * Returns the total size of the order's files
	 * @param requestedFormats
	 * 		Order's requested formats
	 * @param zipPC
	 * 		Order's PC file
	 * @param zipMAC
	 * 		Order's MAC file
	 * @return
	 * 		The total size
	 */
	private double getTotalOrderSize(String requestedFormats, File zipPC, File zipMAC)
	{
		double size = 0;
		if( requestedFormats.equals("PCFormat") || requestedFormats.equals("PCMACFormat") )
		{
			// File.length() returns 0 for a file that does not exist, so a missing zip adds
			// nothing.
			size += zipPC.length();
		}
		
		if( requestedFormats.equals("MACFormat") || requestedFormats.equals("PCMACFormat") )
		{
			size += zipMAC.length();
		}
		return size;
	}
}

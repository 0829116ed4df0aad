/*
 * Builds asynchronous tasks for orders, publications and thumbnails and hands them to
 * QueueManager. The queue names are read from QueueSettings. Priorities come from the context's
 * message priority manager, and delivery uses three send attempts. The instance thumbnail method
 * logs a failure per asset and carries on. The static one lets the first failure propagate and
 * stops the loop.
 */
package se.c2.business.messaging;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.asynchronicservices.task.OrderTask;
import se.c2.business.asynchronicservices.task.Task;
import se.c2.business.asynchronicservices.task.ThumbnailTask;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.order.Order;
import se.c2.business.upload.SyncFileUploadControl;
import se.c2.business.util.BusinessConstants;
import se.c2.util.resources.RM;

public class MessagingFacade {
	private static final Logger logger = LoggerFactory.getLogger(MessagingFacade.class);
	
	public void sendOrder(List<Map<String, String>> params, Integer orderId, String delivery) throws Exception {
		// The task carries the order id along with the resources path, client name and locale
		// taken from RM.
		OrderTask orderTask = new OrderTask(orderId, RM.getResourcesPath(), RM.getClientName(), RM.getLocale());
		orderTask.setParametersCollection(params);

		sendTask(orderTask, getQueueName(delivery),  getOrderPriority());
	}

	public void sendPublication(Integer pubId) throws Exception {
		OrderTask orderTask = new OrderTask(pubId, RM.getResourcesPath(), RM.getClientName(), RM.getLocale());

		// A publication reuses OrderTask, marked with a class type and routed like a simple order
		// to the order queue.
		orderTask.setClassType( "se.c2.business.publication.Publication" );
		sendTask(orderTask, getQueueName("simpleOrder"),  getOrderPriority());
	}

	private String getQueueName(String taskType){
		// "advancedOrder" and "simpleOrder" map to the order queue name; any other value, null
		// included, maps to the upload queue.
		return ("advancedOrder".equals(taskType) || "simpleOrder".equals(taskType)) ? RM.getString("QueueSettings", QueueManager.ORDER_QUEUE) : RM.getString("QueueSettings", QueueManager.UPLOAD_QUEUE);
	}
	
	/**
	 * Get the default Priority for Order.
	 */
	private int getOrderPriority(){
		// Asks for the priority of item 1 of 1 with a third argument of 0, the same call a
		// single-asset batch makes for its only asset.
		return AirportContext.context().getMessagePriorityManager().getPriority(1, 1, 0);
	}
	
	public static void sendTask(Task task, String queueName, int priority) throws RuntimeException{
		final int numberOfAttempts = 3;
		// Any negative priority becomes DEFAULT_PRIORITY. After the third failed attempt
		// QueueManager throws a RuntimeException, which reaches the caller.
		QueueManager.send(queueName, task, priority >= 0 ? priority : QueueManager.DEFAULT_PRIORITY, numberOfAttempts);
	}

	public void sendThumbnailTask(Order theOrder) {
		String queueName = getQueueName("advancedOrder");
		// The login is read once from the current session before the loop, and every task gets the
		// same inserter.
		String userName = Session.getSession().getUser().getLogin();//get Login of current user
		int assetTotalQuantity = theOrder.getAssetSet().size();
		int assetIndex = 1;
		for (Asset as : theOrder.getAssetSet()) {
			// The index runs from 1 to N, so three assets ask for getPriority(1,3,0), (2,3,0) and
			// (3,3,0).
			int priority = AirportContext.context().getMessagePriorityManager().getPriority(assetIndex++, assetTotalQuantity, 0);
			try {
				// Only the file name of the preview path goes into the task; for example,
				// "/x/y/a.jpg" becomes "a.jpg".
				ThumbnailTask thumbnailTask = new ThumbnailTask(new File(as.getPath(BusinessConstants.PREVIEW_FORMAT)).getName());
				thumbnailTask.setApplicationPath(RM.getResourcesPath());
				thumbnailTask.setLocale(RM.getLocale());
				thumbnailTask.setInsertedBy(userName);
				thumbnailTask.setAssetId(as.getAssetId());
				sendTask(thumbnailTask, queueName, priority);
			} catch (Exception e) {
				logger.error(" MessagingFacade::sendThumbnailTask(); "
						+ "exception trying to create task " +
						as.getAssetId()+"\n\r The system will not send a message.");
				e.printStackTrace();
			}
		}
	}

	public static void sendThumbnailTask(SyncFileUploadControl sfuc, Session session, Map currentParameters) throws Exception{
		// Thumbnails from uploads go to the upload queue, while the order variant uses the order
		// queue.
		String queueName = RM.getString("QueueSettings", QueueManager.UPLOAD_QUEUE);
		String userName = session.getLogin();
		int assetTotalQuantity = sfuc.getAssetSet().size();
		int assetIndex = 1;
		for (Asset as : sfuc.getAssetSet()) {
			int priority = AirportContext.context().getMessagePriorityManager().getPriority(assetIndex++, assetTotalQuantity, 0);
			ThumbnailTask thumbnailTask = new ThumbnailTask(new File(as.getPath(BusinessConstants.PREVIEW_FORMAT)).getName());
			thumbnailTask.setApplicationPath(RM.getResourcesPath());
			thumbnailTask.setLocale(RM.getLocale());
			thumbnailTask.setInsertedBy(userName);
			thumbnailTask.setAssetId(as.getAssetId());
			// The "ActionName" parameter must be a String[]; only its first element is compared.
			String action[] =(String[])currentParameters.get("ActionName");
			//XMP metadata is extracted only for the "okInsert" action
			if(action[0].equals("okInsert")) {
				thumbnailTask.setExtractXMP(true);
			}
			// Only -1 is replaced by the default here, so other negative priorities pass through.
			// With no catch, the RuntimeException from a third failed attempt ends the loop for
			// the remaining assets.
			QueueManager.send(queueName, thumbnailTask, priority != -1 ? priority : QueueManager.DEFAULT_PRIORITY, 3);
		}
	}
}

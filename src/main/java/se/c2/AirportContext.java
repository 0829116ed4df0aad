/*
 * Holds the one broker and one instance of each manager for the whole process, all reached through
 * context(). Every field is final and set when the class loads, so each getter returns the same
 * object on every call. Building the context does not touch the database, which is why the
 * settings can be registered after it exists, as long as that happens before the first broker
 * query.
 */
package se.c2;

import se.c2.business.entity.asset.AssetManager;
import se.c2.business.entity.filerepository.FileRepositoryManager;
import se.c2.business.entity.tree.FolderManager;
import se.c2.business.entity.user.UserManager;
import se.c2.business.entity.user.role.RoleManager;
import se.c2.business.messaging.MessagePriorityManager;
import se.c2.business.order.OrderManager;
import se.c2.data.access.Broker;

/**
 * The one place that creates and hands out the broker and the managers. The settings must be
 * registered (RM.register, or Environments) before the broker is used.
 */
public final class AirportContext {
	/**
	 * Created eagerly when the class loads, so context() needs no locking and never returns null.
	 */
	private static final AirportContext CONTEXT = new AirportContext();

	private final Broker broker = new Broker();
	private final OrderManager orderManager = new OrderManager();
	private final RoleManager roleManager = new RoleManager();
	private final UserManager userManager = new UserManager();
	private final AssetManager assetManager = new AssetManager();
	private final FileRepositoryManager fileRepositoryManager = new FileRepositoryManager();
	private final MessagePriorityManager messagePriorityManager = new MessagePriorityManager();
	private final FolderManager folderManager = new FolderManager();

	/**
	 * Private so that CONTEXT stays the only instance.
	 */
	private AirportContext() {
	}

	public static AirportContext context() {
		return CONTEXT;
	}

	public Broker getBroker() {
		return broker;
	}

	public OrderManager getOrderManager() {
		return orderManager;
	}

	public RoleManager getRoleManager() {
		return roleManager;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public FileRepositoryManager getFileRepositoryManager() {
		return fileRepositoryManager;
	}

	public MessagePriorityManager getMessagePriorityManager() {
		return messagePriorityManager;
	}

	public FolderManager getFolderManager() {
		return folderManager;
	}
}

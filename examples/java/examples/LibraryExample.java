/*
 * Registers the demo settings, finds a user by the first argument (or "bob"), logs that user in on
 * the main thread, then prints the user's default role, the ADMIN role's actions, a lookup by full
 * name and the home page. Registration comes first because every lookup queries the broker.
 */
package examples;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.homepage.HomePage;
import se.c2.business.homepage.HomePageManager;
import se.c2.util.Environments;

/**
 * Opens the seeded database (config/airport.properties under the working directory), logs a
 * seeded user in and prints a role, a user lookup and the home page.
 */
public class LibraryExample {
	public static void main(String[] args) {
		Environments.BongDemo.register();
		User user = AirportContext.context().getUserManager().getUser(args.length > 0 ? args[0] : "bob");
		// The login must come before User.getCurrentUser, which reads the session bound to this
		// thread.
		Session.login(user);
		System.out.println("Logged in: " + User.getCurrentUser().getLogin() + " (" + user.getName() + ", " + user.getEmail() + ")");

		Role role = user.getDefaultRole();
		System.out.println("Default role: " + role.getName() + " " + role.getActionCollection() + " admin=" + role.isAdmin());
		System.out.println("Admin role: " + AirportContext.context().getRoleManager().getRoleInstance("ADMIN").getActionCollection());
		// getUser tries the login column before the name column, so this matches on the name Eve
		// Ek when no login equals it.
		System.out.println("Lookup by name 'Eve Ek': " + AirportContext.context().getUserManager().getUser("Eve Ek").getLogin());

		HomePage home = new HomePageManager().getHomePage();
		System.out.println("Home page: header='" + home.getHeader() + "' info='" + home.getInfoText() + "' asset=" + home.getAssetId()
				+ " width=" + home.getMaxDisplayImageWidth());
	}
}

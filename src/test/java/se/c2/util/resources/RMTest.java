package se.c2.util.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.TestDb;
import se.c2.data.access.StatementBundle;

class RMTest {
	@BeforeAll
	static void database() throws Exception {
		TestDb.create();
	}

	@Test
	void readsASettingAndThenTheValueAnUpdateWrote() throws Exception {
		assertEquals("30", RM.getString("Settings", "OrderTimeOut"));
		StatementBundle update = new StatementBundle("UPDATE Properties SET propValue = ? WHERE propkey = 'Settings.OrderTimeOut'");
		update.addValue("7");
		AirportContext.context().getBroker().executeQuery(update);
		assertEquals("7", RM.getString("Settings", "OrderTimeOut"));
		assertNull(RM.getString("Settings", "NoSuchKey"));
		assertEquals("x", RM.getString("Settings", "NoSuchKey", "x"));
		assertTrue(RM.getKeys("QueueSettings").contains("messaging.OrderQueue.name"));
	}
}

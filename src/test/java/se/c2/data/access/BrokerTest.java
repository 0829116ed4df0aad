package se.c2.data.access;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.TestDb;
import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.permissions.ActionCollection;

class BrokerTest {
	@BeforeAll
	static void database() throws Exception {
		TestDb.create();
	}

	@Test
	void savingTheSameActionCollectionTwiceKeepsOneRowPerAction() throws Exception {
		Broker broker = AirportContext.context().getBroker();
		ActionCollection actions = new ActionCollection(Set.of(Action.getAction(6), Action.getAction(7)));
		broker.updateObject(actions, null);
		broker.updateObject(actions, null);

		StatementBundle count = new StatementBundle("SELECT count(*) AS n FROM ActionCollection WHERE collectionId=?");
		count.addValue(actions.getCollectionId());
		assertEquals(2L, ((Number) broker.executeRetrieveQuery(count).getElement("n")).longValue());
		ActionCollection read = new ActionCollection(actions.getCollectionId());
		assertEquals(1, broker.retrieveObject(read, null));
		assertEquals(actions.getActionCollection(), read.getActionCollection());
	}
}

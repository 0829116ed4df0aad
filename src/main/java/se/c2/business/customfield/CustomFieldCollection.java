/*
 * Builds the insert batch for a new collection and its field links. Callers set the name, type,
 * language and visibility, add fields, call createMyId and then pass the bundle from save to the
 * broker. The collection rows are written only by that bundle; setRowSet ignores what it is given.
 */
package se.c2.business.customfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.c2.business.util.IdentifierRegistry;
import se.c2.data.access.PersistentObject;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A named set of custom fields (tables CustomFieldCollection and CustomFieldCollectionField). It
 * is only ever saved; its id comes from createMyId.
 */
@SuppressWarnings("rawtypes")
public class CustomFieldCollection implements PersistentObject {
	/**
	 * Stays -1 until createMyId runs, so calling save first writes -1 into both tables.
	 */
	private int collectionId = -1;
	private String name;
	private String type;
	private String language;
	private boolean visible;
	private final List<CustomField> fields = new ArrayList<>();

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setVisiblity(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Duplicates are kept, so adding a field twice produces two link rows for it.
	 */
	public void addCustomField(CustomField field) {
		fields.add(field);
	}

	/** Takes the next collection id before the collection is saved. */
	public void createMyId() {
		collectionId = IdentifierRegistry.getNextIdentificator("customFieldCollectionRoot");
	}

	public int getCollectionId() {
		return collectionId;
	}

	@Override
	public StatementBundle save() {
		// Each addValue fills the next placeholder in order, so the value order must match the
		// column list.
		StatementBundle stmt = new StatementBundle("INSERT INTO CustomFieldCollection (collectionId,name,type,language,visible) VALUES (?,?,?,?,?);");
		stmt.addValue(collectionId);
		stmt.addValue(name);
		stmt.addValue(type);
		stmt.addValue(language);
		stmt.addValue(visible);
		// Example: collection 12 with fields 7 and 9 gives three statements with values 12, name,
		// type, language, visible, 12, 7, 12, 9.
		for (CustomField field : fields) {
			stmt.appendSql("INSERT INTO CustomFieldCollectionField (collectionId,customFieldId) VALUES (?,?);");
			stmt.addValue(collectionId);
			stmt.addValue(field.getId());
		}
		return stmt;
	}

	@Override
	public StatementBundle save(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle retrieve() {
		return null;
	}

	@Override
	public StatementBundle retrieve(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle delete() {
		return null;
	}

	@Override
	public StatementBundle delete(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle update() {
		return null;
	}

	@Override
	public StatementBundle update(Map parameters) {
		return null;
	}

	/** Nothing retrieves a collection, so no rows ever come here. */
	@Override
	public void setRowSet(RowSet rowset) {
	}
}

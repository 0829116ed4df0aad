/*
 * Loads and saves the custom field values of one entity, keyed by bucket and collection id.
 * getCustomFieldValues reads the stored rows once and caches them. Later calls and saves work on
 * that cached collection, so changes made to it are what saveAllOwnCustomFieldValues writes back.
 */
package se.c2.business.genericcfcollectionlink;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.customfieldvalue.CustomFieldValueCollection;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The custom field values of one entity (table CustomFieldValue, keyed by bucket and the
 * entity's id as collection id). The stored values are read on first use; saving replaces them.
 */
public abstract class CFCollectionLink implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Bucket bucket;
	private final Integer collectionId;
	private CustomFieldValueCollection values;

	protected CFCollectionLink(Bucket bucket, Integer collectionId) {
		this.bucket = bucket;
		this.collectionId = collectionId;
	}

	public int getCollectionId() {
		// Unboxes the Integer, so a link made with a null id throws NullPointerException here.
		return collectionId;
	}

	public CustomFieldValueCollection getCustomFieldValues() {
		if (values == null) {
			values = load();
		}
		return values;
	}

	private CustomFieldValueCollection load() {
		CustomFieldValueCollection loaded = new CustomFieldValueCollection();
		StatementBundle query = new StatementBundle("SELECT customFieldId, cfValue FROM CustomFieldValue WHERE bucket=? AND collectionId=? ORDER BY customFieldId, seqNo");
		query.addValue(bucket.name());
		query.addValue(collectionId);
		RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
		while (rows.hasNext()) {
			Integer fieldId = (Integer) rows.getElement("customFieldId");
			List<String> fieldValues = new ArrayList<>();
			// Rows come sorted by field, so consecutive rows with one customFieldId form one
			// field's list: rows (3,a),(3,b),(7,c) give field 3 [a,b] and field 7 [c]. The loop
			// stops on the next id, which the outer loop then starts.
			for (; rows.hasNext() && fieldId.equals(rows.getElement("customFieldId")); rows.next()) {
				fieldValues.add((String) rows.getElement("cfValue"));
			}
			try {
				loaded.addCustomFieldValue(CustomFieldValue.getInstance(bucket, CustomField.getInstance(fieldId), collectionId, fieldValues));
			} catch (SQLException e) {
				// A failure to look up the field or build its value is rethrown unchecked, so load
				// declares no checked exception.
				throw new IllegalStateException(e);
			}
		}
		return loaded;
	}

	/** Replaces the stored values of this entity with the ones held here. */
	public void saveAllOwnCustomFieldValues() {
		// The DELETE and every INSERT go in one bundle run as a single statement, with values
		// bound in the order added; with no values only the DELETE runs and the entity's rows are
		// cleared.
		StatementBundle stmt = new StatementBundle("DELETE FROM CustomFieldValue WHERE bucket=? AND collectionId=?;");
		stmt.addValue(bucket.name());
		stmt.addValue(collectionId);
		// One counter for all fields: fields 3 [a,b] and 7 [c] get seqNo 0, 1, 2, which still
		// sorts each field's values back in order.
		int position = 0;
		for (CustomFieldValue value : getCustomFieldValues().getCustomFieldValues()) {
			for (String text : value.getValues()) {
				stmt.appendSql("INSERT INTO CustomFieldValue (bucket,collectionId,customFieldId,seqNo,cfValue) VALUES (?,?,?,?,?);");
				stmt.addValue(bucket.name());
				stmt.addValue(collectionId);
				stmt.addValue(value.getCustomField().getId());
				stmt.addValue(position++);
				stmt.addValue(text);
			}
		}
		try {
			AirportContext.context().getBroker().executeQuery(stmt);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

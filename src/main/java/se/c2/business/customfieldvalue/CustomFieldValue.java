/*
 * Holds the value list of one custom field for one collection id and can only be built through
 * getInstance.
 */
package se.c2.business.customfieldvalue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.c2.business.customfield.CustomField;
import se.c2.business.genericcfcollectionlink.Bucket;

/** The value(s) of one custom field for a collection; the link that holds it names the bucket. */
public class CustomFieldValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final CustomField customField;
	private final int collectionId;
	private final List<String> values;

	private CustomFieldValue(CustomField customField, int collectionId, List<String> values) {
		this.customField = customField;
		this.collectionId = collectionId;
		// The copy means later changes to the caller's list do not show here; a null list throws
		// NullPointerException.
		this.values = new ArrayList<>(values);
	}

	public static CustomFieldValue getInstance(Bucket bucket, CustomField customField, int collectionId, List<String> values) {
		return new CustomFieldValue(customField, collectionId, values);
	}

	public CustomField getCustomField() {
		return customField;
	}

	public int getCollectionId() {
		return collectionId;
	}

	/**
	 * Returns the internal list itself, so changes made through it change this value.
	 */
	public List<String> getValues() {
		return values;
	}
}

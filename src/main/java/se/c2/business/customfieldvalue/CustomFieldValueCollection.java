package se.c2.business.customfieldvalue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The custom field values of one link, in the order they were put. */
public class CustomFieldValueCollection implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<CustomFieldValue> values = new ArrayList<>();

	/** Puts the value in place of the one for the same field, or adds it. */
	public void setCustomFieldValue(CustomFieldValue value) {
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i).getCustomField().getId() == value.getCustomField().getId()) {
				values.set(i, value);
				return;
			}
		}
		values.add(value);
	}

	public void addCustomFieldValue(CustomFieldValue value) {
		values.add(value);
	}

	public List<CustomFieldValue> getCustomFieldValues() {
		return values;
	}
}

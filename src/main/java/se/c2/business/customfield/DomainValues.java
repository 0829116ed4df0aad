/*
 * Defines the domain of coded values for one custom field. An implementation is bound to a field
 * with setCustomFieldId and filled with loadValues for a language, optionally with filter
 * criteria. Elements are then looked up by code, and the domain is changed with addValue,
 * deleteObjectByCode and the save, update and delete calls.
 */
package se.c2.business.customfield;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/** The value domain of a custom field: codes and their elements. */
@SuppressWarnings("rawtypes")
public interface DomainValues {
	Enumeration<DomainElement> elements();

	List<DomainElement> getElements();

	Integer getCustomFieldId();

	void setCustomFieldId(Integer customFieldId);

	void loadValues(String lang, Map filterCriteria);

	void loadValues(String lang);

	void setValue(String code);

	void setValues(List<String> codes);

	DomainElement getElementFromCode(String code, String lang);

	List<DomainElement> getElementsFromCodes(List<String> codes, String lang);

	/**
	 * An instance method that returns a domain for another field, limited to the given codes, in
	 * one language.
	 */
	DomainValues getInstance(int customFieldId, List<String> codes, String lang);

	int size();

	void addValue(String code, String name, String lang);

	void deleteObjectByCode(String code);

	void saveObject();

	void updateObject();

	void deleteDomains();
}

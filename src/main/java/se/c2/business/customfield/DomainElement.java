package se.c2.business.customfield;

/** One value of a custom field's domain. */
public interface DomainElement {
}

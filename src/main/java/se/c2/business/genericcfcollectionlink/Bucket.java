package se.c2.business.genericcfcollectionlink;

/** The kind of entity a custom field value belongs to. */
public enum Bucket {
	ORDER, ASSET
}

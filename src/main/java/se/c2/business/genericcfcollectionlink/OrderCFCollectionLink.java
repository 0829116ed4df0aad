/*
 * Custom field values of one order, kept under the ORDER bucket with the order id.
 */
package se.c2.business.genericcfcollectionlink;

/** An order's custom field values. */
public class OrderCFCollectionLink extends CFCollectionLink {
	private static final long serialVersionUID = 1L;

	public OrderCFCollectionLink(Integer orderId) {
		super(Bucket.ORDER, orderId);
	}
}

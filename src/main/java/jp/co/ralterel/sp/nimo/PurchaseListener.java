/*
 * Callback passed to launchPurchaseFlow, which receives the billing result and the purchase
 * details.
 */
package jp.co.ralterel.sp.nimo;

public interface PurchaseListener
{
	public void onPurchaseResult (BillingResult result, Purchase info);
}

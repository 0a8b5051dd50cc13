/*
 * Callback for consuming a purchase; PurchaseConsumer.consume calls it on the caller's thread and
 * consumeAsync on the main thread.
 */
package jp.co.ralterel.sp.nimo;

public interface ConsumeFinishedListener
{
	/**
	 * Receives the outcome of one consume; isSuccess() tells whether the store consumed it.
	 */
	void onConsumeFinished (BillingResult result);
}

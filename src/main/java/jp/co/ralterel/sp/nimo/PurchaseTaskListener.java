/*
 * Receives the consume outcome for a PurchaseTask and queries its success flag.
 */
package jp.co.ralterel.sp.nimo;

final class PurchaseTaskListener implements ConsumeFinishedListener {
	final PurchaseTask task;

	PurchaseTaskListener(PurchaseTask task) {
		this.task = task;
	}

	@Override
	public final void onConsumeFinished(BillingResult result) {
		result.isSuccess();
	}
}

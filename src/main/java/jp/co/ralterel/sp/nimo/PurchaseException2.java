/*
 * Checked exception that carries a BillingResult. The public constructors build that result from a
 * response code and message, and the private chain passes the same message to Exception, so
 * getMessage matches the result's message.
 */
package jp.co.ralterel.sp.nimo;

public final class PurchaseException2 extends Exception {
	BillingResult error;

	public PurchaseException2(int response, String message) {
		this(new BillingResult(response, message));
	}

	public PurchaseException2(int response, String message,
			Exception cause) {
		this(new BillingResult(response, message), cause);
	}

	private PurchaseException2(BillingResult result) {
		this(result, null);
	}

	private PurchaseException2(BillingResult result, Exception cause) {
		super(result.message, cause);
		this.error = result;
	}

	public final BillingResult getError() {
		return this.error;
	}
}

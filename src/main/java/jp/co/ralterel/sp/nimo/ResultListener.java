/*
 * Callback that receives a single billing result and nothing else.
 */
package jp.co.ralterel.sp.nimo;

public interface ResultListener
{
	public void onResult (BillingResult result);
}

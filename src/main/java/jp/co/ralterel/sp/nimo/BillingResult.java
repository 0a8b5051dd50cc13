/*
 * Wraps a numeric billing response with a readable message; response 0 counts as success and any
 * other value as failure.
 */
package jp.co.ralterel.sp.nimo;

/**
 * 　リクエスト結果をラップするクラス
 */
public final class BillingResult
{

	int			responseCode;
	String		message;

	public BillingResult (int response, String message)
	{
		this.responseCode = response;

		// A null or blank message is replaced by the code's description; otherwise the description
		// is appended, so "timeout" becomes "timeout (response: <description>)".
		if (message == null || message.trim().length() == 0)
		{
			this.message = PurchaseConsumer.getResponseDescription(response);
		}
		else
		{
			this.message	= message + " (response: " + PurchaseConsumer.getResponseDescription(response) + ")";
		}
	}

	/**
	 * 成功可否を判断する
	 * @return 成功でTrue
	 */
	public final boolean isSuccess()
	{
		return responseCode == 0;
	}

	/**
	 * 失敗可否を判断する
	 * @return 失敗でTrue
	 */
	public final boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public final String toString ()
	{
		return "IabResult: " + message;
	}
}

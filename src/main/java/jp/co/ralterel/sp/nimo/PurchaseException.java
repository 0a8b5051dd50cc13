/*
 * Checked exception for purchase errors, with an optional message.
 */
package jp.co.ralterel.sp.nimo;

/**
 *　＜概要＞<br>
 *　　Exception継承クラス
 */
public final class PurchaseException extends Exception
{
	public PurchaseException ()
	{
		super();
	}

	public PurchaseException (String message)
	{
		super(message);
	}
}

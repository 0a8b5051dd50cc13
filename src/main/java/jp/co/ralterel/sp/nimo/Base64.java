/*
 * Wraps the platform decoder with DEFAULT flags and turns its IllegalArgumentException on
 * malformed input into PurchaseException with the same message, so callers handle a single checked
 * exception.
 */
package jp.co.ralterel.sp.nimo;

/**
 * Base64 decoding for the store's keys and signatures.
 */
final class Base64
{
	/**
	 * Malformed text is reported as PurchaseException.
	 */
	static byte[] decode (String text) throws PurchaseException
	{
		try
		{
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			throw new PurchaseException(e.getMessage());
		}
	}
}

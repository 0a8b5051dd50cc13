/*
 * Receives an HttpPostTask's resultCode and result string from its onPostExecute.
 */
package jp.co.ralterel.sp.nimo;

public abstract interface ResultCallback
{
  public abstract void callback(int paramInt, String paramString);
}

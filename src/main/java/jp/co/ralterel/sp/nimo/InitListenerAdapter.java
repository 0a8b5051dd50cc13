/*
 * Reacts to billing setup: success starts an asynchronous inventory query answered by the owner's
 * inventoryListener, failure clears the owner's busy flag, and a null static helper leaves
 * everything unchanged.
 */
package jp.co.ralterel.sp.nimo;

final class InitListenerAdapter implements ResultListener
{
  final CaesarPurchase owner;

  InitListenerAdapter(CaesarPurchase paramCaesarPurchase)
  {
    this.owner = paramCaesarPurchase;
  }

  @Override
  public final void onResult(BillingResult result)
  {
    if (CaesarPurchase.helper != null)
    {
      if (!result.isSuccess())
      {
        owner.busy = false;
      }
      else {
            CaesarPurchase.helper.queryInventoryAsync(this.owner.inventoryListener);
      }
    }
  }
}

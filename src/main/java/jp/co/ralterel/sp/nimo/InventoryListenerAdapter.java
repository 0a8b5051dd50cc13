/*
 * Handles the inventory query result for a CaesarPurchase. A null helper records state 4 with
 * attemptCount 1, and a failed query records state 4 with attemptCount 5. A success stores the
 * inventory statically and runs RestoreCheck. Every branch ends by clearing the owner's busy flag.
 */
package jp.co.ralterel.sp.nimo;

final class InventoryListenerAdapter implements InventoryListener
{
  final CaesarPurchase owner;

  InventoryListenerAdapter(CaesarPurchase paramCaesarPurchase)
  {
    this.owner = paramCaesarPurchase;
  }

  @Override
  public final void onInventoryLoaded(BillingResult result, Inventory inv)
  {
    CaesarPurchase.logStep(this.owner, "QueryInventoryFinishedListener", "Incoming");
    CaesarPurchase.logStep(this.owner, "mGotInventoryListener", "Restore Start");
    if (CaesarPurchase.helper == null)
    {
      CaesarPurchase.supportData.setPurchaseState(4);
      CaesarPurchase.supportData.attemptCount = 1;
      this.owner.busy = false;
    }
    else if (result.isFailure())
    {

     CaesarPurchase.supportData.setPurchaseState(4);
      CaesarPurchase.supportData.attemptCount = 5;
      this.owner.busy = false;
    }
    else
    {
      CaesarPurchase.inventory = inv;
      this.owner.RestoreCheck();
      this.owner.busy = false;
    }
  }


}

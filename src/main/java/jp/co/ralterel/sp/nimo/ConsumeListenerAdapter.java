/*
 * Handles the billing library's consume result for a CaesarPurchase by writing the outcome into
 * the static supportData. A successful consume also deletes the saved purchase file. A failed one
 * sets state 4 with attemptCount 2.
 */
package jp.co.ralterel.sp.nimo;

final class ConsumeListenerAdapter implements ConsumeFinishedListener
{
  final CaesarPurchase owner;

  ConsumeListenerAdapter(CaesarPurchase paramCaesarPurchase)
  {
    this.owner = paramCaesarPurchase;
  }

    @Override
    public final void onConsumeFinished(BillingResult result)
  {
    CaesarPurchase.logStep(this.owner, "mConsumeFinishedListener", "Incoming");
    CaesarPurchase.logStep(this.owner, "mConsumeFinishedListener", "Start");
    if (result.isSuccess())
    {
      // The owner's last server errorCode is mapped first. A mapped value of 0 gives state 3 and
      // any other value gives state 4, and the mapped value itself becomes attemptCount.
      int i = this.owner.getErrorCodeByServerErrorCode(this.owner.errorCode);
      if (i == 0) {
        CaesarPurchase.supportData.setPurchaseState(3);
      }
      else {
        CaesarPurchase.supportData.setPurchaseState(4);
      }
      CaesarPurchase.supportData.attemptCount = i;
      CaesarPurchase.logStep(this.owner, "mConsumeFinishedListener", "success");

      CaesarPurchase.saveData.deleteSaveFile(this.owner.activity);
    }
    else
    {
      CaesarPurchase.supportData.setPurchaseState(4);
      CaesarPurchase.supportData.attemptCount = 2;
      CaesarPurchase.logStep(this.owner, "mConsumeFinishedListener", "Failed");
    }
    CaesarPurchase.logStep(this.owner, "mConsumeFinishedListener", "Finisded");
  }


}

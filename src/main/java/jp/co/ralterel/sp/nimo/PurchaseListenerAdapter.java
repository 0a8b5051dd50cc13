/*
 * Handles the outcome of a purchase flow. On success it copies the purchase's data, token and
 * payload into the static supportData and saves that state. It then posts the token to the server
 * and consumes the purchase only when canConsumeAsync accepts the post result and errorCode. On
 * failure it records state 4, or, for responseCode -1005, posts a cancel request and records state
 * 5.
 */
package jp.co.ralterel.sp.nimo;

final class PurchaseListenerAdapter implements PurchaseListener
{
  final CaesarPurchase owner;

  PurchaseListenerAdapter(CaesarPurchase paramCaesarPurchase)
  {
    this.owner = paramCaesarPurchase;
  }

    @Override
    public final void onPurchaseResult(BillingResult result, Purchase info)
  {
    CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "Incoming");
    CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "Start");
    if (CaesarPurchase.helper == null)
    {
      CaesarPurchase.supportData.setPurchaseState(4);
      CaesarPurchase.supportData.attemptCount = 1;
      CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "Failed");
    }
    else if (!result.isFailure())
    {
      CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "Success");
      CaesarPurchase.supportData.purchaseData = info.purchaseData;
      CaesarPurchase.supportData.token = info.token;
      CaesarPurchase.supportData.developerPayload = info.developerPayload;

      // The purchase is persisted before any server post, so the saved state exists even if the
      // posts below fail.
      CaesarPurchase.saveData.savePurchaseFinishedState(CaesarPurchase.supportData, this.owner.activity);
      this.owner.purchaseInfo = info;

      // Each pass posts the token and waits. A false wait result counts as a failed try, so three
      // false results end the loop with b false.
      int i = 0;
      boolean b = false;
      while (i < 3)
      {
        CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "PostNum::" + i);
        this.owner.RequestTokenPost();
        b = this.owner.IsWaitPostEnd();
        if (!b)
        {
          i++;
          continue;
        }
        // A completed post with any errorCode other than -14 ends the loop.
        if (this.owner.errorCode != -14)
        {
          break;
        }
        // server error -14: start the attempts over
        i = 0;
        b = false;
      }

      if (this.owner.canConsumeAsync(b, this.owner.errorCode))
      {
        CaesarPurchase.helper.consumeAsync(info, this.owner.resultListener);
        CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "PurchaseSuceess");
      }
      else
      {
        // attemptCount takes the value mapped from the owner's errorCode rather than a fixed
        // number as in the other failure branches.
        CaesarPurchase.supportData.attemptCount = this.owner.getErrorCodeByServerErrorCode(this.owner.errorCode);
        CaesarPurchase.supportData.setPurchaseState(4);
        CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "PurchaseFaild");
      }
      CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "End");
    }
    else
    {
      CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "Failure:Response " + result.responseCode);
      CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "Failure:Message " + result.message);
      if (result.responseCode == -1005)
      {
        // Sends at most three cancel posts, stopping at the first one for which IsWaitPostEnd
        // returns true. The state becomes 5 whether or not any of them succeeded.
        for (int j = 0; j < 3; j++)
        {
           this.owner.RequestCancelPost(result.responseCode);
           if (this.owner.IsWaitPostEnd())
           {
             break;
           }
        }

        CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "RequestCancelPost");
        CaesarPurchase.supportData.setPurchaseState(5);
        CaesarPurchase.supportData.attemptCount = 4;
        return;
      }
      CaesarPurchase.supportData.setPurchaseState(4);
      CaesarPurchase.logStep(this.owner, "OnIabPurchaseFinishedListener", "Error..." + String.valueOf(this.owner.GetPurchaseState()));
      CaesarPurchase.supportData.attemptCount = 4;
    }
  }
}

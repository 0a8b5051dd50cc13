/*
 * Parses the reply to the token post and records the verdict in the shared supportData.resultCode
 * and on the CaesarPurchase behind the task: 1 for success, 3 for a 200 reply that is not a full
 * success, and 2 for any other status. The raw body is kept in the owner's lastError, and failure
 * details go to its purchaseResult and errorCode.
 */
package jp.co.ralterel.sp.nimo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class TokenResponseHandler implements ResponseHandler<Void>
{
  final RequestTokenTask owner;

  TokenResponseHandler(RequestTokenTask paramRequestTokenTask)
  {
    this.owner = paramRequestTokenTask;
  }

  private Void parseTokenResponse(HttpResponse response) throws IOException
  {
      Void v = null;
      // Starts at 2 so that a 404 or any other non-200 status leaves it there.
      CaesarPurchase.supportData.resultCode = 2;//Fail
    switch (response.getStatusLine().getStatusCode())
    {
        case 200:
            // An IOException while reading the body propagates through execute to
            // RequestTokenTask, which returns "failed".
            this.owner.owner.lastError = EntityUtils.toString(response.getEntity(), "UTF-8");
            CaesarPurchase.logStep(this.owner.owner, "RequestTokenPost", this.owner.owner.lastError);
            // Any 200 reply moves the code to 3 before parsing; an empty or non-JSON body keeps it
            // at 3 with nothing else changed.
            CaesarPurchase.supportData.resultCode = 3;
            if ((this.owner.owner.lastError != null) && (this.owner.owner.lastError.length() != 0) ) {
                String localString = String.valueOf(this.owner.owner.lastError.charAt(0));
                if (localString.equals("{")) { //JSONObject
                    try {
                        // A missing statusHeader or storeCheckResult, or an errorCode that is not
                        // a number, throws JSONException into the catch below.
                        JSONObject localJSONObject = new JSONObject(this.owner.owner.lastError);
                        JSONObject localJSONStatusHeader = localJSONObject.getJSONObject("statusHeader");
                        if (localJSONStatusHeader.has("dataStatus")) {
                            String localStr1 = localJSONStatusHeader.getString("dataStatus");
                            if (localStr1.equals("ok")) {
                                this.owner.owner.purchaseResult = localJSONObject.getString("storeCheckResult");
                            } else {
                                this.owner.owner.purchaseResult = "ng";
                            }
                            // Both dataStatus and storeCheckResult must be "ok"; for example,
                            // dataStatus "ok" with storeCheckResult "ng" still gives resultCode 3.
                            if(localStr1.equals("ok") && this.owner.owner.purchaseResult.equals("ok")) {
                                    CaesarPurchase.supportData.resultCode = 1;// Success
                              } else {
                                    CaesarPurchase.supportData.resultCode = 3;//Error
                                    CaesarPurchase.logStep(this.owner.owner, "RequestTokenPost ng ", this.owner.owner.purchaseResult);
                                    // Without an errorCode key, the owner's errorCode is not
                                    // written and keeps its earlier value.
                                    if (localJSONStatusHeader.has("errorCode")) {
                                        int i2 =localJSONStatusHeader.getInt("errorCode");
                                        CaesarPurchase.logStep(this.owner.owner, "RequestTokenPost ng error", "error");
                                        this.owner.owner.errorCode = PurchaseData.validateErrorCode(i2);
                                    }

                            }
                        } else {
                            CaesarPurchase.logStep(this.owner.owner, "RequestTokenPost ng status unknown", this.owner.owner.purchaseResult);
                            // Both a missing dataStatus and a JSON parse error set errorCode -1,
                            // while resultCode stays 3.
                            this.owner.owner.errorCode = -1;
                        }
                     }catch (JSONException localJSONException) {
                        CaesarPurchase.logStep(this.owner.owner, "CORRESPONDENCE_COMPLETE", "Protocol error");
                        localJSONException.printStackTrace();
                        this.owner.owner.errorCode = -1;
                  }
          }
        }
            break;
        case 404:
            CaesarPurchase.logStep(this.owner.owner, "posttest", "Not exit");
            break;
        default:
            CaesarPurchase.logStep(this.owner.owner, "posttest", "Not UnKwonw");
        }
    return v;
  }

  public final Void handleResponse(HttpResponse paramHttpResponse) throws IOException
  {
    return parseTokenResponse(paramHttpResponse);
  }
}

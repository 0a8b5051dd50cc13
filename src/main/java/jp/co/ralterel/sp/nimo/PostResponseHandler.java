/*
 * Parses the HTTP reply for an HttpPostTask and writes the outcome into that task's fields instead
 * of returning it. A 200 reply's body is read with the task's responseEncoding and, when it starts
 * with '{', parsed as JSON whose statusHeader.dataStatus must equal the task's successValue. The
 * task's mode then picks which top-level field becomes result. Empty or non-JSON bodies, a
 * dataStatus mismatch and a missing dataStatus all give result "ng" and resultCode 2. A 404 and
 * any other status set errorMessage, which HttpPostTask.onPostExecute treats as failure.
 */
package jp.co.ralterel.sp.nimo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class PostResponseHandler implements ResponseHandler<Void> {

    final HttpPostTask owner;

    PostResponseHandler(HttpPostTask owner)
    {
        this.owner = owner;
    }

    /**
     * Always returns null; every outcome is left in owner.responseBody, owner.result,
     * owner.resultCode and owner.errorMessage.
     */
    private Void parseResponse(HttpResponse paramHttpResponse) throws IOException
    {
        Void v = null;
        String JsonMarker = "";
        String str1;
        str1 = "response code =  : " + paramHttpResponse.getStatusLine().getStatusCode();
        switch (paramHttpResponse.getStatusLine().getStatusCode())
        {

            // The body is kept in the owner even when it later fails to parse. An IOException
            // while reading it propagates out through execute, where HttpPostTask records "IO
            // Error".
            case 200:
                //responseBody : String取得
                this.owner.responseBody = EntityUtils.toString(paramHttpResponse.getEntity(), this.owner.responseEncoding);
                String localStringBuilder2;
                if(this.owner.mode == 0) {
                    // An empty body cannot be indexed by charAt(0), so it is rejected before the
                    // JSON check.
                    if(this.owner.responseBody == null || this.owner.responseBody.length() == 0) {
                        this.owner.result = "ng"; this.owner.resultCode = 2;
                    } else {
                        // Only the first character is inspected: a body such as "[...]" or plain
                        // text skips parsing and is treated as "ng".
                        JsonMarker =String.valueOf(this.owner.responseBody.charAt(0));
                        if(JsonMarker.equals("{")) {
                            localStringBuilder2 = this.owner.responseBody;
                            try {
                                JSONObject localJSONObject = new JSONObject(this.owner.responseBody);
                                // getJSONObject throws JSONException when statusHeader is absent
                                // or not an object, which lands in the catch below.
                                JSONObject localJSONStatusHeader = localJSONObject.getJSONObject("statusHeader");
                                if(localJSONStatusHeader.has("dataStatus")) {
                                    // Example:
                                    // {"statusHeader":{"dataStatus":"ok"},"developerPayload":"p1"}
                                    // with successValue "ok" gives result "p1" and resultCode 1. A
                                    // missing developerPayload throws and is handled as a JSON
                                    // error.
                                    if(localJSONStatusHeader.getString("dataStatus").equals(this.owner.successValue)) {
                                        //developer payload get
                                        this.owner.result = localJSONObject.getString("developerPayload");
                                        this.owner.resultCode = 1;
                                    }
                                    else {
                                        this.owner.result = "ng"; this.owner.resultCode = 2;
                                    }
                                    }else {
                                        this.owner.result = "ng"; this.owner.resultCode = 2;
                                    }
                                String str2 = this.owner.result;
                            } catch(JSONException e) {
                                // In mode 0 a parse failure also resets result to "ng" and sets
                                // errorMessage, so onPostExecute reports failure.
                                this.owner.errorMessage = "Json　Error"; this.owner.resultCode = 2; this.owner.result = "ng";
                                e.printStackTrace();
                                // Leaves the switch at once; the effect matches reaching the break
                                // after the mode checks.
                                break;
                            }
                        }else {
                            this.owner.result = "ng"; this.owner.resultCode = 2;
                        }
                    }
                 } else if(this.owner.mode == 1) {
                     localStringBuilder2 = this.owner.responseBody;
                    if(this.owner.responseBody == null  || this.owner.responseBody.length() == 0) {
                        this.owner.result = "ng"; this.owner.resultCode = 2;
                    } else {
                        JsonMarker =String.valueOf(this.owner.responseBody.charAt(0));
                        if(JsonMarker.equals("{")) {
                            try {
                                JSONObject localJSONObject = new JSONObject(this.owner.responseBody);
                                JSONObject localJSONStatusHeader = localJSONObject.getJSONObject("statusHeader");
                                if(localJSONStatusHeader.has("dataStatus")) {
                                    if(localJSONStatusHeader.getString("dataStatus").equals(this.owner.successValue)) {
                                        // Example: dataStatus "ok" with storeCheckResult "done"
                                        // gives result "done" and resultCode 1.
                                        this.owner.result = localJSONObject.getString("storeCheckResult");
                                        this.owner.resultCode = 1;
                                    } else {
                                        this.owner.result = "ng"; this.owner.resultCode = 2;
                                        // On a server-side failure, the generic resultCode 2 is
                                        // replaced by whatever PurchaseData.validateErrorCode
                                        // returns for the reply's errorCode, when that key is
                                        // present.
                                        if(localJSONStatusHeader.has("errorCode")) {
                                           //APIで設定したエラーコードを取得
                                            int code = localJSONStatusHeader.getInt("errorCode");
                                            this.owner.resultCode = PurchaseData.validateErrorCode(code);
                                        }
                                    }
                                }else {
                                    this.owner.result = "ng"; this.owner.resultCode = 2;
                                }

                                String str3 = this.owner.result;

                                str3 = "::" + this.owner.resultCode;

                            } catch (JSONException e){
                                // Unlike mode 0, result is not reset here, so it keeps its earlier
                                // value; errorMessage still marks the call as failed.
                                this.owner.errorMessage = "Json　Error"; this.owner.resultCode = 2;
                                e.printStackTrace();
                                break;
                            }
                            }else {
                            this.owner.result = "ng"; this.owner.resultCode = 2;
                            }
                        }
                } else if(this.owner.mode == 2) {
                     localStringBuilder2 = this.owner.responseBody;
                    if(this.owner.responseBody == null || this.owner.responseBody.length() == 0) {
                        this.owner.result = "ng"; this.owner.resultCode = 2;
                    } else {
                        JsonMarker =String.valueOf(this.owner.responseBody.charAt(0));
                        if(JsonMarker.equals("{")) {
                            try {
                                JSONObject localJSONObject = new JSONObject(this.owner.responseBody);
                                JSONObject localJSONStatusHeader = localJSONObject.getJSONObject("statusHeader");
                                if(localJSONStatusHeader.has("dataStatus")) {
                                    if(localJSONStatusHeader.getString("dataStatus").equals(this.owner.successValue)) {
                                        this.owner.result = localJSONObject.getString("storeCheckResult");
                                        this.owner.resultCode = 1;
                                    } else {
                                        this.owner.result = "ng"; this.owner.resultCode = 2;
                                        if(localJSONStatusHeader.has("errorCode")) {
                                            int code = localJSONStatusHeader.getInt("errorCode");
                                            this.owner.resultCode = PurchaseData.validateErrorCode(code);
                                        }
                                    }
                                }else {
                                    this.owner.result = "ng"; this.owner.resultCode = 2;
                                }

                                String str3 = this.owner.result;

                            } catch (JSONException e){
                                this.owner.errorMessage = "Json　Error"; this.owner.resultCode = 2;
                                e.printStackTrace();
                                break;
                            }
                        }else {
                            this.owner.result = "ng"; this.owner.resultCode = 2;
                        }
                    }
                } else if(this.owner.mode == 4) {
                      localStringBuilder2 = this.owner.responseBody;
                    if(this.owner.responseBody == null || this.owner.responseBody.length() == 0) {
                        this.owner.result = "ng"; this.owner.resultCode = 2;
                    } else {
                        JsonMarker =String.valueOf(this.owner.responseBody.charAt(0));
                        if(JsonMarker.equals("{")) {
                            try {
                                JSONObject localJSONObject = new JSONObject(this.owner.responseBody);
                                JSONObject localJSONStatusHeader = localJSONObject.getJSONObject("statusHeader");
                                if(localJSONStatusHeader.has("dataStatus")) {
                                    if(localJSONStatusHeader.getString("dataStatus").equals(this.owner.successValue)) {
                                        this.owner.result = localJSONObject.getString("storeCheckResult");
                                        this.owner.resultCode = 1;
                                    } else {
                                        this.owner.result = "ng"; this.owner.resultCode = 2;
                                        if(localJSONStatusHeader.has("errorCode")) {
                                            int code = localJSONStatusHeader.getInt("errorCode");
                                            this.owner.resultCode = PurchaseData.validateErrorCode(code);
                                        }
                                    }
                                }else {
                                    this.owner.result = "ng"; this.owner.resultCode = 2;
                                }

                                String str3 = this.owner.result;

                            } catch (JSONException e){
                                this.owner.errorMessage = "Json　Error"; this.owner.resultCode = 2;
                                e.printStackTrace();
                                break;
                            }
                        }else {
                            this.owner.result = "ng"; this.owner.resultCode = 2;
                        }
                    }
                }else {
                    // Any other mode, such as 3, leaves result and errorMessage untouched and only
                    // sets resultCode 2.
                    String str3 = "error Type :" + this.owner.resultCode;
                    this.owner.resultCode = 2;
                }

                break;
            // A 404 sets errorMessage, so the body is never read and onPostExecute takes its
            // failure branch.
            case 404:
                this.owner.errorMessage = "404 Not Found";
                this.owner.resultCode = 2;
                break;

            // Any status other than 200 or 404, including other 2xx codes, is handled as a
            // communication error.
            default:
                this.owner.errorMessage = "通信エラーが発生";
                this.owner.resultCode = 2;
        }
        return v;
    }

    /**
     * Called by DefaultHttpClient.execute on the background thread once the response arrives; it
     * only delegates to parseResponse.
     */
    public final Void handleResponse(HttpResponse paramHttpResponse) throws IOException
    {
        return parseResponse(paramHttpResponse);
    }
}

/*
 * Posts a parameter list for a CaesarPurchase to the owner's compUrl on a background thread,
 * form-encoded as UTF-8. A TokenResponseHandler installed in onPreExecute parses the reply and
 * stores the verdict in supportData.resultCode and the owner's purchaseResult and errorCode. The
 * string returned here only reaches onPostExecute, which logs a step and does not use it.
 */
package jp.co.ralterel.sp.nimo;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

final class RequestTokenTask extends AsyncTask
{
  final CaesarPurchase owner;
  final List params;
  ResponseHandler<Void> responseHandler = null;

  RequestTokenTask(CaesarPurchase paramCaesarPurchase, List paramList)
  {
    this.owner = paramCaesarPurchase;
    this.params = paramList;
  }

  private String sendTokenRequest()
  {
    // "wait" is returned only for an invalid compUrl. Encoding and transport errors give "failed",
    // and a completed request gives "success" regardless of what the handler decided.
    String str = "wait";
      URI localURI = null;
      try {
        localURI = new URI(this.owner.compUrl);
        CaesarPurchase.logStep(this.owner, "RequestTokenPost", "URL is OK");
        this.owner.sleep(200L);
      }catch (URISyntaxException localURISyntaxException) {
        localURISyntaxException.printStackTrace();
        // No request is sent, so supportData.resultCode 2 set here stands as the outcome.
        CaesarPurchase.supportData.resultCode = 2;
        return str;
    }
    HttpPost localHttpPost = new HttpPost(localURI);
    try
    {
      localHttpPost.setEntity(new UrlEncodedFormEntity(this.params, "UTF-8"));
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      try
      {
        localDefaultHttpClient.execute(localHttpPost, this.responseHandler);
        this.owner.sleep(200L);
      }
      catch (ClientProtocolException localClientProtocolException)
      {
        localClientProtocolException.printStackTrace();
        str = "failed";
        return str;
      }
      catch (IOException localIOException1)
      {
        localIOException1.printStackTrace();
        str = "failed";
        return str;
      }
      finally
      {
        // Closes the client's connections after the request or after either transport exception.
        localDefaultHttpClient.getConnectionManager().shutdown();
      }
      str = "success";
      CaesarPurchase.logStep(this.owner, "RequestTokenPost","Now State::" + str);
      return str;
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
      str = "failed";
    }
    return str;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return sendTokenRequest();
  }

  protected final void onPostExecute(Object result){
    super.onPostExecute((String) result);

    CaesarPurchase.logStep(this.owner, "RequestTokenPost", "onPostExecute");
  }

  protected final void onPreExecute()
  {
    // Created before doInBackground runs, giving execute a handler bound to this task.
    this.responseHandler = new TokenResponseHandler(this);
  }
}

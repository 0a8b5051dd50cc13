/*
 * Posts a cancel request for a CaesarPurchase to the owner's cancelUrl on a background thread,
 * form-encoding the parameter list in UTF-8. The reply is handled by a PostTestResponseHandler
 * installed in onPreExecute. The string this task returns is only passed to onPostExecute, which
 * logs a step and does not use it.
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

final class RequestCancelTask extends AsyncTask
{
  final CaesarPurchase owner;
  final List params;
  ResponseHandler<Void> responseHandler = null;

  RequestCancelTask(CaesarPurchase paramCaesarPurchase, List paramList)
  {
    this.owner = paramCaesarPurchase;
    this.params = paramList;
  }

  private String sendCancelRequest()
  {
    // Stays "wait" only when cancelUrl is not a valid URI. Transport and encoding errors return
    // "failed", and a completed request returns "success".
    String str = "wait";
      URI localURI = null;
      try {
        localURI = new URI(this.owner.cancelUrl);
        CaesarPurchase.logStep(this.owner, "RequestCancelPost", "URL is OK");
        CaesarPurchase.logStep(this.owner, "RequestCancelPost", this.owner.cancelUrl);
        this.owner.sleep(200L);
      }catch (URISyntaxException localURISyntaxException) {
        localURISyntaxException.printStackTrace();
        // No request is sent, so the shared supportData.resultCode 2 set here stands as the
        // outcome.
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
        // This second 200 ms owner.sleep call follows the handler's return, before the connection
        // manager is shut down.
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
        // Runs on the success path and on both transport failures, closing the client's
        // connections before returning.
        localDefaultHttpClient.getConnectionManager().shutdown();
      }
      str = "success";
      StringBuilder localStringBuilder = new StringBuilder("Now State::");
      localStringBuilder.append(str);
      CaesarPurchase.logStep(this.owner, "RequestCancelPost", localStringBuilder.toString());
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
    return sendCancelRequest();
  }

  protected final void onPostExecute(Object paramString){
      super.onPostExecute((String) paramString);
      CaesarPurchase.logStep(this.owner, "RequestCancelPost", "onPostExecute");
  }

  protected final void onPreExecute()
  {
    // Runs on the UI thread before doInBackground, so execute receives a handler bound to this
    // task.
    this.responseHandler = new PostTestResponseHandler(this);
  }
}

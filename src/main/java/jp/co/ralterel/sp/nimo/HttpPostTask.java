/*
 * Sends a form-encoded POST on a background thread and reports the outcome to a ResultCallback.
 * Callers queue name/value pairs with addParameter before execute. onPreExecute installs a
 * PostResponseHandler, which parses the reply and writes responseBody, result, resultCode and
 * errorMessage back into this task while the request runs. sendPost itself only records transport
 * failures. onPostExecute, back on the UI thread, treats the call as successful when errorMessage
 * is still null and result is not failValue, then passes resultCode and result to the callback.
 */
package jp.co.ralterel.sp.nimo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class HttpPostTask extends AsyncTask
{
  private String encoding = "UTF-8";
  String responseEncoding = "UTF-8";
  private String url = null;
  private List<NameValuePair> params = null;
  private ResponseHandler<Void> responseHandler = null;
  private ResultCallback callback;
  String errorMessage = null;
  /**
   * Chooses how PostResponseHandler reads a 200 reply: 0 takes developerPayload, 1, 2 and 4 take
   * storeCheckResult, and any other value yields resultCode 2.
   */
  int mode;
  String responseBody = null;
  String result;
  /**
   * Compared by PostResponseHandler with statusHeader.dataStatus; only an exact match counts as
   * server success.
   */
  String successValue = "ok";
  private String failValue = "ng";
  int resultCode;

  public HttpPostTask(ResultCallback paramResultCallback, String paramString, int mode)
  {
    this.callback = paramResultCallback;
    this.url = paramString;
    this.mode = mode;
    this.params = new ArrayList();
    this.result = null;
  }

  /**
   * Waits up to 200 ms on this task's monitor, which is why it is synchronized; an interrupt just
   * ends the wait early.
   */
  private synchronized void pauseBriefly()
  {
    try
    {
      wait(200L);
    }
    catch (InterruptedException localInterruptedException)
    {
    }
  }

  /**
   * Every failure path sets resultCode 2 together with an errorMessage. The returned string
   * reaches onPostExecute but is not handed to the callback.
   */
  private String sendPost()
  {
    URI localURI;
    try
    {
      localURI = new URI(this.url);
    }
    catch (URISyntaxException localURISyntaxException)
    {
      localURISyntaxException.printStackTrace();
      this.errorMessage = "illegal URL";
      this.resultCode = 2;
      return "Ret";
    }
    HttpPost localHttpPost = new HttpPost(localURI);
    try
    {
      localHttpPost.setEntity(new UrlEncodedFormEntity(this.params, this.encoding));
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
      this.errorMessage = "illegal code";
      this.resultCode = 2;
      return "failed";
    }
    DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
    try
    {
      localDefaultHttpClient.execute(localHttpPost, this.responseHandler);
      pauseBriefly();
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      localClientProtocolException.printStackTrace();
      this.errorMessage = "Protocol Error";
      this.resultCode = 2;
      return "failed";
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      this.errorMessage = "IO Error";
      this.resultCode = 2;
      return "failed";
    }
    finally
    {
      // Runs after the request or after either exception, releasing the client's connections
      // before the method returns.
      localDefaultHttpClient.getConnectionManager().shutdown();
    }
    return "success";
  }

  public final void addParameter(String paramString1, String paramString2)
  {
    this.params.add(new BasicNameValuePair(paramString1, paramString2));
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return sendPost();
  }

            @Override
    protected final void onPostExecute(Object arg0) {
        super.onPostExecute((String)arg0);

        Message localMessage = new Message();
        Bundle localBundle = new Bundle();
            // Example: if the handler stored result "abc" and no errorMessage, resultCode is
            // forced to 1. A 404 sets errorMessage and skips this branch.
            if((this.errorMessage == null) && !this.result.equals(this.failValue))
            {
              localBundle.putBoolean("http_post_success", true);
              localBundle.putString("http_response", this.responseBody);
              this.resultCode = 1;

              //resultcode //1 :サクセス
            }else {
             if(this.errorMessage != null)  {
                   String str = this.errorMessage;
             }else {
                    String str = this.result;
              }
              localBundle.putBoolean("http_post_success", false);
              localBundle.putString("http_response", this.errorMessage);
              String failMessage = "Failed:" + this.errorMessage;
            }
            localMessage.setData(localBundle);

        this.callback.callback(this.resultCode, this.result);
    }

        /**
         * The handler is created here, before doInBackground runs, so sendPost has a handler to
         * pass to execute.
         */
        @Override
        protected void onPreExecute() {

            // HttpResponse行が処理された後のHttpClientクラスの処理を行うクラス
            responseHandler = (new PostResponseHandler(this));
        }
}

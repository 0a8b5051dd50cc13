/*
 * Handles the HTTP response to a post test request. It first marks the shared support data as
 * failed, moves it to success only on status 200, and reports a status message for 404 or any
 * other code.
 */
package jp.co.ralterel.sp.nimo;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

final class PostTestResponseHandler implements ResponseHandler<Void> {
	final RequestCancelTask session;

	PostTestResponseHandler(final RequestCancelTask requestCancelTask) {
		session = requestCancelTask;
	}

	public final Void handleResponse(HttpResponse response) {
		// Starts at the failure code 2, so every non-200 branch keeps it. Only status 200
		// overwrites it with 1.
		CaesarPurchase.supportData.resultCode = 2;
		switch(response.getStatusLine().getStatusCode()) {
			case 200:
				CaesarPurchase.supportData.resultCode = 1;
				return null;
			case 404:
				CaesarPurchase.reportStatus(session.owner, "posttest", "Not exit");
				return null;
			default:
				CaesarPurchase.reportStatus(session.owner, "posttest", "Not UnKnown");
				return null;
		}
	}
}

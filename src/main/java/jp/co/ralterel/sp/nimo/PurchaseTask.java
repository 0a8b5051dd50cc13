/*
 * AsyncTask that consumes one product if the inventory holds a purchase for it. The work happens
 * in onPostExecute, on the main thread. The consume outcome goes to the attached listener, and the
 * caller's callback gets a status string.
 */
package jp.co.ralterel.sp.nimo;

import android.os.AsyncTask;

public final class PurchaseTask extends AsyncTask {
	private PurchaseConsumer consumer;
	ConsumeFinishedListener listener = new PurchaseTaskListener(this);
	private ResultCallback callback;
	private Inventory catalog;
	private String result;
	private String productId;

	public PurchaseTask(ResultCallback callback,
			PurchaseConsumer consumer, Inventory catalog, String productId) {
		this.productId = "";
		this.callback = callback;
		this.consumer = consumer;
		this.productId = productId;
		this.catalog = catalog;
	}

	/**
	 * No background work. It hands back the current result field, which is null on a first run,
	 * and that value arrives in onPostExecute.
	 */
	protected final Object doInBackground(Object[] params) {
		return result;
	}

	protected final void onPostExecute(Object value) {
		String str = (String) value;

	    // "nothave" stays if the inventory has no purchase for productId. "success" means only
	    // that consume was requested, not that it finished.
	    result = "nothave";
	    if (catalog.hasPurchase(this.productId))
	    {
	      this.consumer.consume(this.catalog.getPurchase(this.productId), this.listener);
	      result = "success";
	      String message = "productID::" + this.productId;
	    }
	    super.onPostExecute(str);
	    this.callback.callback(1, result);
	}
	
	  protected final void onPreExecute()
	  {
	  }
	}

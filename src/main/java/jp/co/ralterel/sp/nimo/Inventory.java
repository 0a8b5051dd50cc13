/*
 * Holds store query results keyed by product id: SKU details and owned purchases. Lookups are
 * plain map reads, so an unknown id gives null from getPurchase and false from hasPurchase.
 */
package jp.co.ralterel.sp.nimo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory
{

	Map<String, SkuDetails>	skuDetailsMap;
	Map<String, Purchase>	purchaseMap;

	Inventory ()
	{
		skuDetailsMap	= new HashMap<String, SkuDetails>();
		purchaseMap		= new HashMap<String, Purchase>();
	}

	/**
	 * 取得したPodructIdに一致するPurchaseを返します
	 */
	public final Purchase getPurchase (String sku)
	{
		return purchaseMap.get(sku);
	}

	/**
	 * PurchaseMapにPodructIdが存在するか判断する
	 */
	public final boolean hasPurchase (String sku)
	{
		return purchaseMap.containsKey(sku);
	}

	final List<String> getSkusOfType (String itemType)
	{
		// Collects the product ids of owned purchases whose item type matches, in map order, and
		// returns an empty list when none match.
		List<String> result	= new ArrayList<String>();

		for (Purchase p : purchaseMap.values())
		{
			if (p.itemType.equals(itemType))
			{
				result.add(p.productId);
			}
		}

		return result;
	}
}

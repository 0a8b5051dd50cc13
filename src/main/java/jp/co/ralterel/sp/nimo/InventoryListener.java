/*
 * Callback that receives the result of an inventory load together with the inventory object.
 */
package jp.co.ralterel.sp.nimo;

public interface InventoryListener
{
	void onInventoryLoaded (BillingResult result, Inventory inv);
}

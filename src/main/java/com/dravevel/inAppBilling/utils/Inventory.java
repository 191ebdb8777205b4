/*
 * Holds one inventory query's owned purchases and sku details, keyed by sku in insertion order;
 * IabHelper fills the package-private maps directly. Lookups of unknown skus give null, and
 * getAllPurchases returns a new list.
 */
package com.dravevel.inAppBilling.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
	Map<String, SkuDetails> 	_skuDetails 	= new LinkedHashMap<String, SkuDetails>();
	Map<String, Purchase> 		_purchases 		= new LinkedHashMap<String, Purchase>();
	
	public SkuDetails getSkuDetails(String $sku)
	{
		return _skuDetails.get($sku);
	}
	
	public Purchase getPurchase(String $sku)
	{
		return _purchases.get($sku);
	}
	
	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(_purchases.values());
	}
}

/*
 * Wraps the in-app billing helper in a process-wide singleton that the store code uses to set up
 * billing, check whether a product can be bought, buy it, consume purchases and list owned
 * purchases. initializeIAB first fetches a public key through EnterRequest, then builds an
 * IabHelper with that key and runs its setup. Every other operation checks isReadyIabHelper first
 * and reports BillingIabNotInitializedError, or an empty result, until setup has completed.
 * Results go back only through the per-call callback interfaces, with IAB response codes mapped to
 * ErrorCode values. A purchase only finishes after the host activity passes its activity result to
 * handleActivityResult with REQUEST_CODE_BILLING, and dispose releases the helper.
 */
package com.callalin.platform.store.billing.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.api.EnterRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper.IabAsyncInProgressException;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper.OnConsumeFinishedListener;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper.OnConsumeMultiFinishedListener;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper.OnIabPurchaseFinishedListener;
import com.callalin.platform.store.billing.vendor.google.util.IabResult;
import com.callalin.platform.store.billing.vendor.google.util.Inventory;
import com.callalin.platform.store.billing.vendor.google.util.Purchase;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingVendorManager {

    private static final String TAG = BillingVendorManager.class.getName();

    /**
     * Created lazily by getInstance, so the helper and key below are shared by every caller in the
     * process.
     */
    private static BillingVendorManager ourInstance;

    /**
     * Null until initIabHelper runs, and replaced with a new instance each time it runs; readiness
     * depends on both a non-null value and a completed setup.
     */
    private IabHelper iabHelper;
    /**
     * Filled from the enter response just before the helper is built, because the IabHelper
     * constructor takes it as an argument.
     */
    private String base64PublicKey;
    private static final String KEY_BASE64_PUBLICKEY = "public_key_data";
    
    /**
     * Passed to launchPurchaseFlow and matched again in handleActivityResult, so the host activity
     * must not use this value for any other request.
     */
    public static final int REQUEST_CODE_BILLING = 10248;

    /**
     * Double-checked creation: the null test outside the lock skips locking once the instance
     * exists, and the test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BillingVendorManager getInstance() {
        if (ourInstance == null) {
        	synchronized (BillingVendorManager.class) {
				if (ourInstance == null) {
					ourInstance = new BillingVendorManager();
				}
			}
        }

        return ourInstance;
    }

    public static interface IABInitCallback {
    	void onSuccess();
    	void onFailedToRequest(int code, String message);
    }

    /**
     * Returns success at once when setup has already completed; otherwise it makes the network
     * request and then runs setup, and only one callback method is called per attempt.
     */
    public void initializeIAB(final Context context, final String clientId, final IABInitCallback callback)  {

        Logger.d(TAG, "Process initializeIAB, context:" + context + "  clientId:" + clientId + "  callback:" + callback);
        
        if (isReadyIabHelper()) {
            if (callback != null) {
            	callback.onSuccess();
            }
            
            return;
        }
        
        EnterRequest.request(clientId, new StampApiRequest.Callback() {
            @Override
            public void onError(StampApiError error) {
                Logger.d(TAG, "[initialize failed]:" + error);

                if (callback != null) {
                    callback.onFailedToRequest(error.getCode(), error.getMessage());
                }

            }
            @Override
            public void onResponse(JSONObject response) {
                Logger.d(TAG, "enter onResponse : " + response.toString());

                // optString yields an empty string instead of null when the field is absent, so
                // setup still proceeds and any key problem shows up later, inside the helper.
                base64PublicKey = response.optString(KEY_BASE64_PUBLICKEY); // base64publickey

                // The same callback receives the setup outcome, so on this path the caller hears
                // nothing until the asynchronous setup finishes.
                initIabHelper(context, callback);
            }
        });

    }

    public static interface IABPurchasableProductCallback {
    	void onResult(ErrorCode code);
    }

    /**
     * With a null callback the method returns quietly, since there is no way to report a result; a
     * null ErrorCode passed to onResult means the product can be bought.
     */
    public void checkPurchasbleProduct(final String productId, final IABPurchasableProductCallback callback) {
    	
    	if (callback == null) {
    		Logger.d(TAG, "param callback is null!!");
            return;
    	}
		
    	if (isNotReadyIabHelper()) {
            callback.onResult(ErrorCode.BillingIabNotInitializedError);

            return;
        }
		
		if (Utility.isNullOrEmpty(productId)) {
            Logger.d(TAG, "In checkPurchasableProduct, productId parameter is invalid. productId:" + productId);
            callback.onResult(ErrorCode.ParameterInvalidError);

            return;
        }

    	try {
            // Only the one requested SKU is queried, so the details list holds at most that
            // product.
            List<String> pIdList = Arrays.asList(productId);
            iabHelper.queryInventoryAsync(true, pIdList, null, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // The IabResult is not checked; a missing inventory or details list is
                    // reported as an account problem. For example, details that come back for
                    // other SKUs but not productId lead to BillingVendorItemUnavailableError.
                    if (inv != null && inv.getAllSkuDetails() != null) {

                        List<SkuDetails> purchasableList = inv.getAllSkuDetails();
                        Logger.d(TAG, "purchasableList count:" + purchasableList.size());

                        for (SkuDetails detail : purchasableList) {
                            Logger.d(TAG, "detail:" + detail.toString());
                            if (productId.equals(detail.getSku())) {
                            	// A null code tells the caller the product exists and can be
                            	// bought; the return stops the unavailable result below from also
                            	// being sent.
                            	callback.onResult(null);
                                return;
                            }
                        }
                        callback.onResult(ErrorCode.BillingVendorItemUnavailableError);
                    } else {
                    	callback.onResult(ErrorCode.BillingVendorAccountInvalidError);
                    }

                }
            });

    	} catch (IabAsyncInProgressException e) {
            // This exception is thrown while the query is being started and means another helper
            // operation is still pending, so no inventory callback follows.
            e.printStackTrace();
            callback.onResult(ErrorCode.BillingIabInProgressError);
        } catch (Exception e) {
            callback.onResult(ErrorCode.UnknownError);
        }
    }



    public static interface IABPurchaseCallback {
    	void onSuccess(VendorPurchase vendorPurchase);
    	void onFailed(ErrorCode errorCode);
    }

    /**
     * The payload is passed to launchPurchaseFlow along with the product ID. The listener runs
     * only once handleActivityResult forwards the matching activity result, so the callback stays
     * pending until then.
     */
    public void purchaseProduct(final Activity activity, final String productId, final String payload, final IABPurchaseCallback callback) {

        Logger.d(TAG, "[purchaseProduct] productId:" + productId + "  payload:" + payload + " activity:" + activity + "   callback:" + callback);
        
        if (isNotReadyIabHelper()) {
        	if (callback != null) {
        		callback.onFailed(ErrorCode.BillingIabNotInitializedError);
        	}

            return;
        }
        
        if (Utility.isNullOrEmpty(productId) || activity == null) {
        	if (callback != null) {
        		callback.onFailed(ErrorCode.ParameterInvalidError);
        	}
        	
        	return;
        }
        
        try {
        	iabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE_BILLING, new OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Logger.d(TAG, "onIabPurchaseFinished  result:" + result.toString() + "  payment:" + purchase);

                    // A failed result's response code is turned into an ErrorCode by
                    // convertIABCodeToErrorCode, and no VendorPurchase is built.
                    if (result.isFailure()) {
                    	int code = result.getResponse();
                    	ErrorCode eCode = ErrorCode.convertIABCodeToErrorCode(code);
                    	if (callback != null) {
                    		callback.onFailed(eCode);
                    	}
                        return;
                    } else {
                    	Logger.d(TAG, "Vendor Purchase successful");

                        try {
							// Building a VendorPurchase from the purchase can throw JSONException;
							// that case is reported as InternalParseError rather than as success.
							VendorPurchase vp = new VendorPurchase(purchase);
							if (callback != null) {
								callback.onSuccess(vp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (callback != null) {
								callback.onFailed(ErrorCode.InternalParseError);
							}
						}
                        
                    }


                }
            }, payload);
        } catch (IabAsyncInProgressException e) {
            // A launch that fails at once ends here, and the listener above is never called for
            // this attempt.
            Logger.d(TAG, "Error launching purchase flow. Another async operation in progress.");
            if (callback != null) {
            	Logger.e(TAG, e.toString());
            	callback.onFailed(ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception e) {
            Logger.d(TAG, "Error launching purchase flow.  exception:" + e.toString());
            if (callback != null) {
            	Logger.e(TAG, e.toString());
            	callback.onFailed(ErrorCode.UnknownError);
            }
        }
    }

    /**
     * Replaces any previous helper before setup starts. An exception thrown while building or
     * starting the helper is reported as BillingVendorError. A failed asynchronous setup is mapped
     * from the IAB response code, and both reach onFailedToRequest as the ErrorCode's numeric
     * value and message.
     */
    private void initIabHelper(final Context context, final IABInitCallback callback) {
        try {
            iabHelper = new IabHelper(context, base64PublicKey);

            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isFailure()) {
                        if (callback != null) {
                        	int errorCode = result.getResponse();
                        	ErrorCode eCode = ErrorCode.convertIABCodeToErrorCode(errorCode);
                            callback.onFailedToRequest(eCode.getValue(), eCode.getMessage());
                        }
                        return;
                    }

                    if (callback != null) {
                         callback.onSuccess();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorCode eCode = ErrorCode.BillingVendorError;
            if (callback != null) {
                 callback.onFailedToRequest(eCode.getValue(), eCode.getMessage());
            }
        }
    }
    
    public static interface IABMultiConsumeCallback {
        void onResult(List<VendorPurchase> purchases, List<Integer> errorCodes);
    }
    
    /**
     * Reports a list of codes that parallels the purchases: 0 for a consumed purchase, otherwise
     * an ErrorCode value. For example, three purchases where only the second fails give [0, code,
     * 0]. An empty input gives an empty code list, a null input gives null, and a helper that is
     * not ready gives one BillingIabNotInitializedError per purchase.
     */
    public void consumeProducts(final List<VendorPurchase> purchaseList, final IABMultiConsumeCallback callback) {

    	final ArrayList<Integer> errorCodeList = new ArrayList<>();
    	
    	if (isNotReadyIabHelper()) {
    		if (callback != null) {
    			for (int i = 0; i < purchaseList.size(); i++ ) {
    				errorCodeList.add(ErrorCode.BillingIabNotInitializedError.getValue());
    			}

    			callback.onResult(purchaseList, errorCodeList);
			}
    		
    		return;
    	}
    	
    	if (purchaseList == null || purchaseList.size() == 0) {
    		if (callback != null) {
    			callback.onResult(purchaseList, purchaseList == null ? null : errorCodeList);
    		}
    		
    		return;
    	}
    	
    	// VendorPurchase is a Purchase, so the list can be handed to IabHelper as is
    	List<Purchase> params = (List<Purchase>) (List) purchaseList;
    	try {
    		iabHelper.consumeAsync(params, new OnConsumeMultiFinishedListener() {
				
				@Override
				public void onConsumeMultiFinished(
						List<Purchase> purchases,
						List<IabResult> results) {
					// Codes are appended in the order the helper returns its results, so index i
					// matches purchaseList index i only as far as that order follows the input.
					for (IabResult result : results) {
						if (result.isFailure()) {
							ErrorCode eCode = ErrorCode.convertIABCodeToErrorCode(result.getResponse());
							errorCodeList.add(eCode.getValue());
							continue;
						} 
						
						errorCodeList.add(0);
					}
					
					if (callback != null) {
						callback.onResult(purchaseList, errorCodeList);
					}
				}
			});
    	} catch (IabAsyncInProgressException e) {
            // Only this exception is caught here; any other exception from consumeAsync reaches
            // the caller of consumeProducts.
            e.printStackTrace();
            if (callback != null) {
    			for (int i = 0; i < purchaseList.size(); i++ ) {
    				errorCodeList.add(ErrorCode.BillingIabInProgressError.getValue());
    			}

    			callback.onResult(purchaseList, errorCodeList);
			}
        }
    	
    }

    public static interface IABConsumeCallback {
        void onSuccess();
        void onFailed(ErrorCode code);
    }

    /**
     * Finds the owned purchase for productId through queryInventory, then consumes it.
     * queryInventory reports failures as an empty list, so a failed query also ends as
     * BillingVendorItemNotOwned.
     */
    public void consumeProduct(final String productId, final IABConsumeCallback callback) {

        Logger.d(TAG, "[consumeProduct] productId:" + productId + "  callback:" + callback);

        if (isNotReadyIabHelper()) {
            if (callback != null) {
                 callback.onFailed(ErrorCode.BillingIabNotInitializedError);
            }

            return;
        }

        if (Utility.isNullOrEmpty(productId)) {
            if (callback != null) {
                callback.onFailed(ErrorCode.ParameterInvalidError);
            }
            return;
        }

        queryInventory(new IABQueryInventoryCallback() {
            @Override
            public void onResult(List<VendorPurchase> purchases) {
            	
            	Logger.d(TAG, "In consumeProduct, queryInven result:" + purchases.toString());
                if (purchases == null || purchases.isEmpty()) {
                    if (callback != null) {
                        callback.onFailed(ErrorCode.BillingVendorItemNotOwned); 
                    }
                    return;
                }

                Purchase purchase = null;
                // The first owned purchase whose SKU equals productId is used; if none matches,
                // purchase stays null and the item is reported as not owned.
                for (VendorPurchase vp : purchases) {

                    Logger.d(TAG, "In consumeProduct, productId:" + productId + ", restoreProductId:" + vp.getSku());
                    if (productId.equals(vp.getSku())) {
                        purchase = vp;
                        break;
                    }
                }

                if (purchase == null) {
                    Logger.d(TAG, "In consumeProduct, purchase object not exist. Already consumed");
                    if (callback != null) {
                        callback.onFailed(ErrorCode.BillingVendorItemNotOwned);
                    }
                    return;
                }

                vendorConsume(purchase, callback);
            }
        });

    }

    /**
     * Maps a failed consume to an ErrorCode through the IAB response code. Exceptions thrown while
     * starting the consume are caught here and reported through the callback instead of reaching
     * the caller.
     */
    private void vendorConsume(final Purchase purchase, final IABConsumeCallback callback) {
        try {
            iabHelper.consumeAsync(purchase, new OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isFailure()) {
                        Logger.d(TAG, "consume failed. result:" + result.toString());

                        if (callback != null) {
                        	ErrorCode eCode = ErrorCode.convertIABCodeToErrorCode(result.getResponse());
                             callback.onFailed(eCode);
                        }
                    } else {
                        Logger.d(TAG, "consume finished");

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                }
            });
        } catch (IabAsyncInProgressException e) {
            Logger.d(TAG, "Error consuming pId:" + purchase.getSku() + " Another async operation in progress.");
            if (callback != null) {
            	Logger.e(TAG, e.toString());
            	callback.onFailed(ErrorCode.BillingIabInProgressError);
            }
            
            return;
        } catch (Exception e) {
            Logger.d(TAG, "Error consuming pId:" + purchase.getSku() + "  exception:" + e.toString());
            if (callback != null) {
            	Logger.e(TAG, e.toString());
            	callback.onFailed(ErrorCode.UnknownError);
            }

        }
    }

    public static interface IABQueryInventoryCallback {
        void onResult(List<VendorPurchase> purchases);
    }

    /**
     * Never reports an error separately: a helper that is not ready, a failed query and an
     * exception while starting the query all produce an empty list. Callers cannot tell "nothing
     * owned" from "query failed".
     */
    public void queryInventory(final IABQueryInventoryCallback callback) {

        Logger.d(TAG, "[queryInventory]  callback:" + callback);

        if (isNotReadyIabHelper()) {
            if (callback != null) {
                callback.onResult(new ArrayList<VendorPurchase>());
            }
            return;
        }

        try {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                     if (result.isFailure()) {
                         Logger.d(TAG, "Failed to query inventory: " + result.toString());
                         if (callback != null) {
                             callback.onResult(new ArrayList<VendorPurchase>());
                         }
                     } else {
                         Logger.d(TAG, "Query inventory was successful.");

                         // Only purchases are read from the inventory; the SKU details it may
                         // contain are not used here.
                         List<Purchase> purchases = inventory.getAllPurchases();

                         /** JSONException 대응  */
                         List<VendorPurchase> resultList = new ArrayList<VendorPurchase>();

                         for (Purchase purchase : purchases) {
                             Logger.d(TAG, "queryInventory payment:" + purchase.toString());

                             // A purchase that cannot be turned into a VendorPurchase is logged
                             // and skipped, so the list passed on can be shorter than the
                             // inventory's purchase list.
                             try {
                                 VendorPurchase vp = new VendorPurchase(purchase);
                                 resultList.add(vp);
                             } catch (Exception e) {
                                 Logger.d(TAG, "[In QueryInventory], JsonException e:" + e.toString());
                             }

                         }

                         if (callback != null) {
                              callback.onResult(resultList);
                         }

                     }

                 }
            });
        } catch (IabAsyncInProgressException e) {
            Logger.d(TAG, "In Iabhelper.startSetup, Error querying inventory. Another async operation in progress. e:" + e.toString());
            if (callback != null) {
                 callback.onResult(new ArrayList<VendorPurchase>());
            }
        } catch (Exception e) {
            Logger.d(TAG, "In Iabhelper.startSetup, Error querying inventory.  exception:" + e.toString());
            if (callback != null) {
                 callback.onResult(new ArrayList<VendorPurchase>());
            }
        }

    }

    private boolean isNotReadyIabHelper() {
        return !isReadyIabHelper();
    }

    /**
     * A helper whose setup failed, or that was never created, counts as not ready, which sends
     * every public operation down its not-initialized path.
     */
    private boolean isReadyIabHelper() {
        return (iabHelper != null && iabHelper.isCompleteSetup());
    }


    /**
     * Returns the helper's own result only for REQUEST_CODE_BILLING while setup is complete. For
     * any other request code, or when the helper is not ready, it returns true without touching
     * the helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

    	boolean result = true;

    	if (requestCode == REQUEST_CODE_BILLING) {
            Logger.d(TAG, "[handleActivityResult]  requestCode:" + requestCode + "  resultCode:" + resultCode + "  intent:" + data);

            if (isReadyIabHelper()) {
            	result = iabHelper.handleActivityResult(requestCode, resultCode, data);
            } else {
                Logger.e(TAG, "In handleActivityResult, IAB not initialized");
            }
    	}
    	
    	return result;
    }

    /**
     * Only a helper whose setup completed is disposed. The field keeps its reference afterwards,
     * so later readiness checks depend on what the helper reports from then on.
     */
    public void dispose() {
        Logger.d(TAG, "[dispose]");

        if (isReadyIabHelper()) {
            iabHelper.disposeWhenFinished();
        }


    }

}

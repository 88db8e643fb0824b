/*
 * Extends Unity's player activity with Google Play in-app billing through the bound
 * IInAppBillingService. It also forwards notification menu extras and NPAccount callbacks.
 * onCreate starts an asynchronous bind; mService is only set once onServiceConnected runs, and the
 * billing methods dereference it. PurchaseGoogleIAP first consumes an owned copy of the requested
 * product, or else launches the Play purchase screen. That screen's result returns through
 * onActivityResult with GB_REQUEST, where the purchase is consumed and reported. Outcomes go to
 * Unity's "StoreManager" object: success carries "sku|||purchaseData|||signature" and errors carry
 * short codes.
 */
package com.obrovex.protac;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import kr.co.callalin.npaccount.NPAccountForUnity;

import org.json.JSONException;
import org.json.JSONObject;

public class HrballMainActivity extends UnityPlayerActivity { 


	/**
	 * Null until onServiceConnected runs.
	 */
	IInAppBillingService mService;
    ServiceConnection mServiceConn; 
    
    /**
     * onActivityResult matches this request code to separate billing results from NPAccount
     * results.
     */
    final static int GB_REQUEST = 1001;
    final static int BILLING_RESPONSE_RESULT_OK = 0;

    private final String LOGID = "HRB";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Binding completes later, so mService is still null when sendMenuKey runs; sendMenuKey
        // does not touch billing.
        InitializeInAppBilling();
        sendMenuKey();
    }
	
	void InitializeInAppBilling()
    {
    		mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("Unity", "Billing service disconnected.");
                mServiceConn = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                    IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the service intent explicit, which bindService
        // requires from Android 5.0 on.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        Log.d("Unity", "initialize google billing server complete");
    }
	
	public void AlreadyPurchaseItems()
	{
		Log.d("Unity" , "AlreadyPurchaseItems");
        
        try {
	        // Uses API version 3, type "inapp" and a null continuation token, so only the first
	        // page of owned items is read.
	        Bundle ownedItems = mService.getPurchases(3,
	    			getPackageName(),
	    			"inapp",
	    			null);
	        		    
	        		    int ResponseCode = ownedItems.getInt("RESPONSE_CODE");
	            	    //ResponseCode 0 : 구매성공    3 : 결제 제공되지않음   7 : 아이템이 이미 구입된 상품
	        		    if(ResponseCode == BILLING_RESPONSE_RESULT_OK)
	        		    {
	        		    	   ArrayList<String> ownedSkus =
	        		    	      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	        		    	   
	        		    	   ArrayList<String>  purchaseDataList =
	        		    	      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	        		    	   
	        		    	   ArrayList<String>  signatureList =
	        		    	      ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

	        		    	   String[] purchaseToken = new String[purchaseDataList.size()];
	        		    	   
	        		    	   if( purchaseDataList != null && purchaseDataList.size() > 0 )
	        		    	   {
	        		    		   // only the first owned item is handled per call
	        		    		   int i = 0;
	        		    		   if (i < purchaseDataList.size()) 
		        		    	   {
		        		    	      // The three lists are parallel: index i names the same
		        		    	      // purchase in each.
		        		    	      String purchaseData = purchaseDataList.get(i);
		        		    	      String signature = signatureList.get(i);
		        		    	      String sku = ownedSkus.get(i);
		        		    	      JSONObject jo = new JSONObject(purchaseData);
		        		    	      purchaseToken[i] = jo.getString("purchaseToken");
		        		    	      
		        		    	      try
		        		    	      {
		        		    	    	  // Consuming ends ownership so the item can be bought
		        		    	    	  // again. Only after a successful consume is the item
		        		    	    	  // reported to Unity as a background purchase.
		        		    	    	  int ConsumeCode = mService.consumePurchase(3,
			        		    	    			getPackageName(),
			        		    	    			purchaseToken[i]);
			        		    	      
				        		    	  Log.d("Unity", "ConsumeCode" +  Integer.toString(ConsumeCode));
				        		    	  
				        		    	  if( ConsumeCode == BILLING_RESPONSE_RESULT_OK )
				        		    	  {
				        		    		  //SendUnity
				        		    		  UnityPlayer.UnitySendMessage("StoreManager", "OnBackgroundPurchase", sku +"|||"+ purchaseData +"|||"+ signature); 
				        		    	  }
				        		    	  else
				        		    	  {
				        		    		  UnityPlayer.UnitySendMessage("StoreManager", "OnBackgroundPurchaseError", "BackConsumeFail"); 
				        		    	  }
		        		    	      }
		        		    	      catch (RemoteException e)
		        		    	      {
		        		    	    	  e.printStackTrace();
		        		    	      }
		        		    	   }
	        		    	   }
	        		    	   else
	        		    	   {
        		    		   	  // Sent when Play reports no owned items.
        		    		   	  UnityPlayer.UnitySendMessage("StoreManager", "OnBackgroundPurchaseError", "EmptyBackRetry"); 
	        		    	   }	    	
	        		    	   
	        		    }
	        		    else
	        		    {
	        		    	// A non-OK response code is sent as decimal text, for example "3".
	        		    	UnityPlayer.UnitySendMessage("StoreManager", "OnBackgroundPurchaseError", Integer.toString(ResponseCode));
	        		    }
        } catch (Exception e) {
			// Other failures, including a null mService or unparseable purchase JSON, are only
			// printed; Unity gets no callback.
			e.printStackTrace();
        }
	}
	
	/**
	 * Follows the same steps as AlreadyPurchaseItems, but reports through OnCompletePurchase and
	 * OnErrorPurchase codes. Error3 means the consume failed, Error4 a remote failure and Error6
	 * nothing owned. onActivityResult calls it when the purchase screen returns no data.
	 */
	public void RetryBackgroundPurchase()
	{
		Log.d("Unity" , "RetryBackgroundPurchase");
        
        try {
	        Bundle ownedItems = mService.getPurchases(3,
	    			getPackageName(),
	    			"inapp",
	    			null);
	        		    
	        		    int ResponseCode = ownedItems.getInt("RESPONSE_CODE");
	            	    //ResponseCode 0 : 구매성공    3 : 결제 제공되지않음   7 : 아이템이 이미 구입된 상품
	        		    if(ResponseCode == BILLING_RESPONSE_RESULT_OK)
	        		    {
	        		    	   ArrayList<String> ownedSkus =
	        		    	      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	        		    	   
	        		    	   ArrayList<String>  purchaseDataList =
	        		    	      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	        		    	   
	        		    	   ArrayList<String>  signatureList =
	        		    	      ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

	        		    	   String[] purchaseToken = new String[purchaseDataList.size()];
	        		    	   
	        		    	   if( purchaseDataList != null && purchaseDataList.size() > 0 )
	        		    	   {
	        		    		   // only the first owned item is handled per call
	        		    		   int i = 0;
	        		    		   if (i < purchaseDataList.size()) 
		        		    	   {
		        		    	      String purchaseData = purchaseDataList.get(i);
		        		    	      String signature = signatureList.get(i);
		        		    	      String sku = ownedSkus.get(i);
		        		    	      JSONObject jo = new JSONObject(purchaseData);
		        		    	      purchaseToken[i] = jo.getString("purchaseToken");
		        		    	      
		        		    	      try
		        		    	      {
		        		    	    	  int ConsumeCode = mService.consumePurchase(3,
			        		    	    			getPackageName(),
			        		    	    			purchaseToken[i]);
			        		    	      
				        		    	  Log.d("Unity", "ConsumeCode" +  Integer.toString(ConsumeCode));
				        		    	  
				        		    	  if( ConsumeCode == BILLING_RESPONSE_RESULT_OK )
				        		    	  {
				        		    		  //SendUnity
				        		    		  UnityPlayer.UnitySendMessage("StoreManager", "OnCompletePurchase", sku +"|||"+ purchaseData +"|||"+ signature);
				        		    	  }
				        		    	  else
				        		    	  {
				        		    		  UnityPlayer.UnitySendMessage("StoreManager", "OnErrorPurchase", "Error3"); 
				        		    	  }
		        		    	      }
		        		    	      catch (RemoteException e)
		        		    	      {
		        		    	    	  UnityPlayer.UnitySendMessage("StoreManager", "OnErrorPurchase", "Error4"); 
		        		    	    	  e.printStackTrace();
		        		    	      }
		        		    	   }
	        		    	   }
	        		    	   else
	        		    	   {
	        		    		   //NoItems
        		    		   	   UnityPlayer.UnitySendMessage("StoreManager", "OnErrorPurchase", "Error6"); 
	        		    	   }
	        		    }
	        		    else
	        		    {
	        		    	UnityPlayer.UnitySendMessage("StoreManager", "OnErrorPurchase", Integer.toString(ResponseCode));
	        		    }
        } catch (Exception e) {
			e.printStackTrace();
        }
	}
	
	/**
	 * Any owned copy of productKey is consumed and reported as RetryGooglePurchase, and the method
	 * then returns without buying. Otherwise a new purchase flow is launched with payload as the
	 * developer payload.
	 */
	public void PurchaseGoogleIAP(String productKey, String payload)
    {
		//Google In App Billing Service Buy Method
		Bundle buyIntentBundle = null;
		int ResponseCode = -1;
        
        String continuationToken = null;
        
        // Pages through owned items using INAPP_CONTINUATION_TOKEN. It stops on a null bundle, a
        // non-OK code, a missing list key, or an empty or null token.
        do{
            Bundle ownedItems = null;
            try {
				ownedItems = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);
			} catch (RemoteException e) {}
            if(ownedItems == null)
                break;
            
            int tmpResponseCode = ownedItems.getInt("RESPONSE_CODE");
            if(tmpResponseCode != BILLING_RESPONSE_RESULT_OK || !ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
                    !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") ||
                    !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")){
                break;
            }
            
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            
            for(int i = 0; i < purchaseDataList.size(); ++i){
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                
                // Only owned copies of the requested product are considered.
                if(!sku.equals(productKey))
                    continue;
                
                JSONObject jo = null;
        		    try {
					jo = new JSONObject(purchaseData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		    
            		String tmpToken = null;
            		
            		// Purchase data that fails to parse stops this page's scan; the loop then
            		// moves to the next page.
            		if(jo != null)
            			tmpToken = jo.optString("purchaseToken");
            		else
            			break;
            		
                try {
                	// Either outcome of the consume returns immediately, so a purchase is never
                	// launched for an item that was owned.
                	int ConsumeCode = mService.consumePurchase(3, getPackageName(), tmpToken);
                	if(ConsumeCode == BILLING_RESPONSE_RESULT_OK)
                	{
                		UnityPlayer.UnitySendMessage("StoreManager", "RetryGooglePurchase", sku +"|||"+ purchaseData +"|||"+ signature);
                		return;
                	}
                	else
                	{
                		UnityPlayer.UnitySendMessage("StoreManager", "OnErrorGoogle", "Error5"); 
                		return;
                	}
                	
                } catch (RemoteException e) {
					e.printStackTrace();
                }
                // After a RemoteException the scan of this page stops and paging continues.
                break;
            }
            
            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            
        } while (continuationToken != null && continuationToken.length() > 0);
        
		
		//Google Purchase Item
		Log.d("Unity", "Purchase Item");
		
		try
		{
			Log.d("Unity", "try buyIntentBundle");
			// On success the bundle holds a PendingIntent under "BUY_INTENT" that opens the Play
			// purchase screen.
			buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productKey , "inapp", payload);
			ResponseCode = buyIntentBundle.getInt("RESPONSE_CODE");
		} catch (RemoteException e) 
		{
			e.printStackTrace();
		}
		
		if( buyIntentBundle != null && ResponseCode == BILLING_RESPONSE_RESULT_OK )
		{
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		
			if(pendingIntent == null)
			{
				Log.d("Unity", "pendingIntent NULL");
				UnityPlayer.UnitySendMessage("StoreManager", "OnErrorGoogle", "Error2"); 
			}
			else
			{
				try
				{
					Log.d("Unity", "try startIntentSenderForResult");
					// The result arrives in onActivityResult with GB_REQUEST. The trailing zeros
					// are flagsMask, flagsValues and extraFlags.
					startIntentSenderForResult(	pendingIntent.getIntentSender(),
						GB_REQUEST, new Intent(),
						0, 0, 0);
				} catch (IntentSender.SendIntentException e) 
				{
					e.printStackTrace();
				}
				//InApp Activity
				//SendUnity
				UnityPlayer.UnitySendMessage("StoreManager", "OnProcessGoogle", "-"); 
			}
		}
		else
		{
			if(ResponseCode != BILLING_RESPONSE_RESULT_OK)
			{
				if(ResponseCode == 7)
				{
					try
					{
						mService.consumePurchase(3, getPackageName(), payload);
					}
					catch(RemoteException e)
					{
						e.printStackTrace();
					}
				}
				Log.d("Unity" , Integer.toString(ResponseCode));
			}
			else
			{
				Log.d("Unity" , "buyIntent != 0");
			}
			//SendUnity
			UnityPlayer.UnitySendMessage("StoreManager", "OnErrorGoogle", "Error1"); 
		}
		
    }
	
	//Process Google In App Billing
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d("Unity", "Request Code : " + Integer.toString(requestCode));
		
		if(requestCode == GB_REQUEST)
		{
			// A null data intent triggers RetryBackgroundPurchase, which consumes and reports the
			// first owned item, if there is one.
			if(data != null)
			{
			
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	            
	            if(resultCode == RESULT_OK )
	            {
	            	 try
	            	 {
	            		 JSONObject jo = new JSONObject(purchaseData);
    		    	      String sku = jo.getString("productId");
    		    	      String token = jo.getString("purchaseToken");
    		    	      
    		    	      // The purchase is consumed right away, so a consumable can be bought
    		    	      // again. On success the sku comes from the purchase JSON's productId.
    		    	      int ConsumeCode = mService.consumePurchase(3, getPackageName(), token);
    		    	      
			        	  Log.d("Unity", "ConsumeCode" +  Integer.toString(ConsumeCode));
			        	  
			        	  if(ConsumeCode == BILLING_RESPONSE_RESULT_OK)
			        	  {
			        		  UnityPlayer.UnitySendMessage("StoreManager", "OnCompletePurchase", sku + "|||" + purchaseData + "|||" + dataSignature);
			        	  }
			        	  else
			        	  {
			        		  UnityPlayer.UnitySendMessage("StoreManager", "OnErrorPurchase", "Error5"); 
			        	  }
			        	  
	            	 } catch (JSONException e) 
	            	 {
	            		 Log.d("Unity", "Buy Depth2");
	    	    		 // Error3 means the purchase data could not be parsed; Error4 means the
	    	    		 // billing service call failed.
	    	    		 UnityPlayer.UnitySendMessage("StoreManager", "OnErrorPurchase", "Error3"); 
	            		e.printStackTrace();
	    			} catch (RemoteException e) 
	    			{
	    				Log.d("Unity", "Buy Depth3");
	    				UnityPlayer.UnitySendMessage("StoreManager", "OnErrorPurchase", "Error4"); 
	    				e.printStackTrace();
	    			}
	            	 
	            } else
	            { 
	            	Log.d("Unity", "Buy Depth4 : " + Integer.toString(resultCode));
	    			// Error5 covers both a failed consume and a purchase screen that returned
	    			// something other than RESULT_OK, such as a cancel.
	    			UnityPlayer.UnitySendMessage("StoreManager", "OnErrorPurchase", "Error5"); 
	            }
			}
			else
			{
				RetryBackgroundPurchase();
			}
		}
		else
		{
			// Request codes other than GB_REQUEST are passed to NPAccountForUnity.
			NPAccountForUnity.getInstance(this).onActivityResult( this, requestCode, resultCode, data );
		}
	}
	
	
	/**
	 * Forwards the "menu" extra, which GcmIntentService's notifications put on the launch intent,
	 * to the Unity object "UI Root".
	 */
	void sendMenuKey()
	{
		if(getIntent() != null)
        {
        		Log.d("Unity", Integer.toString(getIntent().hashCode()));
        		
        		Bundle bundle = getIntent().getExtras();
        		
        		if( bundle != null && bundle.getString("menu") != null )
        		{
        			String menu = bundle.getString("menu");
				UnityPlayer.UnitySendMessage( "UI Root", "OnReceiveAndroidStartMenu", menu );
				Log.d("Unity" , "SendUnity");
        		}
        		else if(bundle == null)
        		{
        			Log.d("Unity" , "Bundle Null");
        		}
        		else
        		{
        			Log.d("Unity" , "String Null");
        		}
        			
        		Log.d("Unity" , "NotNullIntent");
        }
        Log.d("Unity" , "SendMenuKey");
	}
	
	/**
	 * The empty body swallows Back, so it does not finish the activity.
	 */
	@Override
	public void onBackPressed() {}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Permission results go only to NPAccountForUnity; the superclass method is not called.
		NPAccountForUnity.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	@Override
	public void onDestroy()
    {
    		super.onDestroy();
    		
    		// Unbinds only when the connection delivered a service.
    		if(mService != null)
    			unbindService(mServiceConn);
    }
 
}

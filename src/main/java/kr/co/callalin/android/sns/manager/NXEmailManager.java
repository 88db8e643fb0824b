/*
 * Connects an email-account adapter to asynchronous toy API requests. Each public method builds a
 * typed request through NXToyRequestFactory with the session stored by setToySession, fills in the
 * user's credentials, and starts it with execAsync. When the request finishes, its listener turns
 * the NXToyResult into an (error code, error text, Bundle) call on the caller's
 * NXToyEmailListener. The session field is read at each call, so setToySession has to run before
 * any request method; requests made earlier are built with a null session.
 */
package kr.co.callalin.android.sns.manager;

import android.content.Context;
import android.os.Bundle;

import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.toy.api.request.NXToyCheckEmailAccountRegisteredRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountResetPasswordRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountSignUpRequest;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NXEmailManager implements NXToyEmailAdapter{
	
	public Context mContext;
	
	public NXEmailManager(Context context){
		mContext = context;
	}
	
	/**
	 * Shared by every request built in this class; it stays null until setToySession is called.
	 */
	private NXToySession session;
	
	@Override
	public void setToySession(NXToySession session) {
		this.session = session;
	}
	
	@Override
	public void checkAccountRegistered(final String userId, final Bundle information, final NXToyEmailListener listener) {
		// Created outside the listener so the callback can fill it; on failure it goes back to the
		// caller empty.
		final Bundle bundle = new Bundle();
		NXToyCheckEmailAccountRegisteredRequest request = (NXToyCheckEmailAccountRegisteredRequest)NXToyRequestFactory.createRequest(NXToyRequestType.CheckEmailAccountRegistered, session);
		request.setUserID(userId);
		request.setListener(new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				int errorCode = 0;
				String errorDetail = "";
				
				if(result.errorCode == 0){
                    NXToyCheckEmailAccountRegisteredResult emailResult = (NXToyCheckEmailAccountRegisteredResult)result;

					// Only a server value of exactly 1 counts as registered; 0 or any other number
					// gives false.
					boolean isRegisted = emailResult.result.isRegistered == 1;
					bundle.putBoolean("key_account_registered", isRegisted);
				} else {
					errorCode = result.errorCode;
					errorDetail = result.errorText;
				}
				
				// Reached from both branches, so the caller always gets a callback, with errorCode
				// 0 and an empty detail on success.
				listener.onComplete(errorCode, errorDetail, bundle);
			}
		});
		request.execAsync();
	}
	
	@Override
	public void signIn(final String userId, String password, final Bundle information, final NXToyEmailListener listener) {
		final Bundle bundle = new Bundle();
		
		// 4: email login type
		NXToyLoginRequest loginRequest = (NXToyLoginRequest)NXToyRequestFactory.createRequest(NXToyRequestType.getTypeFromLoginType(4), session);
		loginRequest.set(userId, password, 4);
		loginRequest.setListener(new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				// The whole result object, error fields included, is turned into JSON and returned
				// even when errorCode is non-zero, so callers must check the code before parsing
				// key_result_data.
				String resultString = NXJsonUtil.toJsonString(result);
				bundle.putString("key_result_data", resultString);
				
				listener.onComplete(result.errorCode, result.errorText, bundle);
			}
		});
		loginRequest.execAsync();
	}
	
	@Override
	public void signUp(final String userId, String password, final Bundle information, final NXToyEmailListener listener) {
		final Bundle bundle = new Bundle();
		
		NXToyEmailAccountSignUpRequest emailSignUpRequest = (NXToyEmailAccountSignUpRequest)NXToyRequestFactory.createRequest(NXToyRequestType.EmailAccountSignUp, session);
		emailSignUpRequest.set(userId, password);
		emailSignUpRequest.setListener(new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				// Same pattern as signIn: the JSON of the full result is returned under
				// key_result_data whatever the outcome.
				String resultString = NXJsonUtil.toJsonString(result);
				bundle.putString("key_result_data", resultString);
				
				listener.onComplete(result.errorCode, result.errorText, bundle);
			}
		});
		
		emailSignUpRequest.execAsync();
	}
	
	@Override
	public void findPassword(final String email, final Bundle information, final NXToyEmailListener listener) {
		final Bundle bundle = new Bundle();
		
		NXToyEmailAccountResetPasswordRequest request = (NXToyEmailAccountResetPasswordRequest)NXToyRequestFactory.createRequest(NXToyRequestType.EmailAccountResetPassword, session);
		request.setUserID(email);
		request.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// Password reset reports only the code and text; the bundle passed back is always
				// empty.
				listener.onComplete(result.errorCode, result.errorText, bundle);
			}
		});
		request.execAsync();
	}
	
	@Override
	public void queryNpsn(final String id, String password, final Bundle information, final NXToyEmailListener listener) {

		NXToyGetNpsnRequest npsnRequest = (NXToyGetNpsnRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetNpsnWithEmail, session);
        // Uses the same login type 4 as signIn, with the id and password sent for the lookup.
        npsnRequest.set(id, password, 4);
        npsnRequest.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if( result.errorCode == 0) {
					Bundle bundle = new Bundle();
					String resultString = NXJsonUtil.toJsonString(result);
					bundle.putString("key_result_data", resultString);

					// On success the server's error text is replaced by an empty string, and only
					// this branch puts the JSON result in the bundle; failures get a fresh empty
					// bundle.
					listener.onComplete(0, "", bundle);
				} else {
					listener.onComplete(result.errorCode, result.errorText, new Bundle());
				}
            }
        });

        npsnRequest.execAsync();
	}
}

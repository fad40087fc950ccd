/*
 * Sends login and registration requests as JSON POSTs on background threads. On the UI thread it
 * then stores the returned email, auth token and related values in preferences and reports the
 * outcome to the calling context. login and register each build an inner task, keep it in a field
 * and start it. The task's background step posts the body and parses the reply, and its
 * post-execute step checks status and token before saving and calling back. The calling context
 * must implement LoginServiceAsyncResponseInterface, since each task casts it to that type.
 */
package com.jaldelia.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.models.User;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginService {
	
    private static String REGISTER_API_URL= "https://masq.example/register";
    private static String LOGIN_API_URL   = "https://masq.example/login";	
	/**
	 * Holds the running login task; the task sets it back to null when it finishes or is
	 * cancelled.
	 */
	private UserLoginTask       mAuthTask      = null;
	private UserRegisterTask    mRegisterTask  = null;	
	
	public LoginService() {}
	
	/**
	 * Returns at once; the result arrives later through loginProcessFinish on the context. A
	 * context that does not implement the callback interface throws ClassCastException here,
	 * inside the task constructor.
	 */
	public void login(String email, String password, Context loginActivityContext) {
		mAuthTask = new UserLoginTask(email, password, loginActivityContext);
		mAuthTask.execute((Void) null);
	}

	public void register(User user, Context registerActivityContext) {
		Log.d("RegisterService", REGISTER_API_URL);
		this.mRegisterTask = new UserRegisterTask(user, registerActivityContext);
		this.mRegisterTask.execute((Void) null);	
	}
	
	// UserLoginTask
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "UserLoginTask";
		
		private final String  mEmail;
		private final String mPassword;
		private final Context mContext;
		/**
		 * Receives the result; the private constructor sets it from the context, while the public
		 * one leaves it null.
		 */
		public LoginServiceAsyncResponseInterface delegate = null;
		

		JSONObject data, responseData;
		HttpResponse response;

		
		/**
		 * Builds a task with empty credentials and no context or delegate.
		 */
		public UserLoginTask() {
			this.mEmail = "";
			this.mPassword = "";
			this.mContext = null;
		}
		
		private UserLoginTask(String email, String password, Context loginActivityContext) {
			this.mEmail = email;
			this.mPassword = password;
			this.mContext = loginActivityContext;
			this.delegate = (LoginServiceAsyncResponseInterface) loginActivityContext;
		}
	
		/**
		 * Runs off the UI thread and returns false only when something throws, such as a network
		 * failure or a non-JSON reply. So a reply with any status that parses as a JSON object
		 * yields true and is judged in onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
		
			try {
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(LOGIN_API_URL);
				
				httpPost.setHeader("Accept", "application/JSON");
				httpPost.setHeader("Content-type", "application/json");
				
				this.data = new JSONObject();
				this.data.put("email",    mEmail);
				this.data.put("password", mPassword);
				
				StringEntity stringEntity = new StringEntity(this.data.toString(), "UTF-8");
				
				httpPost.setEntity(stringEntity);
		
				this.response       = httpClient.execute(httpPost);
				
				String  responseStr  = EntityUtils.toString(this.response.getEntity());
				
				// The body must be a JSON object; an empty or array body throws, and the task
				// reports failure.
				this.responseData  	= new JSONObject(responseStr);
				
			} catch (Exception e) {
				return false;
			}
			
			return true;
		}

		/**
		 * Runs on the UI thread. Success needs status 200 and an authToken key. For example, a 401
		 * with {"message":"Bad password"} reports false with "Bad password", and a reply lacking
		 * message reports the default text.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			
			mAuthTask = null;
	
			if (success) {
				try {
					if(this.response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && this.responseData.opt("authToken") != null) {
						// Throws if user or its email is missing; the catch only logs it, so the
						// delegate is never called.
						JSONObject user = this.responseData.getJSONObject("user");
						
						PreferenceUtil.saveToPrefs(this.mContext, "__USERNAME__", user.get("email").toString());
						// The token signs the user in; no password is kept (null removes one kept before).
						PreferenceUtil.saveToPrefs(this.mContext, "__PASSWORD__", null);	
						PreferenceUtil.saveToPrefs(this.mContext, "__AUTHKEY__", this.responseData.get("authToken").toString());
						// Stores the fixed server base that both request URLs share.
						PreferenceUtil.saveToPrefs(this.mContext, "__SERVER__", "https://masq.example");
						
						delegate.loginProcessFinish(true, "");
					} else {
						delegate.loginProcessFinish(false, this.responseData.optString("message", "Oops something is not right.."));
					}	
				}
				catch(Exception e){
					Log.v(TAG, e.toString());
				}
			} else {
				try {
					// Reached when the request or parsing threw in the background step.
					delegate.loginProcessFinish(false, "Oops something is not right..");
				}
				catch(Exception e){
					Log.v(TAG, e.toString());
				}
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}
	
	
	//UserRegisterTask
	public class UserRegisterTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "UserRegisterTask";
		
		private User mUser;
		private final Context mContext;
		public LoginServiceAsyncResponseInterface delegate = null;

		JSONObject data, responseData;
		HttpResponse response;
		
		
		public UserRegisterTask() {
			mUser = new User();
			mContext = null;
		}
		
		private UserRegisterTask(User user, Context registerActivityContext) {
			mUser = user;
			mContext = registerActivityContext;
			delegate = (LoginServiceAsyncResponseInterface) registerActivityContext;
		}
	
		/**
		 * Same flow as login, except the body is the User serialized to JSON by Gson.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(REGISTER_API_URL);
				
				httpPost.setHeader("Accept", "application/JSON");
				httpPost.setHeader("Content-type", "application/json");
				
				Gson gson = new Gson(); 
		 
				String json = gson.toJson(mUser); 
		 
				// Re-parses Gson's output into a JSONObject; a User that serializes to anything
				// other than an object throws and yields false.
				data = new JSONObject(json);
		
				StringEntity stringEntity = new StringEntity(data.toString(), "UTF-8");
		
				httpPost.setEntity(stringEntity);
		
				response       = httpClient.execute(httpPost);
	
				String  responseStr  = EntityUtils.toString(response.getEntity());
				
				responseData  	= new JSONObject(responseStr);
				
			} catch (Exception e) {
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			mAuthTask = null;
	
			if (success) {
				try {
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && responseData.opt("authToken") != null) {

						Gson gson = new Gson(); 
					 
						// Maps the whole reply onto User, so the email and full name come from
						// top-level fields of the response, not from a nested user object.
						mUser = gson.fromJson(String.valueOf(responseData), User.class); 
					 
						PreferenceUtil.saveToPrefs(mContext, "__USERNAME__", mUser.getEmail());
						// As in login, no password is kept.
						PreferenceUtil.saveToPrefs(mContext, "__PASSWORD__", null);
						PreferenceUtil.saveToPrefs(mContext, "__NAME__",     mUser.getFullName());
						PreferenceUtil.saveToPrefs(mContext, "__AUTHKEY__",  responseData.get("authToken").toString());
						
						delegate.registerProcessFinish(true, "");
						
					} else {
						delegate.registerProcessFinish(false, responseData.optString("message", "Oops something is not right.."));
					}	
				}
				catch(Exception e){
					Log.v(TAG, e.toString());
				}
			} else {			
				try {
					delegate.registerProcessFinish(false, "Oops something is not right..");
				}
				catch(Exception e){
					Log.v(TAG, e.toString());
				}
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

}

/*
 * Connects a Unity game to the Facebook Android SDK for login, profile and friends, app requests,
 * scores, link and photo sharing, game requests and a like button. setUpFacebook has to run first:
 * it initialises the SDK, creates the CallbackManager that callbackOnActivityResult feeds, and
 * registers the login callback and the share dialog. Work that needs a token or a permission goes
 * through performPublish and the pendingAction field, and is replayed by handlePendingAction after
 * a successful login or a profile change. Results reach Unity through UnitySendMessage to the
 * "Engine" object, and lists go to listener interfaces as strings joined with "##".
 */
package com.games.apps.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.games.unitygames.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnect {
	/**
	 * Set by getFriendList just before its request starts, and read only in the callback below, so
	 * it is null until getFriendList has been called once.
	 */
	private FacebookConnectListener flistener;
	private Context context;
	/**
	 * Set by sharePhoto and passed to setRef on the photo content built in postPhoto.
	 */
	private String share_redirectUrl;
	/**
	 * shareDescription and shareURL are set by onClickPostStatusUpdate and read later by
	 * postStatusUpdate, which may run after a login round trip.
	 */
	private String shareDescription;
	private String shareURL;
	private LikeView pageLike; 
	/**
	 * Its meaning depends on share_type: an asset name for 0, an image URI for 1 and a file path
	 * for 2.
	 */
	private String share_content;
	private String shareTitle;
	private String namespace;
	public String objectType;
	public String actionType;
	/**
	 * Set by readAllRequest and called from readingAllRequests once the reply is parsed.
	 */
	private FacebookReadRequestListener requestListener;

	// Collects the user's profile and friends and hands them to the listener as
	// "first last", gender, email, followed by one entry per friend.
	GraphRequest.GraphJSONObjectCallback callback = new GraphRequest.GraphJSONObjectCallback() {
		@Override
		public void onCompleted(final JSONObject object, GraphResponse response) {
			// getFacebookData runs on the UI thread. The listener call is then queued on mHandler,
			// so it runs on the looper of the thread that built this object.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					final Bundle bundle = getFacebookData(object);
					mHandler.post(new Runnable() {
						public void run() {
							try {
								// A null bundle means the reply had no "id" or could not be read,
								// and Unity is sent "0".
								if (bundle != null) {
									String[] friends = bundle.getStringArray("friends");
									// Bundle.getString returns null for a missing key, so a reply
									// without last_name gives "Ann null".
									String fullName = bundle.getString("first_name") + " " + bundle.getString("last_name");
									String[] userData;
									if (friends != null) {
										// The first three slots hold name, gender and email, and
										// the friends follow. For example, two friends make an
										// array of five.
										userData = new String[friends.length + 3];
										userData[0] = fullName;
										userData[1] = bundle.getString("gender");
										userData[2] = bundle.getString("email");
										for (int i = 0; i < friends.length; i++) {
											userData[i + 3] = friends[i];
										}
									} else {
										userData = new String[] { fullName, bundle.getString("gender"), bundle.getString("email") };
									}
									flistener.onFriendListGet(userData);
									UnityPlayer.UnitySendMessage("Engine", "setResult", "1");
								} else {
									UnityPlayer.UnitySendMessage("Engine", "setResult", "0");
								}
							} catch (Exception s) {
								UnityPlayer.UnitySendMessage("Engine", "setResult", "0");
							}
						}
					});
				}
			});
		}
	};
	/**
	 * Created and bound to shareCallback in setUpFacebook. It stays null until then.
	 */
	private ShareDialog    shareDialog;
	/**
	 * Holds the last score passed to postScore, which its UI-thread runnable reads back.
	 */
	private String scoreTopost=null;
	
	/**
	 * The app id whose scores are read. It is set by the three-argument readScoreFromFB. While it
	 * is null the no-argument readScoreFromFB does nothing, and it is also compared with each
	 * score's application id.
	 */
	private String appGameID=null;
	
	String postUrl=null;
	/**
	 * The values from graphURL through boundary frame the multipart upload in sendMultipartPost.
	 * The boundary must be the same in the Content-Type header and in the body delimiters.
	 */
	String graphURL = "https://graph.facebook.com";
	String facebookURL = "https://www.facebook.com";
	String attachmentName = "bitmap";
	String attachmentFileName = "bitmap.bmp";
	String crlf = "\r\n";
	String twoHyphens = "--";
	String boundary =  "*****";

	/**
	 * Selects the photo source in postPhoto: 0 for an asset, 1 for a URI, 2 for a file. Any other
	 * value leaves the photo unset.
	 */
	private int share_type;
	 Bitmap bm; 

	private ReadScoreListener scorelistener;
	 /**
	  * A Handler created with no arguments is bound to the looper of the constructing thread, so
	  * posts to it run there.
	  */
	 public Handler mHandler = new Handler();

	
	/**
	 * An action waiting for a token or a permission. NONE and POST_FEED have no branch in
	 * handlePendingAction, so they do nothing when replayed.
	 */
	private enum PendingAction {
	    NONE,
	    POST_PHOTO,
	    POST_STATUS_UPDATE,
	    POST_FEED,
	    READ_SCORE,
	    READ_REQUEST
	}
	
	 private GameRequestDialog requestDialog;
	 private CallbackManager callbackManager;
	 private ProfileTracker profileTracker;
	 private AccessTokenTracker accessTokenTracker;
	
	/**
	 * Only stores the context. The callback manager, the trackers and the share dialog still need
	 * setUpFacebook.
	 */
	public FacebookConnect(Context _context){
		context=_context;
		
	}
	
	  /**
	   * Called from performPublish, from the login success callback and from the profile-change
	   * callback, so a stored action runs on the next of these events.
	   */
	  private void handlePendingAction() {
	        PendingAction previouslyPendingAction = pendingAction;
	        // These actions may re-set pendingAction if they are still pending, but we assume they
	        // will succeed.
	        pendingAction = PendingAction.NONE;

	        
	        switch (previouslyPendingAction) {
	            case POST_PHOTO:
	                postPhoto();
	                break;
	                
	            case POST_STATUS_UPDATE:
	                postStatusUpdate();
	                break;
	                
	            case READ_SCORE:
	                readScoreFromFB();
	                break;
	            case READ_REQUEST:
	                readingAllRequests();
	                break;
	            default:
	                break;
	        }
	    }

	
	/**
	 * True only when a current token exists and its granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }
	
	/**
	 * Any non-null current token counts as connected. Its expiry is not checked.
	 */
	public boolean isFConnected(){
		try{
		if(AccessToken.getCurrentAccessToken()!=null)
			return true;
		else return false;
		}
		catch(Exception s){
			return false;
		}
		
	}
	
	/**
	 * Receives the profile and friend array built in the callback field: name, gender, email, then
	 * "name##id##pictureUrl" for each friend.
	 */
	interface FacebookConnectListener{
		public void onFriendListGet(String[] list);
	}
	
	/**
	 * Receives one "senderId##senderName##requestId##message" string per pending app request.
	 */
	interface FacebookReadRequestListener{
		public void onReadRequest(String[] requests);
	}
	/**
	 * Receives one "userId##score##name##pictureUrl" string per score entry.
	 */
	interface ReadScoreListener{
		public void onReadScore(String[] allScore);
	}
	

	/**
	 * Registered on shareDialog in setUpFacebook and passed to ShareApi.share in postPhoto and
	 * postStatusUpdate. Only an error has a visible effect, an alert; cancel and success send
	 * nothing to Unity.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
	    @Override
	    public void onCancel() {
	    }

	    @Override
	    public void onError(FacebookException error) {
	    	showResult("Error", error.getMessage());
	    }

	    @Override
	    public void onSuccess(Sharer.Result result) {
	        if (result.getPostId() != null) {
	            result.getPostId();
	        }
	    }
	    
	    // Builds the dialog on the current context, so context must be an Activity for show() to
	    // work.
	    private void showResult(String title, String alertMessage) {
	        new AlertDialog.Builder(context)
	                .setTitle(title)
	                .setMessage(alertMessage)
	                .setPositiveButton("Ok", null)
	                .show();
	    }
	};
	
	/**
	 * Turns a /me reply into a Bundle. It returns null when "id" is missing or any JSON step
	 * throws, because getString throws on absent keys; optional fields are copied only when
	 * present.
	 */
	public Bundle getFacebookData(JSONObject object) {

	    try {
	    	
	        Bundle bundle = new Bundle();
	        
	        String id = object.getString("id");

	        try {
	            URL profile_pic = new URL("https://graph.facebook.com/" + id + "/picture");
	            bundle.putString("profile_pic", profile_pic.toString());
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	            return null;
	        }
	        bundle.putString("idFacebook", id);
	        if (object.has("first_name"))
	            bundle.putString("first_name", object.getString("first_name"));
	        if (object.has("last_name"))
	            bundle.putString("last_name", object.getString("last_name"));
	        if (object.has("email"))
	            bundle.putString("email", object.getString("email"));
	        if (object.has("gender"))
	            bundle.putString("gender", object.getString("gender"));

	        if (object.has("email"))
	            bundle.putString("email", object.getString("email"));


	        // Friends arrive as an object holding a "data" array. Each entry becomes name, id and
	        // the picture URL under graphURL joined by "##". For example, Ann with id 42 gives
	        // "Ann##42##" followed by graphURL plus "/42/picture".
	        if (object.has("friends")) {
	        	String friendEntry = "";
	            // getString returns the nested object as text, which is parsed again here.
	            JSONObject friends = new JSONObject (object.getString("friends"));
	        	if(friends.has("data")){
	        		
	        		JSONArray friendsData = friends.getJSONArray("data");
	        		String friendNames[] = null;
	        		// An empty data array leaves friendNames null, so the callback takes its
	        		// three-element branch.
	        		if(friendsData.length()>0){
	        			friendNames = new String[friendsData.length()] ;
	        			
		        		for (int i = 0; i < friendsData.length(); i++) {
		        		  JSONObject friend = friendsData.getJSONObject(i);
		        		  friendEntry+=friend.getString("name") + "##" + friend.getString("id")+ "##" + "https://graph.facebook.com/" + friend.getString("id") + "/picture";
		        		  
		        		  friendNames[i]=friendEntry;
		        		  // Clearing the string after each store keeps entries from running into
		        		  // each other.
		        		  friendEntry="";
		        		  
		        		}
	        		}
	        		bundle.putStringArray("friends", friendNames);
	        	}
	        }

	        
	        return bundle;
	    }catch(Exception s){
	    	return null ;
	    }
	}
	
	/**
	 * The listener is stored before executeAsync because the callback reads flistener when the
	 * reply arrives. The fields parameter decides which keys getFacebookData can find.
	 */
	public void getFriendList(FacebookConnectListener _listener){
		flistener=_listener;
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,first_name,last_name,gender,email,friends");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * The result comes back through the host activity's onActivityResult, then
	 * callbackOnActivityResult, to the LoginManager callback registered in setUpFacebook. The
	 * context must be an Activity.
	 */
	public void login(Context context){
		LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "user_friends", "email"));
	}
	
	/**
	 * Converts a /me/apprequests reply into arrays of six strings [id, message, fromName, fromId,
	 * appName, appId] stored under "requestArray0", "requestArray1" and so on. Fields that are
	 * absent stay null. An entry with no from, application or to object makes the whole method
	 * return null.
	 */
	private Bundle getFacebookRequestData(JSONObject object) {

	    try {
	        Bundle bundle = new Bundle();
	        
	        JSONArray requests=object.getJSONArray("data");
	        String after ="";
	        String before="";
	        
	        // Paging is optional, but when it is present it must hold cursors with both after and
	        // before, or the parse fails.
	        if(object.has("paging")){
	        	JSONObject paging =object.getJSONObject("paging");
	        	JSONObject cursors =paging.getJSONObject("cursors");
	        	after= cursors.getString("after");
	        	before = cursors.getString("before");
	        }
	      
	        for(int i=0;i<requests.length();i++){
	        	String[] request = new String[6];
	        	
	        	JSONObject data = requests.getJSONObject(i);
	        	JSONObject from = data.getJSONObject("from");
	        	JSONObject application = data.getJSONObject("application");
	        	JSONObject to = data.getJSONObject("to");
	        	
	        	if(data.has("id"))
	        		request[0] = data.getString("id");
	        	
	        	if(data.has("message"))
	        		request[1] = data.getString("message");
	        	
	        	if(from.has("name"))
	        		request[2] = from.getString("name");
	        	
	        	if(from.has("id"))
	        		request[3] = from.getString("id");
	        	
	        	if(application.has("name"))
	        		request[4] = application.getString("name");
	        	
	        	if(application.has("id"))
	        		request[5] = application.getString("id");
	        	
	        	// Keys run from 0 without gaps, so the Bundle size equals the request count, which
	        	// readingAllRequests uses as its loop bound.
	        	bundle.putStringArray("requestArray"+i, request);
	        }
	    	
	        return bundle;
	    }catch(Exception s){
	    	return null ;
	    }
	}
	
	/**
	 * Converts a scores reply into arrays of five strings [name, score, userId, pictureUrl, appId]
	 * stored under "scoreArray"+i. A missing user or application object, or a score that is not an
	 * integer, makes the method return null.
	 */
	private Bundle getFacebookScoreData(JSONObject object) {

	    try {
	        Bundle bundle = new Bundle();
	        
	        JSONArray scoreArray=object.getJSONArray("data");
	        for(int i=0;i<scoreArray.length();i++){
	        	String[] score = new String[5];
	        	
	        	JSONObject data = scoreArray.getJSONObject(i);
	        	JSONObject user = data.getJSONObject("user");
	        	JSONObject application = data.getJSONObject("application");
	        	
	   
	        	if(user.has("name"))
	        		score[0] = user.getString("name");
	        	
	        	// getInt is applied to the score, so a reply of 120 is stored as "120".
	        	if(data.has("score"))
	        		score[1] = String.valueOf(data.getInt("score"));
	        	
	        	if(user.has("id")) {
	        		score[2] = user.getString("id");
	        		try {
	        			URL profile_pic = new URL("https://graph.facebook.com/" + score[2] + "/picture");
	        			score[3] =profile_pic.toString() ;
	        		} catch (MalformedURLException e) {
	        			e.printStackTrace();
	        			return null;
	        		}
	        	}
	        	
	        	// An entry whose application has no id gets no key at all, so keys can skip an
	        	// index. Slot 4 is filled only when the id equals appGameID.
	        	if(application.has("id")){
	        		if(application.getString("id").equals(appGameID))
	        			score[4] = application.getString("id");
	        		
	        		bundle.putStringArray("scoreArray"+i, score);
	        	}
	        }
	    	
	        return bundle;
	    }catch(Exception s){
	    	return null ;
	    }
	}
	
	
	 /**
	  * Must be called from the host activity's onActivityResult, or the login, share and game
	  * request callbacks never fire. callbackManager is null until setUpFacebook has run.
	  */
	 public void callbackOnActivityResult(int requestCode, int resultCode, Intent data) {

	        callbackManager.onActivityResult(requestCode, resultCode, data);
	       
	 }
	
	 /**
	  * Clearing the token makes the tracker set up in setUpFacebook send "loggedOut" to Unity.
	  */
	 public void logout(){
			LoginManager.getInstance().logOut();

	 }
	 
	 
	 /**
	  * Sends DELETE for the given request id. Unity's requestDeleted receives the id on success
	  * and an empty string when success is false. It receives the error message text, "Not Found",
	  * or "null" when there is no raw response. It receives "Exception:" plus a message when
	  * building or starting the request throws.
	  */
	 public void deleteRequest(final String requestID){
		 
		 try{
			 // The refresh runs in the background, so the request below is built with the token
			 // held at this moment.
			 AccessToken.refreshCurrentAccessTokenAsync();
			 AccessToken.setCurrentAccessToken(AccessToken.getCurrentAccessToken());
			 
			 Bundle bundle = new Bundle();
			 
			 
			 GraphRequest request = new GraphRequest(
					 AccessToken.getCurrentAccessToken(), 
				      "/" + requestID,
				        bundle, 
				      HttpMethod.DELETE, 
				      new GraphRequest.Callback() {
				          public void onCompleted(GraphResponse response) {
				        	  
				        	  try{
				        		  if(response.getRawResponse()!=null){
				        				JSONObject data = response.getJSONObject();
				        					if (data.has("success")) {
				        						if(data.getBoolean("success")){
				        						UnityPlayer.UnitySendMessage("Engine", "requestDeleted", requestID);
				        					}
				        						else
				        							UnityPlayer.UnitySendMessage("Engine", "requestDeleted", "");
				        							
				        					}
				        					else if (data.has("error")) {
				        						JSONObject json_error = data.getJSONObject("error");
				        						
				        					    if(json_error.has("message")){
				        					    	
				        					    	UnityPlayer.UnitySendMessage("Engine", "requestDeleted", "object not found:"+json_error.getString ("message"));
				        					    }
				        					    else 
				        					    	UnityPlayer.UnitySendMessage("Engine", "requestDeleted", "object not found");
				        					}
				        					else
					        		    		UnityPlayer.UnitySendMessage("Engine", "requestDeleted", "Not Found");
				        			}
				    		   	else {
				    		   		
				    		   		UnityPlayer.UnitySendMessage("Engine", "requestDeleted", "null");
				    		}
				              }
				           				        	  

				        	  catch(JSONException s){
				        		  
				        	  }
				          }

				      });

				  request.executeAsync();
		 }catch(Exception s){
			 UnityPlayer.UnitySendMessage("Engine", "requestDeleted", "Exception:"+ s.getMessage());

		 }
	 }
	 
	 /**
	  * Set to true by postPhoto once a share has been started through the dialog or ShareApi.
	  */
	 boolean graphObject=false;
	 
	/**
	 * The request and listener call run from the UI thread. Each item is
	 * "senderId##senderName##requestId##message", for example "7##Bo##123##hi". requestListener
	 * must be set through readAllRequest. When the reply can't be read, Unity hears
	 * requestDetails: null.
	 */
	public void readingAllRequests() {
		
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	        public void run() {

	        	AccessToken.refreshCurrentAccessTokenAsync();
				AccessToken.setCurrentAccessToken(AccessToken.getCurrentAccessToken());
				final Bundle params = new Bundle();
				  params.putString("access_token", scoreTopost);
				  
				  // A GET with no parameters, so the reply holds the default fields, which include
				  // the id, message, from, application and to that getFacebookRequestData needs.
				  GraphRequest request = new GraphRequest(
						  AccessToken.getCurrentAccessToken(), 
					      "/me/apprequests", 
					      null, 
					      HttpMethod.GET, 
					      new GraphRequest.Callback() {
					          public void onCompleted(GraphResponse response) {
					        	   try{
					        		   if(response.getRawResponse()!=null){
					        				JSONObject data = response.getJSONObject();
					        				
					        				
					        				Bundle requestArray =getFacebookRequestData(data);
					        				
					        				// Works only because getFacebookRequestData writes
					        				// gapless keys. A null bundle throws here, and the
					        				// catch reports "null".
					        				int size = requestArray.size();
					        				
					        				String[] allRequest = new String[size];
					        				
					        				for(int i=0;i<size;i++){
					        					String[] request = requestArray.getStringArray("requestArray"+i);
					        					
					        					String item = request[3] + "##" + request[2] + "##" + request[0] + "##" + request[1];
					        					allRequest[i]=item;
					        				}
					        				
					        				// Runs on the UI thread, since executeAsync delivers
					        				// its callback there when started from it.
					        				requestListener.onReadRequest(allRequest);
						        		    UnityPlayer.UnitySendMessage("Engine", "requestDetails", "done");
						        		    
					        		   }
					        		   else
					        			   UnityPlayer.UnitySendMessage("Engine", "requestDetails", "null");
					        	   
					        	   }
					        	   
					        	  catch(Exception s){
					        		  UnityPlayer.UnitySendMessage("Engine", "requestDetails", "null");
					        	  }
					          }

					});
			  request.executeAsync();

			  
	        }
	    });
		
	}
		
		
	
	/**
	 * Does nothing while appGameID is null. Without user_games_activity it stores READ_SCORE and
	 * asks for that permission, and the login success callback comes back here through
	 * handlePendingAction.
	 */
	public void readScoreFromFB(){
		
		if(appGameID!=null) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	 
	        	 AccessToken accessToken=AccessToken.getCurrentAccessToken();
	     		final GraphRequest request ;
	     		
	     		if(accessToken!=null && accessToken.getPermissions().contains("user_games_activity")){
	     				AccessToken.refreshCurrentAccessTokenAsync();
	     				AccessToken.setCurrentAccessToken(AccessToken.getCurrentAccessToken());
	     				
	     			
		     			request = GraphRequest.newGraphPathRequest(
			     			AccessToken.getCurrentAccessToken(),
			     			  "/"+appGameID +"/scores",
			     			  new GraphRequest.Callback() {
			     			      public void onCompleted(final GraphResponse response) {
			     			  
			     			    	  try{
			     			    		  // The parse and the listener call are moved to the UI
			     			    		  // thread before Unity hears "done".
			     			    		  UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			     					          public void run() {
			     					        	  String[] allScore;
			     			     			try{
			     			     				if(response.getRawResponse()!=null){
			     			     					
			     			     					JSONObject data = response.getJSONObject();
			     			     					
			     			     					Bundle scoreArray = getFacebookScoreData(data);
			     			     					
			     			     					int size = scoreArray.size();
			     			     					allScore = new String[size];
			     			     					for(int i=0;i<size;i++){
			     			     						
			     			     						String[] score = scoreArray.getStringArray("scoreArray"+i);
			     			     						
			     			     						// For example, user 42 named Ann with score 120
			     			     						// gives "42##120##Ann##" followed by the picture URL
			     			     						// built in getFacebookScoreData.
			     			     						String userScore = score[2] + "##"+ score[1] + "##" + score[0] + "##" + score[3];
			     			     						
			     			     						allScore[i]=userScore;
			     			     						
			     			     					}
			     			     					scorelistener.onReadScore(allScore);
			     			     					UnityPlayer.UnitySendMessage("Engine", "ScoreDetails", "done");
			     			     					
			     			     				}
			     			     		else  {
			     			     			UnityPlayer.UnitySendMessage("Engine", "ScoreDetails", "null");
			     			     			}
			     				        	  
			     				        	  }
			     			    		  catch(Exception s){
			     			    			  UnityPlayer.UnitySendMessage("Engine", "ScoreDetails", "null");
			     			    		  }
			     					  }
			     			    		  });
			     			    	  }
			     			    	  catch(Exception s){
			     			    		  Utility.logfb("Exception "+ s.getLocalizedMessage());
			     			    		  
			     			    	  }
			     			      }
			     			  });
			     			  // The fields are set after the request is built but before
			     			  // executeAsync, which is when they take effect.
			     			  Bundle parameters = new Bundle();
			     				parameters.putString("fields", "application,score,user");
			     				request.setParameters(parameters);
			     				 request.executeAsync();
	     			}
	     			else{
	     				pendingAction = PendingAction.READ_SCORE;
	     				
	     				LoginManager.getInstance().logInWithReadPermissions(
		     					    (Activity)context, 
		     					    Arrays.asList("user_games_activity"));
	     			}
	        }
		});
		}
	}
	
	/**
	 * With no current token, performPublish does nothing, so the listener is stored but no request
	 * is made and Unity is told nothing.
	 */
	public void readAllRequest(FacebookReadRequestListener _listener){
		requestListener=_listener;
		performPublish(PendingAction.READ_REQUEST, false);
		
	}
	/**
	 * Stores the game id, context and listener for the no-argument readScoreFromFB. As in
	 * readAllRequest, without a token nothing happens.
	 */
	public void readScoreFromFB(String _gameID,Context _context,ReadScoreListener _scorelistener){
		scorelistener=_scorelistener;
		appGameID=_gameID;
		context = _context;
		performPublish(PendingAction.READ_SCORE, false);
		
		
	}
	
	/**
	 * valueOf matches constant names exactly and throws IllegalArgumentException otherwise, so
	 * "READ_SCORE" works and "read_score" throws. A null name throws too.
	 */
	public void setPendingAction(String action){
		 pendingAction = PendingAction.valueOf(action);

	}
	
	public String getPendingAction(){
		
		return pendingAction.name();
	}
	
	/**
	 * allowNoToken is true when the share dialog can show link content, so the status update can
	 * run without login in that case.
	 */
	public void onClickPostStatusUpdate(Context _context,String _shareURL,String _shareDescription) {
		context=_context;
		shareURL=_shareURL;
		shareDescription=_shareDescription;
	    performPublish(PendingAction.POST_STATUS_UPDATE, ShareDialog.canShow(ShareLinkContent.class));
	}
	
	/**
	 * A null current token makes this line throw, so the exception reaches the caller and nothing
	 * is posted.
	 */
	public void postScore(String _score){
		
		AccessToken.getCurrentAccessToken().getPermissions();
		
		scoreTopost=_score;
		
		 UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		        public void run() {
				
		AccessToken.refreshCurrentAccessTokenAsync();
		AccessToken.setCurrentAccessToken(AccessToken.getCurrentAccessToken());
		Bundle params = new Bundle();
		params.putString("score", scoreTopost);  
		  
		  GraphRequest request = new GraphRequest(
				  AccessToken.getCurrentAccessToken(), 
		      "/me/scores", 
		      params, 
		      HttpMethod.POST, 
		      new GraphRequest.Callback() {
		          // Unity's ScorePosted gets "done" or "not done" only when the reply carries a
		          // success field. Other replies send nothing.
		          public void onCompleted(GraphResponse response) {
					        	   try{
					        		   if(response.getRawResponse()!=null){
					        				JSONObject data = response.getJSONObject();
					        					if (data != null){
					        						if (data.has("success")) {
					        							if(data.getBoolean("success")){
					        										UnityPlayer.UnitySendMessage("Engine", "ScorePosted", "done");
															   }
					        							        else
					        							        	UnityPlayer.UnitySendMessage("Engine", "ScorePosted", "not done");
					        							
					        						}
					        					}
					        			}
					        	   
					        	   }
					        	   
					        	  catch(JSONException s){
					        		 s.printStackTrace();
					        	  }
					        	  
					          }

					});

				  request.executeAsync();
		        }});
		
		
	}
	
	/**
	 * allowNoToken follows whether the dialog can show photo content, as in
	 * onClickPostStatusUpdate.
	 */
	private void onClickPostPhoto() {
	    performPublish(PendingAction.POST_PHOTO, ShareDialog.canShow(SharePhotoContent.class));
	}
	
	/**
	 * _context must be an Activity whose layout contains R.id.fblayout, and that view's parent
	 * must use RelativeLayout params, or the cast below throws. Alignment 0 is top-left, 1
	 * top-right, 2 bottom-left, 3 bottom-right. yMargin is the top margin for 0 and 1 and the
	 * bottom margin for 2 and 3. Any other value keeps the current params. A null page id shows
	 * the layout without a like button.
	 */
	public void intializeLikeButton(int alignment, int xMargin, int yMargin,String pageId,Context _context){
		
		    LinearLayout fbLayout = ((Activity) _context).findViewById(R.id.fblayout);
		    fbLayout.setVisibility(View.VISIBLE);
		    if (pageId!=null){
		     pageLike = new LikeView(_context);
		     pageLike.setLikeViewStyle(LikeView.Style.BOX_COUNT);
		     pageLike.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		     pageLike.setObjectIdAndType(
		     		pageId,
		                  LikeView.ObjectType.PAGE);
		     // Each call with a page id adds another LikeView to the layout, and views added
		     // earlier stay.
		     fbLayout.addView(pageLike);
		    }
		    
		    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fbLayout.getLayoutParams();
		    switch (alignment) {
		    case 0:
		     // Each case builds new WRAP_CONTENT params, so rules and margins from an earlier call
		     // do not carry over.
		     params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		     params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		     params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     params.leftMargin=xMargin;
		     params.topMargin=yMargin;
		     fbLayout.setLayoutParams(params);

		     
		     break;
		    case 1:
		     
		     params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		     
		     params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		     
		     params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		     
		     params.rightMargin=xMargin;
		
		     params.topMargin=yMargin;
		     
		     fbLayout.setLayoutParams(params);
		   
		     break;
		    case 2:
		     params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		     
		     params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		     
		     params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     
		     params.leftMargin=xMargin;
		     
		     params.bottomMargin=yMargin;
		     
		     fbLayout.setLayoutParams(params);
		    
		     break;
		    case 3:
		     
		     params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		     params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		     
		     params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    
		     params.rightMargin=xMargin;
		     
		     params.bottomMargin=yMargin;
		    
		     fbLayout.setLayoutParams(params);
		     
		     break;
		     
		    default:
		     break;
		    }
		   }

	/**
	 * Without a token, and with allowNoToken false, nothing runs and pendingAction is left as it
	 * was.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken) {
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    if (accessToken != null || allowNoToken) {
	        pendingAction = action;
	
        handlePendingAction();
	    }
	}
	
	/**
	 * Builds a photo from share_type and share_content and shares it when publish_actions is
	 * granted. Otherwise it stores POST_PHOTO and asks for that permission, and the login success
	 * callback replays it. Exceptions while loading the image return silently, and any later
	 * exception is swallowed by the outer catch.
	 */
	private void postPhoto(){
		Bitmap image=null;
		
		AssetManager assetManager = context.getAssets();  
		
		SharePhoto photo = null;  
		
		InputStream istr = null;  
		
		try {

		try {
	    	  if(share_type==0) {
	    		  // The literal is one backslash, so content holding one is not opened as an asset
	    		  // and no photo is built.
	    		  if(!share_content.contains("\\"))  
	    			  istr = assetManager.open(share_content);
	    		  
		    	  if(istr !=null) {
		    		 image = BitmapFactory.decodeStream(istr);
	    		
		    		 photo = new SharePhoto.Builder().setBitmap(image).build();
		    		 
		    	 }
	    		 
	    	  }
	    	 }
	     catch (Exception e){
	    	 return ;
	     }
	    
	    try{
	    if(share_type==1){
        photo = new SharePhoto.Builder()
            .setImageUrl(Uri.parse(share_content))
            .build();
	    }
	    else if(share_type==2){
		    		BitmapFactory.Options options = new BitmapFactory.Options();
		    		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    		
		    		File file = new File(share_content); 
		    		// A missing file leaves photo unset. Otherwise the decoded bitmap is marked as
		    		// user-generated and captioned with shareTitle.
		    		if(file.exists()) {
		    		    image = BitmapFactory.decodeFile(share_content, options); 

		    		photo = new SharePhoto.Builder().setBitmap(image)
		    		                               .setUserGenerated(true).setCaption(shareTitle).build(); 
		    		}
	    	}
		}
	     catch (Exception e){
	    	 return ;
	     }
        SharePhotoContent content = new SharePhotoContent.Builder()
            .addPhoto(photo)
            .setRef(share_redirectUrl)
            .build();

        

        ShareLinkContent linkcontent = new ShareLinkContent.Builder()
        .setContentDescription(shareTitle)
        .build();
        if(hasPublishPermission()){
        	
        	// When the native dialog cannot show photo content, the content is posted straight
        	// through the Graph API with ShareApi.
        	if (ShareDialog.canShow(SharePhotoContent.class)) {
                shareDialog.show(content);
                graphObject=true;
            } else {
            	ShareApi.share(content, shareCallback);
            	graphObject=true;
            	
            }
        }
        else {
        	pendingAction = PendingAction.POST_PHOTO;
            // We need to get new permissions, then complete the action when we get called back.
            LoginManager.getInstance().logInWithPublishPermissions(
            		(Activity)context,
                    Arrays.asList("publish_actions"));
        }
		} catch (Exception e) {
		}
        
	}
	
	/**
	 * Stores the share settings in fields that postPhoto reads, possibly after a permission round
	 * trip, and then starts the photo flow.
	 */
	public void sharePhoto(Context _context,String _sharedURL, int _type,String _content,final String _title,final String _ns,final String _object,final String _actionType){
		
		context=_context;
		shareTitle=_title;
		share_redirectUrl=_sharedURL;
		share_type=_type;
		share_content=_content;
		objectType=_object;
		actionType=_actionType;
		namespace = _ns;
		
		onClickPostPhoto();
		
	}
	
	/**
	 * Uses the share dialog when it can show link content. Otherwise it posts directly when a
	 * profile exists and publish_actions is granted. Failing both, it stores POST_STATUS_UPDATE to
	 * retry on the next login success or profile change.
	 */
	private void postStatusUpdate() {
	    Profile profile = Profile.getCurrentProfile();
	    ShareLinkContent linkContent = new ShareLinkContent.Builder()
	            .setContentTitle("Hello Facebook")
	            .setContentDescription(shareDescription)
	            .setContentUrl(Uri.parse(shareURL))
	            .build();
	    if (ShareDialog.canShow(ShareLinkContent.class)) {
	        shareDialog.show(linkContent);
	    } else if (profile != null && hasPublishPermission()) {
	        ShareApi.share(linkContent, shareCallback);
	    } else {
	        pendingAction = PendingAction.POST_STATUS_UPDATE;
	    }
	}

	
	 /**
	  * Shared by performPublish, handlePendingAction, the workers that re-arm it, and the login
	  * callbacks that clear it after a cancel or an authorization error.
	  */
	 private PendingAction pendingAction = PendingAction.NONE;
	
	/**
	 * Flag 0 restricts the picker to people who do not use the app and reports the recipient count
	 * as gameInvite. Any other flag shows every friend and reports gameRequestPlay. The filter
	 * string travels as the request's data payload.
	 */
	public void GameRequest(String message,final String filter,int flag,Context _context) {

		if(flag==0){
	    GameRequestContent content = new GameRequestContent.Builder()
	    .setMessage(message).setData(filter)
	    .setFilters(GameRequestContent.Filters.APP_NON_USERS).build();


	    requestDialog = new GameRequestDialog((Activity)_context);
	    // The callback is bound to callbackManager, so the host activity must forward
	    // onActivityResult through callbackOnActivityResult.
	    requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
	    {

	        public void onCancel() {


	        }

	        @Override
	        public void onError(FacebookException exception) {

	        }

	        @Override
	        public void onSuccess(GameRequestDialog.Result result) {
	            // Handle success
	            result.getRequestId();
	            UnityPlayer.UnitySendMessage("Engine", "gameInvite", ""+result.getRequestRecipients().size());
	        }
	    });
	        requestDialog.show(content);
		}
		else{
				  GameRequestContent content = new GameRequestContent.Builder()
				    .setMessage(message).setData(filter).build();


				  requestDialog = new GameRequestDialog((Activity)_context);
				  requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
				  {

				      public void onCancel() {


				      }

				      @Override
				      public void onError(FacebookException exception) {

				      }

				      @Override
				      public void onSuccess(GameRequestDialog.Result result) {
				          // Handle success
				          result.getRequestId();
				          UnityPlayer.UnitySendMessage("Engine", "gameRequestPlay", ""+result.getRequestRecipients().size());

				      }
				  });
				  requestDialog.show(content);
		}
	    
	}
		
	 
	 /**
	  * Sends to the given recipient with a title, and Unity's gameRequest gets the recipient
	  * count. A null recipient does nothing, and exceptions while building or showing the dialog
	  * are swallowed.
	  */
	 public void GameRequest(String message,final String to,String title,Context _context) {
		  if(to!=null)
			  	try {
			
		        	 GameRequestContent content = new GameRequestContent.Builder()
		            .setMessage(message)
		            .setTo(to)
		            .setTitle(title)
		            
		            .build();
		
		    requestDialog = new GameRequestDialog((Activity)_context);
		    requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
		    {
		 

		        public void onCancel() {
		      
		        }

		        @Override
		        public void onError(FacebookException exception) {
		        	
		        }

		        @Override
		        public void onSuccess(GameRequestDialog.Result result) {
		            // Handle success
		        	result.getRequestId();
		        	UnityPlayer.UnitySendMessage("Engine", "gameRequest", ""+result.getRequestRecipients().size());
		        }
		    });
		    requestDialog.show(content);
		
			  	}catch(Exception s){
			  		
			  	}
	}

	 
	/**
	 * Posts name, caption, description, message, picture URL and link to /me/feed from the UI
	 * thread. Unity's shareCallback receives msg once the request completes, whatever the outcome.
	 */
	public void feedPost(final String msg,final String name,final String caption,final String description,final String url,final String link){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		       public void run() {
				
		AccessToken.refreshCurrentAccessTokenAsync();
		AccessToken.setCurrentAccessToken(AccessToken.getCurrentAccessToken());
		Bundle params = new Bundle();
		params.putString("name",name);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("message", msg);
		params.putString("picture", url);
		params.putString("link",link);


		/* make the API call */
		try{
		new GraphRequest(
		    AccessToken.getCurrentAccessToken(),
		    "/me/feed",
		    params,
		    HttpMethod.POST,
		    new GraphRequest.Callback() {
		        public void onCompleted(GraphResponse response) {
		        	// The response is not inspected, so a failed post reports the same message as
		        	// a successful one.
		        	UnityPlayer.UnitySendMessage("Engine", "shareCallback", ""+msg);
		        }
		}).executeAsync();
		} catch(Exception s){
			s.printStackTrace();
		} 
		        
		}});
		}
	
	/**
	 * The SDK is initialised before the CallbackManager, the trackers and the LoginManager
	 * callback are created. The context must be an Activity for the ShareDialog cast.
	 */
	public void setUpFacebook(Context _context){
		
		showHashKey(_context);
		FacebookSdk.sdkInitialize(_context);
		
		
	    callbackManager = CallbackManager.Factory.create();

	         accessTokenTracker = new AccessTokenTracker() {
	            @Override
	            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

	                // Only a change to no token is reported, which covers logout.
	                if( currentAccessToken == null)
	                	
	                	UnityPlayer.UnitySendMessage("Engine", "loggedOut", "done log out");
	                	
	            }
	        };
	        
	        accessTokenTracker.startTracking();
	        
	        LoginManager.getInstance().registerCallback(callbackManager, 
	                new FacebookCallback<LoginResult>() {
	                    @Override
	                    public void onSuccess(LoginResult loginResult) {
	                    	 // After a read login without publish_actions, a second login for that
	                    	 // permission starts, so loggedIn can reach Unity once per round.
	                    	 if(!hasPublishPermission()){
						        		 LoginManager.getInstance().logInWithPublishPermissions(
					        					 (Activity)context,
					        					 Arrays.asList("publish_actions"));
	
						        	 }
	                    	 
	                    	 handlePendingAction();
	                    	 UnityPlayer.UnitySendMessage("Engine", "loggedIn", "done");
	                    }

	                    @Override
	                    public void onCancel() {
	                        // Cancel and authorization errors clear a stored action after the
	                        // alert, so it is not replayed by a later login.
	                        if (pendingAction != PendingAction.NONE) {
	                            showAlert();
	                            pendingAction = PendingAction.NONE;
	                        }
	                    }

	                    @Override
	                    public void onError(FacebookException exception) {
	                        if (pendingAction != PendingAction.NONE
	                                && exception instanceof FacebookAuthorizationException) {
	                            showAlert();
	                            pendingAction = PendingAction.NONE;
	                        }
	                    }
	                    
	                    private void showAlert() {
	                        // Uses the context field, not _context, so the field must hold an
	                        // Activity when a login fails.
	                        new AlertDialog.Builder(context)
	                                .setTitle("Cancel")
	                                .setMessage("Unable to perform selected action because permissions were not granted.")
	                                .setPositiveButton("Ok", null)
	                                .show();
	                    }

	                  
	                });
	        
	        shareDialog = new ShareDialog((Activity)_context);
	        shareDialog.registerCallback(callbackManager, shareCallback);
	        
	        profileTracker = new ProfileTracker() {
	            @Override
	            protected void onCurrentProfileChanged(Profile oldProfile,
	                                                   Profile currentProfile) {
	            	handlePendingAction();
	            }
	        };
	        
	        

	      
	}
	
	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate through Utility.logfb. A missing
	 * package or algorithm is only printed.
	 */
	public void showHashKey(Context context) {
	    try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(
	                context.getPackageName(), 
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) { 
	            // "SHA" selects SHA-1.
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Utility.logfb(Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e1) {
	        e1.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Network calls run on the calling thread here, so it must not be called on the main thread,
	 * where Android throws NetworkOnMainThreadException. All exceptions end in the outer catch and
	 * are printed.
	 */
	public void sendMultipartPost(final String path,String msg,final String title,final String caption,final String description,final String link) throws Exception {
	    try{

	 
	        bm = BitmapFactory.decodeFile(path);
	
	      
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
		    // The bitmap is re-encoded as JPEG at quality 75 before upload. A path that cannot be
		    // decoded leaves bm null, so this line throws.
		    bm.compress(Bitmap.CompressFormat.JPEG, 75, bos); 
		    byte[] jpegBytes = bos.toByteArray();  
	        
	        // The extra query parameters ride after the token, which asks Graph to store the photo
	        // unpublished.
	        String access_token = AccessToken.getCurrentAccessToken().getToken()+"&published=false&no_story=false";
	        String graph_path = graphURL + "/me/photos?access_token=";
	        
	        URL url = new URL(graph_path + access_token);

	         
	        HttpURLConnection con = (HttpURLConnection)url.openConnection();
	        con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setRequestProperty(  "Content-Type", "multipart/form-data;boundary=" + this.boundary);
   
            
            DataOutputStream request = new DataOutputStream( con.getOutputStream());
        	// Body layout: "--" plus the boundary, the part headers, a blank line, the JPEG bytes,
        	// and finally "--" plus the boundary plus "--" to close the body.
        	request.writeBytes(this.twoHyphens + this.boundary + this.crlf);   
            request.writeBytes("Content-Disposition: form-data; name=\"" +   
                this.attachmentName + "\";filename=\"" +   
                this.attachmentFileName + "\"" + this.crlf);   
            request.writeBytes(this.crlf);
            
            request.write(jpegBytes);
          
            request.writeBytes(this.crlf);

              
            
            request.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens+ this.crlf);
            
            request.flush();
            request.close();
            
            int rc = con.getResponseCode();
            
            // For error codes the error text is read, but getInputStream below still throws for
            // 4xx and 5xx responses, so the flow ends in the outer catch.
            if(rc/100  != 2) {
            	 InputStream err = con.getErrorStream();
            	  BufferedReader in = new BufferedReader(new InputStreamReader(err));
            	  String line;   
                  StringBuilder sb = new StringBuilder();
                  while ((line = in.readLine()) != null) {   
                    sb.append(line).append("\n");
                  }
            }
            
            InputStream in = new BufferedInputStream(con.getInputStream());
      	  BufferedReader reader = new BufferedReader(new InputStreamReader(in));   
      	     
      	  String line;   
      	  StringBuilder result = new StringBuilder();   
      	     
      	  while ((line = reader.readLine()) != null) {   
      	      result.append(line).append("\n");   
      	  }   
      	     
      	  reader.close();   
      	  String t = result.toString();   

      	     
      	  in.close();
      	  con.disconnect();
      	  
      	  // The reply must be JSON holding an "id", or getString throws. For example, id 555 gives
      	  // facebookURL plus "/photo.php?fbid=555".
      	  if(t!=null){
      		  JSONObject postResponse = new JSONObject(result.toString());
    			
    			if(postResponse!=null){
    				String id = postResponse.getString("id");
		      		 if(id!=null){
		      			 postUrl =facebookURL + "/photo.php?fbid="+id;
		      			 
		      		 }
		      		 else return;
		      		 try {
		      		 url = new URL(postUrl);
		  	        con = (HttpURLConnection)url.openConnection();
		            con.setRequestMethod("GET");
		            con.connect();
		            rc = con.getResponseCode();

		            // Only after that page answers 200 is the photo's source URL fetched on the UI
		            // thread and passed to feedPost as the picture.
		            if(rc == HttpURLConnection.HTTP_OK) {
		            	
		            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            		 public void run() { 
		            Bundle params = new Bundle();
					params.putString("fields", "source");
		            /* make the API call */
		          
		            
	                new GraphRequest(
	                	AccessToken.getCurrentAccessToken(),
		    		    "/"+id,
		    		    params,
		    		    HttpMethod.GET,
		    		    new GraphRequest.Callback() {
		    		        public void onCompleted(GraphResponse response) {
		    		          	 JSONObject data = response.getJSONObject();
		             		 
		    		          	  try{
		    		          		  if(data!=null && data.getString("source")!=null){
		    		          			
		    		          			  feedPost(msg, title, caption, description, data.getString("source"), link);
		    		          		  }
		    		          	  }catch(JSONException s ){
		    		          		  s.printStackTrace();
		    		          	  }
						        }
		    		}).executeAsync();
		        		            	}});
		            	
		            }
		      		 } catch (Exception s) {
		      		 }
		           
      		  }
      	  }
	 
	    }catch(Exception s){
	    	s.printStackTrace();
	    }
}
	/**
	 * Stops only the profile tracker, and the access token tracker keeps running. Calling this
	 * before setUpFacebook throws inside the try, and the catch swallows it.
	 */
	public void stopTracking(){
		try{
			profileTracker.stopTracking();
		}catch(Exception s){
			
		}
	}
}

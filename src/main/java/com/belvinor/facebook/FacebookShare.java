/*
 * Wraps a Facebook session for one Activity so that content can be shared to the user's feed. The
 * constructor restores any saved session and registers SessionListener, which persists the session
 * on successful authentication and clears it on logout. postOnWall stores the share data and
 * result listener in fields. It then either opens the feed dialog at once, when the session is
 * valid, or starts authorization. In the second case LoginDialogListener later posts those stored
 * fields and fetches "me" to cache the user's name, id and picture URL in shared preferences.
 */
package com.belvinor.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ShareData;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

public class FacebookShare
{
    
    /**
     * Share type codes; postDetails only singles out SHARE_LINK, so any other value returned by
     * getFbShareType, SHARE_PHOTO included, is shared as a picture URL.
     */
    public static final int SHARE_LINK = 1;
    public static final int SHARE_PHOTO = 2;
    public static final int SHARE = 3;
    public static final int AUTHORIZE = 4;

    public static String LOGID = FacebookShare.class.getSimpleName();
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
    private Activity mActivity;
    private String[] mPermissions;
    private SessionListener mSessionListener = new SessionListener();
    private ShareData mShareData;
    private BaseDialogListener mShareDialogListener = null;
    
    /**
     * Restoring here lets isSessionValid be true in postOnWall without a new login when a session
     * was saved earlier; share_type is not read by this constructor.
     */
    public FacebookShare(Activity context, String[] permissions, int share_type) 
    {
        this.mActivity = context;
        mFacebook = new Facebook(ALCSettings.FB_APP_ID);
        this.mPermissions = permissions;
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        SessionStore.restore(mFacebook, this.mActivity);
        // Make sure that we would be notified when authentication is complete
        SessionEvents.addAuthListener(mSessionListener);
    }
    
    public FacebookShare(Activity context, int share_type) 
    {
        // An empty permissions array asks authorize for no extra permissions.
        this(context, new String[] {}, share_type);
    }
    
    
    /**
     * Returns true only when a saved session restores; otherwise it starts the login dialog and
     * returns false at once, with the outcome delivered later to myLoginDialogListener rather than
     * to LoginDialogListener, so nothing is posted afterwards.
     */
    public boolean authorizeUser(Facebook.DialogListener myLoginDialogListener)
    {
        boolean isAuthorized = false;
        if (!SessionStore.restore(mFacebook, mActivity)) 
        {
            SessionEvents.addAuthListener(mSessionListener);
            mFacebook.authorize(mActivity, mPermissions, myLoginDialogListener);
        }
        else
        {
            isAuthorized = true;
        }
        return isAuthorized;
    }

    public void logoutSession()
    {
        // Clears only the in-memory token; SessionStore is not touched here, so a later restore
        // call can still load the saved session.
        mFacebook.setAccessToken(null);
    }
    
    public void asyncRequestToPost(String urlToPost, String method, AsyncFacebookRunner.RequestListener requestListner, Bundle params)
    {
        // The empty string is passed as the request's state object, so it is what the listener
        // callbacks receive as state.
        mAsyncRunner.request(urlToPost, params, method, requestListner, "");
    }
    
    /**
     * The share data and listener are kept in fields so that LoginDialogListener can post them
     * once login completes. A null listener is replaced by SampleDialogListener.
     */
    public void postOnWall(ShareData shareData, BaseDialogListener listener) 
    {
        mShareData = shareData;
        mShareDialogListener = listener;
        if(listener == null)
        {
            mShareDialogListener = new SampleDialogListener();
        }
        if (mFacebook.isSessionValid())
        {
            Log.d(LOGID, "SessionValid");
            postDetails(shareData, mShareDialogListener);
        }
        else
        {
            Log.d(LOGID, "SessionNOTValid");
            // show login
            mFacebook.authorize(mActivity, mPermissions, new LoginDialogListener());
        }
    }
    
    /**
     * The null check reads the field mShareData while the body reads the parameter; both callers
     * pass that same field, so a postOnWall call must have set it before this posts anything.
     */
    private void postDetails(ShareData shareData, BaseDialogListener listener)
    {
        Log.d(LOGID, "postDetails()");
        if(mShareData != null)
        {
            Bundle params = new Bundle();
            params.putString("name", shareData.getTitle());  
            // The caption is set to two spaces rather than left out.
            params.putString("caption", "  ");
            String desc = shareData.getDescription();
            // A null description is omitted from the bundle instead of being sent as an empty
            // value.
            if(desc != null)
            {
                params.putString("description", desc); 
            }
            // For example, a SHARE_LINK item sends name, caption and link, while any other type
            // sends name, caption and picture, each plus a description when one exists.
            switch(shareData.getFbShareType())
            {
                case SHARE_LINK:
                    params.putString("link", shareData.getLink()); 
                    break;
                default:
                    params.putString("picture", shareData.getImageURL());  
                break;
            }
            mFacebook.dialog(mActivity, "feed", params, listener);
        }
    }
    
    /**
     * Raises the login-success event for registered listeners, then saves the current session to
     * the store.
     */
    public void storeSession()
    {
        SessionEvents.onLoginSuccess();
        SessionStore.save(mFacebook, mActivity);
    }
    
    /**
     * Reloads the saved session into mFacebook on every call, replacing whatever token it held in
     * memory.
     */
    public boolean isSessionActive()
    {
        return SessionStore.restore(mFacebook, mActivity);
    }
    
    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener
    {
        @Override
        public void onAuthSucceed()
        {
            Log.d(LOGID, "onAuthSucceed! ");
            SessionStore.save(mFacebook, mActivity);
        }
        @Override
        public void onAuthFail(String error) { }
        @Override
        public void onLogoutBegin() { }
        @Override
        public void onLogoutFinish()
        {
            Log.d(LOGID, "onLogoutFinish! ");
            SessionStore.clear(mActivity);
        }
    }
    
    /**
     * Used only by postOnWall, so a successful login resumes the share that triggered it.
     */
    private final class LoginDialogListener implements Facebook.DialogListener 
    {
        @Override
        public void onComplete(Bundle values)
        {
            SessionEvents.onLoginSuccess();
            SessionStore.save(mFacebook, mActivity);
            Log.d(LOGID, "You have logged in!");
            postDetails(mShareData, mShareDialogListener);
            
         // API calls
            mAsyncRunner.request("me", values, new AsyncFacebookRunner.RequestListener()
            {
                
                @Override
                public void onMalformedURLException(MalformedURLException e, Object state)
                {
                }
                
                @Override
                public void onIOException(IOException e, Object state)
                {
                }
                
                @Override
                public void onFileNotFoundException(FileNotFoundException e, Object state)
                {
                }
                
                @Override
                public void onFacebookError(FacebookError e, Object state)
                {
                }
                
                @Override
                public void onComplete(String response, Object state)
                {
                    JSONResponseParseHandler parseHandler = new JSONResponseParseHandler(mActivity);
                    HashMap<String, String> userDetails = parseHandler.parseFBUserInfo(response);
                    // A null map from the parser skips the preference writes entirely; each key is
                    // written with its own edit and commit.
                    if (userDetails != null)
                    {
                        ALCUtils.getSharedPreference().edit().putString("fb_username", userDetails.get("fb_username")).commit();
                        ALCUtils.getSharedPreference().edit().putString("fb_username_id", userDetails.get("fb_username_id")).commit();
                        ALCUtils.getSharedPreference().edit().putString("fb_profile_pic_url", userDetails.get("fb_profile_pic_url")).commit();
                    }
                    
                }
            }, null);
        }
        
        @Override
        public void onFacebookError(FacebookError error)
        {
            // Dialog errors, Facebook errors and cancellation are all reported to session
            // listeners as login errors, with cancellation using a fixed message.
            SessionEvents.onLoginError(error.getMessage());
        }
        
        @Override
        public void onError(DialogError error)
        {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        @Override
        public void onCancel()
        {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
    /**
     * Fallback used by postOnWall when it is given no listener; a "post_id" in the result bundle
     * is taken to mean the post was made.
     */
    public class SampleDialogListener extends BaseDialogListener 
    {
        @Override
        public void onComplete(Bundle values) 
        {
            String postId = values.getString("post_id");
            
            if (postId != null) 
            {
                Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
                Toast.makeText(mActivity, "Successfully posted on your wall", Toast.LENGTH_SHORT).show();
            } 
            else 
            {
                Log.d("Facebook-Example", "No wall post made");
            }
        }
    }
}

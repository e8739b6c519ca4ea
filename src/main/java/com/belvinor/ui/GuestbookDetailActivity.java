/*
 * Shows one guestbook post, built from the launching intent, as the first row of a list, followed
 * by its comments fetched page by page from the server, and lets a user logged in with Facebook
 * add a comment. Page requests go through the shared HTTP connection with
 * GuestBookCommentRequestHandler, whose success path parses the reply and passes it to
 * updateCommentsInfo to replace or append rows, while failures roll the page back through
 * resetFooterAndCurrentPage. A footer row switches between show-more, loading and hidden states,
 * and clicking it advances currentPage. Posting a comment switches the connection's handler to
 * AddNewPostCommentHandler, and on success it reloads page 1 and publishes the new comment count
 * to GlobalVariables. Without a valid session, a login dialog runs FBLoginDialogListener, which
 * stores the user's name, id and picture URL in shared preferences and then opens the compose
 * panel.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvinor.GlobalVariables;
import com.belvinor.facebook.AsyncFacebookRunner;
import com.belvinor.facebook.DialogError;
import com.belvinor.facebook.Facebook;
import com.belvinor.facebook.FacebookError;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.PostComment;
import com.belvinor.parse.PostCommentInfo;
import com.belvinor.ui.adapter.GuestbookCommentAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareContactUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({"NewApi", "HandlerLeak"})
public class GuestbookDetailActivity extends BaseListActivity
{
    // Tag for every debugLog call in this class, taken from the class's simple name.
    private static String LOGID = GuestbookDetailActivity.class.getSimpleName();

    // Rows backing the adapter: index 0 is the post itself, built by getFirstRowAsHeader, and
    // comments follow in the order their pages arrive.
    private ArrayList<PostComment> mPostCommentList;
    
    // Page of comments to request next, counted from 1. The footer click raises it before the
    // request, pull-to-refresh and a successful comment post reset it to 1, and a successful page
    // reply overwrites it.
    public int currentPage = 1;
    // Total page count from the last non-empty page, or -1 until one arrives. Together with
    // currentPage it decides whether the footer offers more.
    public int totalPageCount = -1;
    // Footer states passed to setListFooterStatus: show more, loading with a spinner, and nothing
    // more, which hides both the text and the spinner.
    public static final int LOAD_MORE_POSTS = 0;
    public static final int LOADING_POSTS = 1;
    public static final int NO_MORE_POSTS = 2;
    
    // Page info from the last reply that parsed, or null until one does. resetFooterAndCurrentPage
    // reads it to roll back after a failed request.
    private PostCommentInfo mPostCommentInfo;
    // Footer row added to the list. mFooterMainLayout inside it is the area that takes the click
    // for the next page.
    private View mFooterView, mFooterMainLayout;
    // Compose panel for a new comment, hidden or shown as a whole by hidePostView and
    // showPostView.
    private View mAddPostView;
    private ScrollView mAddPostScrollView;
    private EditText mPostDescription; 
    private ImageButton mPostButton;
    private ToggleButton mLocationToggle;
    private ImageView mPostImage, mVline;
    private ProgressBar mLoadingSpinner;
    private TextView mLoadingText;

    // Checked by the footer click before it asks for another page. updateCommentsInfo clears it
    // once a non-empty page has been added.
    private boolean isPostCommentsLoading = false;
    // Created anew on each click of the header add button. onFacebookAuthenticationClick and
    // FBLoginDialogListener use this instance, so they depend on that click having come first.
    private ShareContactUtils shareContactUtils;
    // One map reused for every update and handed to GlobalVariables with the post id, the new
    // comment count and the list position taken from the intent.
    private HashMap<String, Object> commentCountMap = new HashMap<String, Object>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // As a detail screen this is not a root activity, so sliding-menu touch, the left slide
        // button and the tab bar are all turned off.
        isRootActivity = false;
        disableSlidingMenuTouch();
        headerLeftSlideBtn.setVisibility(View.GONE);
        getTabBarView().setVisibility(View.GONE);
        
        // Rows are drawn with no divider and no divider height.
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        
        // setupViews also sends the first page request, so the list starts filling without any
        // further call.
        setupViews();
    }
    
    /**
     * Initialize the layouts and its components
     */
    private void setupViews() 
    {
        //Resizing the vertical line.
        mVline = (ImageView) findViewById(ALCUtils.getResourceId("id", "vline"));
        // The cast works only while the line's parent in the layout is a FrameLayout.
        FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) mVline.getLayoutParams();
        // Fixed width of 64 dp, converted to pixels by dpToPx().
        fParams.width = ALCUtils.dpToPx(64);
        mVline.setLayoutParams(fParams);
        
        mAddPostView = findViewById(ALCUtils.getResourceId("id", "add_post_frame"));
        mAddPostScrollView = (ScrollView)findViewById(ALCUtils.getResourceId("id", "post_scrollview"));
        mPostImage = (ImageView)findViewById(ALCUtils.getResourceId("id", "post_image"));
        mPostDescription = (EditText)findViewById(ALCUtils.getResourceId("id", "post_description"));
        mLocationToggle = (ToggleButton)findViewById(ALCUtils.getResourceId("id", "location_toggle"));
        mPostButton = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_post"));
        
        // The compose panel here takes text only, so the picture and location controls stay
        // hidden.
        mPostImage.setVisibility(View.GONE);
        mLocationToggle.setVisibility(View.GONE);
        
        // Inflated without a parent because addFooterView attaches it to the list.
        mFooterView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "list_footer"), null, false);
        mLoadingSpinner = (ProgressBar)mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
        mLoadingSpinner.setVisibility(View.GONE);
        mLoadingText = (TextView)mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
        mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        mFooterMainLayout = mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
        // Shown through showEmptyTextView(true) when the post turns out to have no comments.
        setEmptyText(getString(ALCUtils.getResourceId("string", "no_posts_available")));
        
        // The footer is added before setAdapterToGuestbookCommentsList() sets the adapter. Older
        // ListView versions refuse addFooterView() once an adapter is set.
        getListView().addFooterView(mFooterView, null, true);

        // Touching the compose panel's scroll view closes the panel and the keyboard but keeps the
        // typed text. Returning false lets the touch continue to the view.
        mAddPostScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePostView(false);
                return false;
            }
        });

        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The event category is the tab name from the intent, and the label names the post
                // id.
                GAUtils.trackEvent(GuestbookDetailActivity.this.getIntent().getStringExtra("tab_name"), 
                        String.format("Send Comment for Post <%s>", GuestbookDetailActivity.this.getIntent().getStringExtra("pid")));
                
                String desc = mPostDescription.getText().toString();
                // Blank text stops here with a toast and sends nothing. The user details come from
                // shared preferences filled by FBLoginDialogListener, and any that are missing are
                // sent as empty strings.
                if(!TextUtils.isEmpty(desc))
                {
                    String username = ALCUtils.getSharedPreference().getString("fb_username", "");
                    String userId = ALCUtils.getSharedPreference().getString("fb_username_id", "");
                    String profilePicUrl = ALCUtils.getSharedPreference().getString("fb_profile_pic_url", "");
                    requestToAddNewComment(desc, username, userId, profilePicUrl);
                }
                else
                {
                    showToastMessage("Please enter comment");
                }
            }
        });
        
        // Acts only while the footer shows the show-more text, so taps during loading or after the
        // last page do nothing. The page number is raised before the request, and if the request
        // fails the request handler rolls it back.
        mFooterMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ALCUtils.debugLog(LOGID, "Footer Click()");
                String footerText = mLoadingText.getText().toString();
                if(footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text")))
                        && !isPostCommentsLoading)
                {
                    GAUtils.trackEvent(GuestbookDetailActivity.this.getIntent().getStringExtra("tab_name"), 
                            String.format("Load More Comments for Post <%s>", GuestbookDetailActivity.this.getIntent().getStringExtra("pid")));
                    
                    setListFooterStatus(LOADING_POSTS);
                    currentPage++;
                    requestToGetGuestbookCommentForPost();
                }
            }
        });

        // The adapter is set with the post row before the first request goes out, so
        // updateCommentsInfo can read index 0 when the reply arrives.
        setAdapterToGuestbookCommentsList();
        
        requestToGetGuestbookCommentForPost();
    }
    
    /**
     * 
     * Method will set the add comment button on the Right Header
     */
    private void setHeaderButtons()
    {
        // Called from onResume, so the button image and its listener are set again each time the
        // screen comes back.
        ImageButton mAddPostButton = getHeaderRightBtn2(49, 38);
        mAddPostButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_write_comment"));
        mAddPostButton.setVisibility(View.VISIBLE);
        mAddPostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                GAUtils.trackEvent(GuestbookDetailActivity.this.getIntent().getStringExtra("tab_name"), 
                        String.format("Add Comment for Post <%s>", GuestbookDetailActivity.this.getIntent().getStringExtra("pid")));
                
                // sessionValid(6) decides between opening the compose panel at once and asking for
                // a Facebook login first.
                shareContactUtils = new ShareContactUtils(GuestbookDetailActivity.this);
                shareContactUtils.initFB(false);
                if(shareContactUtils.sessionValid(6))
                {
                    showPostView();
                }
                else
                {
                    showAuthenticationAlert();
                }                
            }
            
        });    
    }
    
	/**
	 * Method will be called on pull to refresh of the ListView.
	 * Reloads the comments from the first page.
	 */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) 
    {
        super.onRefresh(refreshView);
        
        // Going back to page 1 makes updateCommentsInfo drop the old comments when the reply
        // arrives, while it keeps the post row.
        currentPage = 1;
        requestToGetGuestbookCommentForPost();
    }
    
    /**
     * 
     * Set Adapter to Guestbook Comments List
     */
    private void setAdapterToGuestbookCommentsList()
    {
        // Builds the list with only the post row. getGuestbookCommentAdapter creates and sets the
        // adapter the first time it is used.
        showEmptyTextView(false);
        
        mPostCommentList = new ArrayList<PostComment>();
        mPostCommentList.add(getFirstRowAsHeader());
        
        getGuestbookCommentAdapter().setListData(mPostCommentList);
        getGuestbookCommentAdapter().notifyDataSetChanged();
    }
    
    private void hidePostView(boolean clearContent)
    {
        // Hides the panel and the keyboard. The text is cleared only when asked, as after a
        // successful post, so a touch on the scroll view keeps a draft.
        mAddPostView.setVisibility(View.GONE);
        hideSoftKeyboard();        
        
        if(clearContent)
            mPostDescription.setText("");
    }
    
    private void showPostView()
    {
        ALCUtils.debugLog(LOGID, "showPostView()");
        mAddPostView.setVisibility(View.VISIBLE);
        // Focus is given to the text field first so that showSoftKeyboard has a focused view to
        // open the keyboard for.
        mPostDescription.requestFocus();
        showSoftKeyboard();
    }
    
    private void updateCommentCounter(String commentCount)
    {
        // The count is the server's comment_cnt string. The position defaults to 0 when the intent
        // has none.
        String postID = getIntent().getStringExtra("pid");
        commentCountMap.put("postID", postID);
        commentCountMap.put("commentCount", commentCount);
        commentCountMap.put("Position", getIntent().getIntExtra("Position", 0));
        GlobalVariables.getInstance().setCommentCounter(commentCountMap);
    }
           
    @Override
    public void hideSoftKeyboard() 
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPostDescription.getWindowToken(), 0);
    }
    
    private void showSoftKeyboard() 
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mPostDescription, InputMethodManager.SHOW_IMPLICIT);    
    }
    
    private GuestbookCommentAdapter getGuestbookCommentAdapter()
    {
        // Creates the adapter on the first call; every later call returns the one already set on
        // the list.
        if(getListAdapter() == null)
        {
            setListAdapter(new GuestbookCommentAdapter(this));
        }
        
        return (GuestbookCommentAdapter)getListAdapter();
    }
    
    /**
     * 
     * @return The post itself.
     * This Post should be added as first Row in Guestbook Comments list.
     */
    private PostComment getFirstRowAsHeader()
    {
        // Builds the post row from intent extras. Its cid holds the post id, not a comment id.
        PostComment pComment = new PostComment();
        pComment.setDescription(getIntent().getStringExtra("post_description"));
        pComment.setUserImageUrl(getIntent().getStringExtra("post_image_url"));
        pComment.setCid(getIntent().getStringExtra("pid"));
        pComment.setDateTime(getIntent().getStringExtra("post_duration"));
        pComment.setUsername(getIntent().getStringExtra("user_name"));
        pComment.setPostUserImageUrl(getIntent().getStringExtra("post_user_image"));
        
        return pComment;
    }
    
    /**
     * 
     * Call api to get the GuestBook Comments for the post
     */
    private void requestToGetGuestbookCommentForPost()
    {
        ALCUtils.debugLog(LOGID, "requestToGetGuestbookCommentForPost()");
        // The handler is set just before the request so that this reply goes to
        // GuestBookCommentRequestHandler. The connection is shared, so this replaces any handler
        // set for a comment post.
        getHttpConnection().setHandler(new GuestBookCommentRequestHandler());
        // Example: page 2 appends v2/guestbook_comments.php?rid=<restaurant id>&page=2&pid=<post
        // id> to the API base URL.
        getHttpConnection().get(String.format("%sv2/guestbook_comments.php?rid=%s&page=%s&pid=%s", ALCSettings.getApiURL(), 
                GlobalVariables.getInstance().getRestaurantId(), currentPage, getIntent().getStringExtra("pid")));
        
    }
    
    /**
     * 
     * @param desc Post description
     * @param username Post username
     * @param userId Post UserId
     * @param profilePic Post User profile Pic
     */
    private void requestToAddNewComment(String desc, String username, String userId, String profilePic)
    {
        ALCUtils.debugLog(LOGID, 
            new StringBuilder(String.valueOf(desc)).append("\n")
            .append(username).append("\n")
            .append(userId).append("\n")
            .append(profilePic).toString()
        );
        
        // The panel closes before the request but keeps its text. The text is cleared only on
        // success, so a failed post keeps what was typed.
        hidePostView(false);
        showLoadingView(true);
        // Replies to this post go to AddNewPostCommentHandler until the next setHandler call.
        getHttpConnection().setHandler(new AddNewPostCommentHandler());
        
        List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
        // Form fields sent: rid, pid, Description, Username, UserID, UserType and UserImageUrl.
        mPostData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
        mPostData.add(new BasicNameValuePair("pid", getIntent().getStringExtra("pid")));
        mPostData.add(new BasicNameValuePair("Description", desc));
        mPostData.add(new BasicNameValuePair("Username", username));
        mPostData.add(new BasicNameValuePair("UserID", userId));
        mPostData.add(new BasicNameValuePair("UserType", 1 + "")); // 1: facebook user
        mPostData.add(new BasicNameValuePair("UserImageUrl", profilePic));
        
        getHttpConnection().post(String.format("%sv2/guestbook_add_comment.php", ALCSettings.getApiURL()), mPostData, null);
        ALCUtils.debugLog("requestToAddNewComment", ""+String.format("%sv2/guestbook_add_comment.php", ALCSettings.getApiURL() + mPostData));
    }
    
    private void showAuthenticationAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestbookDetailActivity.this);
        builder.setMessage("You need to be logged in to add a post.");
        // The positive button starts the Facebook login; the negative one only closes the dialog.
        builder.setPositiveButton("Facebook login", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   onFacebookAuthenticationClick();
                   dialog.dismiss();
               }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
         });
        builder.show();
    }
    
    private void onFacebookAuthenticationClick()
    {
        // Uses the ShareContactUtils created by the header button click.
        shareContactUtils.authorizeUserViaFB(new FBLoginDialogListener());
    }
    
	// Goes back to the last page shown when a page request fails: it rolls back the currentPage++
	// done in the footer click, or the reset to 1 of a pull-to-refresh, never going below 1. The
	// footer is then rebuilt from the last successful page info, so a failed "show more" can be
	// tapped again.
	private void resetFooterAndCurrentPage()
	{
		if(mPostCommentInfo != null)
			currentPage = mPostCommentInfo.getCurrentPage();
		else if(currentPage > 1)
			currentPage--;
		
        if(mPostCommentInfo != null)
        {
	        // Equal counts mean the last page was already shown, so the footer text hides. A
	        // larger total brings show-more back. Example: total 3 and current 2 gives
	        // LOAD_MORE_POSTS.
	        if(mPostCommentInfo.getTotalPageCount() == mPostCommentInfo.getCurrentPage())
	        {
	            setListFooterStatus(NO_MORE_POSTS);
	        }
	        else if(mPostCommentInfo.getTotalPageCount() > mPostCommentInfo.getCurrentPage())
	        {
	            setListFooterStatus(LOAD_MORE_POSTS);
	        }
        }
	}
	
	private void updateCommentsInfo(String serverResponse, PostCommentInfo postCommentInfo)
	{
        // Stored before anything else, so a later failure can roll back to this page even when it
        // had no comments.
        mPostCommentInfo = postCommentInfo;
        
        // Page 1 means a fresh load: every comment row is removed, but the post row at index 0 is
        // kept and put back.
        if(postCommentInfo.getCurrentPage() == 1)
        {   
            PostComment pComment = mPostCommentList.get(0);
            
            mPostCommentList.clear();
            
            mPostCommentList.add(pComment);
            
            getGuestbookCommentAdapter().notifyDataSetChanged();
        }
         
        // For a non-empty page the rows are appended and both counters are taken from the reply.
        // Example: current 2 of 3 shows show-more, and 3 of 3 hides it.
        if(postCommentInfo.getCommentList().size() > 0)
        {
            showEmptyTextView(false);
            
            for (PostComment postComment : postCommentInfo.getCommentList()) 
            {
                mPostCommentList.add(postComment);
            }
            
            getGuestbookCommentAdapter().notifyDataSetChanged();
            
            isPostCommentsLoading = false;
            currentPage = postCommentInfo.getCurrentPage();
            totalPageCount = postCommentInfo.getTotalPageCount();
            
            //Set the vertical line visible.
            mVline.setVisibility(View.VISIBLE);
            
            if(currentPage < totalPageCount)
                setListFooterStatus(LOAD_MORE_POSTS);
            else
                setListFooterStatus(NO_MORE_POSTS);
            
        }
        else
        {
            // The count includes the post row in position 0, so 1 means no comments.
            if(getGuestbookCommentAdapter().getCount() == 1)
            {
                showEmptyTextView(true);
                mVline.setVisibility(View.GONE);
                setListFooterStatus(NO_MORE_POSTS);
            }
        }
        
        ALCUtils.debugLog(LOGID, "TotalPageCount : "+totalPageCount+"\nCurrentPage : "+currentPage+"");
	}
	
    
    /**
    * Set List Footer Status (Load More, No More Comments or Loading Comments)
    */
    private void setListFooterStatus(int loadType)
    {
        // The text is made visible first. NO_MORE_POSTS then hides the text and spinner, but it
        // leaves the footer view's own visibility as it was.
        ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : "+loadType);
        
        mLoadingText.setVisibility(View.VISIBLE);
        
        switch (loadType) {
            case LOAD_MORE_POSTS:
                mFooterView.setVisibility(View.VISIBLE);
                // setText with an int loads the string resource. The footer click compares its
                // text with the same show_more_text string to decide whether to load.
                mLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
                mLoadingSpinner.setVisibility(View.GONE);
            break;
            case LOADING_POSTS:
                mFooterView.setVisibility(View.VISIBLE);
                mLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
                mLoadingSpinner.setVisibility(View.VISIBLE);
            break;
            case NO_MORE_POSTS:
                mLoadingText.setVisibility(View.GONE);
                mLoadingSpinner.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    // Handles replies to page requests. HttpConnection reports DID_START, DID_ERROR, DID_SUCCEED
    // or NO_CONNECTION in msg.what.
    private class GuestBookCommentRequestHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
                case HttpConnection.DID_START:
                    showLoadingView(true);
                    break;
                    
                case HttpConnection.DID_ERROR:
                    // The page is rolled back before the loading view and the pull-to-refresh
                    // indicator are closed, so the footer can offer the same page again.
                    resetFooterAndCurrentPage();
                    showLoadingView(false);
                    onPullToRefreshComplete();
					showToastMessage(AlertUtils.REQUEST_FAILED);
                    
                    break;
                case HttpConnection.DID_SUCCEED:
                   
                   // On DID_SUCCEED the body arrives as a String in msg.obj. Other
                   // codes carry no data used here.
                   final String serverResponse = (String) msg.obj;
                   ALCUtils.debugLog(LOGID, "---SUCCESS Comments: Response Start---\n"+serverResponse+"\n---Response End---");
                   
                   // A null result means the body could not be parsed. It rolls back like a failed
                   // request, but shows no toast.
                   PostCommentInfo postCommentInfo = getJSONResponseParseHandler().parseGuestBookCommentsResponse(serverResponse);
                   if(postCommentInfo != null)
                   {
                       updateCommentsInfo(serverResponse, postCommentInfo);
                   }
                   else
                   {
                       ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
                       resetFooterAndCurrentPage();
                   }

                   // Runs after both the parsed and the unparsed cases, so loading and refresh
                   // always end on a successful reply.
                   showLoadingView(false);
                   onPullToRefreshComplete();

                   break;
                   
                case HttpConnection.NO_CONNECTION:
                    
                    resetFooterAndCurrentPage();
                    showLoadingView(false);
                    onPullToRefreshComplete();
                    
                    showToastMessage(AlertUtils.NO_CONNECTION);
                    break;
                    
                default:
                    break;
            }
        }        
    }
    
    // Handles the reply to a comment post. It has no DID_START case because requestToAddNewComment
    // shows the loading view itself.
    private class AddNewPostCommentHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) {
                case HttpConnection.DID_ERROR:
                    
                    showLoadingView(false);
                    showToastMessage(AlertUtils.REQUEST_FAILED);
                    
                    break;
                    
                case HttpConnection.DID_SUCCEED:
                    String serverResponse = (String) msg.obj;
                    ALCUtils.debugLog(LOGID, "---SUCCESS Comment: Response Start---\n"+serverResponse+"\n---Response End---");
                   
                    HashMap<String,String> responseMap = getJSONResponseParseHandler().parseAddPostCommentResponse(serverResponse);
                    if(responseMap != null)
                    {
                        // An error_code of "1" marks success here; any other value shows
                        // error_message. The success toast uses the server's msg, or a fixed text
                        // when msg is empty.
                        if(responseMap.get("error_code").equalsIgnoreCase("1"))
                        {
                            if(responseMap.get("msg").length() > 0)
                                showToastMessage(responseMap.get("msg"));
                            else
                                showToastMessage("Comment added successfully");
                            
                            // The loading view stays up while page 1 is fetched again, and
                            // hidePostView(true) clears the draft.
                            showLoadingView(true);
                            
                            hidePostView(true);
                            
                            // get updated post comment list
                            currentPage=1;
                            // requestToGetGuestbookCommentForPost sets its own handler, so the
                            // next reply goes back to the page handler.
                            requestToGetGuestbookCommentForPost();
                            
                            // update comment count
                            updateCommentCounter(responseMap.get("comment_cnt"));
                            
                        }
                        else
                        {
                            showLoadingView(false);
                            showToastMessage(responseMap.get("error_message"));
                        }
                    }
                    else
                    {
                        showLoadingView(false);
                        showToastMessage("Unable to add comment, Please try again later.");
                    }
                   break;
                   
                case HttpConnection.NO_CONNECTION:
                    
                    showLoadingView(false);
                    showToastMessage(AlertUtils.NO_CONNECTION);
                    
                    break;

                default:
                    break;
            }
        }        
    }
    
    // Receives login results. On success it saves the session, requests "me" and stores the
    // reply's name, id and picture URL before it opens the compose panel.
    private class FBLoginDialogListener implements Facebook.DialogListener 
    {
        @Override
        public void onComplete(Bundle values) 
        {
            // The loading view covers the user-info request that follows.
            showLoadingView(true);
            
            shareContactUtils.saveSession();
            
            shareContactUtils.facebookShare.asyncRequestToPost("me", "GET", 
                    new AsyncFacebookRunner.RequestListener() {
                        
                        @Override
                        public void onMalformedURLException(MalformedURLException e, Object state) {
                            onUserInfoFailed();
                        }
                        
                        @Override
                        public void onIOException(IOException e, Object state) {
                            onUserInfoFailed();
                        }
                        
                        @Override
                        public void onFileNotFoundException(FileNotFoundException e,
                                                            Object state) {
                            onUserInfoFailed();
                        }
                        
                        @Override
                        public void onFacebookError(FacebookError e, Object state) {
                            onUserInfoFailed();
                        }
                        
                        @Override
                        public void onComplete(String response, Object state) {
                            
                            // These callbacks run off the UI thread, so views are touched only
                            // through runOnUiThread. Each preference is committed in its own edit.
                            HashMap<String,String> userInfo = getJSONResponseParseHandler().parseFBUserInfo(response);
                            if(userInfo != null)
                            {
                                ALCUtils.getSharedPreference()
                                            .edit()
                                            .putString(
                                                        "fb_username", 
                                                        userInfo.get("fb_username")
                                                      )
                                            .commit();
                                
                                ALCUtils.getSharedPreference()
                                            .edit()
                                            .putString(
                                                        "fb_username_id", 
                                                        userInfo.get("fb_username_id")
                                                        )
                                            .commit();
                                
                                ALCUtils.getSharedPreference()
                                            .edit()
                                            .putString(
                                                        "fb_profile_pic_url", 
                                                        userInfo.get("fb_profile_pic_url")
                                                        )
                                            .commit();
                                
                              

                                // The compose panel opens only after all three values are
                                // committed, so a send right away reads them.
                                runOnUiThread(new Runnable() {

                                    public void run() 
                                    {
                                        showLoadingView(false);
                                        showPostView();
                                    }
                                });
                            }
                            else
                            {
                                onUserInfoFailed();
                            }
                        }
                    }, 
                    values);
        }
        
        // The user info could not be had (an error, or a reply without it): the loading view goes
        // and the failure is shown. This runs off the UI thread, like onComplete.
        private void onUserInfoFailed()
        {
            runOnUiThread(new Runnable() {

                public void run()
                {
                    showLoadingView(false);
                    showToastMessage(AlertUtils.REQUEST_FAILED);
                }
            });
        }

        /**
         * A login error, a dialog error and a cancel all leave the screen as it is, with no
         * message.
         */
        @Override
        public void onFacebookError(FacebookError e)
        {

        }
        
        @Override
        public void onError(DialogError e)
        {

        }
        
        @Override
        public void onCancel() 
        {

        }
    }


    /*
     * @see android.app.ListActivity#onBackPressed(). force to finish the activity when back pressed. 
     */
    @Override
    public void onBackPressed() {
        // Back only finishes this activity, and super.onBackPressed is not called.
        finish();
    }

    /*
     * @see android.app.Activity#onResume().
     * set headerButtons on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        
        // Each resume records a page view for the post, labelled with its id, and sets the header
        // add-comment button again.
        GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), 
                String.format("Guestbook Detail: <%s>", getIntent().getStringExtra("pid")));
        
        setHeaderButtons();
    }
}

/*
 * Shows a list of gallery images as full-screen swipeable pages. The image list and starting page
 * come from the saved state if there is one. Otherwise they come from intent extras, or from the
 * global article list for one gallery type. The inner adapter builds each page and starts its
 * image load, and the page-change listener keeps the "n of m" header and the caption in step with
 * the page on screen. A tap shows the header and caption overlay, which then hides after a delay
 * or as soon as a swipe starts. Share and save both act on the current page. Saving the state also
 * stores the restaurant id and theme info from the global singleton, because onCreate puts them
 * back when the activity is recreated.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.PagedAdapter;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.ui.widget.TouchImageView;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareContactUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagedActivity extends BaseHeaderActivity {
	private final String LOGID = ImagePagedActivity.class.getSimpleName();
	/**
	 * The gallery type decides where onCreate reads the image list and which loader getView uses.
	 * Types 1 and 3 read the "image.list" extra, and type 2 reads the global article list. Type 3
	 * also loads through the universal image loader singleton and its disk cache, while the other
	 * two use GalleryImageLoader and "detail_" files.
	 */
	public static final int ALC_GALLERY = 1;
    public static final int WP_GALLERY = 2;
    public static final int ECOMMERCE_GALLERY = 3;
    /**
     * This intent extra holds one of the three gallery type values, and onCreate falls back to
     * ALC_GALLERY when it is missing.
     */
    public static final String GALLERY_EXTRA = "gallery_extra";
	
    private PagedView mPagedView;
    
    // headers view
	private LinearLayout headerLayout;
	private TextView headerText;
	private ImageButton mShareBtn;

	// footer view
	private TextView imageCaption;
	
	private ImageSwipePageAdapter mImageSwipePageAdapter;
	
	/**
	 * The two %s slots are filled in order by the application name and the detail image URL, and
	 * line breaks are written as <br> tags.
	 */
	private final String SHARE_EMAIL_BODY = "Hi. Just been seeing this image on the %s Android App.<br><br>I thought you might be interested to see it too.<br><br>%s";
	
	/**
	 * This is the zero-based page to open on. Once the views exist, the live page is read from
	 * mPagedView instead, so this value goes stale after a swipe.
	 */
	private int imageNumber;
	private List<Gallery> mImageList;
	private int galleryType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ALCUtils.debugLog(LOGID, "onCreate()");

		setContentView(ALCUtils.getResourceId("layout", "activity_paged_image"));
		getWindow().setBackgroundDrawable(null);
		// A saved bundle takes precedence over the intent, so after recreation the viewer reopens
		// on the page the user had reached, not the one first picked.
		if (savedInstanceState != null) {
			imageNumber = savedInstanceState.getInt("imageNo");
			mImageList = savedInstanceState.getParcelableArrayList("imageList");
			galleryType = savedInstanceState.getInt("galleryType");

			// restore global state if activity was killed from
            // memory
			GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("restaurantId"));
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
            getJSONResponseParseHandler().updateThemeInfo();
		} else {
			// Without the extras, the viewer opens page 0 as an ALC gallery.
			imageNumber = getIntent().getIntExtra("SELECTED_IMAGE", 0);
			galleryType = getIntent().getIntExtra(GALLERY_EXTRA, ALC_GALLERY);
			if (galleryType == ALC_GALLERY) {
				mImageList = getIntent().getParcelableArrayListExtra("image.list");
			} else if (galleryType == WP_GALLERY) {
				mImageList = GlobalVariables.getInstance().getArticleImageList();
			} else if (galleryType == ECOMMERCE_GALLERY) {
                mImageList = getIntent().getParcelableArrayListExtra("image.list");
            }
		}
		// The views are built only after mImageList and imageNumber are set, because the adapter,
		// setCurrentPage and the header count all read them.
		setupViews();
        // This listener only raises a global rotation flag. It is created here but enabled and
        // disabled by the lifecycle methods below.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                ALCUtils.debugLog( LOGID, "orientatin listener");
                GlobalVariables.deviceDidRotate = true;
            }
        };
	}

	/**
	 * The order of calls matters: the caption view must be found before setHeaderTextCount writes
	 * to it, and setAppHeaderView must run first because it looks up headerText and headerLayout,
	 * which the later calls use.
	 */
	private void setupViews() {
		imageCaption = (TextView) findViewById(ALCUtils.getResourceId("id", "image_caption"));
		
		mPagedView = (PagedView) findViewById(ALCUtils.getResourceId("id", "image_paged_view"));
		mPagedView.setOnPageChangeListener(mOnImagePagedViewChangedListener);
		mImageSwipePageAdapter = new ImageSwipePageAdapter(this, mImageList);
		mPagedView.setAdapter(mImageSwipePageAdapter);
		mPagedView.setCurrentPage(imageNumber);
		setAppHeaderView();
		setHeaderTextCount(imageNumber);
		showHeaderFooterWithAnimationViews();
	}

	/**
	 * Setup app header view
	 */
	private void setAppHeaderView() {    
		headerLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_layout"));
		// An alpha of 127 out of 255 makes the header gradient about half transparent, so the
		// image shows through it.
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
		headerLayout.getBackground().setAlpha(127);
		
		LinearLayout headerTitleLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_title_layout"));
		headerTitleLayout.setVisibility(View.VISIBLE);
		
		TextView headerSubTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "header_sub_title"));
		headerSubTitle.setVisibility(View.GONE);
		
		headerText = (TextView) findViewById(ALCUtils.getResourceId("id", "header_text"));
		headerText.setVisibility(View.VISIBLE);
		
		// The right-hand header button is reused as the share button, with its own icon.
		mShareBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right_small"));
		mShareBtn.setImageResource(ALCUtils.getResourceId("drawable", "ic_menuset"));
		mShareBtn.setVisibility(View.VISIBLE);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareClick();
			}
		});
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		// The current page, not imageNumber, is stored so that swipes made since onCreate survive
		// recreation.
		outState.putInt("imageNo", mPagedView.getCurrentPage());
		// A Bundle takes an ArrayList of Parcelables, so the list is cast to that type here.
		outState.putParcelableArrayList("imageList", (ArrayList<? extends Parcelable>) mImageList);
		outState.putInt("galleryType", galleryType);
		// The global theme and restaurant id are saved because onCreate writes them back into the
		// singleton when state is restored.
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putString("restaurantId",GlobalVariables.getInstance().getRestaurantId());
        super.onSaveInstanceState(outState);
    }
	
    /**
     * Counts the timers started below; only the latest one hides the bars.
     */
    private int mHeaderFooterTimer;
    
    /**
     * Shows the header and caption now and hides them 4 seconds later. Each call starts its own
     * timer, and an earlier timer runs out without hiding the bars, so a later tap restarts the
     * 4 seconds.
     */
    private void showHeaderFooterWithAnimationViews() {
        showHeaderFooterViews();
        // The pre-increment gives each call its own number. For example, taps 1 and 2 start two
        // timers. When timer 1 ends the counter is already 2, so only timer 2's check passes.
        final int timer = ++mHeaderFooterTimer;
        Thread thread = new Thread() {
            public void run() {
                try {
                    // An interrupt only cuts the wait short; the hide check after it still runs.
                    sleep(4000);
                } catch (InterruptedException e) {
                }

                // Views may only be changed on the UI thread. Posting there also means the counter
                // is compared on the same thread that increments it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (timer == mHeaderFooterTimer) {
                            hideHeaderFooterViews();
                        }
                    }
                });
            };
        };
        thread.start();
    }
    
    /**
     * This flag lets a swipe start fade the overlay out only when it is actually showing.
     */
    private boolean isHeaderFooterViewVisible = false;
    
    private void showHeaderFooterViews(){
        isHeaderFooterViewVisible = true;
        // A fade-out that is still running is cleared first, so it does not play over views that
        // are being made visible again.
        headerLayout.clearAnimation();
        imageCaption.clearAnimation();
        headerLayout.setVisibility(View.VISIBLE);
        imageCaption.setVisibility(View.VISIBLE);
    }
	
	private void hideHeaderFooterViews(){
	    isHeaderFooterViewVisible = false;
	    // Each view gets its fade-out animation attached just before it is set to GONE.
	    // showHeaderFooterViews clears these animations again.
	    headerLayout.setAnimation(AnimationUtils.loadAnimation(getBaseContext(), ALCUtils.getResourceId("anim", "afade_out")));
	    headerLayout.setVisibility(View.GONE);
	    imageCaption.setAnimation(AnimationUtils.loadAnimation(getBaseContext(), ALCUtils.getResourceId("anim", "afade_out")));
	    imageCaption.setVisibility(View.GONE);
	}
	
	/**
	 * A drag start hides the overlay at once, a page change refreshes the count and caption, and a
	 * drag end does nothing. Hiding here does not change mHeaderFooterTimer, so a timer that is
	 * still pending hides the views again later.
	 */
	private PagedView.OnPagedViewChangeListener mOnImagePagedViewChangedListener = new PagedView.OnPagedViewChangeListener() {
		public void onStartTracking(PagedView pagedView) {
			if(isHeaderFooterViewVisible){
				hideHeaderFooterViews();
			}
		};

		public void onStopTracking(PagedView pagedView) {
		};

		public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
			setHeaderTextCount(newPage);
		};
	};

	/**
	 * Setting current page count and caption
	 * @param newPage
	 */
	public void setHeaderTextCount(int newPage) {
		// Pages are zero-based but the count shown is one-based. For example, page 0 of 5 pages
		// reads "1 of 5", and its caption comes from mImageList.get(0).
		newPage = newPage + 1;
		headerText.setText(String.format("%s of %s", newPage, mPagedView.getPageCount()));
		imageCaption.setText(mImageList.get(newPage - 1).getDescription());
	}
	
	/**
	 * Inflates a new page layout for every position without reusing convertView. Each page then
	 * starts loading its detail image with the loader that the outer galleryType selects. The list
	 * is the one the activity passed in, so item positions match those used by setHeaderTextCount.
	 */
	public class ImageSwipePageAdapter extends PagedAdapter {
	    
	    private Activity activity;
	    private List<Gallery> mImageList;
	    private LayoutInflater inflater = null;
        private GalleryImageLoader mGalleryImageLoader;
        /**
         * Position passed to the most recent getView call, which may be a page beside the one shown.
         */
        private int mPosition;
        
        public ImageSwipePageAdapter(Activity activity, List<Gallery> imageList) {
            this.activity = activity;
            mImageList = imageList;
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mGalleryImageLoader = new GalleryImageLoader(this.activity.getApplicationContext());
        }
        
        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public Object getCurrentItem() {
            return mImageList.get(getCurrentPosition());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View pageView = inflater.inflate(ALCUtils.getResourceId("layout", "image_pager_item"), parent, false);
            // A page is filled only for positions inside the list; any other position gets back
            // the bare inflated layout.
            if (position <= getCount() - 1) {
                
                final ViewHolder holder = new ViewHolder();
                holder.mainLayout = (RelativeLayout) pageView.findViewById(ALCUtils.getResourceId("id", "layout"));
                holder.spinner = (ProgressBar) pageView.findViewById(ALCUtils.getResourceId("id", "spinner"));
                holder.mDetailImage = (TouchImageView) pageView.findViewById(ALCUtils.getResourceId("id", "touch_detail_image"));
                
                // The cache file name is the detail URL's cache name with a "detail_" prefix.
                // onSavePhotoClick builds the same name to find the saved file.
                String detailImageName = String.format("detail_%s", FileCache.createFileName(mImageList.get(position).getDetailImageUrl()));
                
                if (galleryType == ALC_GALLERY) { 
                    // ALC galleries first show the cached thumbnail, if there is one, so the page
                    // is not empty while the larger detail image loads.
                    String thumbImageName = String.format("thumb_%s", FileCache.createFileName(mImageList.get(position).getThumbnailImageUrl()));
                    final Bitmap thumbBitmap = mGalleryImageLoader.getBitmap("", thumbImageName);
                    if (thumbBitmap != null) {
                        holder.mDetailImage.setImageBitmap(thumbBitmap);
                    }
                    // The view is tagged with the same file name that is passed to DisplayImage.
                    holder.mDetailImage.setTag(detailImageName);
                    mGalleryImageLoader.DisplayImage(mImageList.get(position).getDetailImageUrl(), holder.mDetailImage, detailImageName, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete() {
                            holder.spinner.setVisibility(View.GONE);
                            // Once the detail image has loaded, the thumbnail bitmap is recycled
                            // to release its pixel memory.
                            if (thumbBitmap != null) {
                                thumbBitmap.recycle();
                            }
                        }
                    });
                } else if (galleryType == WP_GALLERY) {
                    mGalleryImageLoader.DisplayImage(mImageList.get(position).getDetailImageUrl(), holder.mDetailImage, detailImageName, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete() {
                            holder.spinner.setVisibility(View.GONE);
                        }
                    });
                } else if (galleryType == ECOMMERCE_GALLERY) {
                    // E-commerce images use the universal loader with default display options
                    // (null). Only completion hides the spinner; start, failure and cancel leave
                    // the page as it is.
                    ImageLoader.getInstance().displayImage(mImageList.get(position).getDetailImageUrl(), holder.mDetailImage, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            
                        }
                        
                    });
                }
                // A tap on either the page background or the image shows the overlay again and
                // restarts its hide timer.
                holder.mainLayout.setOnClickListener(onClickListener);
                holder.mDetailImage.setOnClickListener(onClickListener);
                mPosition = position;
            }
            return pageView;
        }
        
        public class ViewHolder {
            public RelativeLayout mainLayout;
            public TouchImageView mDetailImage;
            public ProgressBar spinner;
        }
        
        public View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ALCUtils.debugLog( LOGID, "--onClick--");
                showHeaderFooterWithAnimationViews();
            }
        };
        
        /**
         * This reads the page on screen from the paged view, unlike mPosition. getCurrentItem
         * depends on it, so share and save act on the visible image.
         */
        public int getCurrentPosition() {
            return mPagedView.getCurrentPage();
        }
        
        public GalleryImageLoader getImageLoader() {
            return mGalleryImageLoader;
        }
	};
	
    /**
     * Sharing the currently shown image
     */
    private void onShareClick() {
        // The item is the page on screen.
        Gallery photo = (Gallery) mImageSwipePageAdapter.getCurrentItem();

        // google analytics
        GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), photo.getDescription(), "Share");

        // ShareData
        ShareData shareData = new ShareData();
        // With app name A and image URL U, the body names A in its first sentence and puts U after
        // the last blank line.
        String mailBody = String.format(SHARE_EMAIL_BODY, ALCUtils.getApplicationName(), photo.getDetailImageUrl());

        String mailSubject;
        String desc = photo.getDescription();
        // The description is added to the subject only when it is non-empty. With the description
        // "Sunset" the subject is "A app - Sunset " (the trailing space comes from the format);
        // otherwise it is "A app".
        if (desc != null && desc.length() > 0) {
            mailSubject = String.format("%s app - %s ", ALCUtils.getApplicationName(), desc);
        } else {
            mailSubject = String.format("%s app", ALCUtils.getApplicationName());
        }

        String link = photo.getDetailImageUrl();

        // The title is left unset for a null description but is set for an empty one.
        if (desc != null) {
            shareData.setTitle(desc);
        }
        shareData.setDescription("");
        shareData.setLink(link);
        shareData.setMailBody(mailBody);
        shareData.setMailSubject(mailSubject);
        shareData.setMailTo("");
        shareData.setMailAttachment("");
        // The link, the image URL and the Facebook image URL all point at the same detail image
        // URL.
        shareData.setImageURL(photo.getDetailImageUrl());
        shareData.setFbImageURL(photo.getDetailImageUrl());
        shareData.setFbShareType(FacebookShare.SHARE_PHOTO);

        ShareContactUtils shareUtils = new ShareContactUtils(this, shareData);
        // The share data goes to ShareContactUtils, which shows the share choices for an image.
        shareUtils.showShareOptionView(this, ShareContactUtils.SHARE_IMAGE);
    }

    /**
     * Finds the cached file for the current page's detail image. For e-commerce it looks in the
     * universal loader's disk cache; for the other types it uses the "detail_" file that getView
     * loaded. It then asks the app's own ImageLoader to copy that file into the device gallery
     * under the trimmed description, and shows a toast with the result.
     */
    public void onSavePhotoClick() {
        Gallery photo = (Gallery) mImageSwipePageAdapter.getCurrentItem();
        String photoName = photo.getDescription().trim();
        File sourceFile;
        if (galleryType == ECOMMERCE_GALLERY) {
            sourceFile = DiskCacheUtils.findInCache(photo.getDetailImageUrl(), ImageLoader.getInstance()
                    .getDiskCache());
        } else {
            String detailImageName = "detail_" + FileCache.createFileName(photo.getDetailImageUrl());
            sourceFile = new File(FileCache.getFilePath(detailImageName));
        }
        // The fully qualified name separates the app's cache ImageLoader from the imported
        // universal ImageLoader.
        boolean result = com.belvinor.cache.ImageLoader.getInstance().savePhotoToDeviceGallery(sourceFile, photoName);

        if (result) {
            showToastMessage("Saved image to Gallery");
        } else {
            showToastMessage("Could not save image. Please retry.");
        }
    }
    
    OrientationEventListener mOrientationEventListener;
    @Override
    protected void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        // The rotation listener is enabled only between resume and pause.
        mOrientationEventListener.enable();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        ALCUtils.debugLog(LOGID, "onStop()");
        GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Every pause sets both global flags to true, and nothing in this class sets them back.
        GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
        GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
        mOrientationEventListener.disable();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ALCUtils.debugLog(LOGID, "onDestroy()");
        // The listener is disabled here as well as in onPause.
        mOrientationEventListener.disable();
    }
}

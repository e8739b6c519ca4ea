/*
 * Base of screens that have a header but no menu. onCreate inflates activity_header_base, paints
 * the background and header in the theme's colours, and looks up the header buttons, the header
 * image and the empty container. Subclasses then call addActivityLayout after super.onCreate to
 * put their own layout in that container. The header button getters return each button already
 * sized. The JSON response handler is made once per screen, on first use.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

/**
 * A detail screen with a header of its own over its view: header buttons and the theme's header
 * image, in the theme's colours. Unlike BaseActivity it has no slide menu or tab bar; it opens
 * over a tab's screen.
 */
public class BaseHeaderActivity extends Activity {
	private ImageButton headerLeftBtn1;
	private ImageButton headerLeftBtn2;
	private ImageButton headerLeftBtn3;
	private ImageButton headerRightBtn1;
	private ImageView headerImage;
	private FrameLayout mViewContainer;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are found by type and name as strings, so a renamed layout or id fails only at
		// run time, not at compile time.
		setContentView(ALCUtils.getResourceId("layout", "activity_header_base"));
		findViewById(ALCUtils.getResourceId("id", "main_layout")).setBackgroundColor(ALCSettings.BG_COLOR);
		findViewById(ALCUtils.getResourceId("id", "header_layout")).setBackgroundDrawable(ALCUtils.getHeaderGradient());
		headerLeftBtn1 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_left1"));
		headerLeftBtn2 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_left2"));
		headerLeftBtn3 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_left3"));
		headerRightBtn1 = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right1"));
		headerImage = (ImageView) findViewById(ALCUtils.getResourceId("id", "header_img"));
		// The header image that the tab screens loaded from the theme.
		headerImage.setImageBitmap(GlobalVariables.getInstance().getHeaderBitmap());
		mViewContainer = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "header_view_container"));
	}

	/** Adds the named layout as the screen's view, below the header. */
	protected void addActivityLayout(String resourceLayoutName) {
		// Valid only after onCreate has set mViewContainer. Each call stacks one more view in the
		// container, and inflating with a null parent drops the root's layout_ attributes.
		mViewContainer.addView(getLayoutInflater().inflate(ALCUtils.getResourceId("layout", resourceLayoutName), null));
	}

	/**
	 * Each call sizes the button again before returning it; showing it, its image and its click
	 * handling are left to the caller.
	 */
	public ImageButton getHeaderLeftBtn1(int width, int height) {
		return setRequiredLayoutParams(width, height, headerLeftBtn1);
	}

	public ImageButton getHeaderLeftBtn2(int width, int height) {
		return setRequiredLayoutParams(width, height, headerLeftBtn2);
	}

	public ImageButton getHeaderLeftBtn3(int width, int height) {
		return setRequiredLayoutParams(width, height, headerLeftBtn3);
	}

	public ImageButton getHeaderRightBtn1(int width, int height) {
		return setRequiredLayoutParams(width, height, headerRightBtn1);
	}

	public ImageView getHeaderImage() {
		return headerImage;
	}

	/** Sizes a header button in dp. */
	private ImageButton setRequiredLayoutParams(int width, int height, ImageButton button) {
		// The cast requires each button's parent in activity_header_base to be a LinearLayout; any
		// other parent throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
		params.width = ALCUtils.dpToPx(width);
		params.height = ALCUtils.dpToPx(height);
		button.setLayoutParams(params);
		return button;
	}

	protected void showToastMessage(int id) {
		AlertUtils.showToast(this, id);
	}

	protected void showToastMessage(String message) {
		AlertUtils.showToast(this, message);
	}

	public JSONResponseParseHandler getJSONResponseParseHandler() {
		// One handler per activity, shared by all of that screen's requests.
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}
}

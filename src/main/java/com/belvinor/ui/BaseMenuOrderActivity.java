/*
 * Order-step screens add the menu_order_base layout under the header. They find the step's label,
 * icon, main column and footer button, and put a close button in the first left header slot.
 * Subclasses fill the column with addSection, or with views from createNewSectionView and
 * createNewOptionView. They set the footer button through setFooterLeftButton and react to leaving
 * through onCloseClick and onDeviceBackPressed.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;

/**
 * The frame of the menu order screens (bag, billing details, payment, confirmation): the step's
 * icon and name, a column of sections and options, a footer button and a close button. Close and
 * the device's back button both leave the screen; subclasses hook into them.
 */
public class BaseMenuOrderActivity extends BaseActivity {

	protected LinearLayout mMainContainer;
	protected Button mBtnFooterLeft;
	private TextView mHeaderText;
	private ImageView mHeaderIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("menu_order_base");
		mMainContainer = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "order_main_container"));
		mBtnFooterLeft = (Button) findViewById(ALCUtils.getResourceId("id", "btn_footer_left"));
		mHeaderText = (TextView) findViewById(ALCUtils.getResourceId("id", "order_header_text"));
		mHeaderIcon = (ImageView) findViewById(ALCUtils.getResourceId("id", "order_header_icon"));
		// The close button takes the first left header slot at 65 by 37 dp.
		ImageButton closeButton = getHeaderLeftBtn1(65, 37);
		closeButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_order_close"));
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onCloseClick so subclasses can replace the default, which finishes.
				onCloseClick();
			}
		});
	}

	protected void setHeaderText(String text) {
		// The same text becomes both the header title and the step label.
		setHeaderTitle(text);
		showHeaderImage(false);
		mHeaderText.setText(text);
	}

	protected void setHeaderIconImage(String drawableName) {
		mHeaderIcon.setImageResource(ALCUtils.getResourceId("drawable", drawableName));
	}

	/**
	 * Shows the footer button in the given size (dp) and look; its word is the string of the same
	 * name as the drawable.
	 */
	protected void setFooterLeftButton(int width, int height, String drawableName) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnFooterLeft.getLayoutParams();
		params.width = ALCUtils.dpToPx(width);
		params.height = ALCUtils.dpToPx(height);
		mBtnFooterLeft.setLayoutParams(params);
		mBtnFooterLeft.setBackgroundResource(ALCUtils.getResourceId("drawable", drawableName));
		// The label is the string resource named like the drawable: passing "x" needs both a
		// drawable and a string called x.
		mBtnFooterLeft.setText(ALCUtils.getResourceId("string", drawableName));
		mBtnFooterLeft.setVisibility(View.VISIBLE);
	}

	/** A new section (not yet added): subtotal and delivery rows hidden, a left text, a hidden right value. */
	protected View createNewSectionView() {
		// Inflated against the column with attachToRoot false, so the column's layout params apply
		// but the caller must add the view, as addSection does.
		return getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "menu_order_section"), mMainContainer, false);
	}

	/** A new option row (not yet added) holding the radio button "radio_option". */
	protected View createNewOptionView() {
		return getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "menu_order_option"), mMainContainer, false);
	}

	/** Adds a section with the left text and, unless null, the right value. */
	protected void addSection(String leftText, String rightText) {
		View sectionView = createNewSectionView();
		((TextView) sectionView.findViewById(ALCUtils.getResourceId("id", "left_text"))).setText(leftText);
		// Only null hides the right value; an empty string still shows the right view, with no
		// text.
		if (rightText != null) {
			TextView rightTextView = (TextView) sectionView.findViewById(ALCUtils.getResourceId("id", "right_text"));
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setText(rightText);
		}
		mMainContainer.addView(sectionView);
	}

	/** Shows the dialog once the current message has been handled. */
	protected void showDialog(final AlertDialog.Builder builder) {
		// new Handler() binds to the calling thread's looper, so this must run on a thread that
		// has one, normally the UI thread. The dialog then shows after the current callback
		// returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	/** The header's close button: leaves the screen. */
	protected void onCloseClick() {
		// Only the close button comes here; the device's back button goes through onBackPressed
		// and onDeviceBackPressed instead.
		finish();
	}

	/** Called when the device's back button leaves the screen, before it finishes. */
	public void onDeviceBackPressed() {
	}

	@Override
	public void onBackPressed() {
		// The hook runs before finish and cannot prevent it.
		onDeviceBackPressed();
		finish();
	}
}

/*
 * Robolectric tests of NBIconButton, built straight from attribute sets made with
 * Robolectric.buildAttributeSet. Each test reads the result off the button's inner views, found by
 * id: the container, whose GradientDrawable background carries the color and whose padding is
 * checked, the label and the image. The tests cover how each attribute lands, the shading while
 * the button is pressed, the defaults when no attribute is given, and that each button keeps its
 * own background color.
 */
package com.belvinor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a13939751111096022036.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NBIconButtonTest {
	/**
	 * The application context is enough, as the buttons are constructed directly without an
	 * activity.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void attributesAreAppliedAndTouchShadesTheButton() {
		NBIconButton button = new NBIconButton(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "Add to cart")
				.addAttribute(R.attr.image, "@drawable/ic_menuset")
				.addAttribute(R.attr.imageMarginRight, "3px")
				.addAttribute(R.attr.backgroundColor, "#FF2E7D32")
				.addAttribute(R.attr.fontColor, "#FFFFFF00")
				.addAttribute(R.attr.fontSize, "20px")
				.addAttribute(R.attr.padding, "5px").build());
		View container = button.findViewById(R.id.button_nb_container);
		TextView label = (TextView) button.findViewById(R.id.button_nb_lbl);
		ImageView icon = (ImageView) button.findViewById(R.id.button_nb_imgView);
		GradientDrawable background = (GradientDrawable) container.getBackground();

		assertEquals("Add to cart", button.getText());
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Pixel units need no density scaling, so 3px gives a margin of exactly 3, just as 20px
		// gives 20 and 5px gives 5 below.
		assertEquals(3, ((android.widget.LinearLayout.LayoutParams) icon.getLayoutParams()).rightMargin);
		assertEquals(0xFF2E7D32, background.getColor().getDefaultColor());
		// #FFFFFF00 is opaque yellow, the value of Color.YELLOW.
		assertEquals(Color.YELLOW, label.getCurrentTextColor());
		assertEquals(20f, label.getTextSize(), 0.01);
		assertEquals(5, container.getPaddingLeft());
		assertEquals(5, container.getPaddingBottom());

		// Pressed: shaded while the finger is down, plain again when it lifts.
		container.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// The shade is a color filter on the background drawable, set on ACTION_DOWN and removed
		// again on ACTION_UP.
		assertNotNull(background.getColorFilter());
		container.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertNull(background.getColorFilter());

		button.setEnabled(false);
		// Disabling the button is passed on to its container.
		assertFalse(container.isEnabled());
	}

	@Test
	public void withoutTextOrImageOnlyTheDefaultsShow() {
		NBIconButton button = new NBIconButton(context, Robolectric.buildAttributeSet().build());
		View container = button.findViewById(R.id.button_nb_container);
		// Without text or image attributes, the label and the icon are both gone.
		assertEquals(View.GONE, button.findViewById(R.id.button_nb_lbl).getVisibility());
		assertEquals(View.GONE, button.findViewById(R.id.button_nb_imgView).getVisibility());
		// Padding falls back to the default dimension resources.
		assertEquals(context.getResources().getDimensionPixelSize(R.dimen.default_nb_icon_button_paddingLeft), container.getPaddingLeft());
		assertEquals(context.getResources().getDimensionPixelSize(R.dimen.default_nb_icon_button_paddingTop), container.getPaddingTop());
	}

	@Test
	public void buttonsOfTheSameShapeKeepTheirOwnColors() {
		NBIconButton green = new NBIconButton(context, Robolectric.buildAttributeSet().addAttribute(R.attr.backgroundColor, "#FF2E7D32").build());
		NBIconButton red = new NBIconButton(context, Robolectric.buildAttributeSet().addAttribute(R.attr.backgroundColor, "#FFC62828").build());
		assertEquals(0xFF2E7D32, color(green));
		// Drawables from one resource share their state unless mutated, so changing red could also
		// recolor green, and green must keep its own color.
		red.setBackgroundColor(Color.BLUE);
		assertEquals(0xFF2E7D32, color(green));
		assertEquals(Color.BLUE, color(red));
	}

	private static int color(NBIconButton button) {
		return ((GradientDrawable) button.findViewById(R.id.button_nb_container).getBackground()).getColor().getDefaultColor();
	}

	private static MotionEvent touch(int action) {
		// Down time and event time are the same instant, x and y are both 5, and the meta state is
		// 0.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
	}
}

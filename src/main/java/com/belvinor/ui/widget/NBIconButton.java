/*
 * Builds a rounded button from an inflated layout that holds an optional icon and an optional
 * label, configured from the NBIconButton styled attributes. The constructor that takes attributes
 * does all the wiring. It inflates the children, gives the container a mutated GradientDrawable
 * background, applies the color, icon size and margin, text, font and padding, and then recycles
 * the attribute array. The public setters forward to those inner views. Touches on the container
 * tint its background while pressed, and clicks are delivered through the container rather than
 * this outer view.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;

public class NBIconButton extends LinearLayout implements View.OnTouchListener {
    private final int DEFAULT_TEXT_SIZE = 18;
    private TextView mText;
    private ImageView mIcon;
    private String mTextStr;
    private int mFontColor;
    private float mFontSize;
    private int mPadding;
    private int mBackgroundColor;
    private int mImageMarginRight;
    private LinearLayout mLinearLayout;

    /**
     * Leaves the inner views unset, so the setters need an instance made through the attribute
     * constructor.
     */
    public NBIconButton(Context context) {
        super(context);
    }

    public NBIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In layout editor previews nothing is inflated or styled.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(ALCUtils.getResourceId("layout", "button_icon_nb"), this);
            mLinearLayout = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "button_nb_container"));
            mText = (TextView) view.findViewById(ALCUtils.getResourceId("id", "button_nb_lbl"));
            mIcon = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "button_nb_imgView"));
            mLinearLayout.setBackgroundColor(android.graphics.Color.BLACK);
            mLinearLayout.setOnTouchListener(this);
            mIcon.setVisibility(View.GONE);
            //GET ATTRIBUTES
            TypedArray a = context.obtainStyledAttributes(attrs, ALCUtils.getResourceIds("styleable", "NBIconButton"));
            // This shape must be a GradientDrawable, because both this cast and setBackgroundColor
            // depend on it. Mutated, so its colors stay off other buttons using the same resource.
            mLinearLayout.setBackgroundResource(ALCUtils.getResourceId("drawable", "shape_icnbtn_rouned"));
            GradientDrawable drawable = (GradientDrawable) mLinearLayout.getBackground().mutate();

            // A missing background color attribute yields 0, which is fully transparent.
            mBackgroundColor = a.getColor(ALCUtils.getResourceId("styleable", "NBIconButton_backgroundColor"), 0);
            drawable.setColor(mBackgroundColor);

            // Zero means there is no image attribute. In that case the icon stays hidden and its
            // size and margin attributes are ignored.
            int imgResourceId = a.getResourceId(ALCUtils.getResourceId("styleable", "NBIconButton_image"), 0);
            if (imgResourceId != 0) {
                mIcon.setVisibility(View.VISIBLE);
                mIcon.setImageResource(imgResourceId);
                // The right margin separates the icon from the label. Width and height default to
                // wrap_content when they are not given.
                mImageMarginRight = a.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "NBIconButton_imageMarginRight"),
                        (int) getResources().getDimension(ALCUtils.getResourceId("dimen", "default_nb_icon_button_imageMarginRight")));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        a.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "NBIconButton_imageWidth"), LayoutParams.WRAP_CONTENT),
                        a.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "NBIconButton_imageHeight"), LayoutParams.WRAP_CONTENT));
                //SET UP MARGIN BETWEEN IMAGE AND TEXT
                params.setMargins(0, 0, mImageMarginRight, 0);
                mIcon.setLayoutParams(params);
            } else {
                mIcon.setVisibility(View.GONE);
            }
            mTextStr = a.getString(ALCUtils.getResourceId("styleable", "NBIconButton_text"));
            // An empty or missing label hides the TextView so it takes no space beside the icon;
            // setText still runs with that value.
            if (mTextStr == null || mTextStr.length() <= 0) {
                mText.setVisibility(View.GONE);
            }
            setText(mTextStr);
            mFontColor = a.getColor(ALCUtils.getResourceId("styleable", "NBIconButton_fontColor"), 0);
            setTextColor(mFontColor);
            // The size is read as raw pixels and applied with COMPLEX_UNIT_PX, so the dimension is
            // not scaled a second time.
            float fontSize = a.getDimension(ALCUtils.getResourceId("styleable", "NBIconButton_fontSize"),
                    getResources().getDimension(ALCUtils.getResourceId("dimen", "default_nb_icon_button_fontSize")));
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            // A value of -1 marks that no uniform padding was given. A value of 0 or more, such as
            // 8px, goes on all four sides; otherwise each side comes from its own attribute or its
            // default dimension.
            mPadding = a.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "NBIconButton_padding"), -1);
            if (mPadding >= 0) {
                mLinearLayout.setPadding(mPadding, mPadding, mPadding, mPadding);
            } else {
                mLinearLayout.setPadding(
                        a.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "NBIconButton_paddingLeft"), (int) getResources().getDimension(ALCUtils.getResourceId("dimen", "default_nb_icon_button_paddingLeft"))),
                        a.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "NBIconButton_paddingTop"), (int) getResources().getDimension(ALCUtils.getResourceId("dimen", "default_nb_icon_button_paddingTop"))),
                        a.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "NBIconButton_paddingRight"), (int) getResources().getDimension(ALCUtils.getResourceId("dimen", "default_nb_icon_button_paddingRight"))),
                        a.getDimensionPixelSize(ALCUtils.getResourceId("styleable", "NBIconButton_paddingBottom"), (int) getResources().getDimension(ALCUtils.getResourceId("dimen", "default_nb_icon_button_paddingBottom"))));
            }
            // Frees the TypedArray; it must not be read after this.
            a.recycle();
        }
    }

    public void setText(String text) {
        mText.setText(text);
        this.invalidate();
    }

    public String getText() {
        return mText.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner container's enabled state changes. Because super is not called, this
        // view's own flag keeps its value.
        mLinearLayout.setEnabled(enabled);
    }

    public void setTextColor(int textColor) {
        mText.setTextColor(textColor);
        this.invalidate();
    }

    /**
     * Unlike the constructor, this goes through TextView.setTextSize(float), which treats the
     * value as scaled pixels (sp).
     */
    public void setTextSize(float textSize) {
        mText.setTextSize(textSize);
        this.invalidate();
    }

    public void setBackgroundColor(int bgColor) {
        // Recolors the drawable that was mutated in the constructor, so other buttons sharing the
        // shape resource keep their colors.
        GradientDrawable drawable = (GradientDrawable) mLinearLayout.getBackground();
        drawable.setColor(bgColor);
    }

    /**
     * Turns the background into a square-cornered fill: the corner radius is set to 0 and the
     * stroke to 0dp in the same color as the fill.
     */
    public void setBackgroundColorNoRoundCorners(int bgColor) {
        GradientDrawable drawable = (GradientDrawable) mLinearLayout.getBackground();
        drawable.mutate();
        drawable.setCornerRadius(0);
        drawable.setStroke(ALCUtils.dpToPx(0), bgColor);
        drawable.setColor(bgColor);

    }

    /**
     * Attaches the listener to the inner container, where touches land and the pressed tint is
     * handled, instead of to this outer view.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        mLinearLayout.setOnClickListener(onClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press, LightingColorFilter multiplies each color channel by LTGRAY's 0xCC, about 80%;
        // for example, a red channel of 255 becomes 204. Release or cancel removes the tint.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLinearLayout.getBackground().setColorFilter(new LightingColorFilter(Color.LTGRAY, 0));
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mLinearLayout.getBackground().clearColorFilter();
        }
        // Returning false leaves the event unconsumed, so the container still performs its click.
        return false;
    }
}

/*
 * Shows a list of e-commerce products as rows with a title, extra info, a price, a thumbnail and
 * an add-to-cart button. setListData swaps in the backing list, which getCount, getView and the
 * click listener all read by position. getView reuses rows through ViewHolder, restyles them from
 * ALCSettings, puts the shared loading image in the thumbnail and hands the product image URL to
 * Universal Image Loader. Pressing the button opens the product's detail URL in
 * DetailsWebViewActivity.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.EcommerceProductItem;
import com.belvinor.ui.DetailsWebViewActivity;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.ui.widget.NBIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class EBayProductListAdapter extends BaseAdapter {


    private Activity activity;
    /**
     * The inflater of this adapter's activity, released with the adapter.
     */
    private LayoutInflater inflater = null;
    private ArrayList<EcommerceProductItem> mEBayProductList;

    public EBayProductListAdapter(Activity activity) {
        this.activity = activity;
        // Obtained once here and used by getView to inflate each new row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only replaces the reference and does not copy the list, so later changes to the list show up
     * here. The list must be non-null because its size is logged. The adapter does not call
     * notifyDataSetChanged itself.
     */
    public void setListData(ArrayList<EcommerceProductItem> ebayProductList) {
        mEBayProductList = ebayProductList;
        ALCUtils.debugLog("product list", String.format("new product list:%d", ebayProductList.size()));
    }


    @Override
    public int getCount() {
        // Stays at zero until setListData has been called, so a list view shows no rows.
        return mEBayProductList != null ? mEBayProductList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mEBayProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow a product across a new list.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so that a recycled row skips findViewById.
     */
    public static class ViewHolder {
        private NBIconButton mAddToCartBtn;
        private TextView mAdditionalInfo;
        public ImageView thumbnailImg;
        public EllipsizingTextView title;
        public ImageView mArrowIndicator;
        private TextView mPrice;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflated without a parent, so the layout_ attributes on the row's root are not
            // turned into layout params here.
            vi = inflater.inflate(ALCUtils.getResourceId("layout", "ecommerce_list_item"), null);
            holder.title = (EllipsizingTextView) vi.findViewById(ALCUtils.getResourceId("id", "list_title"));
            holder.thumbnailImg = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "list_thumbnail"));
            holder.mPrice = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "price_text"));
            holder.mAdditionalInfo = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "buying_format_text"));
            holder.mAddToCartBtn = (NBIconButton) vi.findViewById(ALCUtils.getResourceId("id", "add_cart"));
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // Bind the listener on every call so recycled rows use the current position
        holder.mAddToCartBtn.setOnClickListener(new AddToCartClickListener(position));

        EcommerceProductItem ebayProductItem = mEBayProductList.get(position);
        holder.title.setText(ebayProductItem.getProductName());

        // Style, text and visibility are set on every call, because a recycled row still carries
        // whatever the previous product left on it.
        holder.title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.TITLE_FONT_SIZE);
        holder.title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        holder.title.setMaxLines(4);

        holder.mAdditionalInfo.setText(ebayProductItem.getAdditionalInfo());
        holder.mAdditionalInfo.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        holder.mAdditionalInfo.setVisibility(View.VISIBLE);
        holder.mPrice.setText(ebayProductItem.getPrice());
        holder.mPrice.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        holder.mPrice.setVisibility(View.VISIBLE);


        holder.mAddToCartBtn.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        // Set default loading thumbnail
        String imgURL = ebayProductItem.getProductImageUrl();
        // The shared placeholder is drawn first so a recycled row does not show the previous
        // product's image while the new one loads. If no placeholder is set, the old bitmap stays
        // until loading finishes.
        Bitmap thumbImg = GlobalVariables.getInstance().getLoadingThumbImage();
        if (thumbImg != null) {
            holder.thumbnailImg.setImageBitmap(thumbImg);
        }

        // Every listener callback is empty, so a failed load leaves the placeholder or the
        // previous image in place.
        ImageLoader.getInstance().displayImage(imgURL, holder.thumbnailImg, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        return vi;
    }

    /**
     * Keeps the row position captured at bind time and looks the product up in the current list
     * only when the button is clicked.
     */
    private class AddToCartClickListener implements View.OnClickListener {
        private int position;

        public AddToCartClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            EcommerceProductItem ebayProductItem = mEBayProductList.get(position);
            Context context = v.getContext();
            Intent detailWebViewIntent = new Intent(context, DetailsWebViewActivity.class);
            // The detail activity receives the product URL to open, the external web view type and
            // launch_type 2.
            detailWebViewIntent.putExtra("launch_url", ebayProductItem.getProductDetailUrl());
            detailWebViewIntent.putExtra("webview_type", DetailsWebViewActivity.WebViewType.EXTERNAL);
            detailWebViewIntent.putExtra("launch_type", 2);
            context.startActivity(detailWebViewIntent);
        }
    }
}

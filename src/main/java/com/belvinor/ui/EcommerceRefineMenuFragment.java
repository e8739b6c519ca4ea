/*
 * A slide-menu list of refine (filter) choices, where each drill-down level is a new instance of
 * this fragment stacked on the back stack. Each instance holds its parent, the category it shows
 * and the sub-category it is inside. Its adapter switches between listing child categories and
 * listing the options of a category or sub-category. Taps change the selection by editing the
 * category's refine-value list in place: boolean rows toggle, options toggle by id, and price rows
 * are saved from their text boxes. Back saves prices, refreshes the parent and pops one level;
 * Done saves, pops every level and applies the refine when a root-tagged fragment exists. Theme
 * colours come from a global holder, and onResume retries them if none were available when the
 * views were built.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.ECommerceRefineValue;
import com.belvinor.parse.EcommerceRefineCategory;
import com.belvinor.parse.EcommerceSubCategory;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.NBIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * Silences the lint check on the three-argument constructor; the framework rebuilds fragments with
 * the no-argument one, so values passed to the three-argument constructor exist only on instances
 * created in code.
 */
@SuppressLint("ValidFragment")
public class EcommerceRefineMenuFragment extends ListFragment{
	
	private static String LOGID = EcommerceRefineMenuFragment.class.getSimpleName();
	
	private TextView header;
	private View headerBottomLine;
	private TextView resetTxtView; 
	private LinearLayout rootLayout;
	private NBIconButton mDoneBtn;
	/**
	 * Theme cached by updateTheme and read by the adapter on every row bind; it stays null until
	 * the global holder returns a theme.
	 */
	private ThemeInfo themeInfo;
	
	private TextView mCategoryHeader;
	private View mCategoryHeaderBottomLine;
	private LinearLayout mCategoryHeaderLayout;
	private ImageView mHomeIconBtn;
	/**
	 * Set only on the root-tagged instance, which is why updateTheme checks it for null before
	 * colouring it.
	 */
	private View mFooterMainLayout = null;
	private View mFooterTopLine = null;
	
	/**
	 * Picks whether showSubCategoryList slides the header in from the left (going deeper) or from
	 * the right (going back up).
	 */
	private enum HeaderAnimationDirection{
		SLIDE_LEFT, SLIDE_RIGHT
	}
	/**
	 * Category this level lists; its getRefineValues list is the selection state that row taps add
	 * to and remove from. It is null on an instance made with the no-argument constructor.
	 */
	private EcommerceRefineCategory eBayRefineCategory = null;
	/**
	 * Option node whose children are on screen; null while the list shows the category's own top
	 * options. showSubCategoryList sets it and the header tap clears it.
	 */
	private EcommerceSubCategory eBaySubCategory = null;
	/**
	 * Level that pushed this one; the back arrow calls its updateView so its row summaries show
	 * the new selection after the pop.
	 */
	private EcommerceRefineMenuFragment eParentRefineMenuFragment = null;
	/**
	 * Stays true until updateTheme finds a theme, so onResume knows to try again.
	 */
	private boolean isThemeUpdateRequired = true;
	
	/**
	 * Leaves category, sub-category and parent null, so onActivityCreated puts nothing into the
	 * adapter for such an instance.
	 */
	public EcommerceRefineMenuFragment() {

	}
	
	/**
	 * Called by showSubRefineView with the pushing fragment as parent, the tapped category, and a
	 * null sub-category.
	 */
	public EcommerceRefineMenuFragment(EcommerceRefineMenuFragment parentFragment, EcommerceRefineCategory rCategory, EcommerceSubCategory rSubCategory){
		eParentRefineMenuFragment = parentFragment;
		eBayRefineCategory = rCategory;
		eBaySubCategory = rSubCategory;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ALCUtils.debugLog(LOGID, "onCreateView()");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_slide_menu"), container, false);
		
		header = (TextView) view.findViewById(ALCUtils.getResourceId("id", "header"));
		// Placeholder title; onActivityCreated replaces it with the category caption when a
		// category exists, and the adapter's sub-category setters overwrite it too.
		header.setText("Refine");
		
		mHomeIconBtn = (ImageView)view.findViewById(ALCUtils.getResourceId("id", "home_icon"));
		mHomeIconBtn.setVisibility(View.VISIBLE);
		resetTxtView = (TextView) view.findViewById(ALCUtils.getResourceId("id", "reset_text"));
		
		mCategoryHeader = (TextView) view.findViewById(ALCUtils.getResourceId("id", "refine_header"));
		mCategoryHeaderBottomLine = view.findViewById(ALCUtils.getResourceId("id", "refine_header_bottom_line"));
		mCategoryHeaderLayout = (LinearLayout)view.findViewById(ALCUtils.getResourceId("id", "category_header_container"));
		mDoneBtn = (NBIconButton)view.findViewById(ALCUtils.getResourceId("id", "btn_done"));
		mDoneBtn.setVisibility(View.VISIBLE);
		headerBottomLine = view.findViewById(ALCUtils.getResourceId("id", "header_bottom_line"));
		
		rootLayout = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id","category_root_view"));
		
		mFooterTopLine = view.findViewById(ALCUtils.getResourceId("id", "footer_top_line"));
		
		// The tag is the one given when the fragment was added; showSubRefineView always uses
		// "sub_level_refine_menu", so a pushed level never takes this branch.
		if(getTag().equalsIgnoreCase("root_level_refine_menu") ){
			mHomeIconBtn.setImageResource(ALCUtils.getResourceId("drawable", "transparent"));
			mFooterMainLayout = view.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
			mFooterMainLayout.setVisibility(View.VISIBLE);
			// The reset runs from a touch listener rather than a click listener; returning false
			// leaves the event unconsumed so the view's own touch handling still gets it.
			mFooterMainLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ALCUtils.debugLog(LOGID, "Footer Click()");
					EcommerceMenuActivity menuActivity = (EcommerceMenuActivity)getActivity();
					menuActivity.resetRefineSettings();

					return false;
				}
			});
		}
		else{
			mHomeIconBtn.setImageResource(ALCUtils.getResourceId("drawable", "ic_back"));
			// Prices are saved first because savePriceRefineValue reads the on-screen text boxes,
			// which are gone once the pop runs; the parent is refreshed before this level
			// disappears.
			mHomeIconBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EcommerceMenuActivity menuActivity = (EcommerceMenuActivity)getActivity();
					menuActivity.hideSoftKeyboard();
					savePriceRefineValue();
					eParentRefineMenuFragment.updateView();
		            FragmentManager fragmentManager = menuActivity.getSupportFragmentManager();
		            fragmentManager.popBackStack();
				}
			});
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		getListView().setDivider(null);
		// FOCUS_AFTER_DESCENDANTS lets the price text boxes inside rows take focus, and a zero
		// cache colour hint turns off the scrolling cache colour so the themed background shows
		// while scrolling.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setSelector(new ColorDrawable(Color.GREEN));
		getListView().setCacheColorHint(0);
		getListView().setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, closing all pushed levels at
		// once. popBackStack only queues the pop, so the tag lookup below still sees the fragments
		// as they are now.
		mDoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EcommerceMenuActivity menuActivity = (EcommerceMenuActivity)getActivity();
				menuActivity.hideSoftKeyboard();
				savePriceRefineValue();
				FragmentManager fragmentManger = getActivity().getSupportFragmentManager();
				if(fragmentManger.getBackStackEntryCount() > 0){
					fragmentManger.popBackStack( (String)null, FragmentManager.POP_BACK_STACK_INCLUSIVE );

				}
				
				EcommerceRefineMenuFragment eBayRefineMenuFragment =(EcommerceRefineMenuFragment) fragmentManger.findFragmentByTag("root_level_refine_menu");
				if(eBayRefineMenuFragment != null){
					((EcommerceMenuActivity)getActivity()).applyRefine();
				}
			}
		});
		
		// Writes to standard output, not through ALCUtils.debugLog like the rest of the class.
		System.out.println("Count: "+ getActivity().getSupportFragmentManager().getBackStackEntryCount());
		
		// Header tap moves up one level using what getRootCategory returns for the current
		// sub-category id. If it is a refine category with options, the list goes back to that
		// category's options and the header row hides; otherwise the result is treated as a
		// sub-category and its options slide in from the right.
		mCategoryHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Object rootCategory = eBayRefineCategory.getRootCategory(eBaySubCategory.getId());
				if(rootCategory!=null && rootCategory instanceof EcommerceRefineCategory && ((EcommerceRefineCategory)rootCategory).getOptions().size()>0  ){
					eBaySubCategory = null;
					mCategoryHeaderLayout.setVisibility(View.GONE);
					
					getRefineMenuAdapter().setRefineSubCategoryInfo( (EcommerceRefineCategory)rootCategory,eBayRefineCategory.getCaption());
				}else{
					showSubCategoryList((EcommerceSubCategory)rootCategory, HeaderAnimationDirection.SLIDE_RIGHT);
				}
			}
		});
		
		// Runs after super.onActivityCreated because it colours the list view, which must exist
		// first.
		updateTheme();
		
		// Chooses the first list for this level. With options and type "category", the first
		// selected value's id goes to getRootCategory. If that returns a refine category with
		// options, the category's own options are listed; otherwise the list opens at the returned
		// sub-category. For other types the category's options are listed, and with no options its
		// sub-items are listed as child categories.
		if( eBayRefineCategory != null ){
			header.setText(eBayRefineCategory.getCaption());
			mHomeIconBtn.setVisibility(View.VISIBLE);
			if( eBayRefineCategory.getOptions().size() > 0 ){				
				ArrayList<ECommerceRefineValue> selectedRefineOptionList = eBayRefineCategory.getRefineValues();
				
				if( eBayRefineCategory.getType().equalsIgnoreCase("category") && selectedRefineOptionList.size() > 0 ){
					ECommerceRefineValue refineValue =  selectedRefineOptionList.get(0);
					String catId = refineValue.getId();
					Object	rootCategory = eBayRefineCategory.getRootCategory(catId);
					
					if(rootCategory!=null && rootCategory instanceof EcommerceRefineCategory && ((EcommerceRefineCategory)rootCategory).getOptions().size()>0 ){
						getRefineMenuAdapter().setRefineSubCategoryInfo( eBayRefineCategory, eBayRefineCategory.getCaption() );			
					}else{
						showSubCategoryList((EcommerceSubCategory)rootCategory, HeaderAnimationDirection.SLIDE_LEFT);
					}
				}else{
					getRefineMenuAdapter().setRefineSubCategoryInfo( eBayRefineCategory, eBayRefineCategory.getCaption() );			
				}
			}else{
				getRefineMenuAdapter().setRefineCategoryInfo( eBayRefineCategory.getSubItems() );			
			}
		}
	}
	
	/**
	 * One background colour goes to the root layout, footer, list and header, one font colour to
	 * the header, reset text and Done button, and one line colour to the three divider views. Rows
	 * are themed separately in getView.
	 */
	private void updateTheme(){
		ALCUtils.debugLog(LOGID, "updateTheme()");		
		themeInfo = GlobalVariables.getInstance().getThemeInfo();
		if(themeInfo != null){
			isThemeUpdateRequired = false;
			rootLayout.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));

			if( mFooterMainLayout != null )
				mFooterMainLayout.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
			getListView().setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
			header.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
			
			header.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
			header.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
			
			resetTxtView.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
			resetTxtView.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
			
			mDoneBtn.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
			
			headerBottomLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));

			mCategoryHeaderBottomLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
			
			mFooterTopLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
        }else{
        	isThemeUpdateRequired = true;
        }
	}
	
	/**
	 * Creates the adapter on first use, so code that touches the adapter before the list is filled
	 * still gets one. The cast assumes nothing else has set a different adapter.
	 */
	public RefineMenuAdapter getRefineMenuAdapter(){
		if(getListAdapter() == null){
			setListAdapter(new RefineMenuAdapter(getActivity()));
		}
		

		return (RefineMenuAdapter) getListAdapter();		
	}

	/**
	 * Four cases: a category with sub-items or options opens a new level; a leaf category of type
	 * "boolean" toggles; an option with options opens inside this level; an option without options
	 * toggles its selection.
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Object item = lv.getItemAtPosition(position);
		if( item != null && item instanceof EcommerceRefineCategory ){
			EcommerceRefineCategory refineCategory = (EcommerceRefineCategory)item;
			
			if( refineCategory.getSubItems().size() > 0 || refineCategory.getOptions().size() > 0 ){
				showSubRefineView(refineCategory);
			}else{
				// Leaf categories of any type other than "boolean" do nothing on tap.
				String refineType = refineCategory.getType();
				if( refineType.equals("boolean") ){
					ArrayList<ECommerceRefineValue> selectedRefineOptionList =  refineCategory.getRefineValues();
					// An existing value means on, so removing the first value turns the toggle
					// off; otherwise a value with the category key and "true" turns it on.
					if( selectedRefineOptionList.size() > 0 ){
						ECommerceRefineValue refineValue =  selectedRefineOptionList.get(0);
						selectedRefineOptionList.remove(refineValue);
					}else{
						ECommerceRefineValue refineValue = new ECommerceRefineValue();
						refineValue.setId(refineCategory.getKey());
						refineValue.setCaption(refineCategory.getCaption());
						refineValue.setValue("true");
						refineCategory.setRefineValues(refineValue);
						
					}
					// Rebinds just the tapped row instead of refreshing the whole list.
					updateItemAtPosition(position);
				}
			}
		}else if( item != null && item instanceof EcommerceSubCategory && ((EcommerceSubCategory) item).getOptions().size() > 0 ){
			showSubCategoryList( (EcommerceSubCategory)item, HeaderAnimationDirection.SLIDE_LEFT );
		}else if( item != null && item instanceof EcommerceSubCategory && ((EcommerceSubCategory) item).getOptions().size() == 0 ){
			EcommerceSubCategory subCategory = (EcommerceSubCategory) item;
			
			ArrayList<ECommerceRefineValue> selectedRefineOptionList =  eBayRefineCategory.getRefineValues();
			ECommerceRefineValue refineValue = null;
			for( int refineIndex = 0; refineIndex < selectedRefineOptionList.size(); refineIndex++ ){
				ECommerceRefineValue selectedValue =  selectedRefineOptionList.get(refineIndex);
				if( subCategory.getId().equals(selectedValue.getId()) ){
					refineValue = selectedValue;
					break;
				}
			}
			
			if(refineValue != null )
			{
				selectedRefineOptionList.remove(refineValue);
			}
			else
			{
				refineValue = new ECommerceRefineValue();
				refineValue.setId(subCategory.getId());
				refineValue.setCaption(subCategory.getCaption());				
				eBayRefineCategory.setRefineValues(refineValue);				
			}
			
			getRefineMenuAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * Hides the list until the header animation ends, then fills the adapter and shows it again.
	 * The top title is captured as the category caption, so it stays the same however deep the
	 * options go.
	 */
	public void showSubCategoryList( EcommerceSubCategory subCategory, HeaderAnimationDirection animationDir ){
		getListView().setVisibility(View.GONE);
		final String headerTxt = eBayRefineCategory.getCaption();
		eBaySubCategory = subCategory;
		
		mCategoryHeader.setCompoundDrawablesWithIntrinsicBounds( ALCUtils.getResourceId("drawable", "img_category_up"), 0, 0, 0);
		
		// Nothing is listed or shown here for a sub-category that has no options.
		if( eBaySubCategory.getOptions().size() > 0 ){
			String caption = String.format("  %s", eBaySubCategory.getCaption());
			mCategoryHeader.setText( caption );
			
			Animation anim = AnimationUtils.loadAnimation(getActivity(), ALCUtils.getResourceId("anim", animationDir == HeaderAnimationDirection.SLIDE_LEFT ? "slide_left_in" : "slide_right_in") );
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					getRefineMenuAdapter().setRefineSubCategoryInfo( eBaySubCategory, headerTxt );
					getListView().setVisibility(View.VISIBLE);
				}
			});
			
			// setAnimation does not start the animation at once; it plays when the header is next
			// drawn, which making its container visible brings about, and the list refill waits
			// for onAnimationEnd.
			mCategoryHeader.setAnimation(anim);		
			mCategoryHeaderLayout.setVisibility(View.VISIBLE);
		}		
			
		
	}
	
	private void showSubRefineView( EcommerceRefineCategory refineCategory ){

		// The new level gets this fragment as parent so its back arrow can refresh this list.
		EcommerceRefineMenuFragment refineMenuFragment = new EcommerceRefineMenuFragment(this, refineCategory, null);
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();           
        fragmentTransaction.setCustomAnimations(ALCUtils.getResourceId("anim", "enter"), ALCUtils.getResourceId("anim", "exit"), ALCUtils.getResourceId("anim", "pop_enter"), ALCUtils.getResourceId("anim", "pop_exit"));
        // Uses add rather than replace, so this level stays under the new one; addToBackStack lets
        // back or popBackStack remove the pushed level, with pop_enter and pop_exit animating that
        // removal.
        fragmentTransaction.add(ALCUtils.getResourceId("id", "menu_frame_right"),      
        		refineMenuFragment, "sub_level_refine_menu"); 
        fragmentTransaction.addToBackStack(null);	         
        fragmentTransaction.commit();
	}
	
	/**
	 * Holds two lists, and the mode decides which one getCount, getItem and the row binding read.
	 * It is an inner class so it can change the fragment's header text and header container.
	 */
	public class RefineMenuAdapter extends BaseAdapter{
		
		private ArrayList<EcommerceSubCategory>  mEBayRefineSubCategoryList;
		private ArrayList<EcommerceRefineCategory>  mEBayRefineCategoryList;
		private Activity mActivity;

		private LayoutInflater inflater = null;
		/**
		 * Starts in category mode, so getCount returns 0 until a list is set.
		 */
		private RefineType mRefineType = RefineType.CATEGORY;
		
		
		public RefineMenuAdapter( Activity activity ){
			mActivity = activity;
			  inflater = (LayoutInflater) mActivity
			            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
		}
		
		public void setRefineCategoryInfo( ArrayList<EcommerceRefineCategory>  ebayRefineCategorys ){			
			mEBayRefineCategoryList = ebayRefineCategorys;
			mRefineType = RefineType.CATEGORY;
			mCategoryHeaderLayout.setVisibility(View.GONE);
			notifyDataSetChanged();
		}
		
		/**
		 * Switches back to the last category list given, without replacing it.
		 */
		public void setRefineCategoryInfo(){
			mRefineType = RefineType.CATEGORY;
			mCategoryHeaderLayout.setVisibility(View.GONE);
			notifyDataSetChanged();
		}
		
		/**
		 * Lists the category's own options and sets the title, but leaves the header row's
		 * visibility unchanged.
		 */
		public void setRefineSubCategoryInfo( EcommerceRefineCategory refineCategory, String hText ){
			mEBayRefineSubCategoryList = refineCategory.getOptions();
			mRefineType = RefineType.SUBCATEGORY;
			header.setText(hText);
			notifyDataSetChanged();
		}
		
		public void setRefineSubCategoryInfo( EcommerceSubCategory subCategory, String hText ){
			mEBayRefineSubCategoryList = subCategory.getOptions();
			mRefineType = RefineType.SUBCATEGORY;
			header.setText(hText);
			notifyDataSetChanged();
		}

		/**
		 * Changes the mode without notifying, so the list shows the new mode only after something
		 * else calls notifyDataSetChanged.
		 */
		public void setRefineType(RefineType rType){
			mRefineType = rType;
		}
		
		@Override
		public int getCount() {			
			int retValue = 0;
			if( mRefineType == RefineType.CATEGORY ){
				if( mEBayRefineCategoryList != null )
					retValue = mEBayRefineCategoryList.size();
			}else{
				if( mEBayRefineSubCategoryList != null )
					retValue = mEBayRefineSubCategoryList.size();
			}
			
			return retValue;
		}

		@Override
		public Object getItem(int position) {				
			return (mRefineType == RefineType.CATEGORY ?  mEBayRefineCategoryList.get(position) : mEBayRefineSubCategoryList.get(position) );
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Row views are recycled: the holder is made once per inflated row and kept in the view
		 * tag, so reused rows skip the lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {   
			View vi = convertView;
			ViewHolder holder;
		    if (convertView == null){
		    	
		    	vi = inflater.inflate(ALCUtils.getResourceId("layout", "slide_menu_list_item"), null);
		    	
		    	holder = new ViewHolder();
		    	
		    	holder.categoryName = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "category_name"));
		    	holder.categoryValue = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "category_value"));
		    	holder.categoryIcon = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "cat_icon"));
		    	holder.rightArrow = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "right_arrow"));
		    	holder.cellTopDivider = vi.findViewById(ALCUtils.getResourceId("id", "cell_top_divider"));
		    	holder.cellBottomDivider = vi.findViewById(ALCUtils.getResourceId("id", "cell_bottom_divider"));
		    	holder.cellContainer = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "cell_container"));

		    	holder.checkMark = (ImageView)vi.findViewById(ALCUtils.getResourceId("id", "check_mark"));
		    	holder.priceValue = (EditText)vi.findViewById(ALCUtils.getResourceId("id", "price_value"));
		    	// setRawInputType only changes which keyboard opens (a phone-style number pad),
		    	// not which characters the field accepts.
		    	holder.priceValue.setRawInputType(InputType.TYPE_CLASS_PHONE);
		    	holder.toggleCheckMark = (ImageView)vi.findViewById(ALCUtils.getResourceId("id", "toggle_check_mark"));
		    	
		    	vi.setTag(holder);
		    }else{
		    	holder = (ViewHolder) vi.getTag();
		    }
		    
			holder.categoryName.setTypeface(ALCSettings.TITLE_FONT_DEFAULT_TYPEFACE);
			// The theme may not be there yet (see isThemeUpdateRequired); rows drawn later take its colours
			if( themeInfo != null ){
				holder.categoryName.setTextColor( ALCUtils.getColorInt( themeInfo.getSlideCellFont() ));
				holder.cellTopDivider.setBackgroundColor( ALCUtils.getColorInt(themeInfo.getSlideCellLineShadow()));
				holder.cellBottomDivider.setBackgroundColor( ALCUtils.getColorInt(themeInfo.getSlideCellLine()));
				holder.cellContainer.setBackgroundColor( ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
			}
		    
					
			// A recycled row keeps whatever the previous row turned on, so every optional widget
			// is hidden here and setListItemView shows only what this row needs.
			holder.categoryIcon.setVisibility(View.GONE);
			holder.categoryValue.setVisibility(View.GONE);
			holder.checkMark.setVisibility(View.GONE);			
			holder.priceValue.setVisibility(View.GONE);
			holder.priceValue.setTag(position);
			holder.toggleCheckMark.setVisibility(View.GONE);
			setListItemView(holder,position);
		    return vi;
		}
		
		private void setListItemView( ViewHolder holder, int position ){
			int nSubItems = 0;
			
			if( mRefineType == RefineType.CATEGORY ){
				EcommerceRefineCategory refineCategory = mEBayRefineCategoryList.get(position);
				
				// Sub-items count first and options only when there are none. Example: 0 sub-items
				// and 3 options give 3, so the arrow shows.
				nSubItems = (refineCategory.getSubItems().size()>0?refineCategory.getSubItems().size():refineCategory.getOptions().size());
								
				holder.categoryName.setText(String.format("  %s", refineCategory.getCaption()));
				holder.categoryValue.setVisibility(View.GONE);
				String refineType = refineCategory.getType();
				
				if( refineType.equals("boolean") ){
					ArrayList<ECommerceRefineValue> selectedRefineOptionList = refineCategory.getRefineValues();
					int refineOptionListSize = selectedRefineOptionList.size();
					String imageName = "";
					// img_tic_on is used when the first value reads "true", and img_tic_off when
					// there are no values.
					if( refineOptionListSize > 0 ){
						ECommerceRefineValue refineValue = selectedRefineOptionList.get(0);
						String status = refineValue.getValue();
						if( status.equals("true") ){
							imageName = "img_tic_on";
						}
					}else{
						imageName = "img_tic_off";
					}					
					holder.toggleCheckMark.setImageResource( ALCUtils.getResourceId("drawable", imageName) );
					holder.toggleCheckMark.setVisibility(View.VISIBLE);
				}else{
					String refineValueDesc = refineCategory.shortSelectedRefineValueDescription();
					
					ALCUtils.debugLog(LOGID, "category value is"+refineValueDesc);
					if( !refineValueDesc.equalsIgnoreCase("") ){
						holder.categoryValue.setVisibility(View.VISIBLE);
						holder.categoryValue.setText(refineValueDesc);
					}
				}				
			}else if( mRefineType == RefineType.SUBCATEGORY ){
				
				EcommerceSubCategory subCategory = mEBayRefineSubCategoryList.get(position);
				holder.categoryName.setText(String.format("  %s", subCategory.getCaption()));
				nSubItems = subCategory.getOptions().size();
				ArrayList<ECommerceRefineValue> selectedRefineOptionList =  eBayRefineCategory.getRefineValues();
				String refineType = eBayRefineCategory.getType();
				if( refineType.equals("category") ||  refineType.equals("single") || refineType.equals("multiple") ){
					boolean optionSelected = false;
					for(int refineIndex = 0; refineIndex < selectedRefineOptionList.size(); refineIndex++){						
						ECommerceRefineValue refineValue = selectedRefineOptionList.get(refineIndex);
						if( subCategory.getId().equals( refineValue.getId() ) ){
							optionSelected = true;
						}
					}
					if( optionSelected ){
						holder.checkMark.setVisibility(View.VISIBLE);
					}else{
						holder.checkMark.setVisibility(View.GONE);
					}
				}else if( refineType.equals("price") ){
					holder.priceValue.setVisibility(View.VISIBLE);
					String price = null;
					int refineValuesListSize = selectedRefineOptionList.size();
					for(int valueIndex = 0; valueIndex < refineValuesListSize; valueIndex++){						
						ECommerceRefineValue refineValue = selectedRefineOptionList.get(valueIndex);
						if( position == 0 ){
							if( refineValue.getId().equalsIgnoreCase("MinPrice") ){
								price = refineValue.getValue(); 
							}
						}else{
							if( refineValue.getId().equalsIgnoreCase("MaxPrice") ){
								price = refineValue.getValue(); 
							}
						}						
					}
					if( price != null ){
						holder.priceValue.setText(price);
					}
					
					// Row 0 asks for focus every time it is bound.
					if( position == 0 ){
						holder.priceValue.requestFocus();
					}
				}
			}
			
			if( nSubItems > 0 )
				holder.rightArrow.setVisibility(View.VISIBLE);
			else
				holder.rightArrow.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Child views of one row, cached in the row's tag by getView.
	 */
	public class ViewHolder{
		TextView categoryName;
    	TextView categoryValue;
    	TextView categoryBadge;
    	ImageView categoryIcon;
    	ImageView rightArrow;
    	LinearLayout cellContainer;
    	
    	View cellTopDivider;
    	View cellBottomDivider;
    	
    	ImageView checkMark;
    	EditText priceValue;
    	
    	ImageView toggleCheckMark;
	}
	
	public static enum RefineType{
		CATEGORY, SUBCATEGORY
	}
	
	/**
	 * For each price option i, any stored value with that option id is removed, then the text of
	 * the box in list child i is stored as a new value if it is not empty; a cleared box just
	 * drops the value. Child indexes count only on-screen rows, so option i matches child i only
	 * while the list starts at its first row and every option row is showing.
	 */
	private void savePriceRefineValue(){
		if( eBayRefineCategory != null && eBayRefineCategory.getType().equalsIgnoreCase("price") ){
			ArrayList<EcommerceSubCategory> subCategoryList = eBayRefineCategory.getOptions();
			for( int listIndex = 0; listIndex < subCategoryList.size(); listIndex++ ){
				EcommerceSubCategory subCategory = subCategoryList.get(listIndex);
				ArrayList<ECommerceRefineValue> selectedRefineOptionList =  eBayRefineCategory.getRefineValues();
				int size  = selectedRefineOptionList.size();
				ECommerceRefineValue refineValue = null;
				for(int refineIndex = 0; refineIndex < size; refineIndex++){						
					ECommerceRefineValue selectedValue = selectedRefineOptionList.get(refineIndex);
					if( selectedValue.getId().equals(subCategory.getId() ) ){
						refineValue = selectedValue;
						break;
					}
				}
				
				if(refineValue != null )
				{
					selectedRefineOptionList.remove(refineValue);					
				}
				
				View cellView = getListView().getChildAt(listIndex);
				EditText editTextView = (EditText)cellView.findViewById(ALCUtils.getResourceId("id", "price_value"));
				
				String price = editTextView.getText().toString();
				if( !price.equals("") ){
					refineValue = new ECommerceRefineValue();
					refineValue.setId(subCategory.getId());
					refineValue.setCaption(subCategory.getCaption());
					refineValue.setValue(price);
					eBayRefineCategory.setRefineValues(refineValue);
				}
				
				
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Retries the theme only when no theme was found on the earlier attempt.
		if(isThemeUpdateRequired)
			updateTheme();
	}

	/**
	 * Called by a child level before it pops, so this level's rows re-bind and their summaries
	 * show the child's changes.
	 */
	public void updateView() {
		getRefineMenuAdapter().notifyDataSetChanged();		
	}

	// Rebinds the on-screen row for the given adapter position.
	private void updateItemAtPosition(int position) {
		    int visiblePosition = getListView().getFirstVisiblePosition();
		    View view = getListView().getChildAt(position - visiblePosition);
		    // Child index is the position minus the first visible position; for example first
		    // visible 3 and position 5 gives child 2. Passing that child as convertView makes
		    // getView rebind it in place. If the row is off screen the child is null and getView
		    // inflates a new view that is never shown.
		    getListView().getAdapter().getView(position, view, getListView());
	}
}

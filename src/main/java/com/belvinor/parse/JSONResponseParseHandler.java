/*
 * Turns the back end's reply strings into model objects. Each parse method catches its own errors
 * and logs them under LOGID, so callers get null, false or "" instead of an exception. Theme and
 * product replies go through the shared Jackson mapper. The rest are walked with org.json, where
 * get* marks a required key and opt* an optional one with a default. updateThemeInfo is the one
 * method with side effects: it copies the theme held in GlobalVariables into the static
 * ALCSettings fields and into the header image name and URL.
 */
package com.belvinor.parse;

import android.content.Context;

import com.belvinor.GlobalVariables;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads the back end's JSON replies into the app's models, and applies the theme to the
 * app-wide settings.
 */
public class JSONResponseParseHandler {
	private static final String LOGID = "JSONResponseParseHandler";
	/**
	 * One mapper serves every instance. It ignores keys that the model classes don't declare, so
	 * extra fields from the server don't make a reply fail. It is configured once here and only
	 * read from afterwards, so it can be shared across threads.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final Context mContext;

	public JSONResponseParseHandler(Context context) {
		mContext = context;
	}

	/** The theme of v2/theme.php, or null when the reply is not a theme. */
	public ThemeInfo parseThemeInfoResponse(String response) {
		try {
			// Any IOException, such as a reply that isn't JSON or holds a value of the wrong type,
			// ends in the catch and gives null.
			return MAPPER.readValue(response, ThemeInfo.class);
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "parseThemeInfoResponse: " + e);
			return null;
		}
	}

	/** Fills productInfo from e_commerce detail.php; a reply that can't be read leaves it empty. */
	public void parseEBayProductInfo(String response, EcommerceProductInfo productInfo) {
		try {
			// readerForUpdating writes into the given object instead of creating a new one.
			// Properties present in the reply overwrite their fields, and fields the reply doesn't
			// mention keep their current values.
			MAPPER.readerForUpdating(productInfo).readValue(response);
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "parseEBayProductInfo: " + e);
		}
	}

	/** Sets the colours, font size and header image of the current theme for every screen. */
	public void updateThemeInfo() {
		// Reads the theme stored in GlobalVariables, so one must have been stored there before
		// this is called. Anything that reads ALCSettings afterwards sees the new values.
		ThemeInfo themeInfo = GlobalVariables.getInstance().getThemeInfo();
		ALCSettings.BG_COLOR = ALCUtils.getColorInt(themeInfo.getBgColor());
		ALCSettings.HEADER_BG_COLOR = ALCUtils.getColorInt(themeInfo.getHeaderBgColor());
		ALCSettings.TITLE_FONT_COLOR = ALCUtils.getColorInt(themeInfo.getTitleFontColor());
		ALCSettings.DESCRIPTION_FONT_COLOR = ALCUtils.getColorInt(themeInfo.getDescriptionFontColor());
		ALCSettings.MENU_CATEGORY_BG_COLOR = ALCUtils.getColorInt(themeInfo.getMenuCategoryBgColor());
		ALCSettings.MENU_CATEGORY_FONT_COLOR = ALCUtils.getColorInt(themeInfo.getMenuCategoryFontColor());
		ALCSettings.TITLE_FONT_SIZE = themeInfo.getTitleFontSize();
		// The header image is cached under a name that changes with its date.
		GlobalVariables.getInstance().setHeaderImageName(String.format("header_%s.png", themeInfo.getHeaderImgDate()));
		GlobalVariables.getInstance().setHeaderImageURL(themeInfo.getHeaderImg());
	}

	/** True when v2/privateMode.php accepted the passcode. */
	public boolean parseAndValidatePrivateModePasscode(String response) {
		try {
			// optBoolean gives false when "valid" is missing or isn't a boolean, so a reply
			// without a true "valid" is refused. A reply that isn't a JSON object also gives
			// false, through the catch.
			return new JSONObject(response).optBoolean("valid");
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseAndValidatePrivateModePasscode: " + e);
			return false;
		}
	}

	/** The freestyle layout of v2/freestyle_layout.php, or null when the reply can't be read. */
	public FreestyleInfo parseFreestyleResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			FreestyleInfo info = new FreestyleInfo();
			// Swiping is on only for "Y" or "y"; "N", any other value or a missing key gives
			// false.
			info.setSwiping("Y".equalsIgnoreCase(object.optString("swiping")));
			// template and assets are read with get*, so a reply lacking either one throws and the
			// whole layout comes back null. The other top-level keys default to "".
			info.setTemplate(object.getString("template"));
			info.setBGColor(object.optString("bg_color"));
			info.setHomeImg(object.optString("home_img"));
			info.setHomeImgDate(object.optString("home_img_date"));
			JSONArray assets = object.getJSONArray("assets");
			// Each asset needs an asset_id, and one asset without it makes the whole reply null,
			// not just that asset. url and image_date default to "", and assets keep the reply's
			// order.
			for (int i = 0; i < assets.length(); i++) {
				JSONObject item = assets.getJSONObject(i);
				Freestyle asset = new Freestyle();
				asset.setAssetId(item.getString("asset_id"));
				asset.setUrl(item.optString("url"));
				asset.setImageDate(item.optString("image_date"));
				info.getAssetList().add(asset);
			}
			return info;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseFreestyleResponse: " + e);
			return null;
		}
	}

	/** The swiping mode ("Y" or "N") of a freestyle reply, full or ver=T; "" when it can't be read. */
	public String parseFreestyleSwipingValue(String response) {
		try {
			// optString returns "" for a missing key, the same value the catch returns for
			// unreadable JSON.
			return new JSONObject(response).optString("swiping");
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseFreestyleSwipingValue: " + e);
			return "";
		}
	}

	/** True when the "version" of a ver=T reply equals that of the cached full reply. */
	public boolean isServerAndCacheVersionSame(String serverResponse, String cacheResponse) {
		try {
			// Both replies must carry "version"; otherwise the catch returns false and the two
			// count as different. The comparison is exact string equality: "3" equals "3" but not
			// "3.0".
			return new JSONObject(serverResponse).getString("version")
					.equals(new JSONObject(cacheResponse).getString("version"));
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "isServerAndCacheVersionSame: " + e);
			return false;
		}
	}

	/**
	 * A menu or directory reply: category type "M" lists categories {id, title}, type "S" items
	 * {menu_id, title, description, price, special_price, thumbnail, image, image_date,
	 * category, address, phone, latitude, longitude}; a missing coordinate is NaN. Null when the
	 * reply can't be read. The flag is false for every caller and changes nothing.
	 */
	public MenuInfo parseMenuResponse(String response, boolean flag) {
		try {
			JSONObject json = new JSONObject(response);
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.setCategoryType(json.getString("category_type"));
			menuInfo.setUsingCart(json.optBoolean("using_cart"));
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// The type is the same for every item, so one reply never mixes categories and
				// items. The check ignores case, so "m" also lists categories, and every type
				// other than M, not only "S", takes the item branch.
				if (menuInfo.getCategoryType().equalsIgnoreCase("M")) {
					MenuCategory category = new MenuCategory();
					category.setCategoryId(item.getString("id"));
					category.setTitle(item.optString("title"));
					menuInfo.getMultiTierMenuList().add(category);
				} else {
					SubMenu subMenu = new SubMenu();
					// menu_id is an item's only required key. One item without it, like a category
					// without id, makes the whole reply null.
					subMenu.setMenuID(item.getString("menu_id"));
					subMenu.setTitle(item.optString("title"));
					subMenu.setDescription(item.optString("description"));
					subMenu.setPrice(item.optString("price"));
					subMenu.setSpecialPrice(item.optString("special_price"));
					subMenu.setThumbnailImageURL(item.optString("thumbnail"));
					subMenu.setOriginalImageURL(item.optString("image"));
					subMenu.setImageDate(item.optString("image_date"));
					subMenu.setCategoryTitle(item.optString("category"));
					subMenu.setAddress(item.optString("address"));
					subMenu.setPhone(item.optString("phone"));
					// optDouble gives NaN for a missing or non-numeric coordinate. Test it with
					// Double.isNaN, since NaN == NaN is false.
					subMenu.setLatitude(item.optDouble("latitude"));
					subMenu.setLongitude(item.optDouble("longitude"));
					menuInfo.getMultiTierMenuList().add(subMenu);
				}
			}
			return menuInfo;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseMenuResponse: " + e);
			return null;
		}
	}

	/**
	 * A page of v2/guestbook_list.php: "current_page", "total_pages" and "posts" {pid, description,
	 * user_name, user_image_url, image_url, post_duration, latitude, longitude, comment_cnt}; a
	 * missing coordinate is -200. Null when the reply can't be read.
	 */
	public PostInfo parseGuestBookPostsResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			PostInfo postInfo = new PostInfo();
			// Both page numbers are required ints; if either is missing or not a number, the
			// result is null.
			postInfo.setCurrentPage(json.getInt("current_page"));
			postInfo.setTotalPageCount(json.getInt("total_pages"));
			JSONArray posts = json.getJSONArray("posts");
			for (int i = 0; i < posts.length(); i++) {
				JSONObject item = posts.getJSONObject(i);
				Post post = new Post();
				// pid is a post's only required key; one post without it makes the whole page
				// null.
				post.setPid(item.getString("pid"));
				post.setDescription(item.optString("description"));
				post.setUsername(item.optString("user_name"));
				post.setUserImageUrl(item.optString("user_image_url"));
				post.setBigImageUrl(item.optString("image_url"));
				post.setPostTime(item.optString("post_duration"));
				// Defaults to "0", so a post whose reply omits comment_cnt reads as zero rather
				// than empty.
				post.setCommentsCount(item.optString("comment_cnt", "0"));
				// -200 matches Post's own default and lies outside every valid coordinate, so it
				// can't be mistaken for a real location.
				post.setLatitude(item.optDouble("latitude", -200));
				post.setLongitude(item.optDouble("longitude", -200));
				postInfo.getPostList().add(post);
			}
			return postInfo;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseGuestBookPostsResponse: " + e);
			return null;
		}
	}

	/**
	 * A page of v2/guestbook_comments.php: "current_page", "total_pages" and "comments" {cid,
	 * description, user_name, user_image_url, comment_duration}. Null when the reply can't be read.
	 */
	public PostCommentInfo parseGuestBookCommentsResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			PostCommentInfo commentInfo = new PostCommentInfo();
			commentInfo.setCurrentPage(json.getInt("current_page"));
			commentInfo.setTotalPageCount(json.getInt("total_pages"));
			JSONArray comments = json.getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				JSONObject item = comments.getJSONObject(i);
				PostComment comment = new PostComment();
				// cid is required, and one comment without it makes the whole page null. Other
				// fields default to "". This parser never sets postUserImageUrl, so it stays null
				// here.
				comment.setCid(item.getString("cid"));
				comment.setDescription(item.optString("description"));
				comment.setUsername(item.optString("user_name"));
				comment.setUserImageUrl(item.optString("user_image_url"));
				comment.setDateTime(item.optString("comment_duration"));
				commentInfo.getCommentList().add(comment);
			}
			return commentInfo;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseGuestBookCommentsResponse: " + e);
			return null;
		}
	}

	/**
	 * The answer to an added guest book post or comment: "error_code" ("1" = added), "msg",
	 * "error_message" and, for a comment, "comment_cnt". Null when the reply can't be read.
	 */
	public java.util.HashMap<String, String> parseAddPostCommentResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			java.util.HashMap<String, String> answer = new java.util.HashMap<String, String>();
			// error_code is the only required key. msg, error_message and comment_cnt become ""
			// when absent, so a post's answer still has an empty comment_cnt entry. A numeric
			// error_code of 1 is stored as "1".
			answer.put("error_code", json.getString("error_code"));
			answer.put("msg", json.optString("msg"));
			answer.put("error_message", json.optString("error_message"));
			answer.put("comment_cnt", json.optString("comment_cnt"));
			return answer;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseAddPostCommentResponse: " + e);
			return null;
		}
	}

	/**
	 * The Facebook user of a "me" reply: "fb_username", "fb_username_id" and "fb_profile_pic_url"
	 * (empty when the reply has no picture), or null when the reply can't be read.
	 */
	public java.util.HashMap<String, String> parseFBUserInfo(String response) {
		try {
			JSONObject user = new JSONObject(response);
			// optJSONObject gives null when "picture" is missing or isn't an object, and that case
			// yields "". A picture without data.url throws, and then the whole user comes back
			// null. name and id are required.
			JSONObject picture = user.optJSONObject("picture");
			java.util.HashMap<String, String> userInfo = new java.util.HashMap<String, String>();
			userInfo.put("fb_username", user.getString("name"));
			userInfo.put("fb_username_id", user.getString("id"));
			userInfo.put("fb_profile_pic_url", picture == null ? "" : picture.getJSONObject("data").getString("url"));
			return userInfo;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseFBUserInfo: " + e);
			return null;
		}
	}

	/**
	 * The merchant account and confirm page of a web-cart payment (v2/payment_start.php), or null
	 * when the server refused the payment or the reply can't be read.
	 */
	public PaymentInfo parsePaymentInfoResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// success is required: a missing key throws and gives null, the same result as false.
			// Callers therefore see one answer for both a refused payment and an unreadable reply.
			if (!json.getBoolean("success")) {
				return null;
			}
			PaymentInfo paymentInfo = new PaymentInfo();
			// The account fields default to ""; only confirm_url is required, so every PaymentInfo
			// returned here carries the reply's confirm_url.
			paymentInfo.setJudoID(json.optString("judo_id"));
			paymentInfo.setJudoTOKEN(json.optString("judo_token"));
			paymentInfo.setJudoSECRET(json.optString("judo_secret"));
			paymentInfo.setPaypalClientId(json.optString("paypal_client_id"));
			paymentInfo.setConfirmUrl(json.getString("confirm_url"));
			return paymentInfo;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parsePaymentInfoResponse: " + e);
			return null;
		}
	}
}

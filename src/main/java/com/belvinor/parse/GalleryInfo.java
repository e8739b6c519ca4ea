package com.belvinor.parse;

/** The GalleryInfo data of the back end; the screens that show it keep it in GlobalVariables. */
public class GalleryInfo {
}

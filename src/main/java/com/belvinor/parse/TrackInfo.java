package com.belvinor.parse;

/** The TrackInfo data of the back end; the screens that show it keep it in GlobalVariables. */
public class TrackInfo {
}

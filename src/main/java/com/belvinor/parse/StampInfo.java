package com.belvinor.parse;

/** The StampInfo data of the back end; the screens that show it keep it in GlobalVariables. */
public class StampInfo {
}

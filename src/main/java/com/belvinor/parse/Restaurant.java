package com.belvinor.parse;

/** The Restaurant data of the back end; the screens that show it keep it in GlobalVariables. */
public class Restaurant {
}

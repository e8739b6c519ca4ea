package com.belvinor.parse;

/** The Event data of the back end; the screens that show it keep it in GlobalVariables. */
public class Event {
}

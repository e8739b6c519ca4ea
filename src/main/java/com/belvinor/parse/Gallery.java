package com.belvinor.parse;

/** The Gallery data of the back end. */
public class Gallery {
}

package com.belvinor.parse;

/** The WPAPI data of the back end; the screens that show it keep it in GlobalVariables. */
public class WPAPI {
}

package com.belvinor.parse;

/** The SubMenu data of the back end. */
public class SubMenu {
}

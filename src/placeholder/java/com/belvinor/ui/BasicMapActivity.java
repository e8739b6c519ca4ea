/* Temporary placeholder while the real class is left out of the build; deleted when it lands. */
package com.belvinor.ui;

public class BasicMapActivity extends android.app.Activity {
}

/* Temporary placeholder while the real class is left out of the build; deleted when it lands. */
package com.belvinor.ui;

public class GuestbookActivity extends android.app.Activity {
}

package com.telrobex.app;

import android.content.Context;
import android.widget.EditText;

/**
 * The game's text field. Without showReturnKey, line breaks are dropped from committed text.
 */
public class GameEditText extends EditText {

	public boolean showReturnKey = false;

	public GameEditText(Context context) {
		super(context);
	}
}

/*
 * Stand-in for the cocos2d-x engine's edit box dialog: a Dialog with the title and an edit field
 * holding the content, limited to maxLength.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

public class Cocos2dxEditBoxDialog extends Dialog {
	/**
	 * Ignores mode, flag and return type, unlike the engine.
	 */
	public Cocos2dxEditBoxDialog(final Context pContext, final String pTitle, final String pMessage, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
		super(pContext);
		this.setTitle(pTitle);
		EditText inputEditText = new EditText(pContext);
		if (pMaxLength > 0) {
			inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pMaxLength) });
		}
		inputEditText.setText(pMessage);
		this.setContentView(inputEditText);
	}
}

/*
 * Edits another EditText's text in a dialog: its own field starts with the target's text, and Done
 * writes the result back, then dismisses and hides the keyboard. The target's hint colors choose
 * the mode: a white-only hint list takes the text as typed, while any other strips all but digits
 * and dots.
 */
package com.galsatra.rr.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galsatra.aircards.R;

public class EditTextDialog extends Dialog {

    private Context mContext;
    public EditText mEditText;
    public  Button btnDone;
    private EditText dialogEditText;

	public EditTextDialog(Context context,EditText editText) {
		super(context);
		setContentView(R.layout.edit_text_layout);
		mContext=context;

        dialogEditText= (EditText)findViewById(R.id.edDialogText);
        dialogEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Once the dialog field gains focus, the dialog window keeps the soft keyboard
					// shown.
					EditTextDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				
			}
		});

        btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(doneListener);

        mEditText = editText;
        // This must follow the assignment of mEditText, because the copy reads the target's text.
        initTextDialogData();

	}
	
	View.OnClickListener doneListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) {
			if(mEditText.getHintTextColors()==ColorStateList.valueOf(Color.WHITE)){
				mEditText.setText(dialogEditText.getText().toString());
			}
			else{
				// An example of numeric mode: "$3.50 ea" becomes "3.50", and "12,5 kg." becomes
				// "125.".
				String str = dialogEditText.getText().toString().replaceAll("[^\\d\\.]", "");
				mEditText.setText(str);
			}
			EditTextDialog.this.dismiss();
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden using the target field's window token.
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	};

    // Init text-dialog data
    private void initTextDialogData(){
    	dialogEditText.setText(mEditText.getText());
    }
}

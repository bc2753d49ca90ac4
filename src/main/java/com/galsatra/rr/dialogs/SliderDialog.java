/*
 * Lets the user pick a font size on a seek bar that starts at the given value. Set stores the
 * progress as int "FontSize" in the private preferences file "FontSize", then dismisses and asks
 * the QuestionActivity to reformat. Cancel only dismisses.
 */
package com.galsatra.rr.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.QuestionActivity;

public class SliderDialog extends Dialog {

	private Context mContext;
	private Button mSetButton;
	private Button mCancelButton;
	private SeekBar mFontSize;
	private int mInitialValue = 0;
	private SharedPreferences fontSize;
	private SharedPreferences.Editor editor;
	public SliderDialog(QuestionActivity context,int initialValue) {
		super(context);
		
		setContentView(R.layout.slider_dialog);
		
		mContext = context;
		
		mInitialValue = initialValue;
		
		// The preferences and a single editor are opened once here and reused on every Set click.
		fontSize=context.getSharedPreferences("FontSize", Context.MODE_PRIVATE);
		editor=fontSize.edit();
		
		
		BindDialogButtonsByID();
		SetDialogButtonsClickListeners();
		
	}
	
	private void BindDialogButtonsByID() {
		
		mSetButton = (Button)findViewById(R.id.setButton);
		mCancelButton = (Button)findViewById(R.id.cancelButton);
		mFontSize = (SeekBar)findViewById(R.id.seekbar);
		// SeekBar clamps the progress into its range, so an out-of-range initial value shows at 0
		// or at max.
		mFontSize.setProgress(mInitialValue);
	}
	
	private void SetDialogButtonsClickListeners() {
		mSetButton.setOnClickListener(setButtonClickListener);
		mCancelButton.setOnClickListener(cancelButtonClickListener);
	}
	
	
	View.OnClickListener setButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			mInitialValue = mFontSize.getProgress();
			editor.putInt("FontSize", mInitialValue);
			// commit writes synchronously, so the value is stored before the activity is asked to
			// reformat.
			editor.commit();
			
			// The cast holds because the constructor only accepts a QuestionActivity as the
			// context.
			dismiss();
			((QuestionActivity) mContext).getFormatedQuestionAnswer();
		}
	};
	
	View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}

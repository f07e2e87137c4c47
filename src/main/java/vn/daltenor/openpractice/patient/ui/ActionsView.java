/*
 * Compound view holding save and cancel buttons inflated from R.layout.action_view; callers attach
 * click handlers through the two setters.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.daltenor.openpractice.R;

public class ActionsView extends LinearLayout{
	TextView btnSave, btnCancel;
	public ActionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}
	

	@Override
	public boolean isInEditMode() {
		return true;
	}


	public ActionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}
	public ActionsView(Context context) {
		super(context);
		this.initView();
	}
	
	private void initView(){
		// Clears existing children first, so inflating again does not stack a second copy of the
		// layout.
		this.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.action_view, this);
		
		// Both ids must be present in the layout; otherwise the fields are null and the listener
		// setters throw.
		btnSave = (TextView) this.findViewById(R.id.btn_save);
		btnCancel = (TextView) this.findViewById(R.id.btn_cancel);
	}
	
	public void setSaveClickListener(View.OnClickListener listener) {
	  btnSave.setOnClickListener(listener);
	}
	
	public void setCancelClickListener(View.OnClickListener listener) {
	  btnCancel.setOnClickListener(listener);
	}

}

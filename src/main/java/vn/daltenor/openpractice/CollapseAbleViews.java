/*
 * Shows or hides a fixed set of child views, looked up by id under one parent, as one collapsible
 * group. A flag records the last call, and isShow reads that flag.
 */
package vn.daltenor.openpractice;

import android.view.View;

import com.vn.daltenor.iinterface.ICollapseAble;

public class CollapseAbleViews implements ICollapseAble {
	
	/**
	 * Starts false, so isShow reports hidden until show is first called, whatever the views'
	 * actual visibility.
	 */
	private boolean show;
	private View parent;
	private Integer[] ids;
	
	public CollapseAbleViews(View parent, Integer... ids) {
		super();
		this.parent = parent;
		this.ids = ids;
	}
	
	@Override
	public void show() {
		this.show = true;
		
		if (ids != null && parent != null) {
			for (Integer id : ids) {
				View view = parent.findViewById(id);
				
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void hide() {
		this.show = false;
		if (parent != null && ids != null) {
			for (Integer id : ids) {
				View view = parent.findViewById(id);
				
				if (view != null) {
					// GONE rather than INVISIBLE, so hidden views take no layout space.
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public boolean isShow() {
		return this.show;
	}
}

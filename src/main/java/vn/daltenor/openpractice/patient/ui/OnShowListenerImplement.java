/*
 * Abstract so that subclasses supply onShow; setData stores the object before the dialog is shown,
 * so a subclass's onShow can read it back with getData.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.DialogInterface;

/**
 * A dialog's OnShowListener that carries the object the dialog is shown for.
 */
public abstract class OnShowListenerImplement<T> implements DialogInterface.OnShowListener {
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}

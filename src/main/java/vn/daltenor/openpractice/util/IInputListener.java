/*
 * Callback that supplies default text and a hint, then receives the entered text.
 */
package vn.daltenor.openpractice.util;

public interface IInputListener {
	String defaultText();
	String getHint();
	void onInput(String data);
}

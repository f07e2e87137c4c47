/*
 * Activity that shows the test_activity layout and looks up its test_container view.
 */
package vn.daltenor.openpractice;

import android.os.Bundle;
import android.widget.LinearLayout;

public class TestActivity extends BaseFragmentActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        LinearLayout container = (LinearLayout) findViewById(R.id.test_container);
    }

}

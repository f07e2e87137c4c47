/*
 * Shows the splash layout and registers the disease-code and medical-value-schema XML intercept
 * parsers on the shared intercept parser. After a delay of 2000 ms it opens MainActivity and
 * finishes itself.
 */
package vn.daltenor.openpractice;

import android.os.Bundle;
import android.view.Window;

import vn.daltenor.openpractice.xmlintercep.DisseaCodeXmlIntercepParser;
import vn.daltenor.openpractice.xmlintercep.MedicalValueSchemaXmlIntercepParser;
import vn.daltenor.remoting.core.XmlIntercepParser;

public class SplashActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this stays
		// above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		postStart();
		postDelay(new Runnable() {
			@Override
			public void run() {
				startActivity(MainActivity.class);
				finish();
			}
		}, 2000);
	}

	@Override
	protected boolean supportWifiLock() {
		return false;
	}

	private void postStart() {
		XmlIntercepParser.getIntercepParser().addXmlIntercepParser(new DisseaCodeXmlIntercepParser());
		XmlIntercepParser.getIntercepParser().addXmlIntercepParser(new MedicalValueSchemaXmlIntercepParser());
	}
}

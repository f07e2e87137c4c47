/*
 * Lays out a page holding a 200px-tall title and a nested row containing body text, turns it into
 * an XSL-FO file, and checks that each text's fo:block-container top is measured from the top of
 * the page.
 */
package vn.daltenor.openpractice.printing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
	@Test
	public void textInANestedGroupIsPlacedFromTheTopOfThePage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(activity);
		title.setText("Phiếu khám");
		title.setHeight(200);
		page.addView(title);
		LinearLayout section = new LinearLayout(activity);
		TextView body = new TextView(activity);
		body.setText("Tim đều");
		section.addView(body);
		page.addView(section);
		// The page is measured and laid out at exactly 2118 by 3000, so every child's position is
		// fixed before conversion.
		page.measure(View.MeasureSpec.makeMeasureSpec(2118, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 2118, 3000);

		File fo = PrintingUtil.createFoDataFrom(page);
		NodeList blocks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fo)
				.getElementsByTagName("fo:block-container");
		assertEquals("0px", ((org.w3c.dom.Element) blocks.item(0)).getAttribute("top"));
		// The body's top is 200px, its row's offset below the title, even though inside its own
		// group the text sits at 0.
		assertEquals("200px", ((org.w3c.dom.Element) blocks.item(1)).getAttribute("top"));
	}
}

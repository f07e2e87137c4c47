/*
 * Parses a small template form from an XML string and checks the macros read from its shapes. It
 * then builds radio and option macros on a plain activity to check how their option strings set
 * the choices, default value, printed labels and colours.
 */
package vn.daltenor.openpractice.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Template forms as the editor reads and shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
	/**
	 * One page holds two shapes. The textbox has a transform and a 12.5px font; the Label has no
	 * transform. Their macroId values are the keys of the parsed macro map.
	 */
	private static final String FORM = "<Document xmlns:p=\"http://www.daltenor.vn/Namespace/Pencil\"><Pages><Page>"
			+ "<Properties><Property name=\"name\">Khám</Property><Property name=\"width\">515</Property></Properties><Content>"
			+ "<g p:type=\"Shape\" p:def=\"Daltenor.OpenPractice.TemplateDesign:textbox\" transform=\"matrix(1,0,0,1,10,40)\">"
			+ "<p:metadata><p:property name=\"box\">300,20</p:property><p:property name=\"macroId\">tim</p:property>"
			+ "<p:property name=\"textFont\">Arial|normal|normal|12.5px|none</p:property></p:metadata></g>"
			+ "<g p:type=\"Shape\" p:def=\"Daltenor.OpenPractice.TemplateDesign:Label\"><p:metadata>"
			+ "<p:property name=\"box\">200,20</p:property><p:property name=\"macroId\">tieude</p:property></p:metadata></g>"
			+ "</Content></Page></Pages></Document>";

	@Test
	public void shapesWithAFractionalFontOrNoTransformAreReadWhole() throws Exception {
		ParsedTemplate template = TemplateParser.parseTemplate(IOUtils.toInputStream(FORM, "UTF-8"), 0);
		MacroInfo text = template.getMacroMap().get("tim");
		assertEquals(TextMacro.class, text.getImplementationClass());
		// The 12.5px font size is read as the integer 12, so a fraction does not break parsing.
		assertEquals(12, text.getFont().getSize());
		MacroInfo label = template.getMacroMap().get("tieude");
		assertEquals(LabelMacro.class, label.getImplementationClass());
		// A shape with no transform attribute is placed at y 0.
		assertEquals(0, label.getPosition().getY());

		// The parsed template is serialized with its macros, and a macro with no size is copied.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(template);
		// Copying a macro that has no size gives a null size instead of failing.
		assertNull(new MacroInfo().copy().getSize());
	}

	@Test
	public void radioAndOptionMacrosKeepTheirOptionsAndShowTheStoredChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MacroInfo info = new MacroInfo();
		RadioMacro radio = new RadioMacro();
		radio.init(new FrameLayout(activity));
		// Entries are separated by '|' and written as code::label. The '*' marks the default, so
		// the value is m before any is set.
		radio.setOptions("*m::Nam|f::Nữ");
		assertEquals("m", radio.getValue());
		info.getExtraConfiguration().put("options", "*m::Nam|f::Nữ");
		// The printed value is the label that the options in info's extra configuration give for
		// the stored code.
		assertEquals("Nữ", radio.getPrintingValue("f", info));
		radio.setValue("f");
		assertEquals("f", radio.getValue());
		radio.setColors("#ff0000|#00ff00");
		// Colours are split by '|' as well. The button found by id 2 gets the second colour,
		// green.
		assertEquals(Color.GREEN, ((RadioButton) radio.getControl().findViewById(2)).getCurrentTextColor());

		OptionMacro option = new OptionMacro();
		option.init(new FrameLayout(activity));
		// Option macros also accept entries separated by newlines, which gives a spinner of two
		// items.
		option.setOptions("a::Khá\nb::Tốt");
		info.getExtraConfiguration().put("options", "a::Khá\nb::Tốt");
		assertEquals("Tốt", option.getPrintingValue("b", info));
		option.setValue("a");
		assertEquals(2, ((Spinner) option.getControl()).getCount());
	}
}

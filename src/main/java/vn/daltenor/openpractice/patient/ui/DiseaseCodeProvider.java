/*
 * Supplies disease suggestions for typed text. getAvailableItems picks a candidate list from
 * ReferenceData using OPClientUtil.firstKey of the text: the by-code map for one character, the
 * by-name map for longer text. getRankedMatching then scores each candidate by checking the code
 * first, then the name, then the English name. summarize renders an item as "code - name".
 */
package vn.daltenor.openpractice.patient.ui;

import java.util.ArrayList;
import java.util.List;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.iface.AbstractRankedMatchingContentProvider;
import vn.daltenor.openpractice.util.OPClientUtil;

public class DiseaseCodeProvider extends AbstractRankedMatchingContentProvider<Disease> {
	@Override
	public List<Disease> getAvailableItems(String text) {
		List<Disease> result = null;
		if (!ValidationUtil.containsText(text)) {
			result = new ArrayList<>();
		} else {
			int length = text.length();
			String firstKey = OPClientUtil.firstKey(text);
			
			if (length == 1) {
				// A key that is missing from the map yields null here, not an empty list.
				result = ReferenceData.getDiseaseMapByCode().get(firstKey);
			} else if (length >= 2) {
				result = ReferenceData.getDiseaseMapByName().get(firstKey);
			}
		}

		return result;
	}

	@Override
	public String summarize(Disease object) {
		return String.format("%s - %s", object.getCode(), object.getName());
	}

	@Override
	protected int getRankedMatching(String text, Disease data) {
		// Checks run in a fixed order and the first one that matches decides the result, 1 to 8,
		// or 0 when nothing matches. Checks 2 and 3 use the text as typed; the others use its
		// stemmed lowercase form. For example, "A0" against code A01 returns 1.
		String original = text;
		text = FormatUtil.stemVietnamese(text);
		text = text.toLowerCase();

		String name = data.getStemmedName().toLowerCase();
		String enName = data.getEnName() == null ? null : data.getEnName().toLowerCase();

		if (data.getCode() != null && data.getCode().toLowerCase().startsWith(text))
			return 1;

		if (data.getName() != null && data.getName().toLowerCase().startsWith(original.toLowerCase()))
			return 2;

		if (data.getName() != null && data.getName().toLowerCase().contains(original.toLowerCase()))
			return 3;

		if (data.getName() != null && data.getName().toLowerCase().contains(text))
			return 4;

		if (name != null && name.startsWith(text))
			return 5;

		if (name != null && name.contains(text))
			return 6;

		if (enName != null && enName.startsWith(text))
			return 7;

		if (enName != null && enName.contains(text))
			return 8;

		return 0;
	}

}

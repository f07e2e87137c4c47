/*
 * Checks that a disease with no English name is ranked by its own name with accents ignored,
 * scoring 5 for a match and 0 for an English query.
 */
package vn.daltenor.openpractice.patient.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import vn.daltenor.op.service.model.Disease;

public class DiseaseCodeProviderTest {
	@Test
	public void aDiseaseWithoutAnEnglishNameIsRankedByItsOwnName() {
		Disease asthma = new Disease();
		asthma.setCode("J45");
		asthma.setName("Hen phế quản");
		DiseaseCodeProvider provider = new DiseaseCodeProvider();
		assertEquals(5, provider.getRankedMatching("hen phe", asthma));
		assertEquals(0, provider.getRankedMatching("asthma", asthma));
	}
}

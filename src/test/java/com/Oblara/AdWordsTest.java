/*
 * Checks that an AdWords conversion report reaches the log: after a launch, one report is expected
 * under the "AdWordsConversion" tag, carrying every value passed in.
 */
package com.Oblara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarivia.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdWordsTest {

	@Before
	public void setUp() {
		Engine.reset();
	}

	@Test
	public void conversionReportReachesTheLogWithItsValues() {
		Engine.start();
		// The last argument is a boolean; the test expects its text, "true", in the logged
		// message.
		AdWords.getInstance().reportWithConversionID("961234", "purchaseLabel", "4.99", true);
		List<ShadowLog.LogItem> aLogs = ShadowLog.getLogsForTag("AdWordsConversion");
		assertEquals(1, aLogs.size());
		String aReport = aLogs.get(0).msg;
		// The report text is the assertion message, so a failed check shows what was logged.
		assertTrue(aReport, aReport.contains("961234") && aReport.contains("purchaseLabel") && aReport.contains("4.99") && aReport.contains("true"));
	}
}

/*
 * Passes Audio163691 to ScreenWiring.openPlayInfoShare, the same check that each of the other
 * numbered screen tests runs.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio163691Test {

	@Test
	public void opensFromTheNavigationListPlaysShowsTrackInfoAndShares() throws Exception {
		ScreenWiring.openPlayInfoShare(Audio163691.class);
	}
}

/*
 * Checks Info's time and progress arithmetic, and how an incomplete reciter's list becomes the
 * surah arrays.
 */
package in.baha2.quran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InfoTest extends Launch {
	@Test
	public void timeTexts() {
		assertEquals("0:05", Info.milliSecondsToTimer(5999));
		assertEquals("12:05", Info.milliSecondsToTimer(725000));
		assertEquals("1:02:05", Info.milliSecondsToTimer(3725000));
	}

	@Test
	public void percentAndPosition() {
		assertEquals(25, (int) Info.getProgressPercentage(15000, 60000));
		assertEquals(15000, Info.progressToTimer(25, 60000));
	}

	@Test
	public void nonNumericSurahFallsBackToTheFirst() {
		// The "x" entry, which is no number, lands on surah 1 in its own place between 5 and 114.
		history(BASIT, "1", "5,x,114", 0, "", "");
		open(false);
		assertArrayEquals(new String[] { "المائدة", "الفاتحة", "الناس" }, Info.mSurahsArray);
		assertArrayEquals(new String[] { "005.mp3", "001.mp3", "114.mp3" }, Info.mSurahsIDArray);
	}
}

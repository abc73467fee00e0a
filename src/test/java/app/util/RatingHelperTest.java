package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RatingHelperTest {

    @Test
    public void starsAreSpentOnlyWhenTheBalanceCoversThem() {
        RatingHelper.add(10);
        assertTrue(RatingHelper.hasFirstQuota());
        assertFalse(RatingHelper.hasSecondQuota());

        assertFalse(RatingHelper.consume(20));
        assertEquals(10, RatingHelper.getStars(RuntimeEnvironment.getApplication()));

        RatingHelper.addStars(15);
        assertTrue(RatingHelper.hasEnoughStars());
        assertTrue(RatingHelper.spendStars(20));
        assertEquals(5, RatingHelper.getStarCount(RuntimeEnvironment.getApplication()));
    }
}

/*
 * Feeds a 40x20 blue bitmap with a red left column through CircleTransformation and checks that
 * the centred 20x20 square comes back masked to a circle. Native graphics mode makes the canvas
 * really draw pixels.
 */
package id.sch.mulia.kymmobile;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformationTest {

    @Test
    public void cropsTheCentredSquareToACircle() {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int y = 0; y < 20; y++) {
            // The red column at x=0 lies outside the crop, which starts at x=10, so red in the
            // result would mean a wrong offset.
            photo.setPixel(0, y, Color.RED);
        }

        Bitmap circle = new CircleTransformation().transform(photo);

        assertEquals(20, circle.getWidth());
        assertEquals(20, circle.getHeight());
        assertEquals(Color.BLUE, circle.getPixel(10, 10));
        // (2,10) is 8 from the centre (10,10), inside radius 10, so it is blue. (0,0) is about
        // 14.1 away, so it is transparent.
        assertEquals(Color.BLUE, circle.getPixel(2, 10));
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
    }
}

/*
 * Samples painted pixels to check that light from the denser lower medium bends away from the
 * normal or is fully reflected, and that the green channel of each ray tracks its Fresnel
 * strength.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

// RefractSimuPanel: 屈折 (スネルの法則)・全反射・光線の強さ (フレネルの式) の描画
public class RefractSimuPanelTest extends StartedAppTest {

	@Test
	void lightFromBelowRefractsUpwardOrReflectsTotally() throws Exception {
		// 光源は下 (屈折率 1.5) で入射角 20 度: sin(屈折角) = 1.5 * sin(20) / 1.0
		RunningApp.onEdt(() -> app.sliders().get(0).setValue(200));
		BufferedImage img = app.paint();
		int r = app.radius();
		// At 200 degrees the light sits lower right; sinRef is 1.5 * -0.342 = -0.513 and cosRef is
		// negative, so the refracted spot falls upper left.
		double sinRef = 1.5 * sin(200);
		double cosRef = -Math.sqrt(1 - sinRef * sinRef);
		assertTrue(app.reddish(img, r / 2 * sinRef, -r / 2 * cosRef));
		assertFalse(app.reddish(img, r / 2 * sin(200), -r / 2 * cos(200)));
		// 入射角 60 度は臨界角 (41.8 度) を越えるので上側に光線はない
		RunningApp.onEdt(() -> app.sliders().get(0).setValue(240));
		img = app.paint();
		for (int deg = -80; deg <= 80; deg += 2) {
			assertFalse(app.reddish(img, r / 2 * sin(deg), r / 2 * cos(deg)), "refracted ray at " + deg);
		}
	}

	/**
	 * Rays are red, and the expected values fit green = 255 * (1 - square root of strength): 0.298
	 * gives 179, 0.954 gives 12, and full reflection gives 0.
	 */
	private int green(int rgb) {
		return (rgb >> 8) & 0xff;
	}

	@Test
	void rayStrengthsFollowFresnel() throws Exception {
		// 1.0 から 1.5 へ入射角 60 度: 反射率 0.089、透過率 0.911 (色の濃さはその平方根)
		BufferedImage img = app.paint();
		int r = app.radius();
		double sinRef = sin(60) / 1.5;
		double cosRef = Math.sqrt(1 - sinRef * sinRef);
		assertEquals(179, green(app.reddest(img, r / 2 * sin(60), r / 2 * cos(60))), 3);
		assertEquals(12, green(app.reddest(img, r / 2 * sinRef, -r / 2 * cosRef)), 3);
		// 全反射ではすべて反射する
		RunningApp.onEdt(() -> {
			app.sliders().get(1).setValue(200);
			app.sliders().get(2).setValue(100);
		});
		img = app.paint();
		assertEquals(0, green(app.reddest(img, r / 2 * sin(60), r / 2 * cos(60))), 3);
	}
}

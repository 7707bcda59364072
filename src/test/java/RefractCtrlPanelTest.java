/*
 * Drives the control panel by setting sliders, sending mouse events to the drawing panel, clicking
 * buttons and toggling checkboxes, then checks model getters and pixels of a fresh paint. Each
 * test begins from the defaults of a newly started window: angle 60, upper index 1.0, lower index
 * 1.5. Points use the circle's center as origin with y upward; the light at angle θ sits at (-r
 * sin θ, r cos θ), and rays are sampled at half the radius.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

// RefractCtrlPanel: スライダ・マウス・ボタン・チェックボックス
public class RefractCtrlPanelTest extends StartedAppTest {

	@Test
	void angleSliderMovesLightAndRays() throws Exception {
		RunningApp.onEdt(() -> app.sliders().get(0).setValue(120));
		assertEquals(120.0, app.simu.getTheta());
		BufferedImage img = app.paint();
		int r = app.radius();
		assertTrue(app.simu.isOnLight(-r * sin(120), r * cos(120)));
		// 光源と入射光線の中ほどが新しい角度の位置にある
		assertTrue(app.reddish(img, -r * sin(120), r * cos(120)));
		assertTrue(app.reddish(img, -r / 2 * sin(120), r / 2 * cos(120)));
		assertFalse(app.reddish(img, -r / 2 * sin(60), r / 2 * cos(60)));
	}

	/**
	 * Converts center-origin, y-up coordinates to component pixels the same way RunningApp.near
	 * does, so a press lands where the image checks look, and dispatches it synchronously on the
	 * EDT.
	 */
	private void mouse(int id, double x, double y) throws Exception {
		MouseEvent e = new MouseEvent(app.simu, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
				app.simu.getWidth() / 2 + (int) x, app.simu.getHeight() / 2 - (int) y, 1, false, MouseEvent.BUTTON1);
		RunningApp.onEdt(() -> app.simu.dispatchEvent(e));
	}

	@Test
	void draggingTheLightSetsTheAngle() throws Exception {
		int r = app.radius();
		// 光源でないところを押してドラッグしても動かない
		mouse(MouseEvent.MOUSE_PRESSED, 0, -r / 2);
		mouse(MouseEvent.MOUSE_DRAGGED, -100, 0);
		mouse(MouseEvent.MOUSE_RELEASED, -100, 0);
		assertEquals(60.0, app.simu.getTheta());
		mouse(MouseEvent.MOUSE_PRESSED, -r * sin(60), r * cos(60));
		// The angle follows the direction of the drag point, not its distance: (-100, 0) lies
		// straight left, which the light formula gives for 90 degrees, and (0, -100) straight down
		// gives 180.
		mouse(MouseEvent.MOUSE_DRAGGED, -100, 0);
		assertEquals(90.0, app.simu.getTheta());
		assertEquals(90, app.sliders().get(0).getValue());
		mouse(MouseEvent.MOUSE_DRAGGED, 0, -100);
		assertEquals(180.0, app.simu.getTheta());
		mouse(MouseEvent.MOUSE_RELEASED, 0, -100);
	}

	@Test
	void indexSlidersGiveSnellRefractionOrTotalReflection() throws Exception {
		RunningApp.onEdt(() -> app.sliders().get(2).setValue(200));
		assertEquals(2.0, app.simu.getN2());
		BufferedImage img = app.paint();
		int r = app.radius();
		// sin(屈折角) = 1.0 * sin(60) / 2.0
		double sinRef = sin(60) / 2.0;
		double cosRef = Math.sqrt(1 - sinRef * sinRef);
		assertTrue(app.reddish(img, r / 2 * sinRef, -r / 2 * cosRef));
		assertFalse(app.reddish(img, r / 2 * sin(60), -r / 2 * cos(60)));
		// 光源側 (上) が密な媒質で臨界角を越えると屈折光はない
		RunningApp.onEdt(() -> {
			app.sliders().get(1).setValue(200);
			app.sliders().get(2).setValue(100);
		});
		assertEquals(2.0, app.simu.getN1());
		assertEquals(1.0, app.simu.getN2());
		img = app.paint();
		// With n1 = 2.0 and n2 = 1.0 the critical angle is 30 degrees, below the 60 degree
		// incidence, so every sampled direction in the lower half must be dark.
		for (int deg = -80; deg <= 80; deg += 2) {
			assertFalse(app.reddish(img, r / 2 * sin(deg), -r / 2 * cos(deg)), "refracted ray at " + deg);
		}
	}

	@Test
	void fireRunsTheAnimationWithButtonsDisabled() throws Exception {
		AbstractButton fire = app.button("発射");
		// 2つ目のクリックがスレッドの始まる前に届いても、アニメーションのスレッドは1つだけ
		RunningApp.onEdt(() -> {
			// Both clicks run inside one EDT task, so nothing the first click posts to the EDT can
			// run before the second arrives.
			fire.doClick(0);
			for (ActionListener l : fire.getActionListeners()) {
				l.actionPerformed(new ActionEvent(fire, ActionEvent.ACTION_PERFORMED, fire.getText()));
			}
		});
		// 光源から (T < 0) 始まり、その間ボタンは押せない
		RunningApp.waitFor(() -> app.simu.getT() < 0);
		// Counts live threads whose stack passes through RefractCtrlPanel.run; exactly one may
		// exist.
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(e -> e.getClassName().equals("RefractCtrlPanel") && e.getMethodName().equals("run"))).count());
		assertFalse(fire.isEnabled());
		assertFalse(app.button("クリア").isEnabled());
		assertFalse(app.button("リセット").isEnabled());
		// T は finT() まで進み、終わると光線をすべて表示して、ボタンが戻る
		double last = 0;
		// Polls every millisecond and keeps the largest T seen; samples can miss the final steps,
		// hence the tolerance of 10 against finT.
		while (!app.simu.getMaximizeT()) {
			last = Math.max(last, app.simu.getT());
			Thread.sleep(1);
		}
		assertEquals(app.simu.finT(), last, 10);
		assertTrue(fire.isEnabled());
		assertTrue(app.button("クリア").isEnabled());
		assertTrue(app.button("リセット").isEnabled());
	}

	@Test
	void clearLeavesOnlyTheLight() throws Exception {
		RunningApp.onEdt(app.button("クリア")::doClick);
		BufferedImage img = app.paint();
		int r = app.radius();
		assertTrue(app.reddish(img, -r * sin(60), r * cos(60)));
		// Scans the disk every 4 pixels and 5 degrees but stops 10 short of r, keeping the sampled
		// windows away from the light drawn on the circle.
		for (int d = 0; d < r - 10; d += 4) {
			for (int deg = 0; deg < 360; deg += 5) {
				assertFalse(app.reddish(img, d * sin(deg), d * cos(deg)), "ray at " + d + ", " + deg);
			}
		}
	}

	@Test
	void resetRestoresIndicesAngleAndRays() throws Exception {
		RunningApp.onEdt(() -> {
			app.sliders().get(0).setValue(200);
			app.sliders().get(1).setValue(220);
			app.sliders().get(2).setValue(110);
			app.button("クリア").doClick();
			app.button("リセット").doClick();
		});
		assertEquals(1.0, app.simu.getN1());
		assertEquals(1.5, app.simu.getN2());
		assertEquals(60.0, app.simu.getTheta());
		assertEquals(100, app.sliders().get(1).getValue());
		assertEquals(150, app.sliders().get(2).getValue());
		assertEquals(60, app.sliders().get(0).getValue());
		// Reset also shows every ray again, as after an animation ends.
		assertTrue(app.simu.getMaximizeT());
		assertFalse(app.simu.getMinimizeT());
	}

	// チェックボックスを押すと (x, y) の描画が変わり、もう一度押すと元に戻る
	private void assertSwitches(String box, double[]... spots) throws Exception {
		// The final whole-image comparison requires two toggles to restore every pixel, not only
		// the sampled spots.
		BufferedImage off = app.paint();
		RunningApp.onEdt(app.button(box)::doClick);
		BufferedImage on = app.paint();
		for (double[] s : spots) {
			assertTrue(app.changed(off, on, s[0], s[1]), box + " at " + s[0] + ", " + s[1]);
		}
		RunningApp.onEdt(app.button(box)::doClick);
		BufferedImage again = app.paint();
		assertArrayEquals(off.getRGB(0, 0, off.getWidth(), off.getHeight(), null, 0, off.getWidth()),
				again.getRGB(0, 0, off.getWidth(), off.getHeight(), null, 0, off.getWidth()), box);
	}

	@Test
	void checkBoxesSwitchWhatIsDrawn() throws Exception {
		int r = app.radius();
		// The defaults n1 = 1.0 and n2 = 1.5 give 0.577 for the sine of the refraction angle at 60
		// degrees; the eye and dotted back-trace spots below lie along that ray.
		double sinRef = sin(60) / 1.5;
		double cosRef = Math.sqrt(1 - sinRef * sinRef);
		// 反射光
		assertSwitches("反射光を表示", new double[] { r / 2 * sin(60), r / 2 * cos(60) });
		// 入射方向の点線
		assertSwitches("入射方向を表示", new double[] { r / 2 * sin(60), -r / 2 * cos(60) });
		// 円の外の目盛り
		assertSwitches("目盛り線を表示", new double[] { r + 4, 0 });
		// 光源の物体、円の外の目、屈折光を逆にたどる点線
		assertSwitches("物体を表示", new double[] { -r * sin(60) + 12, r * cos(60) },
				new double[] { (r + 25) * sinRef, -(r + 25) * cosRef }, new double[] { -r / 2 * sinRef, r / 2 * cosRef });
	}
}

/*
 * Checks the application as a whole: window layout and menus on start, indices read back from a
 * planted settings file, scaling on resize, and the sound, reset-to-defaults, about and exit menu
 * actions. Each test opens a real window through RunningApp.start, and the shared field is
 * disposed afterward. Menu actions that raise a modal confirmation are opened with openDialog and
 * answered with press. Exit is tested in a child JVM that runs this class's main with APPDATA
 * redirected, since choosing exit must end that process with status 0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// RefractApplication: 起動・設定の保存と読み込み・メニュー・拡大
public class RefractApplicationTest {

	/**
	 * Set by tests that open a window in this JVM; exitSavesSettings leaves it null because its
	 * window lives in the child process.
	 */
	private RunningApp app;

	@AfterEach
	void close() throws Exception {
		if (app != null) {
			app.close();
		}
	}

	@Test
	void startShowsPanelsAndMenus() throws Exception {
		app = RunningApp.start(null);
		assertTrue(app.frame.isShowing());
		BorderLayout layout = (BorderLayout) app.frame.getContentPane().getLayout();
		assertSame(app.simu, layout.getLayoutComponent(BorderLayout.CENTER));
		assertSame(app.ctrl, layout.getLayoutComponent(BorderLayout.SOUTH));
		assertNotNull(app.frame.getIconImage());
		assertEquals(3, app.frame.getJMenuBar().getMenuCount());
		assertEquals("ファイル (F)", app.frame.getJMenuBar().getMenu(0).getText());
		assertEquals("設定 (O)", app.frame.getJMenuBar().getMenu(1).getText());
		assertEquals("ヘルプ (H)", app.frame.getJMenuBar().getMenu(2).getText());
		// ヘルプ > 使い方 は作業ディレクトリの help.html を開く
		assertTrue(new File("help.html").isFile());
	}

	@Test
	void savedIndicesComeBackExactly() throws Exception {
		Properties saved = new Properties();
		saved.setProperty("simu_theta", "30.0");
		saved.setProperty("simu_n1", "1.15");
		saved.setProperty("simu_n2", "2.05");
		app = RunningApp.start(saved);
		assertEquals(30.0, app.simu.getTheta());
		assertEquals(1.15, app.simu.getN1());
		assertEquals(2.05, app.simu.getN2());
		// Index sliders hold 100 times the index; 1.15 * 100 is 114.99999999999999 in double
		// arithmetic, so 115 appears only if the conversion rounds instead of truncating.
		assertEquals(115, app.sliders().get(1).getValue());
		assertEquals(205, app.sliders().get(2).getValue());
	}

	@Test
	void resizeScalesDrawingAndFonts() throws Exception {
		app = RunningApp.start(null);
		RunningApp.onEdt(() -> app.frame.setSize(1200, 700));
		// Polls until the resize has changed the magnification, then the empty EDT task lets any
		// updates queued with it, such as new fonts, finish before they are read.
		RunningApp.waitFor(() -> app.simu.getMag() != 1.0);
		RunningApp.onEdt(() -> {
		});
		// 1.167 is 700 / 600 against the default 800 x 600 frame; the width ratio 1200 / 800 would
		// give 1.5.
		assertEquals(1.167, app.simu.getMag(), 0.001);
		assertEquals(1.167, app.ctrl.getMag(), 0.001);
		assertEquals(14, app.frame.getJMenuBar().getMenu(0).getFont().getSize());
		assertEquals(14, app.button("終了 (X)").getFont().getSize());
		assertEquals(14, app.button("発射").getFont().getSize());
	}

	@Test
	void soundMenuAsksThenToggles() throws Exception {
		app = RunningApp.start(null);
		// The confirmation text depends on the current mute state, and answering no must leave
		// that state unchanged.
		JOptionPane pane = RunningApp.openDialog(app.button("効果音 (S)")::doClick);
		assertEquals("効果音を無効にしますか？", pane.getMessage());
		RunningApp.press(pane, "OptionPane.noButtonText");
		assertFalse(app.simu.getMute());
		RunningApp.press(RunningApp.openDialog(app.button("効果音 (S)")::doClick), "OptionPane.yesButtonText");
		assertTrue(app.simu.getMute());
		pane = RunningApp.openDialog(app.button("効果音 (S)")::doClick);
		assertEquals("効果音を有効にしますか？", pane.getMessage());
		RunningApp.press(pane, "OptionPane.yesButtonText");
		assertFalse(app.simu.getMute());
	}

	@Test
	void initMenuRestoresDefaults() throws Exception {
		app = RunningApp.start(null);
		// Every setting the reset covers is changed in one EDT task, so the assertions below can
		// tell a reset value from an untouched one.
		RunningApp.onEdt(() -> {
			app.frame.setBounds(30, 20, 900, 650);
			app.sliders().get(0).setValue(100);
			app.sliders().get(1).setValue(200);
			app.sliders().get(2).setValue(120);
			app.simu.setMute(true);
			app.button("クリア").doClick();
			for (String box : new String[] { "反射光を表示", "入射方向を表示", "目盛り線を表示", "物体を表示" }) {
				app.button(box).doClick();
			}
		});
		RunningApp.press(RunningApp.openDialog(app.button("初期化 (I)")::doClick), "OptionPane.yesButtonText");
		assertEquals(new Rectangle(0, 0, 800, 600), app.frame.getBounds());
		assertEquals(60.0, app.simu.getTheta());
		assertEquals(1.0, app.simu.getN1());
		assertEquals(1.5, app.simu.getN2());
		// Sliders read 60 degrees and 100 times the indices 1.0 and 1.5; each checkbox was clicked
		// once above, so these values show the reset sets them rather than leaving them flipped.
		assertEquals(60, app.sliders().get(0).getValue());
		assertEquals(100, app.sliders().get(1).getValue());
		assertEquals(150, app.sliders().get(2).getValue());
		assertTrue(app.simu.getMaximizeT());
		assertFalse(app.simu.getMute());
		assertTrue(app.ctrl.getRefRay());
		assertFalse(app.ctrl.getDashIn());
		assertFalse(app.ctrl.getScale());
		assertFalse(app.ctrl.getObjEye());
	}

	@Test
	void aboutShowsVersionAndIcon() throws Exception {
		app = RunningApp.start(null);
		JOptionPane pane = RunningApp.openDialog(app.button("情報 (A)")::doClick);
		assertTrue(((String) pane.getMessage()).contains("Ver.2.20 (2020/02/23)"));
		assertEquals(32, ((ImageIcon) pane.getIcon()).getIconWidth());
		RunningApp.press(pane, "OptionPane.okButtonText");
	}

	@Test
	void exitSavesSettings() throws Exception {
		// The child writes its settings below this directory instead of the user's own APPDATA
		// folder.
		File appdata = new File("target/exit-appdata");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "RefractApplicationTest");
		pb.environment().put("APPDATA", appdata.getAbsolutePath());
		Process p = pb.inheritIO().start();
		// Gives the child up to 60 seconds; destroyForcibly then ends it if it is still running,
		// so a hung child cannot outlive the test.
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, p.exitValue());
		Properties prop = new Properties();
		try (InputStream is = new FileInputStream(RunningApp.settingsFile(appdata.getAbsolutePath()))) {
			prop.load(is);
		}
		// 45.0 and 1.8 come from the slider values 45 and 180 set in main, and ctrl_scale is true
		// after one click on a box that starts unchecked.
		assertEquals("45.0", prop.getProperty("simu_theta"));
		assertEquals("1.8", prop.getProperty("simu_n1"));
		assertEquals("true", prop.getProperty("ctrl_scale"));
	}

	// exitSavesSettings の子 JVM: 設定を変えてから ファイル > 終了 を選ぶ
	public static void main(String[] args) throws Exception {
		// Runs without JUnit; start reads the redirected APPDATA, and the exit click comes last in
		// the same EDT task so every change is made before the settings are saved.
		RunningApp app = RunningApp.start(null);
		RunningApp.onEdt(() -> {
			app.sliders().get(0).setValue(45);
			app.sliders().get(1).setValue(180);
			app.button("目盛り線を表示").doClick();
			app.button("終了 (X)").doClick();
		});
	}
}

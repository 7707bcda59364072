/*
 * Starts the real application in the test JVM and wraps its frame together with the two panels
 * found inside it. Static helpers run work on the EDT, poll for conditions, open and answer modal
 * dialogs, and search component trees. Instance helpers paint the simulation panel off-screen and
 * sample its pixels at center-origin, y-up positions, which tests scale by radius after a paint.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

// テスト用: RefractApplication.main を動かし、できたウィンドウから部品を探す
public class RunningApp {

	public final JFrame frame;
	public final RefractSimuPanel simu;
	public final RefractCtrlPanel ctrl;

	// MouseEvent はウィンドウが出る前に初期化しておく: テストのスレッドでの初期化が AWT のスレッドの
	// マウスの出入りと重なると、両方が止まる
	static {
		MouseEvent.getMouseModifiersText(0);
	}

	private RunningApp(JFrame frame) {
		this.frame = frame;
		// Takes the first panel of each type in component order; a missing panel makes start
		// throw.
		this.simu = find(frame, RefractSimuPanel.class).get(0);
		this.ctrl = find(frame, RefractCtrlPanel.class).get(0);
	}

	// 設定ファイル: プログラムと同じく APPDATA のフォルダから Windows の形で作る
	public static File settingsFile(String appdata) {
		return new File(appdata + "\\" + RefractApplication.PUBLISH + "\\" + RefractApplication.TITLE + "\\"
				+ RefractApplication.PROP);
	}

	// saved を設定ファイルに書いて (null なら消して) から起動する
	public static RunningApp start(Properties saved) throws Exception {
		File file = settingsFile(System.getenv("APPDATA"));
		// Deleting first means a null argument starts from defaults; a missing file is simply left
		// alone.
		file.delete();
		if (saved != null) {
			file.getParentFile().mkdirs();
			try (OutputStream os = new FileOutputStream(file)) {
				saved.store(os, null);
			}
		}
		RefractApplication.main(new String[0]);
		// The empty task returns only after everything already queued on the EDT, including
		// anything main posted, has run, so the window exists before the search below.
		onEdt(() -> {
		});
		JFrame found = null;
		for (Frame f : Frame.getFrames()) {
			// Frames disposed by earlier tests in the same JVM are still listed, so only a
			// displayable frame with the application's title counts.
			if (f.isDisplayable() && f instanceof JFrame && RefractApplication.TITLE.equals(f.getTitle())) {
				found = (JFrame) f;
			}
		}
		// 使う人と同じく、表示パネルが一度描かれてから操作する (半径はその描画で決まる)
		RunningApp app = new RunningApp(found);
		app.paint();
		return app;
	}

	public void close() throws Exception {
		onEdt(() -> frame.dispose());
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static void waitFor(BooleanSupplier cond) throws Exception {
		// Checks up to 1000 times at 10 ms intervals, about 10 seconds, then once more before
		// failing.
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		if (!cond.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/**
	 * Depth-first in component order and leaving out c itself; the slider indexes used by tests
	 * rely on this order.
	 */
	public static <T> List<T> find(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				list.add(type.cast(child));
			}
			if (child instanceof Container) {
				list.addAll(find((Container) child, type));
			}
		}
		return list;
	}

	// 入射角・屈折率 (上)・屈折率 (下) の順
	public List<JSlider> sliders() {
		return find(ctrl, JSlider.class);
	}

	public AbstractButton button(String text) {
		for (AbstractButton b : find(frame.getRootPane(), AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		// Menu items sit in popup menus that are outside the root pane's tree until opened, so
		// each menu's entries are searched separately; every entry must be a JMenuItem.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			for (Component item : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (text.equals(((JMenuItem) item).getText())) {
					return (JMenuItem) item;
				}
			}
		}
		throw new AssertionError("no button " + text);
	}

	// モーダルなダイアログを開く操作を EDT で始め、出てきた JOptionPane を返す
	public static JOptionPane openDialog(Runnable open) throws Exception {
		// invokeLater, not invokeAndWait: the opening click blocks until the modal dialog closes,
		// so waiting for it would stall the test. The one-element array lets the polling lambda
		// hand back the pane.
		SwingUtilities.invokeLater(open);
		JOptionPane[] pane = new JOptionPane[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, JOptionPane.class).isEmpty()) {
					pane[0] = find((JDialog) w, JOptionPane.class).get(0);
				}
			}
			return pane[0] != null;
		});
		return pane[0];
	}

	// ダイアログのボタン (キーは OptionPane.yesButtonText など) を押し、閉じるまで待つ
	public static void press(JOptionPane pane, String key) throws Exception {
		// Button labels are localized, so the text for the key is looked up in the pane's locale.
		String text = UIManager.getString(key, pane.getLocale());
		for (AbstractButton b : find(pane, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				onEdt(b::doClick);
			}
		}
		waitFor(() -> !pane.isShowing());
		// After the dialog closes, the code that opened it resumes on the EDT; this empty task
		// waits for it before the caller's assertions.
		onEdt(() -> {
		});
	}

	// 表示パネルの描画を画像に取る
	public BufferedImage paint() throws Exception {
		BufferedImage img = new BufferedImage(simu.getWidth(), simu.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics2D g = img.createGraphics();
			simu.paint(g);
			g.dispose();
		});
		return img;
	}

	// 描画に使われた円の半径 (直前の paint から)
	public int radius() {
		return (int) (Math.min(simu.getMaxX(), simu.getMaxY()) * 0.9);
	}

	// 中心が原点で y が上向きの座標 (x, y) の 5x5 の近くで、いちばん赤みの強い画素の色
	public int reddest(BufferedImage img, double x, double y) {
		List<int[]> points = near(x, y);
		int best = img.getRGB(points.get(0)[0], points.get(0)[1]);
		for (int[] p : points) {
			int rgb = img.getRGB(p[0], p[1]);
			if (redness(rgb) > redness(best)) {
				best = rgb;
			}
		}
		return best;
	}

	private static int redness(int rgb) {
		// Red minus green with blue ignored: pure red scores 255, while white, black and grays
		// score 0.
		return ((rgb >> 16) & 0xff) - ((rgb >> 8) & 0xff);
	}

	// 同じく赤みのある画素 (光線・光源) があるか
	public boolean reddish(BufferedImage img, double x, double y) {
		return redness(reddest(img, x, y)) > 40;
	}

	// 同じく 5x5 の近くで二つの画像が違うか
	public boolean changed(BufferedImage a, BufferedImage b, double x, double y) {
		for (int[] p : near(x, y)) {
			if (a.getRGB(p[0], p[1]) != b.getRGB(p[0], p[1])) {
				return true;
			}
		}
		return false;
	}

	private List<int[]> near(double x, double y) {
		// Casting truncates toward zero, y is flipped, and no bounds are checked, so a spot must
		// lie at least 2 pixels inside the image.
		int ox = simu.getWidth() / 2 + (int) x;
		int oy = simu.getHeight() / 2 - (int) y;
		List<int[]> list = new ArrayList<int[]>();
		for (int dx = -2; dx <= 2; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				list.add(new int[] { ox + dx, oy + dy });
			}
		}
		return list;
	}
}

/*
 * Builds a Swing window that puts a simulation panel in the centre and a control panel below it,
 * with the control panel linked to the simulation and receiving its mouse events. Menus offer
 * exit, sound toggle, reset, help, about and a home page. A single Properties object is loaded
 * from the user's APPDATA folder before the window is shown, kept up to date by move and resize
 * listeners, and written back by a shutdown hook. Each resize scales both panels and the menu and
 * dialog fonts by a magnification relative to the initial size.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

// 光の屈折シミュレーションアプリケーション
public class RefractApplication {

	// タイトル
	public static final String TITLE   = "光の屈折";

	// バージョン
	public static final String VERSION = "Ver.2.20";

	// 更新日
	public static final String DATE    = "(2020/02/23)";

	// 著作年
	public static final String YEARS   = "2012-2020";

	// 作成者
	public static final String AUTHOR  = "A.Sample";

	// 著作
	public static final String PUBLISH = "Sample Lab";

	// 著作URL
	public static final String URL     = "https://physics-lab.example/";

	// アイコンファイル
	public static final String ICON    = "icon_refract.gif";

	// プロパティファイル
	public static final String PROP    = "refract.properties";

	// フレームの初期のサイズ
	public static final int INI_WIDTH  = 800;
	/**
	 * These two values serve as the start size, the size restored by reset, and the reference for
	 * the magnification computed on resize.
	 */
	public static final int INI_HEIGHT = 600;

	public static void main(String[] args) {

		// フォント設定
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		// Every FontUIResource default gets the same family while keeping its style and size; this
		// runs before any component is created, so all of them pick up the new defaults.
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource) {
				FontUIResource fui = (FontUIResource) value;
				UIManager.put(key, new FontUIResource("UD デジタル 教科書体 N-B", fui.getStyle(), fui.getSize()));
			}
		}

		// フレームの作成
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(INI_WIDTH, INI_HEIGHT);
		frame.setTitle(TITLE);

		// 表示ウィンドウ・操作ウィンドウの作成
		final RefractSimuPanel simu = new RefractSimuPanel();
		final RefractCtrlPanel ctrl = new RefractCtrlPanel();
		// The control panel holds the simulation panel and also handles its mouse and drag events.
		ctrl.setSimuPanel(simu);
		simu.addMouseListener(ctrl);
		simu.addMouseMotionListener(ctrl);

		// コンポーネントの追加
		Container container = frame.getContentPane();
		container.add(simu, BorderLayout.CENTER);
		container.add(ctrl, BorderLayout.SOUTH);

		// 画像アイコンの設定
		ImageIcon icon = new ImageIcon(simu.getClass().getResource(ICON));
		// The icon is loaded from the classpath relative to RefractSimuPanel's class and reused by
		// the about dialog.
		frame.setIconImage(icon.getImage());

		// メニューバーの作成
		JMenuBar mb = new JMenuBar();

		JMenu mFile = new JMenu("ファイル (F)");
		mFile.setMnemonic(KeyEvent.VK_F);

		JMenu mSetting = new JMenu("設定 (O)");
		mSetting.setMnemonic(KeyEvent.VK_O);

		JMenu mHelp = new JMenu("ヘルプ (H)");
		mHelp.setMnemonic(KeyEvent.VK_H);

		// メニューアイテムの作成
		// ファイル>終了
		JMenuItem miExit = new JMenuItem("終了 (X)");
		miExit.setMnemonic(KeyEvent.VK_X);
		miExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		// 設定>効果音
		JMenuItem miSound = new JMenuItem("効果音 (S)");
		miSound.setMnemonic(KeyEvent.VK_S);
		miSound.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The question asks for the opposite of the current state, and only a Yes answer
				// flips the mute flag.
				boolean mute = simu.getMute();
				String message;
				if (mute) {
					message = "効果音を有効にしますか？";
				} else {
					message = "効果音を無効にしますか？";
				}
				if (JOptionPane.showConfirmDialog(frame, message, "効果音の設定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					simu.setMute(!mute);
				}
			}
		});

		// 設定>初期化
		JMenuItem miInit = new JMenuItem("初期化 (I)");
		miInit.setMnemonic(KeyEvent.VK_I);
		miInit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String message = "<html>すべての設定を元に戻します。<br>" + "よろしいですか？</html>";
				if (JOptionPane.showConfirmDialog(frame, message, "設定の初期化", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// The window returns to normal state before setBounds so the new bounds apply
					// to an unmaximized frame; each simulation value is then set on both the panel
					// and its slider so the two agree.
					frame.setExtendedState(JFrame.NORMAL);
					frame.setBounds(0, 0, INI_WIDTH, INI_HEIGHT);
					simu.setTheta(RefractSimuPanel.INI_THETA);
					ctrl.setSliderTh(RefractSimuPanel.INI_THETA);
					simu.setN1(RefractSimuPanel.INI_N1);
					ctrl.setSlider1(RefractSimuPanel.INI_N1);
					simu.setN2(RefractSimuPanel.INI_N2);
					ctrl.setSlider2(RefractSimuPanel.INI_N2);
					simu.setMaximizeT(true);
					simu.setMinimizeT(false);
					simu.setMute(false);
					// The toggles are clicked only when they differ from their defaults (reflected
					// ray on, the other three off), because each click flips the current state.
					if (ctrl.getRefRay() == false) {
						ctrl.doClickRefRay();
					}
					if (ctrl.getDashIn()) {
						ctrl.doClickDashIn();
					}
					if (ctrl.getScale()) {
						ctrl.doClickScale();
					}
					if (ctrl.getObjEye()) {
						ctrl.doClickObjEye();
					}
					simu.repaint();
				}
			}
		});

		// ヘルプ>使い方
		JMenuItem miUsage = new JMenuItem("使い方 (U)");
		miUsage.setMnemonic(KeyEvent.VK_U);
		miUsage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Desktop desktop = Desktop.getDesktop();
				// help.html is resolved against the working directory; any exception from the
				// browser call is caught and nothing is shown.
				File file = new File("help.html");
				try {
					desktop.browse(file.toURI());
				} catch (Exception ex) {
				}
			}
		});

		// ヘルプ>情報
		JMenuItem miInfo = new JMenuItem("情報 (A)");
		miInfo.setMnemonic(KeyEvent.VK_A);
		miInfo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The text is HTML so that the line breaks and centring render inside the dialog.
				String message = "<html><center>" + TITLE + "<br>" + VERSION + " " + DATE + "<br><br>" + "Copyright(C) " + YEARS + "<br>" + AUTHOR + "<br>"
						+ "All rights reserved.</center></html>";
				JOptionPane.showMessageDialog(frame, message, "このソフトについて", JOptionPane.INFORMATION_MESSAGE, icon);
			}
		});

		// ヘルプ>ホームページ
		JMenuItem miHomePage = new JMenuItem("ホームページ (H)");
		miHomePage.setMnemonic(KeyEvent.VK_H);
		miHomePage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Desktop desktop = Desktop.getDesktop();
				try {
					desktop.browse(new URI(URL));
				} catch (Exception ex) {
				}
			}
		});

		// メニューバーにメニューを追加
		mb.add(mFile);
		mb.add(mSetting);
		mb.add(mHelp);

		// メニューにメニューアイテムを追加
		mFile.add(miExit);
		mSetting.add(miSound);
		mSetting.add(miInit);
		mHelp.add(miUsage);
		mHelp.add(miInfo);
		mHelp.add(miHomePage);

		// フレームにメニューバーを設定
		frame.setJMenuBar(mb);

		// プロパティの読み込み
		final Properties prop = new Properties();
		// If the file is absent or unreadable, the exception is caught and prop stays empty, so
		// every check below is skipped and the defaults remain.
		try {
			String appDir = System.getenv("APPDATA") + "\\" + PUBLISH + "\\" + TITLE;
			File file = new File(appDir + "\\" + PROP);
			InputStream is = new FileInputStream(file);
			prop.load(is);
			is.close();
		} catch (Exception e) {
		}
		// Each group of settings applies only when all of its keys exist; for example frame_x=100
		// and frame_y=50 give setLocation(100, 50).
		if (prop.containsKey("frame_x") && prop.containsKey("frame_y")) {
			int x = Integer.parseInt(prop.getProperty("frame_x"));
			int y = Integer.parseInt(prop.getProperty("frame_y"));
			frame.setLocation(x, y);
		}
		if (prop.containsKey("frame_width") && prop.containsKey("frame_height")) {
			int width = Integer.parseInt(prop.getProperty("frame_width"));
			int height = Integer.parseInt(prop.getProperty("frame_height"));
			frame.setSize(width, height);
		}
		// Maximizing comes after setSize, so the stored normal size is kept as the frame's normal
		// size.
		if (prop.containsKey("frame_maximized") && Boolean.parseBoolean(prop.getProperty("frame_maximized"))) {
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		// The three simulation values are restored together, and each is mirrored to its slider.
		if (prop.containsKey("simu_theta") && prop.containsKey("simu_n1") && prop.containsKey("simu_n2")) {
			double theta = Double.parseDouble(prop.getProperty("simu_theta"));
			double n1 = Double.parseDouble(prop.getProperty("simu_n1"));
			double n2 = Double.parseDouble(prop.getProperty("simu_n2"));
			simu.setTheta(theta);
			ctrl.setSliderTh(theta);
			simu.setN1(n1);
			ctrl.setSlider1(n1);
			simu.setN2(n2);
			ctrl.setSlider2(n2);
		}
		// Only the minimize flag is read; the maximize flag is set to its negation, so exactly one
		// of the two is on.
		if (prop.containsKey("simu_minT")) {
			boolean minT = Boolean.parseBoolean(prop.getProperty("simu_minT"));
			simu.setMinimizeT(minT);
			simu.setMaximizeT(!minT);
		}
		if (prop.containsKey("simu_mute")) {
			boolean mute = Boolean.parseBoolean(prop.getProperty("simu_mute"));
			simu.setMute(mute);
		}
		// Toggles are assumed to start at their defaults, so the reflected ray is clicked off only
		// when stored false, and the others are clicked on only when stored true.
		if (prop.containsKey("ctrl_refRay") && Boolean.parseBoolean(prop.getProperty("ctrl_refRay")) == false) {
			ctrl.doClickRefRay();
		}
		if (prop.containsKey("ctrl_dashIn") && Boolean.parseBoolean(prop.getProperty("ctrl_dashIn"))) {
			ctrl.doClickDashIn();
		}
		if (prop.containsKey("ctrl_scale") && Boolean.parseBoolean(prop.getProperty("ctrl_scale"))) {
			ctrl.doClickScale();
		}
		if (prop.containsKey("ctrl_objEye") && Boolean.parseBoolean(prop.getProperty("ctrl_objEye"))) {
			ctrl.doClickObjEye();
		}

		// フレームリスナーの登録
		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				int extState = frame.getExtendedState();

				// 最小化の場合の処理
				if ((extState & JFrame.ICONIFIED) != 0) {
					return;
				}

				int width = frame.getWidth();
				int height = frame.getHeight();
				// The maximized flag is always recorded, but width and height only in NORMAL
				// state, so the saved size is the size before maximizing.
				prop.setProperty("frame_maximized", String.valueOf((extState & JFrame.MAXIMIZED_BOTH) != 0));
				if (extState == JFrame.NORMAL) {
					prop.setProperty("frame_width", String.valueOf(width));
					prop.setProperty("frame_height", String.valueOf(height));
				}
				// The smaller ratio keeps content within both dimensions: a 1000x600 frame gives
				// min(1.25, 1.0) = 1.0, and 1600x1200 gives 2.0, making the 12-point base fonts 24
				// points.
				double mag = Math.min(1.0 * width / INI_WIDTH, 1.0 * height / INI_HEIGHT);
				simu.setMag(mag);
				ctrl.setMag(mag);
				// Deriving from the current font keeps its family and style and sets only the size
				// to an absolute value, so repeated resizes do not compound.
				Font fontMI = miExit.getFont().deriveFont((float) (12.0 * mag));
				miExit.setFont(fontMI);
				miSound.setFont(fontMI);
				miInit.setFont(fontMI);
				miUsage.setFont(fontMI);
				miInfo.setFont(fontMI);
				miHomePage.setFont(fontMI);
				Font fontM = mFile.getFont().deriveFont((float) (12.0 * mag));
				mFile.setFont(fontM);
				mSetting.setFont(fontM);
				mHelp.setFont(fontM);
				// The OptionPane fonts are replaced in UIManager so that dialogs created after the
				// resize, such as the confirmations above, use the scaled size.
				Font fontD = ((Font) UIManager.get("OptionPane.font")).deriveFont((float) (12.0 * mag));
				UIManager.put("OptionPane.font", fontD);
				UIManager.put("OptionPane.buttonFont", fontD);
				UIManager.put("OptionPane.messageFont", fontD);
			}

			@Override
			public void componentMoved(ComponentEvent ce) {

				// 最大化・最小化の場合の処理
				if (frame.getExtendedState() != JFrame.NORMAL) {
					return;
				}

				int x = (int) frame.getLocation().getX();
				int y = (int) frame.getLocation().getY();
				prop.setProperty("frame_x", String.valueOf(x));
				prop.setProperty("frame_y", String.valueOf(y));
			}
		});

		// シャットダウンフックの登録
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				// The hook runs when the JVM exits, including System.exit from the menu and
				// EXIT_ON_CLOSE; it adds the current simulation and toggle states to prop
				// alongside the frame values already stored by the listeners.
				double theta = simu.getTheta();
				double n1 = simu.getN1();
				double n2 = simu.getN2();
				prop.setProperty("simu_theta", String.valueOf(theta));
				prop.setProperty("simu_n1", String.valueOf(n1));
				prop.setProperty("simu_n2", String.valueOf(n2));
				boolean minT = simu.getMinimizeT();
				prop.setProperty("simu_minT", String.valueOf(minT));
				boolean maxT = simu.getMaximizeT();
				prop.setProperty("simu_maxT", String.valueOf(maxT));
				boolean mute = simu.getMute();
				prop.setProperty("simu_mute", String.valueOf(mute));
				boolean refRay = ctrl.getRefRay();
				prop.setProperty("ctrl_refRay", String.valueOf(refRay));
				boolean dashIn = ctrl.getDashIn();
				prop.setProperty("ctrl_dashIn", String.valueOf(dashIn));
				boolean scale = ctrl.getScale();
				prop.setProperty("ctrl_scale", String.valueOf(scale));
				boolean objEye = ctrl.getObjEye();
				prop.setProperty("ctrl_objEye", String.valueOf(objEye));
				try {
					// The path matches the one used for loading; the directory is created if
					// needed before writing, and VERSION is passed to store as the file's header
					// comment.
					String appDir = System.getenv("APPDATA") + "\\" + PUBLISH + "\\" + TITLE;
					File dir = new File(appDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(appDir + "\\" + PROP);
					FileOutputStream os = new FileOutputStream(file);
					prop.store(os, VERSION);
					os.close();
				} catch (Exception e) {
				}
			}
		});

		// メインウィンドウの表示
		frame.setVisible(true);
	}
}

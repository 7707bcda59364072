/*
 * A Swing control panel for a refraction simulation. Its sliders set the incidence angle and two
 * refractive indices, its check boxes toggle display options, and its buttons start an animation,
 * clear, or reset. Every listener passes the new value to the simulation panel through its setters
 * and then repaints that panel, so setSimuPanel must be called before any event arrives. Mouse
 * coordinates are measured from the centre of the simulation panel, so dragging the light point
 * there changes the angle. The start button runs run() on a new thread, and runTh keeps a second
 * run and the other buttons out until it finishes.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RefractCtrlPanel extends JPanel
	implements MouseListener, MouseMotionListener, ActionListener, ItemListener, ChangeListener, Runnable {

	/**
	 * Amount passed to simu.shiftT on each animation step; run also uses it to find the step on
	 * which t reaches zero.
	 */
	private final int ANIME_SHIFT = 2;
	/**
	 * Pause in milliseconds between animation steps.
	 */
	private final int ANIME_TIME = 10;

	private RefractSimuPanel simu;

	private JSlider slider1, slider2, sliderTh;
	private JCheckBox dashIn, refRay, scale, objEye;
	private JLabel[] msg, sliderLbl;
	/**
	 * Shared by both index sliders, so the same JLabel objects label both of them.
	 */
	private Hashtable<Integer, JComponent> labelTable;

	private Thread th;
	/**
	 * True from the start click until run finishes; the buttons and run read it.
	 */
	private boolean runTh = false;
	private JButton startTh, clrBtn, reset;

	/**
	 * Pointer position in simulation units: origin at the centre of simu, y pointing up, divided
	 * by mag.
	 */
	private int mouseX, mouseY;
	private boolean lightMove = false;

	/**
	 * Invisible struts along one extra row and one extra column that set the minimum size of every
	 * grid cell; they are kept so setMag can remove and rebuild them.
	 */
	private Component[] quadH, quadV;
	private int gridWidth, gridHeight;

	private double mag = 1.0;
	/**
	 * When true, paintComponent outlines every layout cell in red.
	 */
	private boolean gridOn = false;

	public RefractCtrlPanel() {
		// 開始ボタン
		startTh = new JButton("発射");
		startTh.addActionListener(this);
		clrBtn = new JButton("クリア");
		clrBtn.addActionListener(this);
		reset = new JButton("リセット");
		reset.addActionListener(this);
		// スライダ1
		slider1 = new JSlider(100, 250, 100);
		slider1.setPaintTicks(true);
		slider1.setMinorTickSpacing(10);
		slider1.setMajorTickSpacing(50);
		// Index sliders hold hundredths. The loop gives val 100, 150, 200, 250 with labels "1.0",
		// "1.5", "2.0", "2.5".
		labelTable = new Hashtable<Integer, JComponent>();
		sliderLbl = new JLabel[4];
		for (int i = 0; i <= sliderLbl.length - 1; i++) {
			int val = 100 + 50 * i;
			sliderLbl[i] = new JLabel("" + val / 100.0);
			labelTable.put(val, sliderLbl[i]);
		}
		slider1.setLabelTable(labelTable);
		slider1.setPaintLabels(true);
		slider1.addChangeListener(this);
		// スライダ2
		slider2 = new JSlider(100, 250, 150);
		slider2.setPaintTicks(true);
		slider2.setMinorTickSpacing(10);
		slider2.setMajorTickSpacing(50);
		slider2.setLabelTable(labelTable);
		slider2.setPaintLabels(true);
		slider2.addChangeListener(this);
		// スライダ3
		sliderTh = new JSlider(0, 360, RefractSimuPanel.INI_THETA);
		sliderTh.setPaintTicks(true);
		sliderTh.setMinorTickSpacing(30);
		sliderTh.setMajorTickSpacing(90);
		// Standard labels every 90 give 0, 90, 180, 270 and 360 degrees.
		sliderTh.setLabelTable(sliderTh.createStandardLabels(90));
		sliderTh.setPaintLabels(true);
		sliderTh.addChangeListener(this);
		// チェックボックス
		refRay = new JCheckBox("反射光を表示", true);
		refRay.addItemListener(this);
		dashIn = new JCheckBox("入射方向を表示");
		dashIn.addItemListener(this);
		scale = new JCheckBox("目盛り線を表示");
		scale.addItemListener(this);
		objEye = new JCheckBox("物体を表示");
		objEye.addItemListener(this);
		// ラベル
		msg = new JLabel[6];
		msg[0] = new JLabel("入射角");
		msg[1] = new JLabel("マウスでも図の中の点を動かせます");
		msg[2] = new JLabel("屈折率");
		msg[3] = new JLabel("（上）");
		msg[4] = new JLabel("屈折率");
		msg[5] = new JLabel("（下）");
		// レイアウト
		setLayout(new GridBagLayout());
		gridWidth = 11;
		gridHeight = 8;
		// 72 columns and 16 rows. The struts sit in column 72 and row 16, beyond every component:
		// the widest reaches column 69 (57+12) and the lowest row 15 (11+4).
		makeGridBag(72, 16);
		addGridBag(msg[0], 3, 1, 4, 3);
		addGridBag(sliderTh, 7, 1, 20, 6);
		addGridBag(msg[1], 3, 7, 20, 3);
		addGridBag(startTh, 3, 11, 10, 4);
		addGridBag(clrBtn, 14, 11, 6, 4);
		addGridBag(reset, 21, 11, 6, 4);
		addGridBag(msg[2], 30, 1, 4, 3);
		// Top alignment keeps the second half of the label close under the first.
		msg[3].setVerticalAlignment(SwingConstants.TOP);
		addGridBag(msg[3], 30, 4, 4, 3);
		addGridBag(slider1, 34, 1, 20, 7);
		addGridBag(msg[4], 30, 8, 4, 3);
		msg[5].setVerticalAlignment(SwingConstants.TOP);
		addGridBag(msg[5], 30, 11, 4, 3);
		addGridBag(slider2, 34, 8, 20, 7);
		addGridBag(refRay, 57, 1, 12, 3);
		addGridBag(dashIn, 57, 4, 12, 3);
		addGridBag(scale, 57, 7, 12, 3);
		addGridBag(objEye, 57, 10, 12, 3);
		setBorder(BorderFactory.createEtchedBorder());
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		LayoutManager lman = getLayout();
		// dim[0] holds the column widths and dim[1] the row heights. The loops walk columns left
		// to right and rows top to bottom, adding each size to the offset from the layout origin.
		if (gridOn && lman != null && lman instanceof GridBagLayout) {
			GridBagLayout glay = (GridBagLayout) lman;
			Point pos = glay.getLayoutOrigin();
			int[][] dim = glay.getLayoutDimensions();
			int[] w = dim[0];
			int[] h = dim[1];
			int px = pos.x;
			g.setColor(Color.red);
			for (int j = 0; j < w.length; j++) {
				int py = pos.y;
				int pw = w[j];
				for (int k = 0; k < h.length; k++) {
					int ph = h[k];
					g.drawRect(px, py, pw - 1, ph - 1);
					py += ph;
				}
				px += pw;
			}
		}
	}

	public void setSimuPanel(RefractSimuPanel simu) {
		this.simu = simu;
	}

	/**
	 * Must follow the constructor, which creates quadH and quadV. Fonts become 12*mag points, e.g.
	 * mag 1.5 gives 18, and cells become 11*1.5 = 16 by 12 pixels after truncation.
	 */
	public void setMag(double m) {
		mag = m;
		// コンポーネント再配置
		for (int i = 0; i <= quadH.length - 1; i++) {
			remove(quadH[i]);
		}
		for (int i = 0; i <= quadV.length - 1; i++) {
			remove(quadV[i]);
		}
		Font f = startTh.getFont().deriveFont((float) (12 * mag));
		startTh.setFont(f);
		clrBtn.setFont(f);
		reset.setFont(f);
		f = sliderTh.getFont().deriveFont((float) (12 * mag));
		sliderTh.setFont(f);
		slider1.setFont(f);
		slider2.setFont(f);
		for (int i = 0; i <= sliderLbl.length - 1; i++) {
			sliderLbl[i].setFont(f);
		}
		slider1.setLabelTable(labelTable);
		slider2.setLabelTable(labelTable);
		f = refRay.getFont().deriveFont((float) (12 * mag));
		refRay.setFont(f);
		dashIn.setFont(f);
		scale.setFont(f);
		objEye.setFont(f);
		f = msg[0].getFont().deriveFont((float) (12 * mag));
		for (int i = 0; i <= msg.length - 1; i++) {
			msg[i].setFont(f);
		}
		// The array lengths are read before makeGridBag replaces the arrays, so the grid keeps its
		// 72 by 16 size.
		makeGridBag(quadH.length, quadV.length);
		revalidate();
	}

	public void doClickRefRay() {
		refRay.doClick();
	}

	public void doClickDashIn() {
		dashIn.doClick();
	}

	public void doClickScale() {
		scale.doClick();
	}

	public void doClickObjEye() {
		objEye.doClick();
	}

	/**
	 * The cast truncates, e.g. 45.9 becomes 45. The value change fires stateChanged, which sets
	 * simu's angle.
	 */
	public void setSliderTh(double c) {
		sliderTh.setValue((int) c);
	}

	public void setSlider1(double c) {
		// The index is stored as hundredths rounded to the nearest, e.g. 1.5 becomes 150 and 1.15
		// (114.99999999999999) becomes 115. Setting the value fires stateChanged, which passes it
		// on to simu.
		slider1.setValue((int) (c * 100 + 0.5));
	}

	/**
	 * Same rounding as setSlider1, e.g. 1.33 becomes 133.
	 */
	public void setSlider2(double c) {
		slider2.setValue((int) (c * 100 + 0.5));
	}

	public boolean getRefRay() {
		return refRay.isSelected();
	}

	public boolean getDashIn() {
		return dashIn.isSelected();
	}

	public boolean getScale() {
		return scale.isSelected();
	}

	public boolean getObjEye() {
		return objEye.isSelected();
	}

	public double getMag() {
		return mag;
	}

	/**
	 * Puts c at cell (x, y), spanning w columns and h rows, filling its area with no insets. If
	 * the layout is not a GridBagLayout nothing is added.
	 */
	private void addGridBag(Component c, int x, int y, int w, int h) {
		LayoutManager lman = getLayout();
		if (lman != null && lman instanceof GridBagLayout) {
			GridBagLayout glay = (GridBagLayout) lman;
			GridBagConstraints gcon = new GridBagConstraints();
			gcon.gridx = x;
			gcon.gridy = y;
			gcon.gridwidth = w;
			gcon.gridheight = h;
			gcon.insets = new Insets(0, 0, 0, 0);
			gcon.fill = GridBagConstraints.BOTH;
			glay.setConstraints(c, gcon);
			add(c);
		}
	}

	/**
	 * The inset arguments follow the Insets order: top, left, bottom, right.
	 */
	private void addGridBag(Component c, int x, int y, int w, int h,
			int insY1, int insX1, int insY2, int insX2) {
		LayoutManager lman = getLayout();
		if (lman != null && lman instanceof GridBagLayout) {
			GridBagLayout glay = (GridBagLayout) lman;
			GridBagConstraints gcon = new GridBagConstraints();
			gcon.gridx = x;
			gcon.gridy = y;
			gcon.gridwidth = w;
			gcon.gridheight = h;
			gcon.insets = new Insets(insY1, insX1, insY2, insX2);
			gcon.fill = GridBagConstraints.BOTH;
			glay.setConstraints(c, gcon);
			add(c);
		}
	}

	/**
	 * Row qV gets one horizontal strut per column and column qH gets one vertical strut per row,
	 * each in a single cell. Every column is then at least gridWidth*mag wide and every row at
	 * least gridHeight*mag tall, and the corner cell (qH, qV) stays empty.
	 */
	private void makeGridBag(int qH, int qV) {
		quadH = new Component[qH];
		for (int i = 0; i <= qH - 1; i++) {
			quadH[i] = Box.createHorizontalStrut((int) (gridWidth * mag));
			addGridBag(quadH[i], i, qV, 1, 1);
		}
		quadV = new Component[qV];
		for (int i = 0; i <= qV - 1; i++) {
			quadV[i] = Box.createVerticalStrut((int) (gridHeight * mag));
			addGridBag(quadV[i], qH, i, 1, 1);
		}
	}

	private void mousePosition(MouseEvent mEvt) {
		// Example: simu is 400 by 300, mag is 2 and the click is at (300, 50). Then x =
		// (300-200)/2 = 50 and y = (150-50)/2 = 50.
		mouseX = (int) ((mEvt.getX() - simu.getWidth() / 2) / mag);
		mouseY = (int) ((simu.getHeight() / 2 - mEvt.getY()) / mag);
	}

	public void mousePressed(MouseEvent evt) {
		mousePosition(evt);
		// A drag only turns the light if the press lands on it, as judged by simu.isOnLight.
		if (simu.isOnLight(mouseX, mouseY)) {
			lightMove = true;
		}
	}

	public void mouseReleased(MouseEvent evt) {
		if (lightMove) {
			lightMove = false;
		}
	}

	public void mouseClicked(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mouseDragged(MouseEvent evt) {
		mousePosition(evt);
		if (lightMove) {
			// atan2 gives the angle from +x, counterclockwise, in (-180, 180]. The shift makes
			// straight up 0 and wraps the result into [0, 360): up gives 0, left (180) gives 90,
			// down (-90) gives 180, right (0) gives 270.
			double dtheta = Math.toDegrees(Math.atan2(mouseY, mouseX));
			double theta;
			if (dtheta >= 90) {
				theta = dtheta - 90;
			} else {
				theta = dtheta + 270;
			}
			simu.setTheta(theta);
			// If the truncated value differs from the slider's current value, stateChanged fires
			// and passes that integer back to simu.setTheta.
			sliderTh.setValue((int) theta);
			simu.repaint();
		}
	}

	public void mouseMoved(MouseEvent evt) {
		mousePosition(evt);
		// The hand cursor over the light shows that it can be dragged.
		if (simu.isOnLight(mouseX, mouseY)) {
			simu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			simu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();

		// runTh blocks a second animation thread and the other buttons while one is running. It is
		// set here, before the thread starts, so a second quick click finds it already set.
		if (src == startTh && !runTh) {
			runTh = true;
			th = new Thread(this);
			th.start();
		}
		// Clear and reset are ignored while an animation runs.
		if (src == clrBtn && !runTh) {
			simu.setMaximizeT(false);
			simu.setMinimizeT(true);
			simu.repaint();
		}
		if (src == reset && !runTh) {
			simu.setN1(RefractSimuPanel.INI_N1);
			simu.setN2(RefractSimuPanel.INI_N2);
			// These setValue calls fire stateChanged only when the value changes, and in that case
			// they send 1.00 and 1.50 to simu.
			slider1.setValue(100);
			slider2.setValue(150);
			simu.setTheta(RefractSimuPanel.INI_THETA);
			sliderTh.setValue(RefractSimuPanel.INI_THETA);
			simu.setMaximizeT(true);
			simu.setMinimizeT(false);
			simu.repaint();
		}
	}

	public void stateChanged(ChangeEvent evt) {
		Object src = evt.getSource();
		if (src == slider1) {
			// The slider holds hundredths, e.g. 133 becomes an index of 1.33.
			simu.setN1(slider1.getValue() / 100.0);
		} else if (src == slider2) {
			simu.setN2(slider2.getValue() / 100.0);
		} else if (src == sliderTh) {
			simu.setTheta(sliderTh.getValue());
		}
		simu.repaint();
	}

	public void itemStateChanged(ItemEvent evt) {
		Object src = evt.getSource();
		if (src == refRay) {
			simu.setShowReflect(refRay.isSelected());
		}
		if (src == dashIn) {
			simu.setShowDashIn(dashIn.isSelected());
		}
		if (src == scale) {
			simu.setShowScale(scale.isSelected());
		}
		if (src == objEye) {
			// One check box drives three simulation flags together.
			simu.setShowObj(objEye.isSelected());
			simu.setShowEye(objEye.isSelected());
			simu.setShowDashRef(objEye.isSelected());
		}
		simu.repaint();
	}

	/**
	 * Runs on the animation thread. It disables the buttons, steps simu's time from iniT until it
	 * reaches finT, then restores the buttons and flags.
	 */
	public void run() {
		runTh = true;
		startTh.setEnabled(false);
		clrBtn.setEnabled(false);
		reset.setEnabled(false);
		simu.setMaximizeT(false);
		simu.setMinimizeT(false);
		simu.setT(simu.iniT());
		simu.repaint();
		simu.soundStart();
		while (simu.getT() < simu.finT()) {
			try {
				Thread.sleep(ANIME_TIME);
			} catch (InterruptedException e) {
			}
			simu.shiftT(ANIME_SHIFT);
			// True only when t lands in [0, ANIME_SHIFT), e.g. 0 or 1, so with steps of
			// ANIME_SHIFT the refraction sound plays on the step where t first becomes
			// non-negative.
			if (simu.getT() >= 0 && simu.getT() - ANIME_SHIFT < 0) {
				simu.soundRefract();
			}
			simu.repaint();
		}
		// Clearing runTh and re-enabling the buttons lets a new run, clear or reset proceed.
		runTh = false;
		startTh.setEnabled(true);
		clrBtn.setEnabled(true);
		reset.setEnabled(true);
		simu.setMaximizeT(true);
		simu.repaint();
		simu.soundEnd();
	}

}

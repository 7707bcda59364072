/*
 * Draws a ray of light striking the flat boundary between two media at the centre of a circle. The
 * lower half of the circle is in medium n2 and the upper half in n1. Setters store indices,
 * incident angle, a time value t, display flags and magnification, and each repaint recomputes the
 * refraction angle (Snell's law), the averaged Fresnel reflectance and every shape from that state
 * alone. The private draw helpers use a y-up frame with its origin at the panel centre and map it
 * to the screen through ox, oy and g2. Those three fields are set at the start of paintComponent,
 * so the helpers work only during a paint. radius is set there too, and isOnLight, finT and iniT
 * use the value from the last paint.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.JPanel;

// 屈折シミュレーションパネル
// class [RefractSimu]のためのパネルクラス

public class RefractSimuPanel extends JPanel
{
	// 屈折率の変更範囲
	public static final double MIN_N=1.0;
	public static final double MAX_N=2.5;

	// 屈折率の初期値	
	public static final double INI_N1=1.0;
	public static final double INI_N2=1.5;
	
	// 入射角の初期値
	public static final int INI_THETA=60;
	
	// 目の位置 (半円からの距離)
	private final int EYE_RING=25;
	
	// 半円の半径比
	private final double RING_RATIO=0.9;
	
	// 屈折率ストリングの位置
	private final int STR_LEFT=10;
	private final int STR_BOTTOM=10;
	
	// 角度表示の弧のサイズ比 (半径 x 弧のサイズ比 = 弧の半径)
	private final double ARC_RATIO=0.2;

	// アーチの描画角度
	private final int ARC_ANGLE=25;
	
	// 補助線の長さの上限 (半径の倍数)
	private final int CUTOFF_RADIUS_RATIO=100;
	
	// 光の点の描画サイズ
	private final int POINT_SIZE=10;
	
	// ストリングの文字サイズ
	private final int STR_SIZE=16;
	
	// 矢印のサイズ
	private final int ARROW_WIDTH=12;
	private final int ARROW_HEIGHT=14;

	// 目盛のサイズ
	private final int TICS_LENGTH=5;
	private final int SUBTICS_LENGTH=2;
	
	// 目盛の描画間隔(度)
	private final int TICS_LEVEL=10;
	private final int SUBTICS_LEVEL=5;
	
	// 点線パラメータ
	private final float DASH[]={3,3};
	private final float DASH_PHASE=0;
	
	/**
	 * theta and phi are in degrees, in [0,360), measured from the upward normal. The source sits
	 * at (-radius·sin theta, radius·cos theta), so theta 0 is straight up and 90 is on the left.
	 */
	private double n1,n2,theta,phi;
	private int radius;
	/**
	 * Progress of the light along its path. Negative means the light has not yet reached the
	 * boundary. The rays drawn have length t divided by the refractive index of their medium.
	 */
	private double t;
	/**
	 * Half the panel width and height in unscaled units, refreshed on each paint.
	 */
	private int maxX,maxY;
	private BufferedImage objImage,imgImage,eyeImage;
	private Clip waveStart,waveRefract,waveEnd;
	private boolean showReflect=true;
	private boolean showDashIn=false;
	private boolean showDashRef=false;
	private boolean showScale=false;
	private boolean showObj=false;
	private boolean showEye=false;
	private boolean calcRatio=true;
	private boolean maximizeT=true;
	private boolean minimizeT=false;
	private Graphics2D g2;
	private int ox,oy;
	private double mag=1.0;
	private boolean mute=false;
	private String fontName;
	
	// コンストラクタ
	public RefractSimuPanel()
	{
		// 各種初期化
		t=0;
		n1=INI_N1;
		n2=INI_N2;
		theta=INI_THETA;
		setBackground(Color.white);
		
		// 画像を取得
		try
		{
			// If any read fails, the catch replaces both pictures, even ones already loaded.
			// eyeImage becomes null, which hides the eye.
			objImage=ImageIO.read(getClass().getResource("apple.gif"));
			imgImage=ImageIO.read(getClass().getResource("image.gif"));
			eyeImage=ImageIO.read(getClass().getResource("eye.gif"));
		}
		catch(Exception e)
		{
			// 取得できない場合はデフォルトの画像を生成
			objImage=new BufferedImage(38,40,BufferedImage.TYPE_INT_ARGB);
			Graphics2D objGraphics=objImage.createGraphics();
			objGraphics.setColor(new Color(255,255,0));
			objGraphics.fillOval(3,10,32,30);
			imgImage=new BufferedImage(38,40,BufferedImage.TYPE_INT_ARGB);
			Graphics2D imgGraphics=imgImage.createGraphics();
			imgGraphics.setColor(new Color(255,255,80));
			imgGraphics.fillOval(3,10,32,30);
			eyeImage=null;
		}
		
		// 音声を取得
		try
		{
			// Any failure closes and discards all three clips, so the sound methods then do
			// nothing.
			AudioInputStream ais = AudioSystem.getAudioInputStream(
				getClass().getResource("start.wav"));
			AudioFormat format = ais.getFormat();
			waveStart = (Clip)AudioSystem.getLine(new DataLine.Info(Clip.class,format));
			waveStart.open(ais);
			ais.close();
			
			ais = AudioSystem.getAudioInputStream(
				getClass().getResource("refraction.wav"));
			format = ais.getFormat();
			waveRefract = (Clip)AudioSystem.getLine(new DataLine.Info(Clip.class,format));
			waveRefract.open(ais);
			ais.close();

			ais = AudioSystem.getAudioInputStream(
				getClass().getResource("end.wav"));
			format = ais.getFormat();
			waveEnd = (Clip)AudioSystem.getLine(new DataLine.Info(Clip.class,format));
			waveEnd.open(ais);
			ais.close();
		}
		catch (Exception e)
		{
			// 取得したクリップを閉じてから捨てる
			if(waveStart!=null) waveStart.close();
			if(waveRefract!=null) waveRefract.close();
			if(waveEnd!=null) waveEnd.close();
			waveStart=null;
			waveRefract=null;
			waveEnd=null;
		}

		// フォント名を設定
		fontName=getFont().getName();

	}

	// 描画メソッド
	public void paintComponent(Graphics g)
	{
		// 親クラスの描画メソッドを呼び出し
		super.paintComponent(g);
		g2=(Graphics2D)g;
		
		// 倍率を設定
		g2.scale(mag,mag);
		
		// 原点とウインドウの最大座標を設定
		ox=(int)(getWidth()/2/mag);
		oy=(int)(getHeight()/2/mag);
		maxX=ox;
		maxY=oy;
		
		// 背景色を設定 (屈折率が大きいほど赤成分が小さくなる)
		
		// 屈折率1の媒質 (上側) を表示
		double h1=(n1-MAX_N)/(-(MAX_N-MIN_N));
		g2.setColor(new Color((float)h1,1.0f,1.0f));
		// Centre y is maxY/2 and height maxY, so this fills the upper half. The next box fills the
		// lower half.
		fillBox(0,maxY/2,2*maxX,maxY);
		
		// 屈折率2の媒質 (下側) を表示
		double h2=(n2-MAX_N)/(-(MAX_N-MIN_N));
		g2.setColor(new Color((float)h2,1.0f,1.0f));
		fillBox(0,-maxY/2,2*maxX,maxY);
			
		// 半円の半径を設定 (ウインドウの90%)
		radius=(int)(Math.min(maxX,maxY)*RING_RATIO);
		
		// 半円を表示
		g2.setColor(Color.black);
		drawCircle(0,0,radius*2);
		
		// 目盛を表示
		if(showScale)
		{
			// A tick every 5 degrees; multiples of 10 get the longer tick.
			for(int angle=0;angle<360;angle+=SUBTICS_LEVEL)
			{
				if(angle%TICS_LEVEL==0)
				{
					drawLine((radius+TICS_LENGTH)*cos(angle),(radius+TICS_LENGTH)*sin(angle),
							(radius-TICS_LENGTH)*cos(angle),(radius-TICS_LENGTH)*sin(angle));
				}
				else
				{
					drawLine((radius+SUBTICS_LENGTH)*cos(angle),(radius+SUBTICS_LENGTH)*sin(angle),
							(radius-SUBTICS_LENGTH)*cos(angle),(radius-SUBTICS_LENGTH)*sin(angle));
				}
			}
		}

		// 垂線を表示
		g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER
		,10.0f,DASH,DASH_PHASE));
    	drawLine(0,radius,0,-radius);
		g2.setStroke(new BasicStroke());

		// 入射側の屈折率をhn1、透過側をhn2とする
		// ⇒ 光源が下側にある場合は入れ替える
		double sintheta=sin(theta);		
		double costheta=cos(theta);
		double cosref=0,sinref;
		double hn1,hn2;
		// A positive cosine puts the source in the upper half, so the light enters from n1.
		// Otherwise the roles of the indices swap.
		if(costheta>0)
		{
			hn1=n1;
			hn2=n2;
		}
		else
		{
			hn1=n2;
			hn2=n1;
		}
		
		// 屈折角のsinを算出 (スネルの法則)
		sinref=hn1*sintheta/hn2;
		
		// 異常値なら(1越えたら)全反射
		boolean isTRef=(Math.abs(sinref)>1.0);
		
		// 正常なら下記 (全反射なら実数解が存在しないので計算ナシ)
		if(!isTRef)
		{
			// cosを算出
			cosref=Math.sqrt(1-sinref*sinref);
			// The sign follows the source's half, so the refracted ray is drawn into the opposite
			// half.
			if(costheta<0) cosref=-cosref;
		
			// 屈折角を求める
			// 　⇒ 屈折率が同一なら等角(phi)
			if(hn1==hn2)
			{
				phi=theta;
			}
			else
			{
				// atan only covers ±90 degrees. The two corrections put phi into the same [0,360)
				// range as theta.
				phi=Math.toDegrees(Math.atan(sinref/cosref));
				if(cosref<0) phi+=180;
				if(phi<0) phi+=360;
			}
		}
		
		// 反射率・透過率をフレネルの式から算出する場合
		double r,t;
		if(calcRatio)
		{
			double rs,rp;
			// 全反射
			if(isTRef)
			{
				rs=1;
				rp=1;
			}
			// 屈折する場合
			else
			{
				// Amplitude reflection coefficients for s and p polarisation. Their squares are
				// averaged for unpolarised light. At normal incidence from 1 to 1.5 each is -0.2,
				// so r=0.04 and t=0.96.
				double r0s=((hn1*costheta)-(hn2*cosref))/((hn1*costheta)+(hn2*cosref));
				double r0p=((hn1*cosref)-(hn2*costheta))/((hn1*cosref)+(hn2*costheta));
				rs=r0s*r0s;
				rp=r0p*r0p;
			}
		
			// 比率を算出
			r=(rs+rp)/2;
			t=1-r;
		}
		
		// 計算しない場合 (比率を固定)
		else
		{
			// Without Fresnel, reflection is either absent (equal indices) or full. Transmission
			// is always drawn at full strength.
			if(n1==n2)
			{
				r=0;
			}
			else
			{
				r=1;
			}
			t=1;
		}
		
		// 反射・透過の強さ (比率の平方根)
		double refStr=Math.sqrt(r);
		double trsStr=Math.sqrt(t);
		
		// 光源の位置を設定
		if(maximizeT)
		{
			this.t=finT();
		}
		else if(minimizeT)
		{
			this.t=iniT();
		}
		else
		{
			if(this.t<iniT()) this.t=iniT();
			if(this.t>finT()) this.t=finT();
		}

		// 反射光線を表示 (長さはT値/屈折率)
		if(showReflect && this.t>=0)
		{
			// Blends pure red with the medium's own background colour by refStr. A weak reflection
			// therefore fades into the background instead of turning white.
			g2.setColor(new Color(
				(float)(refStr+(1-refStr)*((hn1-MAX_N)/(-(MAX_N-MIN_N)))),
				(float)(1-refStr),
				(float)(1-refStr)));
			// Capping at radius keeps the ray inside the circle once t/hn1 exceeds it. At finT
			// both rays reach the circle.
			double arrowX=Math.min(radius,this.t/hn1)*sintheta;
			double arrowY=Math.min(radius,this.t/hn1)*costheta;
			drawArrow(0,0,arrowX,arrowY,ARROW_WIDTH,ARROW_HEIGHT);
		}
		
		// 屈折光線を表示
		if(!isTRef && this.t>=0)
		{
			g2.setColor(new Color(
				(float)(trsStr+(1-trsStr)*((hn2-MAX_N)/(-(MAX_N-MIN_N)))),
				(float)(1-trsStr),
				(float)(1-trsStr)));
			double arrowX=Math.min(radius,this.t/hn2)*sinref;
			double arrowY=-Math.min(radius,this.t/hn2)*cosref;
			drawArrow(0,0,arrowX,arrowY,ARROW_WIDTH,ARROW_HEIGHT);
		}
		
		// 入射光線を表示
		g2.setColor(Color.red);
		if(this.t>=0)
		{
			// Once t reaches 0 the incident ray has arrived, so it is drawn as a full line.
			drawLine(-radius*sintheta,radius*costheta,
					0,0);
		}
		else
		{
			// 長さはT値/屈折率
			double arrowX=this.t/hn1*sintheta;
			double arrowY=-this.t/hn1*costheta;
			drawArrow(-radius*sintheta,radius*costheta,
					arrowX,arrowY,ARROW_WIDTH,ARROW_HEIGHT);
		}
		
		// 入射線の補助線（反射の立場）を表示
		if(showDashIn && maximizeT)
		{
			g2.setColor(Color.red);
			g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER
			,10.0f,DASH,DASH_PHASE));
	    	drawLine(0,0,radius*sintheta,-radius*costheta);
			g2.setStroke(new BasicStroke());
		}
		
		// 屈折光線の補助線 (視ている立場として水面目線)

		double dashLength;
		
		// Distance along the backward extension of the refracted ray where the object's image is
		// placed: radius·(hn2/hn1)·cos²(phi)/cos²(theta). The test multiplies rather than divides
		// so a zero cosine cannot divide by zero. Above 100 radii the distance is capped. Example:
		// theta 60 from 1 into 1.5 gives 1.5·0.667/0.25 = 4 radii.
		if( hn2/hn1*(1 - sinref*sinref) <= CUTOFF_RADIUS_RATIO*(1 - sintheta*sintheta))
			{
				dashLength = radius *hn2/hn1 * (1 - sinref*sinref)/(1 - sintheta*sintheta);
			}
		else dashLength = CUTOFF_RADIUS_RATIO * radius;
		
		if(showDashRef && !isTRef && maximizeT)
		{
			// The extension line's alpha follows transmission strength.
			g2.setColor(new Color(1.0f,0.0f,0.0f,(float)trsStr));
			g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER
				,10.0f,DASH,DASH_PHASE));
			
			//物を表示しないときの線の長さ
			if (!showObj)
				{drawLine(0,0,-radius*sinref,radius*cosref);
			}
			//物を表示するときの線の長さ
			else
				{drawLine(0,0,-dashLength*sinref,dashLength*cosref);
			}
			g2.setStroke(new BasicStroke());
		}
		
		// 光源（今現在の円形）を表示
		g2.setColor(Color.red);
		fillCircle(-radius*sintheta,radius*costheta,POINT_SIZE);
		
		// 光線の屈折像を表示
		if(showObj && !isTRef && maximizeT)
		{
			// The image appears at dashLength along the backward extension of the refracted ray,
			// the end point the dashed line uses when showObj is set.
			drawPicture(imgImage,-(dashLength)*sinref,(dashLength)*cosref);
		}
		
		// 光源を表示
		if(showObj)
		{
			drawPicture(objImage,-radius*sintheta,radius*costheta);
		}
		
		// 目を表示
		if (showEye && maximizeT && eyeImage!=null && !isTRef)
		{
				// The eye sits EYE_RING past the circle on the refracted ray. It is turned by
				// phi-90 so it faces back along the ray.
				drawPicture(eyeImage , (radius+EYE_RING)*sinref , -(radius+EYE_RING)*cosref ,(phi-90));
		}
		// 屈折率のストリングを表示
		if(showScale)
		{
			g2.setColor(Color.black);
			g2.setFont(new Font(fontName,Font.PLAIN,STR_SIZE));
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
			// The n1 label is placed just above the boundary line and the n2 label below it.
			drawString("屈折率  "+n1,-maxX+STR_LEFT,STR_BOTTOM);
			// The extra STR_SIZE puts the lower label's text below the boundary as far as the upper
			// one sits above it.
			drawString("屈折率  "+n2,-maxX+STR_LEFT,-STR_BOTTOM-STR_SIZE);
		}
		
		// 各入射角を表示
		if(showScale && maximizeT)
		{
			// Arcs have a radius of 0.2·radius. Labels sit EYE_RING beyond the arc, on the
			// bisector of each arc, and are centred there.
			double arcWidth=radius*ARC_RATIO;
			double stringR=arcWidth+EYE_RING;

			g2.setFont(new Font(fontName,Font.PLAIN,15));
			
			// Each branch measures its angles from the normal on the source's side, 90 for the
			// upper half and 270 for the lower half. The sign of the arc extent sets the sweep
			// direction. The two middle branches are identical because both have the source in the
			// lower half.
			if(theta<=90)
			{
				drawOpenArc(0,0,arcWidth*2,arcWidth*2,90,theta);
				drawString(deci(theta)+"°",stringR*cos(90+theta/2),stringR*sin(90+theta/2),true);
				if(showReflect && refStr!=0)
				{
					g2.setColor(new Color(0,0,0,(float)refStr));
					drawOpenArc(0,0,arcWidth*2,arcWidth*2,90,-theta);
					drawString(deci(-theta)+"°",stringR*cos(90-theta/2),stringR*sin(90-theta/2),true);
				}
				if(!isTRef)
				{
					g2.setColor(new Color(0,0,0,(float)trsStr));
					drawOpenArc(0,0,arcWidth*2,arcWidth*2,270,phi);
					drawString(deci(phi)+"°",stringR*cos(270+phi/2),stringR*sin(270+phi/2),true);
				}
			}
			else if(theta<=180)
			{
				drawOpenArc(0,0,arcWidth*2,arcWidth*2,270,theta-180);
				drawString(deci(theta-180)+"°",stringR*cos(180+theta/2),stringR*sin(180+theta/2),true);
				if(showReflect && refStr!=0)
				{
					g2.setColor(new Color(0,0,0,(float)refStr));
					drawOpenArc(0,0,arcWidth*2,arcWidth*2,270,180-theta);
					drawString(deci(180-theta)+"°",stringR*cos(360-theta/2),stringR*sin(360-theta/2),true);
				}
				if(!isTRef)
				{
					g2.setColor(new Color(0,0,0,(float)trsStr));
					drawOpenArc(0,0,arcWidth*2,arcWidth*2,90,phi-180);
					drawString(deci(phi-180)+"°",stringR*cos(phi/2),stringR*sin(phi/2),true);
				}
			}
			else if(theta<=270)
			{
				drawOpenArc(0,0,arcWidth*2,arcWidth*2,270,theta-180);
				drawString(deci(theta-180)+"°",stringR*cos(180+theta/2),stringR*sin(180+theta/2),true);
				if(showReflect && refStr!=0)
				{
					g2.setColor(new Color(0,0,0,(float)refStr));
					drawOpenArc(0,0,arcWidth*2,arcWidth*2,270,180-theta);
					drawString(deci(180-theta)+"°",stringR*cos(360-theta/2),stringR*sin(360-theta/2),true);
				}
				if(!isTRef)
				{
					g2.setColor(new Color(0,0,0,(float)trsStr));
					drawOpenArc(0,0,arcWidth*2,arcWidth*2,90,phi-180);
					drawString(deci(phi-180)+"°",stringR*cos(phi/2),stringR*sin(phi/2),true);
				}
			}
			else
			{
				// theta between 270 and 360 puts the source upper right, so the extent theta-360
				// is negative and sweeps clockwise from 90.
				drawOpenArc(0,0,arcWidth*2,arcWidth*2,90,theta-360);
				drawString(deci(theta-360)+"°",stringR*cos(theta/2-90),stringR*sin(theta/2-90),true);
				if(showReflect && refStr!=0)
				{
					g2.setColor(new Color(0,0,0,(float)refStr));
					drawOpenArc(0,0,arcWidth*2,arcWidth*2,90,360-theta);
					drawString(deci(360-theta)+"°",stringR*cos(270-theta/2),stringR*sin(270-theta/2),true);
				}
				if(!isTRef)
				{
					g2.setColor(new Color(0,0,0,(float)trsStr));
					drawOpenArc(0,0,arcWidth*2,arcWidth*2,270,phi-360);
					drawString(deci(phi-360)+"°",stringR*cos(90+phi/2),stringR*sin(90+phi/2),true);
				}
			}
		}
	}

	// Tセットメソッド
	public void setT(double value)
	{
		t=value;
	}

	// N1セットメソッド
	public void setN1(double value)
	{
		n1=value;
	}
	
	// N2セットメソッド
	public void setN2(double value)
	{
		n2=value;
	}
	
	// シータセットメソッド
	public void setTheta(double value)
	{
		// Wraps the angle into [0,360), for example -30 becomes 330 and 360 becomes 0.
		theta=value;

		// 一応角度の値を0~360に丸める
		while(theta<0)
		{
			theta+=360;
		}
		while(theta>=360)
		{
			theta-=360;
		}
	}
	
	// 反射線表示セットメソッド
	public void setShowReflect(boolean value)
	{
		showReflect=value;
	}
	
	// 入射線補助線表示セットメソッド
	public void setShowDashIn(boolean value)
	{
		showDashIn=value;
	}
	
	// 屈折線補助線表示セットメソッド
	public void setShowDashRef(boolean value)
	{
		showDashRef=value;
	}
	
	// 尺度表示セットメソッド
	public void setShowScale(boolean value)
	{
		showScale=value;
	}
	
	// 物セットメソッド
	public void setShowObj(boolean value)
	{
		showObj=value;
	}
	
	// 目セットメソッド
	public void setShowEye(boolean value)
	{
		showEye=value;
	}

	// 透過率計算セットメソッド
	public void setCalcRatio(boolean value)
	{
		calcRatio=value;
	}

	// T最大値セットメソッド
	public void setMaximizeT(boolean value)
	{
		maximizeT=value;
	}

	// T最小値セットメソッド
	public void setMinimizeT(boolean value)
	{
		minimizeT=value;
	}

	// 倍率セットメソッド
	public void setMag(double value)
	{
		mag=value;
	}
	
	// 音消音設定メソッド
	public void setMute(boolean value)
	{
		mute=value;
	}
	
	// T変更メソッド
	public void shiftT(double value)
	{
		// No limits here. paintComponent clamps t on the next repaint when neither maximizeT nor
		// minimizeT is set.
		t+=value;
	}
	
	// Tゲットメソッド
	public double getT()
	{
		return t;
	}
	
	// N1ゲットメソッド
	public double getN1()
	{
		return n1;
	}

	// N2ゲットメソッド
	public double getN2()
	{
		return n2;
	}
	
	// シータゲットメソッド
	public double getTheta()
	{
		return theta;
	}
	
	// T最大値ゲットメソッド
	public boolean getMaximizeT()
	{
		return maximizeT;
	}
	
	// T最小値ゲットメソッド
	public boolean getMinimizeT()
	{
		return minimizeT;
	}
	
	// 最大値Xゲットメソッド
	public int getMaxX()
	{
		return maxX;
	}
	
	// 最大値Yゲットメソッド
	public int getMaxY()
	{
		return maxY;
	}
	
	// 透過率計算ゲットメソッド
	public boolean getCalcRatio()
	{
		return calcRatio;
	}

	// パネル倍率ゲットメソッド
	public double getMag()
	{
		return mag;
	}
	
	// 音消音取得メソッド
	public boolean getMute()
	{
		return mute;
	}
	
	// 光源がクリックされたかを判定するメソッド
	public boolean isOnLight(double x,double y)
	{
		// Expects x and y in the same unscaled, centre-origin, y-up frame. The hit box spans
		// POINT_SIZE on each side, twice the drawn dot's radius.
		double lightX=-radius*sin(theta);
		double lightY=radius*cos(theta);
		if(x<=lightX+POINT_SIZE && x>=lightX-POINT_SIZE &&
			y<=lightY+POINT_SIZE && y>=lightY-POINT_SIZE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// T値上限を返すメソッド
	public double finT()
	{
		// At this value both t/n1 and t/n2 are at least radius, so both rays reach the circle.
		return Math.max(n1,n2)*radius;
	}

	// T値下限を返すメソッド
	public double iniT()
	{
		// 光源側の屈折率を基準にする
		if(cos(theta)>0)
		{
			// Uses the source side's index so the incident arrow starts with zero length at the
			// source.
			return -n1*radius;
		}
		else
		{
			return -n2*radius;
		}
	}
	
	// 音開始メソッド
	public void soundStart()
	{
		if(!mute && waveStart!=null)
		{
			// Rewinding first lets a clip replay from the start on each call.
			waveStart.setFramePosition(0);
			waveStart.start();
		}
	}

	// 音屈折メソッド
	public void soundRefract()
	{
		if(!mute && waveRefract!=null)
		{
			waveRefract.setFramePosition(0);
			waveRefract.start();
		}
	}

	// 音終了メソッド
	public void soundEnd()
	{
		if(!mute && waveEnd!=null)
		{
			waveEnd.setFramePosition(0);
			waveEnd.start();
		}
	}
	
	// サイン(度入力)メソッド
	private double sin(double angle)
	{
		return Math.sin(Math.toRadians(angle));
	}

	// コサイン(度入力)メソッド
	private double cos(double angle)
	{
		return Math.cos(Math.toRadians(angle));
	}
	
	// 小数第一位(絶対値)を返すメソッド
	private double deci(double value)
	{
		// Truncates rather than rounds and drops the sign, for example -35.27 becomes 35.2.
		return (int)Math.abs(value*10)/10.0;
	}

	// 直線を描画するメソッド
	private void drawLine(double fromX,double fromY,double toX,double toY)
	{
		// Casts each coordinate to int separately, then flips y, because screen y grows downward.
		g2.drawLine(ox+(int)fromX,oy-(int)fromY,ox+(int)toX,oy-(int)toY);
	}
	
	// 矢印を描画するメソッド
	private void drawArrow(double fromX,double fromY,double toX,double toY,double head_width,double head_length)
	{
		g2.drawLine(ox+(int)fromX,oy-(int)fromY,ox+(int)toX,oy-(int)toY);
		
		// A zero-length arrow has no direction, so only the degenerate line is drawn.
		if(fromX==toX && fromY==toY) return;
		
		// Head template with its tip at the origin, pointing along +x, in the y-up frame.
		int x[]={-(int)head_length,0,-(int)head_length};
		int y[]={-(int)(head_width/2),0,(int)(head_width/2)};
		
		double ax=toX-fromX;
		// Direction is taken in the y-up frame. The rotated offsets are flipped with the tip when
		// mapped below.
		double ay=-fromY+toY;
		double angle=Math.atan2(ay,ax);
		
		double rax[]=new double[3];
		double ray[]=new double[3];
		
		rax[0]=Math.cos(angle)*x[0]-Math.sin(angle)*y[0];
		ray[0]=Math.sin(angle)*x[0]+Math.cos(angle)*y[0];
		rax[1]=0;
		ray[1]=0;
		rax[2]=Math.cos(angle)*x[2]-Math.sin(angle)*y[2];
		ray[2]=Math.sin(angle)*x[2]+Math.cos(angle)*y[2];
		
		for(int i=0;i<=2;++i)
		{
			x[i]=ox+(int)(toX+rax[i]);
			y[i]=oy-(int)(toY+ray[i]);
		}
		
		g2.fillPolygon(x,y,3);
		g2.drawPolygon(x,y,3);
	}

	// 三角形を描画するメソッド(三点)
	private void fillTriangle(double p1x,double p1y,double p2x,double p2y,double p3x,double p3y)
	{
		int x[]={ox+(int)p1x,ox+(int)p2x,ox+(int)p3x};
		int y[]={oy-(int)p1y,oy-(int)p2y,oy-(int)p3y};
		g2.fillPolygon(x,y,3);
		g2.drawPolygon(x,y,3);
	}
	
	// 円を描くメソッド
	private void drawCircle(double centerX,double centerY,double circleD)
	{
		Ellipse2D ellipse=new Ellipse2D.Double();
		// The corner is half the diameter from the centre, which gives a bounding square of side
		// circleD.
		ellipse.setFrameFromCenter(ox+centerX,oy-centerY,ox+centerX-circleD/2,oy-centerY-circleD/2);
		g2.draw(ellipse);
	}
	
	// 円を塗りつぶすメソッド
	private void fillCircle(double centerX,double centerY,double circleD)
	{
		Ellipse2D ellipse=new Ellipse2D.Double();
		ellipse.setFrameFromCenter(ox+centerX,oy-centerY,ox+centerX-circleD/2,oy-centerY-circleD/2);
		g2.fill(ellipse);
		// Drawing the outline after the fill makes the shape's edge pixels cover the same extent
		// as draw would.
		g2.draw(ellipse);
	}

	// 四角形を塗りつぶすメソッド
	private void fillBox(double centerX,double centerY,double width,double height)
	{
		Rectangle2D rectangle=new Rectangle2D.Double();
		rectangle.setFrameFromCenter(ox+centerX,oy-centerY,ox+centerX-width/2,oy-centerY-height/2);
		g2.fill(rectangle);
		g2.draw(rectangle);
	}
	
	// 弧を描画するメソッド
	private void drawOpenArc(double centerX,double centerY,double width,double height,double startAngle,double angleExtent)
	{
		Arc2D arc=new Arc2D.Double();
		arc.setFrameFromCenter(ox+centerX,oy-centerY,ox+centerX-width/2,oy-centerY-height/2);
		arc.setAngleStart(startAngle);
		arc.setAngleExtent(angleExtent);
		arc.setArcType(Arc2D.OPEN);
		g2.draw(arc);
	}
	
	// 文字列を描画するメソッド
	private void drawString(String instr,double x,double y)
	{
		g2.drawString(instr,ox+(int)x,oy-(int)y);
	}
	
	// 文字列を描画するメソッド (中央を指定)
	private void drawString(String instr,double x,double y,boolean center)
	{
		if(center)
		{
			FontMetrics fm=g2.getFontMetrics();
			double w=fm.stringWidth(instr);
			double a=fm.getAscent();
			// Moves the text left by half its width and down by half its ascent, so the given
			// point is near the text's visual centre.
			g2.drawString(instr,ox+(int)(x-w/2),oy-(int)(y-a/2));
		}
		else
		{
			g2.drawString(instr,ox+(int)x,oy-(int)y);
		}
	}
	
	// 画像を描画するメソッド(中心を指定)
	private void drawPicture(BufferedImage image,double x,double y)
	{
		int w=image.getWidth();
		int h=image.getHeight();
		g2.drawImage(image,ox+(int)x-w/2,oy-(int)y-h/2,null);
	}

	// 角を指定して画像を描画するメソッド (画像の中心で回転)
	private void drawPicture(BufferedImage image,double x,double y,double degree)
	{
		int w=image.getWidth();
		int h=image.getHeight();
		
		// Rotates about the image centre by translating there, rotating and translating back. The
		// angle is negated because screen y points down, so a positive degree turns
		// counterclockwise as seen.
		AffineTransform trans=AffineTransform.getTranslateInstance(w/2,h/2);
		trans.rotate(Math.toRadians(-degree));
		trans.translate(-w/2,-h/2);
		AffineTransformOp at=new AffineTransformOp(trans,
			new RenderingHints(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY));
		g2.drawImage(image,at,ox+(int)x-w/2,oy-(int)y-h/2);
	}

}

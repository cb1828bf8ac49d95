/*
 * Animates a first-person view over a grid. placeAt sets a base position x, z on a cell edge and a
 * compass yaw. The per-frame methods then nudge offsetX, offsetY, offsetZ and yaw on each call,
 * returning true when the motion is complete. Turns and slides are driven by elapsedRate and snap
 * to exact end values when they overshoot, while walk counts frames and needs configure first.
 * Offsets keep their values between moves until placeAt zeroes them, and applyView turns the
 * current state into GL projection and modelview matrices.
 */
package jp.melnozo.camera;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;

/**
 * 座標、視点など映像を構成する情報の集合体。
 */
public final class Camera {
	// カメラの位置、向きを決定する情報
	private float x, z;
	/**
	 * applyView adds these offsets on top of the base position and the eye height. The animations
	 * move them, and placeAt resets them to 0.
	 */
	private float offsetX, offsetY, offsetZ;
	/**
	 * yaw is the absolute heading in degrees that applyView uses. tilt only measures how far the
	 * current turn has gone: it returns to 0 when a turn ends, and is held at -90 between the two
	 * halves of tumble.
	 */
	private float yaw, tilt;
	// 一時記憶的に使われる変数
	private float turnDelta, moveDelta, stepDelta;
	// 一定間隔の移動に使う変数
	private int stepInterval; // 移動間隔
	private int stepCount; // 移動回数
	private float turnOffset;
	private int progress; // 移動の進捗
	/**
	 * Counts walk calls. A step is taken only when this is a multiple of stepInterval.
	 */
	private int tickCounter; // 経過フレーム数
	/**
	 * Bounds for walk's random jitter, in hundredths of a unit, because walk multiplies the random
	 * value by 0.01.
	 */
	private int randMin, randMax; // 振れ幅
	private int randMinY, randMaxY; // 振れ幅(Y軸)
	// 視界サイズを決定する情報
	private float eyeHeight; // 視点の高さ
	private float fieldOfView; // 視野角
	private float aspectRatio; // アスペクト比
	private float nearPlane, farPlane; // 近平面、遠平面

	/**
	 * コンストラクタ。視野角、近平面、遠平面、視点の高さは固定値を使う。
	 * @param fieldOfView 視野角(未使用)
	 * @param aspectRatio アスペクト比
	 * @param nearPlane 近平面(未使用)
	 * @param farPlane 遠平面(未使用)
	 * @param eyeHeight 視点の高さ(未使用)
	 */
	public Camera(float fieldOfView, float aspectRatio, float nearPlane, float farPlane, float eyeHeight) {
		// Only aspectRatio comes from the caller, so applyView always projects with a 58 degree
		// field of view and planes at 0.1 and 20.
		this.aspectRatio = aspectRatio;
		this.nearPlane = 0.1f;
		this.farPlane = 20.0f;
		// Because this is negative, applyView shifts the scene by 0.05 minus offsetY on the Y
		// axis.
		this.eyeHeight = -0.05f;
		this.fieldOfView = 58.0f;
	}

	/**
	 * 経過量に基づき左旋回する。
	 * @param elapsedRate 経過量
	 * @param direction 方向(1:北、2:東、3:南、4:西)
	 * @return 終点に到達したなら<b>true</b>
	 */
	public final boolean spinLeft(float elapsedRate, int direction) {
		// 旋回速度は1秒間に480度
		turnDelta = elapsedRate * 480.0f;
		// 角度を減少
		tilt -= turnDelta;
		yaw -= turnDelta;
		// 旋回量に比例した移動量
		moveDelta = 0.0055555557f * turnDelta;
		// The movement is scaled so that 90 degrees times 0.0055555557 gives 0.5, the same amount
		// the clamps allow. At elapsedRate 1/60, turnDelta is 8 degrees: tilt reaches -88 after 11
		// calls and passes -90 on the 12th.
		switch(direction) {
		case 1: // 北
			offsetX -= moveDelta;
			if(offsetX < -0.5f) offsetX = -0.5f;
			offsetZ -= moveDelta;
			if(offsetZ < -0.5f) offsetZ = -0.5f;
			// The turn ends only once tilt goes strictly below -90. The overshoot is discarded by
			// snapping yaw to the new heading (270, equal to 0 minus 90) and the offsets to the
			// corner, and tilt returns to 0 for the next turn.
			if(tilt < -90.0f) {
				// 終点に補正
				yaw = 270.0f;
				offsetX = -0.5f;
				offsetZ = -0.5f;
				tilt = 0.0f;
				return true;
			}
			break;
		case 2: // 東
			offsetX += moveDelta;
			if(offsetX > 0.5f) offsetX = 0.5f;
			offsetZ -= moveDelta;
			if(offsetZ < -0.5f) offsetZ = -0.5f;
			if(tilt < -90.0f) {
				// 終点に補正
				yaw = 180.0f;
				offsetX = 0.5f;
				offsetZ = -0.5f;
				tilt = 0.0f;
				return true;
			}
			break;
		case 3: // 南
			offsetX += moveDelta;
			if(offsetX > 0.5f) offsetX = 0.5f;
			offsetZ += moveDelta;
			if(offsetZ > 0.5f) offsetZ = 0.5f;
			if(tilt < -90.0f) {
				// 終点に補正
				yaw = 90.0f;
				offsetX = 0.5f;
				offsetZ = 0.5f;
				tilt = 0.0f;
				return true;
			}
			break;
		case 4: // 西
			offsetX -= moveDelta;
			if(offsetX < -0.5f) offsetX = -0.5f;
			offsetZ += moveDelta;
			if(offsetZ > 0.5f) offsetZ = 0.5f;
			if(tilt < -90.0f) {
				// 終点に補正
				yaw = 0.0f;
				offsetX = -0.5f;
				offsetZ = 0.5f;
				tilt = 0.0f;
				return true;
			}
			break;
		}
		// まだ旋回を終えていない
		return false;
	}

	/**
	 * 経過量に基づき右旋回する。
	 * @param elapsedRate 経過量
	 * @param direction 方向(1:北、2:東、3:南、4:西)
	 * @return 終点に到達したなら<b>true</b>
	 */
	public final boolean spinRight(float elapsedRate, int direction) {
		// 旋回速度は1秒間に480度
		turnDelta = elapsedRate * 480.0f;
		// 角度を増加
		tilt += turnDelta;
		yaw += turnDelta;
		// 旋回量に比例した移動量
		moveDelta = 0.0055555557f * turnDelta;
		// This mirrors spinLeft: tilt and yaw grow, each case moves the offsets toward the
		// opposite corner, and the turn ends once tilt passes +90.
		switch(direction) {
		case 1: // 北
			offsetX += moveDelta;
			if(offsetX > 0.5f) offsetX = 0.5f;
			offsetZ -= moveDelta;
			if(offsetZ < -0.5f) offsetZ = -0.5f;
			// Starting north with yaw 0, the snap sets yaw to 90, which is 0 plus the quarter
			// turn.
			if(tilt > 90.0f) {
				// 終点に補正
				yaw = 90.0f;
				offsetX = 0.5f;
				offsetZ = -0.5f;
				tilt = 0.0f;
				return true;
			}
			break;
		case 2: // 東
			offsetX += moveDelta;
			if(offsetX > 0.5f) offsetX = 0.5f;
			offsetZ += moveDelta;
			if(offsetZ > 0.5f) offsetZ = 0.5f;
			if(tilt > 90.0f) {
				// 終点に補正
				yaw = 0.0f;
				offsetX = 0.5f;
				offsetZ = 0.5f;
				tilt = 0.0f;
				return true;
			}
			break;
		case 3: // 南
			offsetX -= moveDelta;
			if(offsetX < -0.5f) offsetX = -0.5f;
			offsetZ += moveDelta;
			if(offsetZ > 0.5f) offsetZ = 0.5f;
			if(tilt > 90.0f) {
				// 終点に補正
				yaw = 270.0f;
				offsetX = -0.5f;
				offsetZ = 0.5f;
				tilt = 0.0f;
				return true;
			}
			break;
		case 4: // 西
			offsetX -= moveDelta;
			if(offsetX < -0.5f) offsetX = -0.5f;
			offsetZ -= moveDelta;
			if(offsetZ < -0.5f) offsetZ = -0.5f;
			if(tilt > 90.0f) {
				// 終点に補正
				yaw = 180.0f;
				offsetX = -0.5f;
				offsetZ = -0.5f;
				tilt = 0.0f;
				return true;
			}
			break;
		}
		// まだ旋回を終えていない
		return false;
	}

	/**
	 * 経過量に基づき180度旋回する。
	 * @param elapsedRate 経過量
	 * @param direction 方向(1:北、2:東、3:南、4:西)
	 * @return 終点に到達したなら<b>true</b>
	 */
	public final boolean tumble(float elapsedRate, int direction) {
		// 旋回速度は1秒間に480度
		turnDelta = elapsedRate * 480.0f;
		// 旋回量に比例した移動量
		moveDelta = 0.0055555557f * turnDelta;
		// 最初の90度か残りの90度かで、移動先が変わる
		if(tilt > -90.0f) {
			// 角度を減少
			tilt -= turnDelta;
			yaw -= turnDelta;
			switch(direction) {
			case 1: // 北
				offsetX -= moveDelta;
				if(offsetX < -0.5f) offsetX = -0.5f;
				offsetZ -= moveDelta;
				if(offsetZ < -0.5f) offsetZ = -0.5f;
				// The first half never returns true. It pins tilt at exactly -90 so the next call
				// takes the second branch. If tilt lands exactly on -90, no snap happens, but the
				// branch still switches.
				if(tilt < -90.0f) {
					// 中間点に補正
					yaw = 270.0f;
					offsetX = -0.5f;
					offsetZ = -0.5f;
					tilt = -90.0f;
				}
				break;
			case 2: // 東
				offsetX += moveDelta;
				if(offsetX > 0.5f) offsetX = 0.5f;
				offsetZ -= moveDelta;
				if(offsetZ < -0.5f) offsetZ = -0.5f;
				if(tilt < -90.0f) {
					// 中間点に補正
					yaw = 180.0f;
					offsetX = 0.5f;
					offsetZ = -0.5f;
					tilt = -90.0f;
				}
				break;
			case 3: // 南
				offsetX += moveDelta;
				if(offsetX > 0.5f) offsetX = 0.5f;
				offsetZ += moveDelta;
				if(offsetZ > 0.5f) offsetZ = 0.5f;
				if(tilt < -90.0f) {
					// 中間点に補正
					yaw = 90.0f;
					offsetX = 0.5f;
					offsetZ = 0.5f;
					tilt = -90.0f;
				}
				break;
			case 4: // 西
				offsetX -= moveDelta;
				if(offsetX < -0.5f) offsetX = -0.5f;
				offsetZ += moveDelta;
				if(offsetZ > 0.5f) offsetZ = 0.5f;
				if(tilt < -90.0f) {
					// 中間点に補正
					yaw = 0.0f;
					offsetX = -0.5f;
					offsetZ = 0.5f;
					tilt = -90.0f;
				}
				break;
			}
		} else {
			// 角度を減少
			tilt -= turnDelta;
			yaw -= turnDelta;
			// The second half moves the offsets from the corner to one unit along the forward
			// axis, with the other axis back at 0, and ends once tilt passes -180. For north that
			// is (-0.5, -0.5) to (0, -1), with yaw 180.
			switch(direction) {
			case 1: // 北
				offsetX += moveDelta;
				if(offsetX > 0.0f) offsetX = 0.0f;
				offsetZ -= moveDelta;
				if(offsetZ < -1.0f) offsetZ = -1.0f;
				if(tilt < -180.0f) {
					// 終点に補正
					yaw = 180.0f;
					offsetX = 0.0f;
					offsetZ = -1.0f;
					tilt = 0.0f;
					// 回転終了
					return true;
				}
				break;
			case 2: // 東
				offsetX += moveDelta;
				if(offsetX > 1.0f) offsetX = 1.0f;
				offsetZ += moveDelta;
				if(offsetZ > 0.0f) offsetZ = 0.0f;
				if(tilt < -180.0f) {
					// 終点に補正
					yaw = 90.0f;
					offsetX = 1.0f;
					offsetZ = 0.0f;
					tilt = 0.0f;
					// 回転終了
					return true;
				}
				break;
			case 3: // 南
				offsetX -= moveDelta;
				if(offsetX < 0.0f) offsetX = 0.0f;
				offsetZ += moveDelta;
				if(offsetZ > 1.0f) offsetZ = 1.0f;
				if(tilt < -180.0f) {
					// 終点に補正
					yaw = 0.0f;
					offsetX = 0.0f;
					offsetZ = 1.0f;
					tilt = 0.0f;
					// 回転終了
					return true;
				}
				break;
			case 4: // 西
				offsetX -= moveDelta;
				if(offsetX < -1.0f) offsetX = -1.0f;
				offsetZ -= moveDelta;
				if(offsetZ < 0.0f) offsetZ = 0.0f;
				if(tilt < -180.0f) {
					// 終点に補正
					yaw = 270.0f;
					offsetX = -1.0f;
					offsetZ = -0.0f;
					tilt = 0.0f;
					// 回転終了
					return true;
				}
				break;
			}
		}
		// まだ旋回を終えていない
		return false;
	}

	/**
	 * 経過量に基づき左へ横移動する。
	 * @param elapsedRate 経過量
	 * @param direction 方向(1:北、2:東、3:南、4:西)
	 * @return 終点に到達したなら<b>true</b>
	 */
	public final boolean slideLeft(float elapsedRate, int direction) {
		// At elapsedRate 1/60 each call moves 0.1. The slide finishes only on the call that goes
		// past ±1.0, one cell, so landing exactly on 1.0 does not end it.
		stepDelta = 6.0f * elapsedRate;
		switch(direction) {
		case 1: // 北
			offsetX -= stepDelta;
			if(offsetX < -1.0f) {
				offsetX = -1.0f;
				return true;
			}
			break;
		case 2: // 東
			offsetZ -= stepDelta;
			if(offsetZ < -1.0f) {
				offsetZ = -1.0f;
				return true;
			}
			break;
		case 3: // 南
			offsetX += stepDelta;
			if(offsetX > 1.0f) {
				offsetX = 1.0f;
				return true;
			}
			break;
		case 4: // 西
			offsetZ += stepDelta;
			if(offsetZ > 1.0f) {
				offsetZ = 1.0f;
				return true;
			}
			break;
		}
		// まだ移動を終えていない
		return false;
	}

	/**
	 * 経過量に基づき右へ横滑り移動する。
	 * @param elapsedRate 経過量
	 * @param direction 方向(1:北、2:東、3:南、4:西)
	 * @return 終点に到達したなら<b>true</b>
	 */
	public final boolean slideAcross(float elapsedRate, int direction) {
		// Same speed and end rule as slideLeft, with every sign reversed.
		stepDelta = 6.0f * elapsedRate;
		switch(direction) {
		case 1: // 北
			offsetX += stepDelta;
			if(offsetX > 1.0f) {
				offsetX = 1.0f;
				return true;
			}
			break;
		case 2: // 東
			offsetZ += stepDelta;
			if(offsetZ > 1.0f) {
				offsetZ = 1.0f;
				return true;
			}
			break;
		case 3: // 南
			offsetX -= stepDelta;
			if(offsetX < -1.0f) {
				offsetX = -1.0f;
				return true;
			}
			break;
		case 4: // 西
			offsetZ -= stepDelta;
			if(offsetZ < -1.0f) {
				offsetZ = -1.0f;
				return true;
			}
			break;
		}
		// まだ移動を終えていない
		return false;
	}

	/**
	 * 設定されたフレーム毎に一定間隔ごとで移動する。
	 * @param direction 方向(1:北、2:東、3:南、4:西)
	 * @return 終点に到達したなら<b>true</b>
	 */
	public final boolean walk(int direction) {
		// Each call starts from zero offsetX and offsetY, so the X and Y jitter shows only on the
		// frame a step is taken.
		offsetX = 0.0f;
		offsetY = 0.0f;
		// 移動が完了したか
		if(progress >= stepCount) {
			return true;
		}
		// configure must run first, because with stepInterval 0 the remainder throws
		// ArithmeticException. With 4 steps and an interval of 3, steps fall on calls 1, 4, 7 and
		// 10, and the 11th call returns true.
		if(tickCounter % stepInterval == 0) {
			tickCounter++;
			// ランダムで範囲内の値を取得
			float deltaX = GlContext.randomInt(randMin, randMax) * 0.01f;
			float deltaY = GlContext.randomInt(randMinY, randMaxY) * 0.01f;
			switch(direction) {
			case 1: // 北
				// progress modulo 4 cycles the sideways sign and the vertical direction through
				// down, up, up, down.
				switch(progress % 4) {
				case 0:
					offsetX += deltaX;
					offsetY -= deltaY; // 落ちる
					break;
				case 1:
					offsetX -= deltaX;
					offsetY += deltaY; // 登る
					break;
				case 2:
					offsetX += deltaX;
					offsetY += deltaY; // 登る
					break;
				case 3:
					offsetX -= deltaX;
					offsetY -= deltaY; // 落ちる
					break;
				}
				break;
			case 2: // 東
				switch(progress % 4) {
				case 0:
					offsetZ += deltaX;
					offsetY -= deltaY; // 落ちる
					break;
				case 1:
					offsetZ -= deltaX;
					offsetY += deltaY; // 登る
					break;
				case 2:
					offsetZ += deltaX;
					offsetY += deltaY; // 登る
					break;
				case 3:
					offsetZ -= deltaX;
					offsetY -= deltaY; // 落ちる
					break;
				}
				break;
			case 3: // 南
				switch(progress % 4) {
				case 0:
					offsetX -= deltaX;
					offsetY -= deltaY; // 落ちる
					break;
				case 1:
					offsetX += deltaX;
					offsetY += deltaY; // 登る
					break;
				case 2:
					offsetX -= deltaX;
					offsetY += deltaY; // 登る
					break;
				case 3:
					offsetX += deltaX;
					offsetY -= deltaY; // 落ちる
					break;
				}
				break;
			case 4: // 西
				switch(progress % 4) {
				case 0:
					offsetZ -= deltaX;
					offsetY -= deltaY; // 落ちる
					break;
				case 1:
					offsetZ += deltaX;
					offsetY += deltaY; // 登る
					break;
				case 2:
					offsetZ -= deltaX;
					offsetY += deltaY; // 登る
					break;
				case 3:
					offsetZ += deltaX;
					offsetY -= deltaY; // 落ちる
					break;
				}
				break;
			}
			// 次の移動段階へ
			progress++;
		} else {
			tickCounter++;
		}
		// まだ移動を終えていない
		return false;
	}

	/**
	 * 一定間隔で移動を設定する。
	 * @param steps 何歩に渡って移動するか
	 * @param interval 移動間隔フレーム
	 * @param minX 移動量の最小値X
	 * @param maxX 移動量の最大値X
	 * @param minY 移動量の最小値Y
	 * @param maxY 移動量の最大値Y
	 */
	public final void configure(int steps, int interval, int minX, int maxX, int minY, int maxY) {
		// 移動の回数
		stepCount = steps;
		// 移動の間隔
		stepInterval = interval;
		// 移動の進捗
		progress = 0;
		// 経過フレーム数
		tickCounter = 0;
		// 振れ幅
		randMin = minX;
		randMax = maxX;
		randMinY = minY;
		randMaxY = maxY;
	}

	/**
	 * 視点をGLコンテキストに対して適用する。
	 * @param g コンテキスト
	 */
	public final void applyView(GL10 g) {
		// 透視投影変換の設定
		g.glMatrixMode(GL10.GL_PROJECTION);
		// Loading the identity stops each call from stacking onto the previous frame's matrix.
		g.glLoadIdentity();
		GLU.gluPerspective(g, fieldOfView, aspectRatio, nearPlane, farPlane);

		// 座標変換(位置の設定)
		g.glMatrixMode(GL10.GL_MODELVIEW);
		// Rotating before translating turns the scene about the camera's own position. The negated
		// yaw and position move the world opposite to the camera.
		g.glLoadIdentity();
		// X軸まわりの回転は常に0
		g.glRotatef(-0.0f, 1f, 0f, 0f);
		// ヨーを適用(Y軸まわり左右)
		g.glRotatef(-yaw, 0f, 1f, 0f);
		// カメラ本体を所定の座標に移動する(オフセットを付加する)
		g.glTranslatef(-x - offsetX, -eyeHeight - offsetY, -z - offsetZ);
	}

	/**
	 * 経過量に基づき前に移動する。
	 * @param elapsedRate 経過量
	 * @param direction 方向(1:北、2:東、3:南、4:西)
	 * @return 終点に到達したなら<b>true</b>
	 */
	public final boolean slideAlong(float elapsedRate, int direction) {
		stepDelta = 6.0f * elapsedRate;
		// Moves along the facing axis: north is -Z, east +X, south +Z and west -X, matching the
		// yaws placeAt assigns.
		switch(direction) {
		case 1: // 北
			offsetZ -= stepDelta;
			if(offsetZ < -1.0f) {
				offsetZ = -1.0f;
				return true;
			}
			break;
		case 2: // 東
			offsetX += stepDelta;
			if(offsetX > 1.0f) {
				offsetX = 1.0f;
				return true;
			}
			break;
		case 3: // 南
			offsetZ += stepDelta;
			if(offsetZ > 1.0f) {
				offsetZ = 1.0f;
				return true;
			}
			break;
		case 4: // 西
			offsetX -= stepDelta;
			if(offsetX < -1.0f) {
				offsetX = -1.0f;
				return true;
			}
			break;
		}
		// まだ移動を終えていない
		return false;
	}

	/**
	 * ヨーを取得する。
	 * @return ヨー
	 */
	public final float getYaw() {
		return yaw;
	}

	/**
	 * カメラの位置を直接的に設定する。
	 * @param column 列
	 * @param row 行
	 * @param direction 方向
	 */
	public final void placeAt(int column, int row, int direction) {
		// 位置
		x = column;
		z = row;
		// 回転
		switch(direction) {
		// Each heading puts the camera on the midpoint of one cell edge; north, for example, uses
		// column+0.5 and row+1. An unknown direction keeps the old yaw and the raw column and row.
		case 1:
			yaw = 0;
			turnOffset = 0;
			x += 0.5f;
			z += 1.0f;
			break;
		case 2:
			yaw = 270;
			z += 0.5f;
			break;
		case 3:
			yaw = 180;
			x += 0.5f;
			break;
		case 4:
			yaw = 90;
			x += 1f;
			z += 0.5f;
			break;
		}
		// Zeroing the offsets clears whatever a finished animation left behind, such as the ±0.5
		// corner after a spin.
		offsetX = 0;
		offsetY = 0;
		offsetZ = 0;
	}
}

package jp.melnozo.camera;

import jp.melnozo.graphics.Matrix4;
import jp.melnozo.graphics.Point3;

/**
 * Ground-plane camera: it moves only along X and Z and turns only around Y, whatever the caller
 * passes. The getters read the wrapped matrix.
 */
public final class CameraNode extends Transform {

	private Matrix4 camera;
	
	public CameraNode(String name) {
		super(name);
		
		camera = matrix.copy();
	}

	// 高さ方向の移動は無視する
	@Override
	public final void translate(float dx, float dy, float dz) {
		camera.translate(dx, 0f, dz);
	}

	// 回転はY軸周りのみ
	@Override
	public final void rotate(float angle, float rx, float ry, float rz) {
		camera.rotate(angle, 0f, 1f, 0f);
	}
	
	@Override
	public final int size() {
		return camera.size();
	}
	
	@Override
	public final float[] getValues() {
		return camera.getValues();
	}
	
	@Override
	public final Point3 getVector() {
		return camera.getVector();
	}
	
	/**
	 * A copy of the loaded model, untouched by this node's own moves, for a door or switch to
	 * place in its cell.
	 */
	public final Transform buildModel() {
		return copy();
	}

	public final void reset() {
		camera = null;
		camera = matrix.copy();
	}
}

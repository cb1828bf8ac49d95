package jp.melnozo.camera;

import jp.melnozo.graphics.Matrix4;
import jp.melnozo.graphics.Point3;

/**
 * カメラ、ライトの姿勢を調整するための変換行列。
 */
public class Transform {
	/** 移動、回転の変換行列 */
	protected Matrix4 matrix;
	
	/**
	 * 指定された配置情報を持つ変換オブジェクトを作成する。
	 * @param transformList 命令
	 */
	public Transform(String transformList) {
		// Motion stays on the XZ plane: translate always drops y, and rotate always turns about
		// the Y axis, whatever arguments are passed.
		matrix = new Matrix4(transformList);
	}
	
	/**
	 * 直接、変換行列を設定するための変換オブジェクトを作成する。
	 * @param matrix 変換行列
	 */
	private Transform(Matrix4 matrix) {
		// This is private, so only copy can wrap an existing matrix without parsing an instruction
		// string.
		this.matrix = matrix;
	}
	
	/**
	 * この移動オブジェクトを複製する。
	 * @return 複製したオブジェクト
	 */
	public final Transform copy() {
		Matrix4 m = this.matrix.copy();
		Transform t = new Transform(m);
		return t;
	}
	
	/**
	 * 平行移動を加える。Y成分は使わず0として扱う。
	 * @param x X座標
	 * @param y Y座標(未使用)
	 * @param z Z座標
	 */
	public void translate(float x, float y, float z) {
		// 平行移動
		this.matrix.translate(x, 0, z);
	}
	
	/**
	 * 回転を加える。回転軸は常にY軸。
	 * @param angle 角度
	 * @param x ベクトルX(未使用)
	 * @param y ベクトルY(未使用)
	 * @param z ベクトルZ(未使用)
	 */
	public void rotate(float angle, float x, float y, float z) {
		// 回転
		this.matrix.rotate(angle, 0, 1, 0);
	}
	
	/**
	 * 保存している変換行列に含まれる変換の数を取得する。
	 * @return 変換の数
	 */
	public int size() {
		return matrix.size();
	}

	/**
	 * 変換行列の値を取得する。
	 * @return 変換行列
	 */
	public float[] getValues() {
		return matrix.getValues();
	}
	
	/**
	 * 変換に関するベクトルを取得する。
	 * @return ベクトル
	 */
	public Point3 getVector() {
		return matrix.getVector();
	}
}

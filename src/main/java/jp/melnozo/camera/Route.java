package jp.melnozo.camera;

public abstract class Route {
	
	/** ルートのID */
	private int id;
	/** どこの地点にいるか */
	protected int gridX, gridY, gridZ;
	
	/**
	 * The id never changes after construction; subclasses must keep gridX, gridY and gridZ
	 * current, because isAt checks for an exact match.
	 */
	public Route(int index, int startX, int startY, int startZ) {
		this.id = index;
		this.gridX = startX;
		this.gridY = startY;
		this.gridZ = startZ;
	}
	
	/**
	 * ルートの行動をリセットする。
	 */
	public abstract void reset();
	
	/**
	 * 指定された距離を前に進むよう移動させる。
	 * @param distance 移動する量
	 * @return <b>true</b> 目的地に到達したなら
	 */
	public abstract boolean advance(int distance);
	
	/**
	 * 指定された進路に向けて移動する。
	 * @param direction 進路
	 * @param times 移動回数
	 * @return <b>true</b> 目的地に到達したなら
	 */
	public abstract boolean turnTo(int direction, int times);
	
	/**
	 * 指定された座標に位置にいるか調べる。
	 * @param x 位置X
	 * @param y 位置Y
	 * @param z 位置Z
	 * @return <b>true</b> 一致したなら
	 */
	public final boolean isAt(int x, int y, int z) {
		return x == gridX && y == gridY && z == gridZ;
	}
	
	/** ルートの目的地に到達させる(補正する)。 */
	public abstract void finish();
	
	/**
	 * このルートのインデックスを取得する。
	 * @return このルートのインデックス
	 */
	public final int getId() {
		return id;
	}
}

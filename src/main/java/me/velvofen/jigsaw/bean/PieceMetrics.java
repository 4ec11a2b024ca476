package me.velvofen.jigsaw.bean;

/**
 * Per-piece placement: scale, rotation, grid column and row, and an order value. All are fixed at
 * construction.
 */
public class PieceMetrics {

	private float scale;
	private float rotation;
	private int column;
	private int row;
	private int order;

	public PieceMetrics(float scale, float rotation, int column, int row,
			int order) {
		this.scale = scale;
		this.rotation = rotation;
		this.column = column;
		this.row = row;
		this.order = order;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public float getScale() {
		return scale;
	}

	public float getRotation() {
		return rotation;
	}

	public int getOrder() {
		return order;
	}

}

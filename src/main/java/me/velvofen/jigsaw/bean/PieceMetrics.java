package me.velvofen.jigsaw.bean;

/**
 * One aspect-ratio choice: its width and height parts, its label string and its icon drawables
 * (normal and selected). All are fixed at construction.
 */
public class PieceMetrics {

	private float aspectWidth;
	private float aspectHeight;
	private int labelResId;
	private int iconResId;
	private int selectedIconResId;

	public PieceMetrics(float aspectWidth, float aspectHeight, int labelResId, int iconResId,
			int selectedIconResId) {
		this.aspectWidth = aspectWidth;
		this.aspectHeight = aspectHeight;
		this.labelResId = labelResId;
		this.iconResId = iconResId;
		this.selectedIconResId = selectedIconResId;
	}

	public int getLabelResId() {
		return labelResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public float getAspectWidth() {
		return aspectWidth;
	}

	public float getAspectHeight() {
		return aspectHeight;
	}

	public int getSelectedIconResId() {
		return selectedIconResId;
	}

}

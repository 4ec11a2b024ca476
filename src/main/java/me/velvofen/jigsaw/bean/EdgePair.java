package me.velvofen.jigsaw.bean;

/**
 * Two orientations of one aspect ratio, start and end. switchable says whether tapping again
 * switches between them. Only flipped can change after construction.
 */
public class EdgePair {

	private PieceMetrics start;
	private PieceMetrics end;
	private boolean switchable;
	private boolean flipped;

	public EdgePair(PieceMetrics start, PieceMetrics end, boolean switchable,
                    boolean flipped) {
		this.start = start;
		this.end = end;
		this.switchable = switchable;
		this.flipped = flipped;
	}

	public PieceMetrics getStart() {
		return start;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public PieceMetrics getEnd() {
		return end;
	}

	public boolean getSwitchable() {
		return switchable;
	}

	public boolean getFlipped() {
		return flipped;
	}

}

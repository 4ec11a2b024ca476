package me.velvofen.jigsaw.bean;

/**
 * Links two pieces along a shared edge. horizontal gives the edge's direction. Only flipped can
 * change after construction.
 */
public class EdgePair {

	private PieceMetrics start;
	private PieceMetrics end;
	private boolean horizontal;
	private boolean flipped;

	public EdgePair(PieceMetrics start, PieceMetrics end, boolean horizontal,
                    boolean flipped) {
		this.start = start;
		this.end = end;
		this.horizontal = horizontal;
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

	public boolean getHorizontal() {
		return horizontal;
	}

	public boolean getFlipped() {
		return flipped;
	}

}

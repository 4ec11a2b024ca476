/*
 * Bundles what drawing one piece needs: its outline path, a transform matrix, fill, stroke and
 * shadow paints, an alpha value and the JigsawPiece it renders. Each field is a plain reference
 * set through a setter; nothing is built or copied here.
 */
package me.velvofen.jigsaw.bean;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class PieceRenderState {

	public  Path path;
	private Paint shadowPaint;
	private int alpha = 0;

	public Paint getShadowPaint() {
		return shadowPaint;
	}

	public void setShadowPaint(Paint paint) {
		this.shadowPaint = paint;
	}

	   public JigsawPiece getPiece() {
			return piece;
		}

	   public Matrix getMatrix() {
		return matrix;
	}

   public void setAlpha(int alpha) {
	   this.alpha = alpha;
   }

public Paint strokePaint;
   public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public Matrix matrix;
	public  Paint fillPaint;
	public void setFillPaint(Paint fillPaint) {
		this.fillPaint = fillPaint;
	}

	   public void setPath(Path path1) {
		this.path = path1;
	}

	public JigsawPiece piece;
	public void setPiece(JigsawPiece jigsawPiece) {
		this.piece = jigsawPiece;
	}


}

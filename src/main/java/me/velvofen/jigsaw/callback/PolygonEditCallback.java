/*
 * Methods an implementer supplies for polygon editing: progress and toast messages, scale and
 * template updates, resetting a piece's transform, panel and template visibility, and access to
 * the current bitmap and bounds.
 */
package me.velvofen.jigsaw.callback;

import android.graphics.Bitmap;
import android.graphics.Rect;

import me.velvofen.jigsaw.bean.JigsawResult;
import me.velvofen.jigsaw.bean.PieceRenderState;

public interface PolygonEditCallback {

    void setScale(float scale);

    void showProgress(String message);

    void resetPieceTransform(PieceRenderState bean);

    void setTemplateBean(JigsawResult template);

    void showOperationPanel();

    void showToast(String message);

    void redrawTemplate();

    Bitmap getBitmap();

    void reloadTemplate();

    void dismissProgress();

    void endEditing();

    void releaseTemplate();

    void hideTemplate();

    Rect getBounds();

    void finish2();

}

package me.velvofen.jigsaw.callback;

import android.graphics.Bitmap;
import android.graphics.Rect;

import me.velvofen.jigsaw.bean.JigsawResult;
import me.velvofen.jigsaw.bean.PieceRenderState;

/**
 * Actions the polygon editing screen exposes to its controls. Only the signatures are fixed here,
 * so all behaviour belongs to the implementer.
 */
public interface PolygonEditCallback {

    void setScale(float scale);

    void setBackgroundColor(String value);

    void setCurrentState(PieceRenderState bean);

    void setTemplate(JigsawResult template);

    void reset();

    void showMessage(String message);

    void clearEdits();

    Bitmap getSnapShot();

    void upload();

    void undo();

    void redo();

    void doneDraw();

    void refresh();

    Rect getImageRect();

    void onConfirm();

}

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

    void setTitle(String title);

    void setPolygonBean(PieceRenderState bean);

    void setTemplateBean(JigsawResult template);

    void reset();

    void setImagePath(String message);

    void clearPolygon();

    Bitmap getBitmap();

    void save();

    void undo();

    void redo();

    void apply();

    void cancel();

    Rect getBounds();

    void finish2();

}

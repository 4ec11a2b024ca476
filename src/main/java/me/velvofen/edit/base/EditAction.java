package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.solsator.sdk.filter.FilterNative;

import me.velvofen.util.BitmapUtils;

import java.util.ArrayList;

/**
 * 把涂鸦的操作转化为一个类
 */
public class EditAction implements EditFilter {
    public int width;
    public int height;
    public ArrayList<RunSegment> strokes;

    public EditAction(int width, int height) {
        this.width = width;
        this.height = height;
        this.strokes = new ArrayList<RunSegment>();
    }

    @Override
    public Bitmap apply(Context context, Bitmap src, int sampleSize, FilterNative filterNative) {
        return BitmapUtils.applyMosaic(src, this);
    }

    /**
     * 添加涂鸦的一笔
     * @param stroke
     */
    public void addSegment(RunSegment stroke) {
        // Null strokes, and a null list, are ignored.
        if(strokes != null && stroke != null) {
            strokes.add(stroke);
        }
    }

    /**
     * Takes one point from the front run and returns its transparent flag. Returns true once every run
     * is used. The strokes are consumed, so they can be replayed only once.
     */
    public boolean nextPointTransparent() {
        if (strokes.isEmpty()) {
            return true;    // return true if there's no strokes(all drawable points consumed)
        }
        // 游程编码
        RunSegment segment;
        // Runs with zero points are removed, so the first non-empty run decides the result.
        while (true){
            segment = strokes.get(0);   // get a stroke from action
            if (segment.length > 0) {   // point count in this stroke > 0
                boolean state = segment.transparent;  // return the transparent state
                segment.length--;
                return state;
            }
            strokes.remove(segment);    // one stroke is done.
            if (strokes.isEmpty()) {
                break;  // strokes is done
            }
        }
        return true;
    }

    @Override
    public String toString() {
        long totalPoints = 0;
        // Counts only the points not yet consumed.
        for (RunSegment s : strokes) {
            totalPoints += s.length;
        }

        return "width " + width + " height " + height +
                " note size:" + strokes.size() + " and point counts " + totalPoints;
    }

}

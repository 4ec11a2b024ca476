/*
 * Three hooks for the start, end and reset of an edit gesture.
 */
package me.velvofen.jigsaw.widget;

public interface PuzzleEditListener {

    void onEditStart();

    void onEditEnd();

    void onEditReset();

}

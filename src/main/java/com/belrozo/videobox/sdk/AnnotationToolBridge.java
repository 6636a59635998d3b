/*
 * Holds one process-wide bridge that forwards annotation commands (tool, color, width, undo, redo,
 * erase, start, stop) to an AnnotationHandler installed with setAnnotator. Until a handler is
 * installed, every public call does nothing and returns false. Once a handler is installed, the
 * command methods forward and return true, while isPresenter returns the handler's own answer.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.annotate.AnnoToolType;

public class AnnotationToolBridge {
    private AnnotationHandler annotator;
    private static AnnotationToolBridge instance;

    private AnnotationToolBridge() {
    }

    /**
     * Drops the shared bridge, so the next getInstance builds a fresh one with no handler and
     * setAnnotator must run again before calls take effect.
     */
    synchronized static void resetInstance() {
        instance = null;
    }

    public synchronized static AnnotationToolBridge getInstance() {
        if (instance == null) {
            instance = new AnnotationToolBridge();
        }
        return instance;
    }

    /**
     * A null argument detaches the handler, returning the bridge to its do-nothing state.
     */
    void setAnnotator(AnnotationHandler annotator) {
        this.annotator = annotator;
    }

    public boolean setToolWidth(int width) {
        if (annotator == null) {
            return false;
        }
        // The second argument is always true here, so callers of this bridge cannot choose it.
        annotator.setToolWidth(width, true);
        return true;
    }

    public boolean redo() {
        if (annotator == null) {
            return false;
        }
        annotator.redo();
        return true;
    }

    public boolean startAnnotation() {
        if (annotator == null) {
            return false;
        }
        annotator.startAnnotation();
        return true;
    }

    public boolean stopAnnotation() {
        if (annotator == null) {
            return false;
        }
        annotator.stopAnnotation();
        return true;
    }

    public boolean undo() {
        if (annotator == null) {
            return false;
        }
        annotator.undo();
        return true;
    }

    public boolean setToolColor(int color) {
        if (annotator == null) {
            return false;
        }
        annotator.setToolColor(color);
        return true;
    }

    public boolean isPresenter() {
        if (annotator == null) {
            return false;
        }
        return annotator.isPresenter();
    }

    public boolean setCurAnnoTool(AnnoToolType annoTool) {
        if (annotator == null) {
            return false;
        }
        annotator.setCurAnnoTool(annoTool);
        return true;
    }

    public boolean eraseAll() {
        if (annotator == null) {
            return false;
        }
        annotator.eraseAll();
        return true;
    }

}

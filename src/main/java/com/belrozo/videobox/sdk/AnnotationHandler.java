package com.belrozo.videobox.sdk;

import com.belrozo.annotate.AnnoToolType;

/** The annotation tools of a share, as the SDK's annotation bridge drives them. */
public interface AnnotationHandler {
    void setToolWidth(int width, boolean save);
    void setToolColor(int color);
    void setCurAnnoTool(AnnoToolType tool);
    void undo();
    void redo();
    void startAnnotation();
    void stopAnnotation();
    void eraseAll();
    boolean isPresenter();
}

package com.belrozo.videobox.confapp.qa;

// Stand-in for the native meeting engine's Q&A component: the UI sink it reports to.
public class ZoomQAComponent {
    private ZoomQAUI ui;
    public void setZoomQAUI(ZoomQAUI ui) { this.ui = ui; }
    public ZoomQAUI getZoomQAUI() { return ui; }
}

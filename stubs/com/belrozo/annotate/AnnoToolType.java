package com.belrozo.annotate;

// Stand-in for the annotation engine's tool types.
public enum AnnoToolType { ANNO_TOOL_TYPE_PEN, ANNO_TOOL_TYPE_HIGHLIGHTER, ANNO_TOOL_TYPE_ERASER, ANNO_TOOL_TYPE_TEXTBOX, ANNO_TOOL_TYPE_ARROW }

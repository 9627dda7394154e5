package com.qualatec.j2me.ui.layout;

/**
 * Per-widget data a layout reads.
 */
public class LayoutData {
}

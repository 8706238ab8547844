/*
 * Operations the settings adapters call to change, reorder and query the set of added widgets.
 */
package com.miui.fliphome.settings.widget;

public interface IWidgetEditor {
    void addWidget(WidgetViewModel.WidgetItem widget);

    void removeWidget(WidgetViewModel.WidgetItem widget);

    boolean isAdded(WidgetViewModel.WidgetItem widget);

    void moveWidget(int from, int to);

    int getAddedCount();
}

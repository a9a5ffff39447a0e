// Stand-in for MPAndroidChart's Description (the registry does not serve MPAndroidChart): the chart's description label; the app only switches it off, and this stand-in draws none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

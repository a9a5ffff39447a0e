// Stand-in for MPAndroidChart's ILineDataSet (the registry does not serve MPAndroidChart): the type of the data sets a LineData holds (LineDataSet here); the app calls none of its members.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}

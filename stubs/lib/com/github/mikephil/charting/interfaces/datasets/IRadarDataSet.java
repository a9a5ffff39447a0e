// Stand-in for MPAndroidChart's IRadarDataSet (the registry does not serve MPAndroidChart): the type of the data sets a RadarData holds (RadarDataSet here); the app calls none of its members.
package com.github.mikephil.charting.interfaces.datasets;

public interface IRadarDataSet {
}

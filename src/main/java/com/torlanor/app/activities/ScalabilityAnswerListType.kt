package com.torlanor.app.activities

import c.e.c.x.a_2

import com.torlanor.app.pojo.ScalabilityDataPojo

/**
 * Carries the element type List<ScalabilityDataPojo> used when parsing the "response" array.
 */
class ScalabilityAnswerListType : a_2<List<ScalabilityDataPojo>>()

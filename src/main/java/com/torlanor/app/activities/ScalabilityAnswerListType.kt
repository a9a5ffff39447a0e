/*
 * Gson type token for parsing a list of ScalabilityDataPojo answers.
 */
package com.torlanor.app.activities

import com.google.gson.reflect.TypeToken

import com.torlanor.app.pojo.ScalabilityDataPojo

class ScalabilityAnswerListType : TypeToken<List<ScalabilityDataPojo>>()

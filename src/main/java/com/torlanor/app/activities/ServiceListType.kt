/*
 * Gson type token for parsing a list of ServicePojo services.
 */
package com.torlanor.app.activities

import com.google.gson.reflect.TypeToken

import com.torlanor.app.pojo.ServicePojo

class ServiceListType : TypeToken<List<ServicePojo>>()

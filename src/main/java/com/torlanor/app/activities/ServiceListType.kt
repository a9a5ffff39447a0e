package com.torlanor.app.activities

import c.e.c.x.a_2

import com.torlanor.app.pojo.ServicePojo

/**
 * Carries the element type List<ServicePojo> used when parsing the "response" array.
 */
class ServiceListType : a_2<List<ServicePojo>>()

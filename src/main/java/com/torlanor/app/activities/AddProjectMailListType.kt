package com.torlanor.app.activities

import c.e.c.x.a_2

import com.torlanor.app.pojo.MailData

/**
 * Subclassing records List<MailData> as a type argument that reflection can read.
 */
class AddProjectMailListType internal constructor() : a_2<List<MailData>>() {

}

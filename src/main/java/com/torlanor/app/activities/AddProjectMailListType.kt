/*
 * Captures the generic type List<MailData> so Gson can deserialize mail lists.
 */
package com.torlanor.app.activities

import com.google.gson.reflect.TypeToken

import com.torlanor.app.pojo.MailData

class AddProjectMailListType internal constructor() : TypeToken<List<MailData>>() {

}
